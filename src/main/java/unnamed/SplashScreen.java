/*
 * Shows an advertisement screen. start3 picks the ad, builds its image from a frame, wraps its url
 * text into lines, and starts a RefreshTask timer plus a WAV player when the ad carries audio
 * bytes. render draws the image, the clipped text block shifted by scrollOffset and one frame of
 * the connector strip. Keys, taps and commands either open the ad's action, ask for SMS
 * confirmation when the ad kind is 2, or return to the screen shown before. cancel stops the timer
 * and releases the player, and dismiss runs it before going back; the static accessors let other
 * classes read and change private state.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import com.rennevan.autumn.main.MainMidlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SplashScreen extends BaseScreen {
	/**
	 * Set by start3; dismiss calls its cancel when returning.
	 */
	private DataListener listener = null;

	private Image connectorImage = null;
	private Image image = null;

	/**
	 * Index into the connector strip; render shows pixels frame*21 through frame*21+20 of that
	 * image.
	 */
	private int frame = 0;
	/**
	 * True from start3 until cancel.
	 */
	public boolean busy = false;
	private Timer timer = null;
	private TimerTask task = null;

	/**
	 * Canvas width minus 25, e.g. 215 on a 240-pixel-wide canvas.
	 */
	private int imageX = 0;
	private int imageY = 0;
	int phase = 0;

	private String[] lines = null;

	private boolean hasMore = false;
	/**
	 * At most 2; start3 lowers it to the line count when fewer lines exist.
	 */
	private int visibleLines = 2;
	/**
	 * Font height plus a 5-pixel gap between wrapped lines.
	 */
	private int lineHeight = Fonts.getNormalFont().getHeight() + 5;
	/**
	 * Added to the text start in render; start3 resets it to 0 and scrollUp lowers it by one,
	 * moving the text up.
	 */
	private int scrollOffset = 0;
	private int textY = 0;

	public BaseScreen previousScreen = null;

	private Advertisement currentAd = null;
	private String title = "Cricket Companion";
	/**
	 * Recomputed by render from the screen and image heights.
	 */
	private int areaHeight = 41;
	private int scrollLimit = 5;
	private int titleWidth = 0;

	/**
	 * Static, so the frame position is shared by every instance; start3 restarts it only when the
	 * ad id changes.
	 */
	private static int frameIndex = 0;
	private int adId = -1;
	private Player audioPlayer = null;

	/**
	 * Static pacing counter for frame changes; cancel puts it back to 5.
	 */
	private static int repeatCounter = 5;

	static int setFrame(SplashScreen screen, int frame) {
		screen.frame = frame;
		return frame;
	}

	static int getTitleWidth(SplashScreen screen) {
		return screen.titleWidth;
	}

	static int getImageX(SplashScreen screen) {
		return screen.imageX;
	}

	static int getScrollLimit(SplashScreen screen) {
		return screen.scrollLimit;
	}

	static int setScrollLimit(SplashScreen screen, int scrollLimit) {
		screen.scrollLimit = scrollLimit;
		return scrollLimit;
	}

	static boolean hasMore(SplashScreen screen) {
		return screen.hasMore;
	}

	static int getScrollOffset(SplashScreen screen) {
		return screen.scrollOffset;
	}

	static int getLineHeight(SplashScreen screen) {
		return screen.lineHeight;
	}

	static String[] getLines(SplashScreen screen) {
		return screen.lines;
	}

	/**
	 * Ignores value and decrements scrollOffset by one, returning the new offset.
	 */
	static int scrollUp(SplashScreen screen, int value) {
		return --screen.scrollOffset;
	}

	static int setScrollOffset(SplashScreen screen, int scrollOffset) {
		screen.scrollOffset = scrollOffset;
		return scrollOffset;
	}

	static int getVisibleLines(SplashScreen screen) {
		return screen.visibleLines;
	}

	static Advertisement getCurrentAd(SplashScreen screen) {
		return screen.currentAd;
	}

	static byte[] nextFrame(SplashScreen screen) {
		return screen.nextFrameData();
	}

	static Image setImage(SplashScreen screen, Image image) {
		screen.image = image;
		return image;
	}

	public SplashScreen() {
		this.connectorImage = TextUtil.loadImage(
				MainController.getInstance().pathSeparator + "loader_connnector.png");
		this.image = MainController.getInstance().getImageCache().getAdImage();
		this.imageX = MainController.getInstance().canvas.getWidth() - 25;
	}

	/**
	 * A version-7 ad returns its single data block. Otherwise it returns the current frame of the
	 * ad, or null when there is no ad or no frames.
	 */
	private byte[] nextFrameData() {
		if (this.currentAd != null) {
			if (this.currentAd.getType() == 7) {
				return this.currentAd.getData();
			}

			// Wraps the index once it reaches the frame count, e.g. with 3 frames index 3 becomes
			// 0; a count of zero makes the remainder throw ArithmeticException.
			if (frameIndex % this.currentAd.getCount() == 0) {
				frameIndex = 0;
			}

			SplitResult frames;
			if ((frames = this.currentAd.getFrames()) != null && frames.size() > 0) {
				// Read before advancing, so the advancing call still returns the current frame;
				// with repeatCounter starting at 5 the first advance comes on the 26th call.
				byte[] frameData = (byte[]) frames.get(frameIndex);
				// move on to the next frame once every 30 calls
				if (repeatCounter++ % 30 == 0) {
					++frameIndex;
				}

				return frameData;
			}
		}

		return null;
	}

	/**
	 * Bytes of the frame last turned into the displayed image.
	 */
	byte[] imageData = null;

	/**
	 * Prepares the ad content, shows this screen, remembers the screen to return to and starts the
	 * refresh timer and any audio.
	 */
	public final void start3(DataListener listener) {
		this.scrollOffset = 0;
		this.listener = listener;
		// Ad selection and audio setup happen only when string table entry 0 is non-empty;
		// otherwise currentAd keeps what an earlier call set.
		if (MainController.getInstance().stringTable.get(0) != null
				&& !MainController.getInstance().stringTable.get(0).equals("")) {
			this.closeAudio();
			this.currentAd = AdManager.getInstance().getDisplayAd();
			if (this.currentAd != null) {
				if (this.currentAd.getImageData() != null) {
					try {
						this.audioPlayer = Manager.createPlayer(
								new ByteArrayInputStream(this.currentAd.getImageData()), "audio/x-wav");
						this.audioPlayer.setLoopCount(7);
					} catch (IOException e) {
						IOException cause = e;
						e.printStackTrace();
					} catch (MediaException e) {
						MediaException cause = e;
						e.printStackTrace();
					}
				}
			}
		}

		if (this.currentAd != null) {
			try {
				// getId parses the id, so a non-numeric id throws and lands in the fallback branch
				// below.
				if (this.adId != this.currentAd.getId()) {
					frameIndex = 0;
					this.adId = this.currentAd.getId();
				}
				this.imageData = this.nextFrameData();
				// A null frame makes imageData.length throw, which also falls into the fallback
				// branch.
				this.image = Image.createImage(this.imageData, 0, this.imageData.length);

				this.lines = TextUtil.wrapText(this.currentAd.getUrl(), Fonts.getNormalFont(),
						this.getWidth() - 10);
				// With one wrapped line visibleLines becomes 1 and hasMore false; with two or more
				// it stays 2 and hasMore is true.
				this.visibleLines = 2;
				if (this.visibleLines > this.lines.length) {
					this.visibleLines = this.lines.length;
					this.hasMore = false;
				} else {
					this.hasMore = true;
				}

				this.title = this.currentAd.getTitle();
			} catch (Exception e) {
				// Fallback: only the cancel command stays, and the default image, description text
				// and title replace the ad's.
				MainController.getInstance().canvas.setCommands(
						(AppCommand) null,
						MainController.getInstance().cancelCommand,
						true);
				this.image = MainController.getInstance().getImageCache().getAdImage();
				this.lines = TextUtil.wrapText(
						"Cricket Companion is a free mobile application for java enabled mobile phones. It not only provides live ball by ball coverage of all international cricket matches but also provides on demand statistics with a rich user experience.",
						Fonts.getNormalFont(), this.getWidth() - 10);
				this.title = "Cricket Companion";
				this.visibleLines = 2;
				if (this.visibleLines > this.lines.length) {
					this.visibleLines = this.lines.length;
					this.hasMore = false;
				} else {
					this.hasMore = true;
				}
			}
		} else {
			this.lines = TextUtil.wrapText(
					"Cricket Companion is a free mobile application for java enabled mobile phones. It not only provides live ball by ball coverage of all international cricket matches but also provides on demand statistics with a rich user experience.",
					Fonts.getNormalFont(), this.getWidth() - 10);
			this.image = MainController.getInstance().getImageCache().getAdImage();
			this.visibleLines = 2;
			if (this.visibleLines > this.lines.length) {
				this.visibleLines = this.lines.length;
				this.hasMore = false;
			} else {
				this.hasMore = true;
			}
		}

		this.titleWidth = Fonts.getTahomaBoldFont().stringWidth(this.title);

		try {
			BaseScreen current;
			// Skipped when a splash screen is already current, so repeated start3 calls keep the
			// original return screen.
			if (!((current = MainController.getInstance().canvas.getScreen()) instanceof SplashScreen)) {
				this.previousScreen = current;
			}
		} catch (Exception e) {
		}

		MainController.getInstance().ticker.reset();
		MainController.getInstance().canvas.showScreen(this, 0);
		this.phase = 0;
		this.busy = true;
		this.timer = new Timer();
		this.task = new RefreshTask(this);
		// First RefreshTask run after 100 ms, then every 35 ms.
		this.timer.schedule(this.task, (long) 100, (long) 35);
		if (this.currentAd != null) {
			if (this.currentAd.getImageData() != null) {
				try {
					// Audio starts only after the screen is shown; failures are printed and the
					// screen carries on.
					if (this.audioPlayer != null && this.currentAd.getImageData() != null) {
						this.audioPlayer.prefetch();
						this.audioPlayer.start();
					}
				} catch (Exception e) {
					Exception cause = e;
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stops and drops the timer, resets the shared repeatCounter to 5 and closes any player. A
	 * null timer is skipped and exceptions from cancelling are ignored.
	 */
	public final void cancel() {
		try {
			this.busy = false;
			if (this.timer != null) {
				this.task.cancel();
				this.timer.cancel();
				this.timer = null;
			}
		} catch (Exception e) {
		}

		repeatCounter = 5;
		this.task = null;
		this.closeAudio();
	}

	private void closeAudio() {
		if (this.audioPlayer != null) {
			this.audioPlayer.close();
			this.audioPlayer = null;
		}
	}

	/**
	 * Offers the goto command only when the ad yields bytes. This call to nextFrameData also
	 * advances repeatCounter and can move frameIndex.
	 */
	public final void refreshCommands() {
		if (this.currentAd != null && this.nextFrameData() != null) {
			MainController.getInstance().canvas.setCommands(MainController.getInstance().gotoCommand,
					MainController.getInstance().cancelCommand, true);
		} else {
			MainController.getInstance().canvas.setCommands((AppCommand) null,
					MainController.getInstance().cancelCommand, true);
		}
	}

	public final void paint(Graphics g) {
	}

	protected final void onKeyPressed(int keyCode) {
		// On FIRE, kind 2 asks for SMS confirmation through message 24 and stops. Other kinds pass
		// the action to a platform request, and any failure flashes the screen. The case then
		// falls into an empty default.
		switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
			case Canvas.FIRE:
				if (this.currentAd != null) {
					try {
						if (this.currentAd.getKind() == 2) {
							MainController.debugMode = true;
							MainController.getInstance().getSettingsState().showMessage(24,
									"Info", "Application wants to send an SMS. Do you want to continue?", true);
							MainController.getInstance().canvas.refresh();
							return;
						}

						MainMidlet.performPlatformRequest(this.currentAd.getAction());
					} catch (Exception e) {
						MainController.getInstance().flashScreen();
					}
				}
			default:
		}
	}

	protected final void onKeyRepeated(int keyCode) {
	}

	protected final void onCommand(AppCommand command) {
		// After dismissing, alert type 12 with fallbackUrl "vchecked" also triggers the
		// application-hidden request.
		if (command == MainController.getInstance().cancelCommand) {
			this.dismiss();
			if (MainController.getInstance().getSettingsState().alertType == 12
					&& MainController.fallbackUrl.equals("vchecked")) {
				ApiRequests.requestApplicationHidden(
						MainController.getInstance().menuModel);
			}
		} else if (command == MainController.getInstance().okCommand) {
			// Returns to the remembered screen. When isSimulator is set it is cleared and the
			// fixture screen is shown instead, with previousScreen left pending.
			MainController.getInstance().canvas.inMenu = false;
			MainController.getInstance().canvas.showScreen(this.previousScreen, 0);
			if (MainController.isSimulator) {
				MainController.isSimulator = false;
				MainController.getInstance().canvas.pendingScreen = this.previousScreen;
				MainController.getInstance().getFixtureScreen().refreshOptions();
				MainController.getInstance().canvas
						.showScreen((BaseScreen) MainController.getInstance().getFixtureScreen(), 0);
			}

			if (this.previousScreen instanceof LiveMatchScreen) {
				MainController.getInstance().showScorecard();
			}
		} else if (command == MainController.getInstance().gotoCommand) {
			// Same ad action as the FIRE key.
			if (this.currentAd != null) {
				try {
					if (this.currentAd.getKind() == 2) {
						MainController.debugMode = true;
						MainController.getInstance().getSettingsState().showMessage(24,
								"Info", "Application wants to send an SMS. Do you want to continue?", true);
						MainController.getInstance().canvas.refresh();
						return;
					}

					MainMidlet.performPlatformRequest(this.currentAd.getAction());
				} catch (Exception e) {
					MainController.getInstance().flashScreen();
				}
			}
		} else if (command == MainController.getInstance().updateCommand) {
			// The update command exits the application.
			MainController.getInstance().canvas.inMenu = false;
			MainController.getInstance().exitApp();
		} else {
			// Any other command goes to the canvas.
			MainController.getInstance().canvas.dispatchCommand(command);
		}

	}

	/**
	 * Layout starts at y 23. The block height is the screen height minus the image height minus 8,
	 * e.g. 320 - 100 - 8 = 212 for a 100-pixel image, or height minus 15 with no image.
	 */
	protected final Image render(Graphics g) {
		MainController.drawBackground(g);
		int y = 23;
		g.setColor(0x3B5998);
		if (this.image != null) {
			g.drawImage(this.image, (this.getWidth() - this.image.getWidth()) / 2,
					y, 0);
			y = y + this.image.getHeight() + 5;
			this.areaHeight = this.getHeight() - this.image.getHeight() - 8;
		} else {
			this.areaHeight = this.getHeight() - 15;
		}

		g.setColor(0x3B5998);
		g.fillRect(3, y, this.getWidth() - 6, this.areaHeight);
		y += 2;
		g.setClip(3, y, this.getWidth() - 6, this.areaHeight);
		// Negative offsets move lines up; the clip set above hides lines outside the block.
		this.textY = y + this.scrollOffset;
		if (this.lines != null) {
			Fonts.getNormalFont().setLine(1);

			int index;
			for (index = 0; index < this.lines.length; ++index) {
				Fonts.getNormalFont().drawText(this.lines[index], 5, this.textY, g);
				this.textY += this.lineHeight;
			}

			Fonts.getNormalFont().setLine(0);
		}

		g.setClip(0, 0, this.getWidth(), this.getHeight());
		this.imageY = 3;
		// the connector image is a strip of 21 pixel wide frames
		g.setClip(this.imageX, this.imageY, 21, this.connectorImage.getHeight());
		g.drawImage(this.connectorImage, this.imageX - this.frame * 21,
				this.imageY, 0);
		g.setClip(0, 0, MainController.getInstance().canvas.getWidth(),
				MainController.getInstance().canvas.getHeight());
		// Returns the canvas's shared screenImage, not an image of this screen's own.
		return MainController.getInstance().canvas.screenImage;
	}

	/**
	 * Runs cancel and, when a previous screen is known, cancels the listener. For a live match or
	 * the matches list it requests fresh data, passing 3000L, then shows that screen again.
	 * Exceptions are swallowed.
	 */
	public final void dismiss() {
		try {
			this.cancel();
			if (this.previousScreen != null) {
				this.previousScreen.needsRedraw = true;
				if (this.listener != null) {
					this.listener.cancel();
				}

				if (this.previousScreen instanceof LiveMatchScreen) {
					ApiRequests.requestLiveScoreCard(MainController.getInstance().matchScreen,
							MatchesScreen.selectedMatchId, 3000L);
				} else if (this.previousScreen instanceof MatchesScreen) {
					ApiRequests.requestCurrentMatches(
							MainController.getInstance().getAlarmConfig(), 3000L);
				}

				MainController.getInstance().canvas.inMenu = false;
				this.previousScreen.needsRedraw = true;
				MainController.getInstance().canvas.showScreen(
						this.previousScreen, 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Needs currentAd set; runs a DownloadThread with the ad's action and extra.
	 */
	public final void startDownload() {
		String action = this.currentAd.getAction();
		String extra = this.currentAd.getExtra();
		(new DownloadThread(this, action, extra)).start();
	}

	/**
	 * Any tap acts as the goto command, wherever it lands.
	 */
	protected final void onPointerPressed(int x, int y) {
		this.onCommand(MainController.getInstance().gotoCommand);
	}

	protected final void onPointerDragged(int x, int y) {
	}

	/**
	 * Same as cancel.
	 */
	public final void reset() { cancel(); }
}
