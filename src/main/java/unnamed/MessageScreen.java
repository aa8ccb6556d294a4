/*
 * Shows one MessageData as a screen: its key as the title, its value after "Posted On:", its label
 * as a moving ticker line and its detail as wrapped text that a Pager scrolls. setMessage must run
 * before render, which reads the message without a null check. Key presses and drags move the
 * pager, set needsRedraw and refresh the canvas, and render redraws only while that flag is set.
 * Scrolling is ignored once the controller's started flag is true. The back command stops the
 * ticker and returns to the update screen.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageScreen extends BaseScreen {

	private MessageData message;
	private Pager pager;

	public MessageScreen() {
		this.title = "Notification Message";
	}

	/**
	 * Sets the back command on the canvas
	 */
	public final void refreshCommands() {
		MainController.getInstance().canvas.setCommands(null, MainController
				.getInstance().backCommand, true);
	}

	public final void paint(Graphics g) {
	}

	protected final void onKeyRepeated(int keyCode) {
	}

	/**
	 * Handles key input
	 * to scroll message
	 */
	protected final void onKeyPressed(int keyCode) {
		// Input is dropped while a menu is open or a network task is busy.
		if (MainController.getInstance().canvas.inMenu
				|| MainController.getInstance().getNetworkTask().busy)
			return;
		int gameAction = MainController.getInstance().canvas
				.getGameAction(keyCode);

		switch (gameAction) {
		case Canvas.UP:
			// UP scrolls only while the first visible line is past index 0; DOWN only while lines
			// remain after lastIndex.
			if (!MainController.getInstance().started && pager != null
					&& pager.firstIndex > 0) {
				pager.scrollUp();
				this.needsRedraw = true;
				getCanvas().refresh();
			}
			break;
		case Canvas.DOWN:
			if (!MainController.getInstance().started && pager != null
					&& pager.lastIndex < pager.total) {
				pager.scrollDown();
				this.needsRedraw = true;
				getCanvas().refresh();
			}
			break;
		}
	}

	/**
	 * Handles back button press
	 */
	protected final void onCommand(AppCommand command) {
		if (command == MainController.getInstance().backCommand) {
			MainController.getInstance().ticker.stop();
			getCanvas().showScreen(MainController.getInstance().getUpdateScreen(),
					0);
			MainController.getInstance().menuScreen = null;
			System.gc();
			Runtime.getRuntime().gc();
		} else
			MainController.getInstance().canvas.handleCommand(command);
	}

	/**
	 * Renders the message title, date, ticker,
	 * text and scroll bar
	 */
	protected final Image render(Graphics g) {
		if (this.needsRedraw) {
			// clear and reset buffer
			this.needsRedraw = false;
			g.setColor(15396341);
			g.fillRect(0, 0, this.screenWidth(), this.screenHeight());

			int x = 5;
			int y = 5;

			// render message title
			Fonts.current = Fonts.largeFont();
			Fonts.current.setStyle(0);
			TextUtil.drawString(this.message.key, x, y, g);
			y += Fonts.current.getHeight() + 5;

			// render message date
			TextUtil.drawString("Posted On:  " + this.message.value, x, y, g);
			y = y + Fonts.current.getHeight() + 8;

			// render message ticker
			MainController.getInstance().ticker.stop();
			Fonts.current = Fonts.getTahomaFont();
			// Centres the label in a 22-pixel strip: with a 14-pixel font it sits (22 - 14) / 2 =
			// 4 pixels down, plus yOffset.
			TextLabel label = new TextLabel(this.message.label, 5, y
					+ MainController.yOffset
					+ (22 - Fonts.current.getHeight()) / 2, this
					.screenWidth() - 10, Fonts.current.getHeight(), Fonts.current,
					0, (byte) 0);
			MainController.getInstance().ticker.add(label);
			MainController.getInstance().ticker.start();

			String[] lines = TextUtil.wrapText(this.message.detail, Fonts
					.getTahomaFont(), this.screenWidth() - 10);

			// move below the ticker
			y += 22 + 5;

			// render the message contents
			Fonts.current.setStyle(0);
			int startY = y;
			// The pager is built on the first render only and reused on later redraws; a row is
			// one font height plus 1, so 200 pixels with a 14-pixel font gives 200 / 15 = 13 rows.
			if (pager == null) {
				pager = new Pager(lines.length, this.screenHeight() - y,
						(this.screenHeight() - y) / (Fonts.getTahomaFont().getHeight() + 1));
			}
			// Draws from firstIndex up to lastIndex, excluding lastIndex, with the same row step
			// the pager used.
			for (int i = pager.firstIndex; i < pager.lastIndex; i++) {
				TextUtil.drawString(lines[i], x, y, g);
				y += Fonts.current.getHeight() + 1;
			}

			// render scroll bar
			if (pager.scrollable) {
				MainController.getInstance().drawTiledBackground(g, this.screenWidth() - 4, startY,
						pager.trackLength, pager.step, pager.thumbTop);
			}

		}
		// The canvas's shared screen image is returned even when nothing was redrawn.
		return MainController.getInstance().canvas.screenImage;
	}

	public final void setMessage(MessageData message) {
		this.message = message;
	}

	protected final void onPointerPressed(int x, int y) {
	}

	/**
	 * Handles stylus drag to enable scrolling
	 */
	protected final void onPointerDragged(int oldX, int newX) {
		if (MainController.getInstance().started)
			return;
		// Compares only two x values: a smaller new value scrolls up, a larger one scrolls down,
		// and an equal one does nothing.
		if (newX < oldX) {
			if (!MainController.getInstance().started && pager != null
					&& pager.firstIndex > 0) {
				pager.scrollUp();
				MainController.getInstance().ticker.stop();
				this.needsRedraw = true;
				getCanvas().refresh();
			}
		} else if (newX > oldX) {
			if (!MainController.getInstance().started && pager != null
					&& pager.lastIndex < pager.total) {
				pager.scrollDown();
				MainController.getInstance().ticker.stop();
				this.needsRedraw = true;
				getCanvas().refresh();
			}
		}
	}
}
