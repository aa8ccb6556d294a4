package unnamed;

import com.rennevan.autumn.main.MainController;
import com.rennevan.autumn.main.MainMidlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An ad viewing bar, displays advert images or text
 * with "Goto" and "Cancel" soft keys.
 */
public final class AdView {

	/**
	 * A null image means no ad is ready yet. resetAd clears it, and drawContent fills it.
	 */
	public Image image = null;
	private Image buffer = null;
	private Image scaledAd = null;
	private int screenHeight = 0;
	public boolean needsRedraw = true;
	public boolean adOpen = false;
	private Timer refreshTimer = null;
	private TimerTask refreshTask = null;

	static {
		MainController.getInstance().canvas.getHeight();
	}

	/**
	 * Gets the image, starting the refresh timer
	 * when there is none yet
	 */
	public final Image getImage() {
		Image image = null;
		try {
			if (this.image == null) {
				// The refresh timer is started only after the retry count reaches 3. It starts
				// only once per AdView and then fires every 60 seconds after a 100 ms delay.
				if (RequestTask.retryCount == 3) {
					try {
						if (refreshTimer == null) {
							refreshTimer = new Timer();
							refreshTask = new AdRefreshTask(this);
							refreshTimer.schedule(refreshTask, 100, 60000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			image = this.image;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Draws the main content onto the section
	 * directly above the toolbar.
	 */
	public final void drawContent(Image current_image, String message) {
		// Each call builds a new buffer from the tiled ad background and discards the previous
		// one.
		this.buffer = null;
		// create new image and fill it out
		this.buffer = loadAdImage();
		// acquire graphics context
		Graphics g = buffer.getGraphics();
		int startY, i;
		if(current_image != null) {
			// copy image to buffer
			g.drawImage(current_image, (buffer.getWidth() - current_image
					.getWidth()) / 2, (buffer.getHeight() - current_image
					.getHeight()) / 2, 0);
			// select font
			Fonts.current = Fonts.largeFont();
			Fonts.current.setStyle(Graphics.HCENTER);
			// draw the softkeys
			TextUtil.drawString("Goto", 1,
					(this.buffer.getHeight() - Fonts.current
							.getHeight()), g);
			TextUtil.drawString("Cancel", (this.buffer.getWidth() - Fonts.current.stringWidth("Cancel") - 1),
					(this.buffer.getHeight() - Fonts.current.getHeight()), g);
		} else {
			g.setColor(0xffffff);
			// Text wraps to the full screen width. Each line is centred and spaced one font height
			// plus 2 pixels apart.
			String[] ad = TextUtil.wrapText(message, Fonts.largeFont(), MainController.screenWidth);
			Fonts.current = Fonts.largeFont();
			Fonts.current.setStyle(Graphics.HCENTER);
			// draw the softkeys
			TextUtil.drawString("Goto", 1,
					(this.buffer.getHeight() - Fonts.current
							.getHeight()), g);
			TextUtil.drawString("Cancel", (this.buffer.getWidth() - Fonts.current.stringWidth("Cancel") - 1),
					(this.buffer.getHeight() - Fonts.current.getHeight()), g);
			// draw the message lines centred
			startY = g.getFont().getHeight();
			for (i = 0; i < ad.length; i++) {
				TextUtil.drawString(ad[i], (this.buffer.getWidth() - Fonts.current
						.stringWidth(ad[i])) / 2, startY, g);
				startY = startY + g.getFont().getHeight() + 2;
			}
			
		}
		// store the buffer as the ad image
		this.setImage(this.buffer);
	}

	/**
	 * Stores the rendered ad and flags it for redraw.
	 */
	private void setImage(Image image) {
		this.needsRedraw = true;
		this.image = image;
	}

	/**
	 * Loads ad image and tiles it to fill
	 * up the screen width
	 */
	public final Image loadAdImage() {
		Image progressImage = TextUtil.loadImage(MainController.getInstance().pathSeparator
				+ "proAds.jpg");
		// The buffer is as wide as the screen and as tall as the source image.
		this.scaledAd = Image.createImage(
				MainController.screenWidth, progressImage.getHeight());

		// if required, tile the image
		if (this.scaledAd.getWidth() > progressImage.getWidth()) {

			Graphics bgg = this.scaledAd.getGraphics();
			bgg.drawImage(progressImage, 0, 0, 0);
			// The x position advances one image width per pass, so each copy sits beside the
			// previous one until the width limit is reached.
			for (int p = progressImage.getWidth(); p < this.scaledAd
					.getWidth(); p += progressImage.getWidth()) {
				bgg.drawImage(progressImage, p, 0, 0);
			}

		}
		return this.scaledAd;
	}

	/**
	 * Resets the ad imageY to below the screen
	 */
	private void resetAd() {
		// Moving imageY to the canvas height places the overlay just below the visible area.
		MainController.getInstance().canvas.imageY = MainController.getInstance().canvas.getHeight();
		MainController.getInstance().canvas.overlayImage = this.image = null;
		this.adOpen = false;
	}

	/**
	 * Handles key input to enable a
	 * user to choose to "Goto" or "Cancel"
	 * when dealing with the adview
	 */
	public final void handleKey(int keyCode) {
		if (keyCode == MainController.getInstance().canvas.leftSoftKey) {
			openLink();
		} else if (keyCode == MainController.getInstance().canvas.rightSoftKey) {
			this.dismiss();
		}
	}

	/**
	 * Handles stylus press enabling a
	 * user to choose to "Goto" or "Cancel"
	 * when dealing with the adview
	 */
	protected final void pointerPressed(int x) {
		// A press in the first 70 pixels means "Goto", and a press in the last 70 means "Cancel".
		// Presses in between are ignored.
		if (x < 70) {
			openLink();
		} else {
			// The edge is cached on the first press and kept from then on.
			if (this.screenHeight == 0) {
				this.screenHeight = GameCanvas.getInstance().screenWidth();
			}
			if (x > this.screenHeight - 70) {
				this.dismiss();
			}
		}
	}

	/**
	 * Opens the ad link
	 */
	private void openLink() {
		MainMidlet
				.performPlatformRequest(MainController.getInstance().getExitScreen().text);
		// The ad is cleared and the current screen redrawn after the link request is handed to the
		// platform.
		resetAd();
		MainController.getInstance().canvas.screen.needsRedraw = true;
		MainController.getInstance().canvas.refresh();
	}

	/**
	 * Dismisses the adview on cancel
	 */
	private void dismiss() {
		resetAd();
		MainController.getInstance().canvas.screen.needsRedraw = true;
		MainController.getInstance().canvas.refresh();
	}
}
