// Stand-in for the Wireless Messaging API, which no registry here serves: a text message.
package javax.wireless.messaging;

public interface TextMessage extends Message {

    public String getPayloadText();

    public void setPayloadText(String data);
}
