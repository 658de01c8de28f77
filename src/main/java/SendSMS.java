/*
 * Sends a text as an SMS through the Wireless Messaging API to the number held in
 * GCommander.phoneNumber, reporting the outcome as an integer status code.
 */
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SendSMS {

    public static int sendMessage( String message) {
    // Return code 0 = success, 1 = SecurityException, 2 = IOException, 3 = Interrupted I/O, 4 = no phone number specified, 5 - no SMSC center specified
        if(GCommander.phoneNumber.length() == 0)
            return 4;
        if(GCommander.smscNumber.length() == 0)
            return 5;
        int status = 0;
        MessageConnection conn = null;
        String addr = "sms://" + GCommander.phoneNumber;
        try {
            // Opening can throw SecurityException when permission to send messages is refused.
            conn = (MessageConnection)Connector.open(addr); // Open the message connection.
            if(conn != null) {
                TextMessage msg = (TextMessage)conn.newMessage( MessageConnection.TEXT_MESSAGE ); // Create a text message
                if(msg != null) {
                    msg.setPayloadText( message );
                    conn.send( msg );
                }
            } else
                status = 2;
        } catch (InterruptedIOException iioe) {
            // InterruptedIOException extends IOException, so its handler must come first for a
            // timeout to give 3 rather than 2.
            status = 3;
        } catch (IOException ioe) {
            status = 2;
        } catch (SecurityException se) {
            status = 1;
        } finally {
            // The connection is closed on every path; errors from close are ignored.
            if(conn != null) {
                try {
                    conn.close();
                } catch (IOException ioe) {}
            }
        }
        return status;
    }

}
