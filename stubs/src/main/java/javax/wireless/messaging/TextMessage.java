/*
 * Device stand-in: the part of the Wireless Messaging API (JSR-120) that the app calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
