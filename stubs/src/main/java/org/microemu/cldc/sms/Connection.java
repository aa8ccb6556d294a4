/*
 * Device stand-in for a phone's SMS sender (JSR-120). MicroEmulator's Connector opens "sms://..."
 * through this class. Instead of sending, each message is appended to the file that the system
 * property "sms.file" names, one line per message: the address, a tab, then the text.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        // Only "text" is accepted. JSR-120 also makes binary messages, but a binary type throws
        // here instead.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("message type not supported: " + type);
        }
        Text message = new Text();
        message.address = address;
        return message;
    }

    public void send(Message message) throws IOException {
        Text text = (Text) message;
        String file = System.getProperty("sms.file");
        if (file == null) {
            throw new IOException("no SMS file: set the system property sms.file");
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            out.write(text.address + "\t" + text.payload + "\n");
        }
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String address;
        private String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.payload = text;
        }
    }
}
