/*
 * Shows a modal dialog on the shared game canvas and lets the user answer it, with the kind of
 * dialog chosen by an integer alert type. loadData reads a type, title and message from a stream,
 * and for some types also a value, a list of checkable items or an input spec. showMessage then
 * picks the soft keys, loads an optional ad image, refreshes the canvas and may play a sound,
 * vibrate or flash. The canvas calls paint, which lays out a title bar and a body for each type,
 * and some bodies write the alert's value into settings or the string table as a side effect.
 * handleKey and handlePointer move and check the highlighted row using the contentBottom that the
 * last paint recorded, and commandAction sends the answer typed into a native input screen built
 * for type 26.
 */
package unnamed;

import java.io.InputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import com.rennevan.autumn.main.MainController;

/**
 * Serves as the drawing and state holder for one dialog at a time: every show replaces alertType,
 * title and message, so the instance is reused rather than recreated per alert.
 */
public final class AlertScreen implements DataListener, CommandListener {

	/**	The dimensions of the alert dialog. */
	private int dialogWidth = GameCanvas.getInstance().getWidth() / 10 * 9, dialogHeight = GameCanvas.getInstance().getHeight() / 10 * 8 - 15;

	/**	The drawing coordinates of the alert dialog. */
	private int dialogX = (GameCanvas.getInstance().getWidth() - dialogWidth) / 2, dialogY = MainController.yOffset;

	/** The alert's associated value. */
	private int value = 0;

	/**	The title text of the alert. */
	private String title = "";

	/**	An alert counter. */
	private int counter = 0;

	/** The alert message text. */
	private String message = "";

	/** The listener associated with the alert screen. */
	private RequestTask listener = null;

	/** The alert type code. */
	public int alertType = -1;

	/** The poll popup, whose reply goes to the poll-reply service. */
	public static final int POOL = 8;

	/**
	 * Popups whose soft keys the canvas handles itself while they are open: the poll and the two
	 * quiz popups with a list of options and a Reply key.
	 */
	public static final int RESET = 8, SELECT_MATCH = 11, NICKNAME_INPUT = 15;

	/**	The number of items in the list of checkboxes. */
	private int itemCount = 0;

	/**	The number of choices to be shown in the list. */
	private int choiceCount = 0;

	/**	The list of items. */
	private Vector items = null;
	/**	The list of choices. */
	private Vector choices = null;

	/**	Currently handled item, represented as an info holder. */
	private InfoHolder currentItem = null;

	/**	Currently handled choice, represented as an info holder. */
	private InfoHolder currentChoice = null;

	/** The index of the currently selected item. */
	private int selectedItem = 0;

	/** The index of the currently selected choice. */
	private int selectedChoice = 0;

	/**	The height of a text line on the alert screen. */
	private int lineHeight = 0;

	/**	A tenth of the screen width, used as a column unit. */
	private int charWidth = 0;

	/**	A value storage variable. */
	public int savedValue = 0, pendingValue = 0;

	/**	The drawn bitmap. */
	private Image image = null;

	/**
	 * Native LCDUI input screen built by loadData for type 26 only: a TextBox, a DateChooser or an
	 * exclusive List, depending on the input code. showItem displays it and commandAction reads
	 * the answer back from it.
	 */
	private Screen screen;

	/**
	 * Send and Cancel are added only to the native input screen, and commandAction tells them
	 * apart by reference identity, so these instances must be the ones added.
	 */
	private Command sendCommand = new Command("Send", Command.OK, 1);
	private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

	/**
	 * Filled only for type 26: date holds the input-kind code, venue holds the slash-separated
	 * choices for the list kind, and id is the parameter name used when the answer is sent.
	 */
	private ContentRecord alertData;

	/**	The y-position of the bottom of the alert's content. */
	private int	contentBottom		= 0;

	/**	The gap in pixels between the items in a list. */
	private int itemGap = 10;

	/**	The kind of input requested from the user. */
	private int inputType;

	/** The image shown while closing. */
	private Image backgroundImage;

	/**
	 * Player of the notification sound, stored and read through the static setPlayer and getPlayer
	 * accessors and stopped by stopSound.
	 */
	private Player player = null;

	/**
	 * Timer and task that drive the closing progress bar; paint creates them on the first type-100
	 * paint and stopTimer cancels them, and progress is read in paint as a percentage of the bar
	 * width.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
	int progress = 0;

	private static int instanceCount = 0;

	/**
	 * Creates a new instance of the alert screen.
	 */
	public AlertScreen() {
		// Row pitch is the regular font height plus 3 px of spacing, so a 15 px font gives 18 px
		// rows for every wrapped line and list row.
		lineHeight = Fonts.getRegularFont().getHeight() + 3;
		// Column unit for the score layouts; on a 240 px wide screen it is 24, so the second and
		// third columns start 72 and 144 px into the dialog.
		charWidth = GameCanvas.getInstance().getWidth() / 10;
	}

	/**
	 * Sets type 100 and stores the background before showMessage, because paint's type-100 branch
	 * draws backgroundImage; the empty message is accepted since the blank-text check skips type
	 * 100. Any exception while showing exits the midlet.
	 */
	public final void close(int type, Image background) {
		alertType = 100;
		try {
			backgroundImage = background;
			showMessage(100, "Closing...", "", true);
		} catch (Exception e) {
			MainController.getInstance().midlet.exit();
		}
	}

	/**
	 * Shows the contents of the alert screen after being assigned an alert type with some info fields.
	 *
	 * @param type      The alert type.
	 * @param t         The title field.
	 * @param m         The message filed.
	 */
	public final void showMessage(int type, String t, String m, boolean inMenu) {
		alertType = type;
		title = t;
		message = m;
		// Any type other than 100 with a blank title or message is replaced by a type-5 info
		// dialog with fallback text, so for example a type-9 alert with an empty message is shown
		// without its item list.
		if (alertType != 100 && (title.trim().equals("") || message.trim().equals(""))) {
			alertType = 5;
			title = "Info";
			message = "Data not available. Please retry later.";
		}

		// The soft-key pair is chosen from the type. While the exit question shows (MainMenu sets
		// hasNetwork for it), every type not named below (and not 24 or 70) gets Yes/No.
		if (alertType == 100) {
			// Closing dialog gets the visit and close keys.
			MainController.getInstance().canvas.setCommands(MainController.getInstance().visitCommand, MainController.getInstance().closeCommand, false);
		} else if (alertType == 9 || alertType == 11 || alertType == 8 || alertType == 15 || alertType == 16 || alertType == 17) {
			// Types that show a list with a Reply key: the reply is confirmed from the canvas with
			// these commands.
			MainController.getInstance().canvas.setCommands(MainController.getInstance().replyCommand, MainController.getInstance().cancelCommand, false);
		} else if ((!MainController.getInstance().hasNetwork && alertType != 24) || alertType == 70) {
			if (alertType == 12) {
				MainController.getInstance().canvas.setCommands(MainController.getInstance().updateCommand, MainController.getInstance().cancelCommand, false);
			} else if (alertType == 22) {
				// Showing type 22 also switches the controller into debug mode as a side effect,
				// before any key is pressed.
				MainController.debugMode = true;
				MainController.getInstance().canvas.setCommands(MainController.getInstance().gotoCommand, MainController.getInstance().cancelCommand, false);
			} else if (alertType == 29) {
				MainController.getInstance().canvas.setCommands(MainController.getInstance().confirmSelectCommand, MainController.getInstance().cancelCommand, false);
			} else if (alertType == 25 || alertType == 30) {
				MainController.getInstance().canvas.setCommands(MainController.getInstance().yesCommand, MainController.getInstance().noCommand, false);
			} else if (alertType == 27) {
				MainController.getInstance().canvas.setCommands(MainController.getInstance().restoreCommand, MainController.getInstance().cancelCommand, false);
			} else if (alertType == 28) {
				// Type 28 shows no soft keys at all, so it can only be left by other code
				// replacing the screen.
				MainController.getInstance().canvas.setCommands(null, null, false);
			} else if (alertType == 26) {
				MainController.getInstance().canvas.setCommands(MainController.getInstance().replyPostCommand, MainController.getInstance().cancelCommand, false);
			} else if (alertType == 3 || alertType == 2 || alertType == 1 || alertType == 4) {
				// Types 1 to 4 get a Share key only when sortOrder equals "Y" ignoring case;
				// otherwise only Cancel is offered.
				if ( TextUtil.equalsIgnoreCaseSafe(MainController.getInstance().sortOrder, "Y")) {
					MainController.getInstance().canvas.setCommands(MainController.getInstance().shareCommand, MainController.getInstance().cancelCommand, false);
				} else {
					MainController.getInstance().canvas.setCommands(null, MainController.getInstance().cancelCommand, false);
				}
			} else {
				// Any other type in this branch gets a single OK key on the right.
				MainController.getInstance().canvas.setCommands(null, MainController.getInstance().okCommand, false);
			}
		} else {
			MainController.getInstance().canvas.setCommands(MainController.getInstance().yesCommand, MainController.getInstance().noCommand, false);
		}
		// Clearing the image first keeps an ad from a previous alert out of the new one; paint
		// falls back to cached images when it stays null.
		image = null;
		// Types 1, 2 and 3 take their ad from slots three, four and five, while 4 and 25 use the
		// fallback ad. A missing ad or bytes that fail to decode leave image null because each
		// exception is swallowed.
		if (alertType == 1) {
			try {
				Advertisement ad = AdManager.getInstance().getAdForSlot(AdManager.slotThreeKey);

				if (ad != null) {
					image = Image.createImage(ad.getData(), 0, ad.getData().length);
				}
			} catch (Exception e) {
			}
		}
		if (alertType == 2) {
			try {
				Advertisement ad = AdManager.getInstance().getAdForSlot(AdManager.slotFourKey);

				if (ad != null) {
					image = Image.createImage(ad.getData(), 0, ad.getData().length);
				}
			} catch (Exception e) {
			}
		}
		if (alertType == 3) {
			try {
				Advertisement ad = AdManager.getInstance().getAdForSlot(AdManager.slotFiveKey);

				if (ad != null) {
					image = Image.createImage(ad.getData(), 0, ad.getData().length);
				}
			} catch (Exception e) {
			}
		}
		if (alertType == 4 || alertType == 25) {
			try {
				Advertisement ad = AdManager.getInstance().getFallbackAd();
				if (ad != null) {
					image = Image.createImage(ad.getData(), 0, ad.getData().length);
				}
			} catch (Exception e) {
			}
		}
		// inMenu is set before refresh so the repaint already sees the new mode.
		MainController.getInstance().canvas.inMenu = inMenu;
		MainController.getInstance().canvas.refresh();
		// For types 1 to 4, string table entries 16, 17 and 18 each enable sound, vibration and
		// backlight flash when they hold exactly "1"; each type plays its own resource.
		if (alertType == 1 || alertType == 2 || alertType == 3 || alertType == 4) {
			AlertScreen as = this;
			String sound = MainController.getInstance().stringTable.getString(16);
			String vibrate = MainController.getInstance().stringTable.getString(17);
			String flash = MainController.getInstance().stringTable.getString(18);

			if (sound.equals("1")) {
				switch (as.alertType) {
					case 1:
						as.playSound("/Out_01_cut.wav");
						break;
					case 2:
						as.playSound("/four.wav");
						break;
					case 3:
						as.playSound("/six.wav");
						break;
					case 4:
						as.playSound("/hurrah.wav");
						break;
				}
			}
			if (vibrate.equals("1")) {
				MainController.getInstance().display.vibrate(500);
			}
			if (flash.equals("1")) {
				MainController.getInstance().display.flashBacklight(2500);
			}
			// stopSound stops whatever player is stored at this moment; the SoundThread just
			// started runs concurrently, so whether its player is already stored depends on thread
			// timing.
			as.stopSound();
		}
	}

	/**
	 * Playback runs on its own thread so loading the resource does not block showMessage or the UI
	 * thread.
	 */
	private void playSound(String resource) {
		SoundThread soundThread = new SoundThread(this, resource);

		soundThread.start();
	}

	/**
	 * Does nothing when no player is stored; if stop throws, the trace is printed and the player
	 * reference is kept, since the null assignment is skipped.
	 */
	private void stopSound() {
		try {
			if (player != null) {
				player.stop();
				player = null;
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the contents of the alert screen.
	 *
	 * @param g 	The graphics context.
	 */
	public final void paint(Graphics g) {
		// Geometry is recomputed on every paint so size changes take effect; on a 240x320 canvas
		// the dialog is 216 wide and 241 high, at x 12 and y yOffset plus 5.
		dialogWidth = (GameCanvas.getInstance().getWidth() / 10) * 9;
		dialogHeight = (GameCanvas.getInstance().getHeight() / 10) * 8 - 15;
		dialogX = (GameCanvas.getInstance().getWidth() - dialogWidth) / 2;
		dialogY = MainController.yOffset + 5;

		// Draws the outline and a filled 25 px title bar, then the lighter body below it; the
		// title is centred horizontally with the bold font's stringWidth.
		g.setColor(0x3B5998);
		g.drawRect(dialogX - 1, dialogY, dialogWidth + 1, dialogHeight);

		g.fillRect(dialogX - 1, dialogY, dialogWidth + 1, 25);
		g.setColor(0xEAEDF5);
		g.fillRect(dialogX, dialogY + 25, dialogWidth, dialogHeight - 25);
		Fonts.current = Fonts.getTahomaBoldFont();
		Fonts.current.setStyle(Font.STYLE_BOLD);
		TextUtil.drawText(title, dialogX + (dialogWidth - Fonts.current.stringWidth(title)) / 2, dialogY - 2 + (25 - Fonts.current.getHeight()) / 2, g);
		Fonts.current = Fonts.getRegularFont();
		Fonts.current.setStyle(Font.STYLE_PLAIN);
		// From here dialogY is a running cursor that each branch advances row by row, so after
		// paint it no longer holds the dialog's top edge; the next paint resets it.
		dialogY += 25;
		dialogY += 5;
		switch (alertType) {
			// Type 23 marks the controller as a simulator and then falls through to the plain
			// wrapped-text layout shared by the types below it. Text is wrapped to the dialog
			// width less 22 px and indented 17 px.
			case 23:
				MainController.isSimulator = true;
			case 5:
			case 22:
			case 25:
			case 28:
			case 70:
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				String[] text = TextUtil.wrapText(message, Fonts.getRegularFont(), dialogWidth - 8 - 14);

				for (int i = 0; i < text.length; i++) {
					TextUtil.drawText(text[i], dialogX + 3 + 14, dialogY + 1, g);
					dialogY += lineHeight;
				}
				if (image == null && alertType != 22) {
					image = MainController.getInstance().getImageCache().getAttention();
				}
				break;
			case 4:
				// The message holds %-separated fields: field 0 sits at the left and fields 1 and
				// 2 read as "x (y)" six columns in, then 4's, 6's and SR come from fields 3 to 5.
				// For example "A%12%8%1%0%150" draws "A", "12 (8)", then "4's: 1", "6's: 0" and
				// "SR: 150".
				SplitResult content3 = TextUtil.parseFields(message, "%", false);

				Fonts.current.setStyle(Font.STYLE_PLAIN);
				TextUtil.drawText(content3.get(0).toString(), dialogX + 5, dialogY + 1, g);
				TextUtil.drawText(content3.get(1).toString() + " (" + content3.get(2).toString() + ")", dialogX + charWidth * 6, dialogY + 1, g);
				dialogY += lineHeight;
				TextUtil.drawText("4's: " + content3.get(3).toString(), dialogX + 5, dialogY + 1, g);
				TextUtil.drawText("6's: " + content3.get(4).toString(), dialogX + charWidth * 3, dialogY + 1, g);
				TextUtil.drawText("SR: " + content3.get(5).toString(), dialogX + charWidth * 6, dialogY + 1, g);
				dialogY += lineHeight;
				// The composite of background plus centred overlay is built once and kept in the
				// ImageCache, so later paints reuse it; a 176x136 background with a 100x60 overlay
				// puts the overlay at (38, 38).
				if (image == null) {
					ImageCache ic = MainController.getInstance().getImageCache();
					if (ic.congratsImage == null) {
						Image  bgImage = TextUtil.loadImage(MainController.getInstance().pathSeparator + "background.jpg");
						Image  congratsImage = TextUtil.loadImage(MainController.getInstance().pathSeparator + "congrates.png");
						Image  cacheImage = Image.createImage(bgImage.getWidth(), bgImage.getHeight());
						Graphics ig = cacheImage.getGraphics();
						ig.drawImage(bgImage, 0, 0, 0);
						// center the image
						ig.drawImage(congratsImage, (bgImage.getWidth() - congratsImage.getWidth()) / 2, (bgImage.getHeight() - congratsImage.getHeight()) / 2, 0);
						ic.congratsImage = cacheImage;
					}
					image = ic.congratsImage;
				}
				break;
			case 3:
				SplitResult content1 = TextUtil.parseFields(message, "%", false);

				Fonts.current.setStyle(Font.STYLE_PLAIN);
				TextUtil.drawText(content1.get(0).toString(), dialogX + 5, dialogY + 1, g);
				TextUtil.drawText(content1.get(1).toString() + " (" + content1.get(2).toString() + ")", dialogX + charWidth * 6, dialogY + 1, g);
				dialogY += lineHeight;
				TextUtil.drawText("4's: " + content1.get(3).toString(), dialogX + 5, dialogY + 1, g);
				TextUtil.drawText("6's: " + content1.get(4).toString(), dialogX + charWidth * 3, dialogY + 1, g);
				TextUtil.drawText("SR: " + content1.get(5).toString(), dialogX + charWidth * 6, dialogY + 1, g);
				dialogY += lineHeight;
				if (image == null) {
					ImageCache ic = MainController.getInstance().getImageCache();
					if (ic.sixImage == null) {
						Image  bgImage = TextUtil.loadImage(MainController.getInstance().pathSeparator + "background.jpg");
						Image  sixImage = TextUtil.loadImage(MainController.getInstance().pathSeparator + "six.png");
						// Unlike the other composites, this one is a fixed 182x136 canvas, and its
						// vertical centring uses 136 rather than the background's height.
						Image  cacheImage = Image.createImage(182, 136);
						Graphics ig = cacheImage.getGraphics();
						ig.drawImage(bgImage, 0, 0, 0);
						// center the image
						ig.drawImage(sixImage, (bgImage.getWidth() - sixImage.getWidth()) / 2, (136 - sixImage.getHeight()) / 2, 0);
						ic.sixImage = cacheImage;
					}
					image = ic.sixImage;
				}
				break;
			case 2:
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				SplitResult content11 = TextUtil.parseFields(message, "%", false);
				TextUtil.drawText(content11.get(0).toString(), dialogX + 5, dialogY + 1, g);
				TextUtil.drawText(content11.get(1).toString() + " (" + content11.get(2).toString() + ")", dialogX + charWidth * 6, dialogY + 1, g);
				dialogY += lineHeight;
				TextUtil.drawText("4's: " + content11.get(3).toString(), dialogX + 5, dialogY + 1, g);
				TextUtil.drawText("6's: " + content11.get(4).toString(), dialogX + charWidth * 3, dialogY + 1, g);
				TextUtil.drawText("SR: " + content11.get(5).toString(), dialogX + charWidth * 6, dialogY + 1, g);
				dialogY += lineHeight;
				if (image == null) {
					ImageCache ic = MainController.getInstance().getImageCache();
					if (ic.fourImage == null) {
						Image  bgImage = TextUtil.loadImage(MainController.getInstance().pathSeparator + "background.jpg");
						Image  fourImage = TextUtil.loadImage(MainController.getInstance().pathSeparator + "four.png");
						Image  cacheImage = Image.createImage(bgImage.getWidth(), bgImage.getHeight());
						Graphics ig = cacheImage.getGraphics();
						ig.drawImage(bgImage, 0, 0, 0);
						// center the image
						ig.drawImage(fourImage, (bgImage.getWidth() - fourImage.getWidth()) / 2, (bgImage.getHeight() - fourImage.getHeight()) / 2, 0);
						ic.fourImage = cacheImage;
					}
					image = ic.fourImage;
				}
				break;
			case 1:
				// Type 1 carries seven fields: an extra full line from field 3 sits between the
				// header row and the 4's, 6's and SR row, which take fields 4, 5 and 6.
				SplitResult content2 = TextUtil.parseFields(message, "%", false);

				Fonts.current = Fonts.getRegularFont();
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				TextUtil.drawText(content2.get(0).toString(), dialogX + 5, dialogY + 1, g);
				TextUtil.drawText(content2.get(1).toString() + " (" + content2.get(2).toString() + ")", dialogX + charWidth * 6, dialogY + 1, g);
				dialogY += lineHeight;
				TextUtil.drawText(content2.get(3).toString(), dialogX + 5, dialogY + 1, g);
				dialogY += lineHeight;
				TextUtil.drawText("4's: " + content2.get(4).toString(), dialogX + 5, dialogY + 1, g);
				TextUtil.drawText("6's: " + content2.get(5).toString(), dialogX + charWidth * 3, dialogY + 1, g);
				TextUtil.drawText("SR: " + content2.get(6).toString(), dialogX + charWidth * 6, dialogY + 1, g);
				dialogY += lineHeight;
				if (image == null) {
					// A title starting with "Retir" gets the attention image instead of the cached
					// composite.
					if (title.startsWith("Retir")) {
						image = MainController.getInstance().getImageCache().getAttention();
					} else {
						ImageCache ic = MainController.getInstance().getImageCache();
						if (ic.outImage == null) {
							Image  bgImage = TextUtil.loadImage(MainController.getInstance().pathSeparator + "background.jpg");
							Image  outImage = TextUtil.loadImage(MainController.getInstance().pathSeparator + "out.png");
							Image  cacheImage = Image.createImage(bgImage.getWidth(), bgImage.getHeight());
							Graphics ig = cacheImage.getGraphics();
							ig.drawImage(bgImage, 0, 0, 0);
							// center the image
							ig.drawImage(outImage, (bgImage.getWidth() - outImage.getWidth()) / 2, (bgImage.getHeight() - outImage.getHeight()) / 2, 0);
							ic.outImage = cacheImage;
						}
						image = ic.outImage;
					}
				}
				break;
			case 6:
			case 24:
				Fonts.current = Fonts.getRegularFont();
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				// Types 6 and 24 draw wrapped text only, with no list and no image.
				text = TextUtil.wrapText(message, Fonts.getRegularFont(), dialogWidth - 8 - 14);
				for (int i = 0; i < text.length; i++) {
					TextUtil.drawText(text[i], dialogX + 3 + 14, dialogY + 1, g);
					dialogY += lineHeight;
				}
				break;
			case 27:
				Fonts.current = Fonts.getRegularFont();
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				// Type 27 draws its text and then a checklist whose rows are lineHeight apart
				// without itemGap; handlePointer uses the same pitch for this type.
				text = TextUtil.wrapText(message, Fonts.getRegularFont(), dialogWidth - 4 - 14);
				for (int i = 0; i < text.length; i++) {
					TextUtil.drawText(text[i], dialogX + 2 + 14, dialogY, g);
					dialogY += lineHeight;
				}

				dialogY += 2;
				// contentBottom marks where the list starts and is read by handlePointer to turn a
				// tap into a row index, so taps are only mapped correctly after a paint.
				contentBottom = dialogY;

				int a = 0;

				while (a < itemCount) {
					currentItem = (InfoHolder) items.elementAt(a);
					// item is selected
					if (a == selectedItem) {
						Fonts.current = Fonts.getTahomaBoldFont();
					} else {
						Fonts.current = Fonts.getRegularFont();
					}
					Fonts.current.setStyle(Font.STYLE_PLAIN);
					// item has been checked
					if (currentItem.selected) {
						// The checkbox image holds two 12 px frames side by side: a 12 px clip
						// shows the first frame for a checked row, and drawing the image 12 px
						// further left shows the second frame for an unchecked row. The clip is
						// then restored to the full canvas.
						g.setClip(dialogX + 3 + 14, dialogY, 12, MainController.getInstance().getImageCache().getCheckBox().getHeight() + 2);
						g.drawImage(MainController.getInstance().getImageCache().getCheckBox(), dialogX + 3 + 14, dialogY, 0);
						g.setClip(0, 0, MainController.getInstance().canvas.getWidth(), MainController.getInstance().canvas.getHeight());
					} else {
						g.setClip(dialogX + 3 + 14, dialogY, 12, MainController.getInstance().getImageCache().getCheckBox().getHeight() + 2);
						g.drawImage(MainController.getInstance().getImageCache().getCheckBox(), dialogX - 12 + 3 + 14, dialogY, 0);
						g.setClip(0, 0, MainController.getInstance().canvas.getWidth(), MainController.getInstance().canvas.getHeight());
					}
					// The label starts 5 px past half the checkbox image's width, measured from
					// the box position.
					TextUtil.drawText(currentItem.label, dialogX + 3 + 14 + MainController.getInstance().getImageCache().getCheckBox().getWidth() / 2 + 5, dialogY, g);
					dialogY += lineHeight;
					a++;
				}
				break;

			case 31:
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				text = TextUtil.wrapText(message, Fonts.getRegularFont(), dialogWidth - 4 - 14);
				for (int i = 0; i < text.length; i++) {
					TextUtil.drawText(text[i], dialogX + 2 + 14, dialogY, g);
					dialogY += lineHeight;
				}
				dialogY += 2;
				contentBottom = dialogY;

				break;
			case 30:
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				text = TextUtil.wrapText(message, Fonts.getRegularFont(), dialogWidth - 4 - 14);
				// Type 30 wraps text only and records contentBottom; its loop also tolerates a
				// null result from wrapText.
				for (int i = 0; text != null && i < text.length; i++) {
					TextUtil.drawText(text[i], dialogX + 2 + 14, dialogY, g);
					dialogY += lineHeight;
				}
				dialogY += 2;
				contentBottom = dialogY;

				break;
			case 29:
				Fonts.current = Fonts.getRegularFont();
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				// Type 29 lists the choices set through setChoices, highlighting selectedChoice.
				// Rows are lineHeight apart, which matches the pitch handlePointer uses for this
				// type.
				text = TextUtil.wrapText(message, Fonts.getRegularFont(), dialogWidth - 4 - 14);
				for (int i = 0; i < text.length; i++) {
					TextUtil.drawText(text[i], dialogX - 2 + 14, dialogY, g);
					dialogY += lineHeight;
				}

				dialogY += 2;
				contentBottom = dialogY;

				int j = 0;

				while (j < choices.size()) {
					currentChoice = (InfoHolder) choices.elementAt(j);
					// item is selected
					if (j == selectedChoice) {
						Fonts.current = Fonts.getTahomaBoldFont();
					} else {
						Fonts.current = Fonts.getRegularFont();
					}
					Fonts.current.setStyle(Font.STYLE_PLAIN);
					// item has been checked
					if (currentChoice.selected) {
						g.setClip(dialogX + 3 + 14, dialogY, 12, MainController.getInstance().getImageCache().getCheckBox().getHeight() + 2);
						g.drawImage(MainController.getInstance().getImageCache().getCheckBox(), dialogX + 3 + 14, dialogY, 0);
						g.setClip(0, 0, MainController.getInstance().canvas.getWidth(), MainController.getInstance().canvas.getHeight());
					} else {
						g.setClip(dialogX + 3 + 14, dialogY, 12, MainController.getInstance().getImageCache().getCheckBox().getHeight() + 2);
						g.drawImage(MainController.getInstance().getImageCache().getCheckBox(), dialogX - 12 + 3 + 14, dialogY, 0);
						g.setClip(0, 0, MainController.getInstance().canvas.getWidth(), MainController.getInstance().canvas.getHeight());
					}
					TextUtil.drawText(currentChoice.label, dialogX + 5 + 14 + MainController.getInstance().getImageCache().getCheckBox().getWidth() / 2 + 5, dialogY, g);
					dialogY += lineHeight;
					j++;
				}

				break;
			case 26:
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				int qid = this.value;

				// On every paint, type 26 stores its value as text in string table slot 27;
				// commandAction later reads slot 27 when sending the typed answer.
				MainController.getInstance().stringTable.setValue(Integer.toString(qid), 27);
				text = TextUtil.wrapText(message, Fonts.getRegularFont(), dialogWidth - 4 - 14);
				for (int i = 0; i < text.length; i++) {
					TextUtil.drawText(text[i], dialogX + 2 + 14, dialogY, g);
					dialogY += lineHeight;
				}
				dialogY += 2;

				contentBottom = dialogY;
				break;
			case 9:
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				text = TextUtil.wrapText(message, Fonts.getRegularFont(), dialogWidth - 4 - 14);
				// On every paint, type 9 copies value to savedValue and writes it as a record
				// keyed by the selected match id with tag 1. Its rows are lineHeight plus itemGap
				// apart, the same pitch handlePointer uses.
				savedValue = this.value;
				MainController.getInstance().getSettingsStore().writeAdRecord(Integer.toString(this.value).getBytes(), MatchesScreen.selectedMatchId, 1);
				for (int i = 0; i < text.length; i++) {
					TextUtil.drawText(text[i], dialogX + 2 + 14, dialogY, g);
					dialogY += lineHeight;
				}
				dialogY += 2;

				contentBottom = dialogY;

				int z = 0;

				while (z < itemCount) {
					currentItem = (InfoHolder) items.elementAt(z);
					// item is selected
					if (z == selectedItem) {
						Fonts.current = Fonts.getTahomaBoldFont();
					} else {
						Fonts.current = Fonts.getRegularFont();
					}
					Fonts.current.setStyle(Font.STYLE_PLAIN);
					// item has been checked
					if (currentItem.selected) {
						g.setClip(dialogX + 3 + 14, dialogY, 12, MainController.getInstance().getImageCache().getCheckBox().getHeight() + 2);
						g.drawImage(MainController.getInstance().getImageCache().getCheckBox(), dialogX + 3 + 14, dialogY, 0);
						g.setClip(0, 0, MainController.getInstance().canvas.getWidth(), MainController.getInstance().canvas.getHeight());
					} else {
						g.setClip(dialogX + 3 + 14, dialogY, 12, MainController.getInstance().getImageCache().getCheckBox().getHeight() + 2);
						g.drawImage(MainController.getInstance().getImageCache().getCheckBox(), dialogX - 12 + 3 + 14, dialogY, 0);
						g.setClip(0, 0, MainController.getInstance().canvas.getWidth(), MainController.getInstance().canvas.getHeight());
					}
					TextUtil.drawText(currentItem.label, dialogX + 3 + 14 + MainController.getInstance().getImageCache().getCheckBox().getWidth() / 2 + 5, dialogY, g);
					dialogY += lineHeight + itemGap;
					z++;
				}
				break;

			case 11:
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				text = TextUtil.wrapText(message, Fonts.getRegularFont(), dialogWidth - 4 - 14);
				// Type 11 copies value to pendingValue instead and writes the record with tag 2,
				// and it leaves 6 px rather than 2 before the list.
				pendingValue = this.value;
				MainController.getInstance().getSettingsStore().writeAdRecord(Integer.toString(this.value).getBytes(), MatchesScreen.selectedMatchId, 2);
				for (int i = 0; i < text.length; i++) {
					TextUtil.drawText(text[i], dialogX + 2 + 14, dialogY, g);
					dialogY += lineHeight;
				}
				dialogY += 6;
				contentBottom = dialogY;

				int y = 0;

				while (y < itemCount) {
					currentItem = (InfoHolder) items.elementAt(y);
					// item is selected
					if (y == selectedItem) {
						Fonts.current = Fonts.getTahomaBoldFont();
					} else {
						Fonts.current = Fonts.getRegularFont();
					}
					Fonts.current.setStyle(Font.STYLE_PLAIN);
					// item has been checked
					if (currentItem.selected) {
						g.setClip(dialogX + 3 + 14, dialogY, 12, MainController.getInstance().getImageCache().getCheckBox().getHeight() + 2);
						g.drawImage(MainController.getInstance().getImageCache().getCheckBox(), dialogX + 3 + 14, dialogY, 0);
						g.setClip(0, 0, MainController.getInstance().canvas.getWidth(), MainController.getInstance().canvas.getHeight());
					} else {
						g.setClip(dialogX + 3 + 14, dialogY, 12, MainController.getInstance().getImageCache().getCheckBox().getHeight() + 2);
						g.drawImage(MainController.getInstance().getImageCache().getCheckBox(), dialogX - 12 + 3 + 14, dialogY, 0);
						g.setClip(0, 0, MainController.getInstance().canvas.getWidth(), MainController.getInstance().canvas.getHeight());
					}
					TextUtil.drawText(currentItem.label, dialogX + 3 + 14 + MainController.getInstance().getImageCache().getCheckBox().getWidth() / 2 + 5, dialogY, g);
					dialogY += lineHeight + itemGap;
					y++;
				}
				break;
			case 10:
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				// Type 10 wraps with a wider right margin, 24 px in total, and draws text only.
				text = TextUtil.wrapText(message, Fonts.getRegularFont(), dialogWidth - 10 - 14);
				for (int i = 0; i < text.length; i++) {
					TextUtil.drawText(text[i].toString(), dialogX + 2 + 14, dialogY, g);
					dialogY += lineHeight;
				}
				break;

			case 7:
			case 8:
			case 15:
			case 16:
			case 17:
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				text = TextUtil.wrapText(message, Fonts.getRegularFont(), dialogWidth - 4 - 14);
				// Type 8 keeps value in savedValue, types 15 to 17 in pendingValue, and each group
				// saves it under its own MessageStrings key: 30 for type 8, 5 for types 15 to 17
				// and 32 for type 7.
				if (alertType == 8) {
					savedValue = this.value;
					MainController.getInstance().getSettingsStore();
					MessageStrings.saveAdText(Integer.toString(this.value).getBytes(), 30);
				} else if (alertType == 15 || alertType == 16 || alertType == 17) {
					pendingValue = this.value;
					MainController.getInstance().getSettingsStore();
					MessageStrings.saveAdText(Integer.toString(this.value).getBytes(), 5);
				} else if (alertType == 7) {
					MainController.getInstance().getSettingsStore();
					MessageStrings.saveAdText(Integer.toString(this.value).getBytes(), 32);
				}
				for (int i = 0; i < text.length; i++) {
					TextUtil.drawText(text[i], dialogX + 2 + 14, dialogY, g);
					dialogY += lineHeight;
				}

				// Advances the cursor 2 px and records the list start in one assignment.
				contentBottom = dialogY += 2;

				// This local counter hides the choiceCount field, which the loop leaves untouched.
				int choiceCount = 0;

				while (choiceCount < itemCount) {
					currentItem = (InfoHolder) items.elementAt(choiceCount);
					// item is selected
					if (choiceCount == selectedItem) {
						Fonts.current = Fonts.getTahomaBoldFont();
					} else {
						Fonts.current = Fonts.getRegularFont();
					}
					Fonts.current.setStyle(Font.STYLE_PLAIN);
					// item has been checked
					if (currentItem.selected) {
						g.setClip(dialogX + 3 + 14, dialogY, 12, MainController.getInstance().getImageCache().getCheckBox().getHeight() + 2);
						g.drawImage(MainController.getInstance().getImageCache().getCheckBox(), dialogX + 3 + 14, dialogY, 0);
						g.setClip(0, 0, MainController.getInstance().canvas.getWidth(), MainController.getInstance().canvas.getHeight());
					} else {
						g.setClip(dialogX + 3 + 14, dialogY, 12, MainController.getInstance().getImageCache().getCheckBox().getHeight() + 2);
						g.drawImage(MainController.getInstance().getImageCache().getCheckBox(), dialogX - 12 + 3 + 14, dialogY, 0);
						g.setClip(0, 0, MainController.getInstance().canvas.getWidth(), MainController.getInstance().canvas.getHeight());
					}
					// Labels in this list are placed without the 14 px indent the other lists add.
					TextUtil.drawText(currentItem.label, dialogX + 5 + MainController.getInstance().getImageCache().getCheckBox().getWidth() / 2 + 5, dialogY, g);
					dialogY += lineHeight + itemGap;
					choiceCount++;
				}

				// After drawing, value is also stored as text in string table slot 6.
				MainController.getInstance().stringTable.setValue(Integer.toString(this.value), 6);

				break;
			case 13:
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				text = TextUtil.wrapText(message, Fonts.getRegularFont(), dialogWidth - 4 - 14);
				// Type 13 writes the value record with tag 3 and draws text only.
				MainController.getInstance().getSettingsStore().writeAdRecord(Integer.toString(this.value).getBytes(), MatchesScreen.selectedMatchId, 3);
				for (int i = 0; i < text.length; i++) {
					TextUtil.drawText(text[i], dialogX + 2 + 14, dialogY, g);
					dialogY += lineHeight;
				}
				break;
			case 14:
				// Type 14 marks the match screen active and then falls through to the shared text
				// layout of types 18 to 21.
				MainController.getInstance().getMatchScreen().active = true;
			case 18:
			case 19:
			case 20:
			case 21:
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				text = TextUtil.wrapText(message, Fonts.getRegularFont(), dialogWidth - 4 - 14);
				for (int i = 0; i < text.length; i++) {
					TextUtil.drawText(text[i], dialogX + 2 + 14, dialogY, g);
					dialogY += lineHeight;
				}
				break;
			case 100:
				// The first type-100 paint starts a task that runs every 50 ms after a 50 ms
				// delay; it keeps running until stopTimer is called.
				if (timer == null) {
					timer = new Timer();
					timerTask = new ProgressTask(this);
					timer.schedule(timerTask, 50, 50);
				}
				// The bar is half the dialog width and centred, and the clip reveals width times
				// progress over 100 of it; with width 108 and progress 50, 54 px show.
				int width = dialogWidth / 2;
				int barX = dialogX + (dialogWidth - width) / 2 + 1;

				g.setClip(barX, dialogY, width * progress / 100, 6);
				// Four draws at successive rows fill a 4 px tall band inside the 6 px clip.
				g.drawImage(getProgressBar(width), barX, dialogY + 1, 0);
				g.drawImage(getProgressBar(width), barX, dialogY + 2, 0);
				g.drawImage(getProgressBar(width), barX, dialogY + 3, 0);
				g.drawImage(getProgressBar(width), barX, dialogY + 4, 0);
				g.setClip(0, 0, MainController.getInstance().canvas.getWidth(), MainController.getInstance().canvas.getHeight());

				dialogY += 10;

				int imageY = dialogY;

				// The background is clipped to the space below the bar and centred vertically in
				// what remains of the dialog.
				g.setClip(dialogX + (dialogWidth - backgroundImage.getWidth()) / 2, imageY, dialogWidth, dialogHeight - imageY - 1 + MainController.yOffset + 1);
				g.drawImage(backgroundImage, dialogX + (dialogWidth - backgroundImage.getWidth()) / 2, imageY + (dialogHeight - imageY + MainController.yOffset - backgroundImage.getHeight()) / 2, 0);
				g.setClip(0, 0, MainController.getInstance().canvas.getWidth(), MainController.getInstance().canvas.getHeight());
				break;
			case 12:
				Fonts.current.setStyle(Font.STYLE_PLAIN);
				text = TextUtil.wrapText(message, Fonts.getRegularFont(), dialogWidth - 7 - 14);
				for (int i = 0; i < text.length; i++) {
					TextUtil.drawText(text[i], dialogX + 3 + 14, dialogY, g);
					dialogY += lineHeight;
				}
				break;
		}
		// Only types 1 to 4 draw the image here. A pending needsReload flag is consumed by
		// skipping the image for this one paint.
		if (alertType == 1 || alertType == 2 || alertType == 3 || alertType == 4) {
			int top = dialogY;

			if (MainController.getInstance().needsReload) {
				MainController.getInstance().needsReload = false;
				return;
			}
			if (image == null) {
				image = MainController.getInstance().getImageCache().getAttention();
			}
			g.setClip(dialogX + (dialogWidth - image.getWidth()) / 2, top, dialogWidth, dialogHeight - top - 1 + MainController.yOffset + 1);
			g.drawImage(image, dialogX + (dialogWidth - image.getWidth()) / 2, top + (dialogHeight - top + MainController.yOffset - image.getHeight()) / 2, 0);
			g.setClip(0, 0, MainController.getInstance().canvas.getWidth(), MainController.getInstance().canvas.getHeight());
		}
	}

	/**
	 * Must only be called after a type-100 paint has created the timer and task, because both are
	 * dereferenced without a null check; nulling them lets the next type-100 paint start a fresh
	 * timer.
	 */
	public final void stopTimer() {
		timer.cancel();
		timer = null;
		timerTask.cancel();
		timerTask = null;
	}

	private Image progressBar = null;

	/**
	 * The bar is built once, at the width of the first call, and cached, so later calls return it
	 * whatever width they pass. It tiles the source image at every pixel column from the source
	 * width onward; a 4 px source and width 108 draw at x 0 and at 4 through 107.
	 */
	private Image getProgressBar(int width) {
		if (progressBar == null) {
			Image blank = TextUtil.loadImage(MainController.getInstance().pathSeparator + "progress_br.jpg");
			progressBar = Image.createImage(width, blank.getHeight());

			Graphics xg = progressBar.getGraphics();

			xg.drawImage(blank, 0, 0, 0);
			for (int i = blank.getWidth(); i < progressBar.getWidth(); i++) {
				xg.drawImage(blank, i, 0, 0);
			}
		}
		return progressBar;
	}

	/**
	 * Sets the list of choices and counts the number of choices in it.
	 *
	 * @param v     The Vector of choices.
	 */
	public final void setChoices(Vector v) {
		// The Vector is kept by reference and choiceCount is fixed at this moment. Key navigation
		// and updateSelection use the count, while paint iterates the Vector's current size.
		choiceCount = v.size();
		choices = v;
	}

	/**
	 * Loads data from an input stream into an alert screen.
	 *
	 * @param is         An input stream containing the alert data.
	 */
	public final void loadData(InputStream is) {
		try {
			BaseScreen lastScreen = null;

			// When the network task is busy and remembers a previous screen, the task is cancelled
			// and the canvas returns to that screen; otherwise the current screen is taken as the
			// last one. The task is cancelled in both cases.
			if (MainController.getInstance().getNetworkTask().busy) {
				lastScreen = MainController.getInstance().getNetworkTask().previousScreen;
			}
			if (lastScreen != null) {
				MainController.getInstance().getNetworkTask().cancel();
				MainController.getInstance().canvas.showScreen(lastScreen, 0);
			} else {
				lastScreen = MainController.getInstance().canvas.getScreen();
			}
			MainController.getInstance().getNetworkTask().cancel();

			DataReader dr = new DataReader();

			// A leading 0 marks a simple alert: type, title and message are read and shown at
			// once. Any other value is followed by type, value, title, message and then data
			// specific to the type.
			if (dr.readInt(is) == 0) {
				alertType = dr.readInt(is);
				if (alertType == 23) {
					MainController.isSimulator = true;
				}
				title = dr.readString(is);
				message = dr.readString(is);
				showMessage(alertType, title, message, true);
				return;
			} else {
				alertType = dr.readInt(is);
				value = dr.readInt(is);
				title = dr.readString(is);
				message = dr.readString(is);
				new StringBuffer().append("active alert: ").append(alertType).toString();
			}
			// Type 26 reads three strings. The first selects the input: "0" or "3" gives free text
			// of up to 200 characters, "1" decimals of up to 50, "2" a date chooser and "4" an
			// exclusive list split from the second string on "/". A list entry equal to logo is
			// preselected.
			if (alertType == 26) {
				alertData = new ContentRecord();
				alertData.date = dr.readString(is);
				alertData.venue = dr.readString(is);
				alertData.id = dr.readString(is);
				if (alertData.date.equals("0") || alertData.date.equals("3")) {
					inputType = 0;
					screen = new TextBox(alertData.name, alertData.logo, 200, TextField.ANY);
				} else if (alertData.date.equals("1")) {
					inputType = 0;
					screen = new TextBox(alertData.name, alertData.logo, 50, TextField.DECIMAL);
				} else if (alertData.date.equals("2")) {
					inputType = 2;
					DateField df = new DateField("Date", DateField.DATE);
					DateChooser chooser = new DateChooser("Date");

					df.setItemCommandListener(chooser);
					chooser.setDateField(df);
					screen = chooser;
				} else if (alertData.date.equals("4")) {
					inputType = 4;
					String[] choices = TextUtil.splitStrings(alertData.venue, "/");
					screen = new List(alertData.name, List.EXCLUSIVE, choices, null);
					if (alertData.logo != null) {
						for (int i = 0; i < choices.length; i++) {
							if (alertData.logo.equals(choices[i])) {
								((List) screen).setSelectedIndex(i, true);
							}
						}
					}
				}
				screen.addCommand(cancelCommand);
				screen.addCommand(sendCommand);
				screen.setCommandListener(this);
				showMessage(alertType, title, message, true);
				return;
			} else if (alertType == 30) {
				return;
			}
			// A count follows, then a key and a label for each item. The Vector is rebuilt, and
			// the first item is checked and highlighted by default; with a count of 0 the
			// selection index is left as it was.
			itemCount = dr.readInt(is);
			items = new Vector();
			items.removeAllElements();
			int a = 0;

			while (a < itemCount) {
				currentItem = new InfoHolder();
				currentItem.key = dr.readInt(is);
				currentItem.label = dr.readString(is);
				// select first item index by default
				if (a == 0) {
					selectedItem = 0;
					currentItem.selected = true;
				}
				items.addElement(currentItem);
				a++;
			}
			// The list types 8, 9, 11, 15, 16 and 17 are shown only when the last screen is one of
			// the four named screen classes; every other type is shown.
			if ((alertType != 9 && alertType != 11 && alertType != 8 && alertType != 15 && alertType != 16 && alertType != 17) ||
					(lastScreen instanceof LiveMatchScreen) ||
					(lastScreen instanceof CommentaryScreen) ||
					(lastScreen instanceof ChoiceScreen) ||
					(lastScreen instanceof CountryWiseScreen)) {
				showMessage(alertType, title, message, true);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Sets an associated listener to the alert screen.
	 *
	 * @param listener       A network request thread.
	 */
	public final void handleResult(RequestTask listener) {
		// The stored task is what cancel stops.
		this.listener = listener;
	}

	/**
	 * Updates the selection of the currently selected item.
	 */
	private void updateSelection() {
		// Makes the check exclusive: the row at the highlighted index becomes checked and every
		// other row is cleared. Type 29 works on the choices and all other types on the items.
		if (alertType == 29) {
			int a = 0;

			while (a < choiceCount) {
				InfoHolder dn1 = (InfoHolder) choices.elementAt(a);

				if (a == selectedChoice) {
					if (!dn1.selected) {
						dn1.selected = true;
					}
				} else {
					dn1.selected = false;
				}
				choices.setElementAt(dn1, a);
				a++;
			}
		} else {
			int a = 0;

			while (a < itemCount) {
				InfoHolder dn1 = (InfoHolder) items.elementAt(a);

				if (a == selectedItem) {
					if (!dn1.selected) {
						dn1.selected = true;
					}
				} else {
					dn1.selected = false;
				}
				items.setElementAt(dn1, a);
				a++;
			}
		}
	}

	/**
	 * Returns the currently selected item.
	 * @return The InfoHolder currently selected item.
	 */
	public final InfoHolder getSelectedItem() {
		InfoHolder sel = null;

		// For type 29 this returns the highlighted choice. Otherwise it returns the first checked
		// item, the last item if none is checked, or null when the list is empty.
		if (alertType == 29) {
			return (InfoHolder) choices.elementAt(selectedChoice);
		}
		for (int i = 0; i < items.size(); i++) {
			sel = (InfoHolder) items.elementAt(i);
			if (sel.selected) {
				break;
			}
		}
		return sel;
	}

	/**
	 * Handles key events on the alert screen.
	 *
	 * @param keyCode   The key code associated with the event.
	 */
	public final void handleKey(int keyCode) {
		// Only these types react to keys. UP and DOWN move the highlight within the list bounds,
		// so with 3 items and the highlight on index 2 DOWN leaves it there, and FIRE checks the
		// highlighted row.
		if (alertType == 8 || alertType == 15 || alertType == 9 || alertType == 11 || alertType == 27 || alertType == 29) {
			switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
				case Canvas.UP:
					if (alertType == 29) {
						if (selectedChoice > 0) {
							selectedChoice--;
						}
					} else {
						if (selectedItem > 0) {
							selectedItem--;
						}
					}
					break;
				case Canvas.DOWN:
					if (alertType == 29) {
						if (selectedChoice < choiceCount - 1) {
							selectedChoice++;
						}
					} else {
						if (selectedItem < itemCount - 1) {
							selectedItem++;
						}
					}
					break;
				case Canvas.FIRE:
					updateSelection();
					break;
			}
		} else if (alertType == 26) {
			switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
				case Canvas.FIRE:
					showItem();
					break;
			}
		}
	}

	public final void showItem() {
		new StringBuffer().append("item: ").append(screen).toString();
		// Switches the display away from the canvas to the native input screen; Cancel or Send
		// brings it back.
		MainController.getInstance().display.setCurrent(screen);
	}

	public final void cancel() {
		// Signals the request task to stop through its running flag and drops the reference; with
		// no listener it does nothing.
		if (listener != null) {
			listener.running = false;
			listener = null;
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == cancelCommand) {
			// Cancel unpauses the controller and returns to the canvas with a forced redraw,
			// sending nothing.
			MainController.getInstance().isPaused = false;
			MainController.getInstance().canvas.screen.needsRedraw = true;
			MainController.getInstance().display.setCurrent(MainController.getInstance().canvas);
			return;
		} else if (c == sendCommand) {
			String item = null;

			// The answer is read according to inputType. A date is taken from Date.toString, split
			// on spaces and rebuilt by the chooser as day-month-year, and a list answer is the
			// text of the selected entry.
			if (inputType == 0 || inputType == 1 || inputType == 3) {
				item = ((TextBox) screen).getString();
			} else if (inputType == 2) {
				DateChooser chooser = (DateChooser) screen;
				Date date = chooser.getDateField().getDate();

				item = date.toString();
				if (!TextUtil.isEmpty(item)) {
					chooser.setDateParts(TextUtil.splitStrings(item, " "));
					item = chooser.getDay() + "-" + chooser.getMonth() + "-" + chooser.getYear();
				}
			} else if (inputType == 4) {
				int ind = ((List) screen).getSelectedIndex();
				item = ((List) screen).getString(ind);
			}

			StringBuffer info = null;
			Alert alert = null;

			// An empty answer shows a two-second LCDUI error and then returns to the input screen,
			// so nothing is sent.
			if (TextUtil.isEmpty(item)) {
				alert = new Alert("Error", "Please enter a valid value.", null, AlertType.ERROR);
				alert.setTimeout(2000);
				MainController.getInstance().display.setCurrent(alert, screen);
				return;
			}
			MainController.getInstance().canvas.screen.needsRedraw = true;
			MainController.getInstance().display.setCurrent(MainController.getInstance().canvas);
			String userText = item;
			AlertScreen as = this;
			String text = userText;

			if (TextUtil.isEmpty(text)) {
				as.showItem();
			}
			info = new StringBuffer();
			// The answer is sent as "&" plus the id, "=" and the text, so id "q5" with text "abc"
			// gives "&q5=abc". It goes with the alert type as a string and the value that paint
			// stored in string table slot 27.
			info.append("&").append(as.alertData.id).append("=");
			info.append(text);
			ApiRequests.requestExtendedProfileQuizReply(as, new StringBuffer().append("").append(as.alertType).toString(), MainController.getInstance().stringTable.getString(27), RequestTask.extendedProfile, info);
		}
	}

	public final void handlePointer(int x, int y) {
		if (alertType == 8 || alertType == 15 || alertType == 9 || alertType == 27 || alertType == 11) {
			// The pointer y is shifted by yOffset into the coordinates paint used for
			// contentBottom, and taps on or above the list start are ignored.
			int pos = y + MainController.yOffset;

			if (pos <= contentBottom) {
				return;
			}
			// The pitch matches paint: plain lineHeight rows for type 27 and lineHeight plus
			// itemGap for the others. The row index comes from GameCanvas.scrollPosition, given
			// the offset past the list start.
			int pitch = alertType == 27 ? lineHeight : lineHeight + itemGap;
			int index = GameCanvas.scrollPosition(x, pos - contentBottom - 5, dialogWidth, dialogHeight - contentBottom - 5, pitch, pitch, selectedItem, true);

			// Tapping a different row only moves the highlight, and tapping the highlighted row
			// checks it. An index past the list end is ignored.
			if (index != selectedItem) {
				if (index < items.size()) {
					selectedItem = index;
					MainController.getInstance().canvas.refresh();
				}
			} else {
				updateSelection();
			}
		} else if (alertType == 29) {
			// Pointer y is shifted as in the branch above; rows are lineHeight apart. Tapping the
			// current choice sends the reply command.
			int pos = y + MainController.yOffset;

			if (pos <= contentBottom) {
				return;
			}
			int index = GameCanvas.scrollPosition(x, pos - contentBottom - 5, dialogWidth, dialogHeight - contentBottom - 5, lineHeight, lineHeight, selectedChoice, true);

			if (index == selectedChoice) {
				MainController.getInstance().canvas.screen.onCommand(MainController.getInstance().replyCommand);
			} else {
				if (index < choices.size()) {
					// Unlike the item list, a new choice is highlighted and checked by the same
					// tap.
					selectedChoice = index;
					updateSelection();
					MainController.getInstance().canvas.refresh();
				}
			}
		}
	}

	/**
	 * Static accessors reach the private player of a given instance from outside it; setPlayer
	 * returns the player it was given.
	 */
	static Player setPlayer(AlertScreen screen, Player player) {
		screen.player = player;
		return player;
	}

	static Player getPlayer(AlertScreen screen) {
		return screen.player;
	}

	/**
	 * Passes its arguments to showMessage unchanged.
	 */
	public final void showAlert(int type, String t, String m, boolean inMenu) { showMessage(type, t, m, inMenu); }
}
