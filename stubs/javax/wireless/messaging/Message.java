// Stand-in for the Wireless Messaging API, which no registry here serves: a message to send.
package javax.wireless.messaging;

public interface Message {
}
