/*
 * Device stand-in: the part of the Wireless Messaging API (JSR-120) that the app calls. No registry
 * serves this API and MicroEmulator lacks it; org.microemu.cldc.sms.Connection implements it.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
