/*
 * Sends one text message on its own thread: it opens a messaging connection to address, builds a
 * text message addressed to the same string with messageText as the payload, sends it and shows a
 * confirmation. Any failure is printed and shows no message, and the connection is closed
 * afterwards either way.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.rennevan.autumn.main.MainController;

final class SmsSender extends Thread {

    private final String address;
    private final String messageText;

    /**
     * The chart screen argument is not kept.
     */
    SmsSender(ChartScreen chartScreen, String address, String messageText) {
        this.address = address;
        this.messageText = messageText;
    }

    public final void run() {
        MessageConnection connection = null;

        try {
            connection = (MessageConnection) Connector.open(address);
            TextMessage textMessage = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            textMessage.setAddress(address);
            textMessage.setPayloadText(messageText);
            connection.send(textMessage);
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Your message has been sent successfull.", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (connection != null) {
            try {
                connection.close();
            } catch (Exception exception) {
            }
        }
    }
}
