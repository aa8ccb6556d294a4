/*
 * Sends one text message with the given payload on a background thread, using the Wireless
 * Messaging API. The same address string is used to open the connection and as the message
 * destination. A failure is printed and not rethrown, and the connection is closed afterwards if
 * it was opened.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class DownloadThread extends Thread {
	private final String address;
	private final String payload;

	DownloadThread(SplashScreen owner, String address, String payload) {
		this.address = address;
		this.payload = payload;
	}

	public final void run() {
		MessageConnection connection = null;

		try {
			TextMessage message;
			(message = (TextMessage) (connection = (MessageConnection) Connector.open(address)).newMessage("text")).setAddress(address);
			message.setPayloadText(payload);
			connection.send(message);
		} catch (Exception e) {
			Exception failure = e;
			e.printStackTrace();
		}

		// The close sits outside the send's try block, so it also runs after a failed send. Errors
		// from close are ignored.
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
			}

		}
	}
}
