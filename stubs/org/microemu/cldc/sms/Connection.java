// Stand-in for the phone's SMS service, which MicroEmulator lacks: Connector.open("sms://...")
// finds this class, and send prints one line a message on standard output instead of sending it.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection conn = new Connection();
        conn.address = name;
        return conn;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String data) {
                text = data;
            }
        };
    }

    public void send(Message msg) throws IOException {
        System.out.println("SMS to " + address + ": " + ((TextMessage)msg).getPayloadText());
    }

    public void close() throws IOException {
    }
}
