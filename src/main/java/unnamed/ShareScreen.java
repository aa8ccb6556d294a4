/*
 * Implements a forgot-password form: a native TextBox collects a user name or email, and two radio
 * options say which one it is. The send command posts the entry through ApiRequests with this
 * screen as the listener. The reply arrives in loadData, which shows the server's message and then
 * leaves the form on success or redisplays it on failure. selectedOption holds the radio state as
 * a pair in which exactly one element is 1, starting with the user-name option. render draws only
 * behind needsRedraw and records inputY, which onPointerPressed uses to hit-test the field and the
 * radio row.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import com.rennevan.autumn.main.MainController;

public final class ShareScreen extends BaseScreen implements DataListener,
		CommandListener {

	private TextBox inputBox;
	private int[] selectedOption = { 1, 0 };
	private int fieldWidth = 0;
	private int inputY;

	public ShareScreen() {

		title = "Forgot Password";
		// Input is capped at 80 characters with no constraints. It is prefilled from string-table
		// slot 2 when that entry is not null.
		inputBox = new TextBox("Enter Text*", "", 80, 0);
		String s;
		if ((s = MainController.getInstance().stringTable.getString(2)) != null)
			inputBox.setString(s);
		// OK is the box's only command, so commandAction treats any command from it as closing the
		// box.
		inputBox.addCommand(new Command("OK", 4, 1));
		inputBox.setCommandListener(this);

	}

	public final void refreshCommands() {
		getHost().setCommands(MainController.getInstance().sendCommand,
				MainController.getInstance().backCommand, true);
	}

	public final void paint(Graphics g) {
	}

	/**
	 * Replacing the display's current item hides the canvas until commandAction switches back.
	 */
	private void showInputBox() {

		MainController.getInstance().display.setCurrent(inputBox);

	}

	protected final void onKeyRepeated(int keyCode) {
	}

	protected final void onCommand(AppCommand command) {
		if (command == MainController.getInstance().sendCommand) {
			// A blank or whitespace-only entry shows an info message and sends nothing.
			if (inputBox.getString().trim().equals("")) {
				MainController.getInstance().getSettingsState().showMessage(
						5, "Info",
						"Please type UserName or Email Address.", true);
				return;
			}

			// 1 = look up by user name, 2 = look up by email address
			if (selectedOption[0] == 1)
				ApiRequests.requestForgetPassword(this,
						1, inputBox.getString());
			else if (selectedOption[1] == 1)
				ApiRequests.requestForgetPassword(this,
						2, inputBox.getString());
		} else if (command == MainController.getInstance().backCommand) {
			getHost().showScreen(MainController.getInstance().getSignInScreen(), 0);
			MainController.getInstance().shareScreen = null;
		} else
			MainController.getInstance().canvas.dispatchCommand(command);

	}

	protected final Image render(Graphics g) {

		if (needsRedraw) {
			MainController.drawBackground(g);
			int startY = 3;
			// The field is screen width minus 46 pixels, starting at x 14, e.g. 194 pixels wide on
			// a 240-pixel screen.
			fieldWidth = screenWidth() - 28 - 18;
			Fonts.current = Fonts.getTahomaFont();
			Fonts.current.setLine(0);
			// The intro text is wrapped to screen width minus 24, and each line moves down by font
			// height plus 2.
			String forgetPwdLables[] = TextUtil
					.wrapText(
							"Please enter a registered UserName or email address to retrieve your account details with Cricket Companion.",
							Fonts.current, screenWidth() - 14 - 10);
			for (int i = 0; i < forgetPwdLables.length; i++) {
				int y = startY + (27 - Fonts.current.getHeight2()) / 2;
				TextUtil.drawText(forgetPwdLables[i], 14, y, g);
				startY += Fonts.current.getHeight2() + 2;
			}
			startY += 8;
			Fonts.current = Fonts.getTahomaBoldFont();
			Fonts.current.setLine(0);
			TextUtil.drawText("Enter UserName or Email", 14, startY
					+ (27 - Fonts.current.getHeight2()) / 2, g);

			startY += Fonts.current.getHeight2() + 3;
			startY += 10;
			// inputY is the field's top edge; onPointerPressed hit-tests against it, so it is only
			// valid after one render.
			inputY = startY;
			MainController.getInstance().drawCarousel(g, fieldWidth, 14, startY, 0, 0);
			String str = inputBox.getString();
			// needsRedraw is always true inside this block, so a non-empty entry always gets a
			// trailing | as a caret.
			if (needsRedraw && !str.equals("")) {
				str = str + "|";
			}
			// The clip stops long entries from drawing past the field. It is reset to the whole
			// canvas afterwards so later drawing is not cut off.
			g
					.setClip(14, startY + 2, fieldWidth,
							(Fonts.getImpactFont()).getHeight2() + 5);
			Fonts.current = Fonts.getTahomaBoldFont();
			Fonts.current.setLine(0);
			TextUtil.drawText(str, 17, startY + 2 + 3, g);

			g.setClip(0, 0, MainController.getInstance().canvas.getWidth(),
					MainController.getInstance().canvas.getHeight());
			// Below the field is a 27-pixel row holding both radio buttons, each centred
			// vertically.
			startY += 27;
			if (selectedOption[0] == 1) { // radiobutton
				// The radio image is seen through a 15-pixel-wide clip. Drawing it 15 pixels left
				// of the clip edge shows its columns 15 to 29, and drawing it at the edge shows
				// columns 0 to 14, so one image gives both the selected and the unselected look.
				g
						.setClip(
								14,
								startY
										+ (27 - (MainController.getInstance()
												.getImageCache()
												.getRadioButton()
												.getHeight())) / 2,
								15,
								(MainController.getInstance().getImageCache()
										.getRadioButton().getHeight()));
				g.drawImage(MainController.getInstance().getImageCache().getRadioButton(),
						-1,
						startY
								+ (27 - (MainController.getInstance().getImageCache()
										.getRadioButton().getHeight())) / 2,
						0);
				g.setClip(0, 0, MainController.getInstance().canvas.getWidth(),
						MainController.getInstance().canvas.getHeight());
				Fonts.current = Fonts.getTahomaBoldFont();
				Fonts.current.setLine(0);
				TextUtil.drawText("UserName", 14 + (MainController.getInstance()
						.getImageCache().getRadioButton().getWidth()), startY
						+ (27 - Fonts.current.getHeight2()) / 2, g);
			} else {

				g
						.setClip(
								14,
								startY
										+ (27 - (MainController.getInstance()
												.getImageCache()
												.getRadioButton().getHeight())) / 2,
								15,
								(MainController.getInstance().getImageCache()
										.getRadioButton().getHeight()));
				g.drawImage(MainController.getInstance().getImageCache().getRadioButton(),
						14, startY
								+ (27 - (MainController.getInstance().getImageCache()
										.getRadioButton().getHeight())) / 2, 0);
				g.setClip(0, 0, MainController.getInstance().canvas.getWidth(),
						MainController.getInstance().canvas.getHeight());
				// Unselected labels use the plain font and sit 1 pixel lower than selected ones.
				Fonts.current = Fonts.getTahomaFont();
				Fonts.current.setLine(0);
				TextUtil.drawText("UserName", 14 + (MainController.getInstance()
						.getImageCache().getRadioButton().getWidth()), startY
						+ 1 + (27 - Fonts.current.getHeight2()) / 2, g);

			}
			if (selectedOption[1] == 1) { // radiobutton
				g
						.setClip(
								screenWidth()
										/ 2,
								startY
										+ (27 - (MainController.getInstance()
												.getImageCache()
												.getRadioButton().getHeight())) / 2,
								15,
								(MainController.getInstance().getImageCache()
										.getRadioButton().getHeight()));
				g.drawImage(MainController.getInstance().getImageCache().getRadioButton(),
						screenWidth()
								/ 2 - 15,
						startY
								+ (27 - (MainController.getInstance().getImageCache()
										.getRadioButton().getHeight())) / 2,
						0);
				g.setClip(0, 0, MainController.getInstance().canvas.getWidth(),
						MainController.getInstance().canvas.getHeight());
				Fonts.current = Fonts.getTahomaBoldFont();
				Fonts.current.setLine(0);
				TextUtil.drawText("Email Address", screenWidth() / 2
						+ (MainController.getInstance().getImageCache().getRadioButton()
								.getWidth()), startY
						+ (27 - Fonts.current.getHeight2()) / 2, g);
			} else {

				g
						.setClip(
								screenWidth()
										/ 2,
								startY
										+ (27 - (MainController.getInstance()
												.getImageCache()
												.getRadioButton().getHeight())) / 2,
								15,
								(MainController.getInstance().getImageCache()
										.getRadioButton().getHeight()));
				g.drawImage(MainController.getInstance().getImageCache().getRadioButton(),
						screenWidth()
								/ 2, startY
								+ (27 - (MainController.getInstance().getImageCache()
										.getRadioButton().getHeight())) / 2, 0);
				g.setClip(0, 0, MainController.getInstance().canvas.getWidth(),
						MainController.getInstance().canvas.getHeight());
				Fonts.current = Fonts.getTahomaFont();
				Fonts.current.setLine(0);
				TextUtil.drawText("Email Address", screenWidth() / 2
						+ (MainController.getInstance().getImageCache().getRadioButton()
								.getWidth()), startY
						+ 1 + (27 - Fonts.current.getHeight2()) / 2, g);

			}
			needsRedraw = false;
		}

		return getHost().screenImage;
	}

	/**
	 * Flagging a redraw before returning to the canvas makes render show the new text.
	 */
	public final void commandAction(Command c, Displayable d) {
		needsRedraw = true;
		MainController.getInstance().display.setCurrent(getHost());
	}

	@Override
	public final void loadData(InputStream in) {
		try {
			DataReader dr = new DataReader();
			// A message type and two strings follow the status whatever its value; only status 1
			// counts as success.
			int status = dr.readInt(in);
			if (status == 1) {
				int messageType = dr.readInt(in);
				String message = dr.readString(in);
				String title = dr.readString(in);
				MainController
						.getInstance()
						.getSettingsState()
						.showMessage(messageType, message, title,
								true);
				// On success, the flow returns through the home screen's back handling when that
				// screen has a return screen, and otherwise goes to the menu model. It then clears
				// the entry and drops the controller's references to this and related screens.
				if (MainController.getInstance().getHomeScreen().returnScreen != null) {
					MainController.getInstance().getHomeScreen().onCommand(MainController.getInstance().backCommand);
				} else
					getHost().showScreen(MainController.getInstance().menuModel, 0);
				inputBox.setString("");
				MainController.getInstance().shareScreen= null;
				MainController.getInstance().loginForm=null;
				MainController.getInstance().loginForm=null;
				if(MainController.getInstance().homeScreen!=null){
					MainController.getInstance().homeScreen=null;
				}
				
			} else {
				int messageType = dr.readInt(in);
				String message = dr.readString(in);
				String title = dr.readString(in);
				MainController
						.getInstance()
						.getSettingsState()
						.showMessage(messageType, message, title,
								true);
				// Any other status redisplays this form so the user can correct the entry.
				getHost().showScreen(this, 0);
			}
		} catch (IOException e) {
			// A read failure sends the user to sign-in with a retry message instead.
			MainController.getInstance().canvas.showScreen(
					MainController.getInstance().getSignInScreen(), 0);
			MainController.getInstance().shareScreen = null;
			MainController.getInstance().getSettingsState().showMessage(
					5, "Info",
					"Password could not be sent. Please retry later.", true);
		}
	}

	@Override
	public final void cancel() {
	}

	@Override
	public final void handleResult(RequestTask request) {

	}

	protected final void onKeyPressed(int keyCode) {
		// Left and right pick user name or email, never both; fire opens the text box.
		switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
		case Canvas.LEFT:
			selectedOption[0] = 1;
			selectedOption[1] = 0;
			needsRedraw = true;
			getHost().refresh();
			return;
		case Canvas.RIGHT:
			selectedOption[0] = 0;
			selectedOption[1] = 1;
			needsRedraw = true;
			getHost().refresh();
			return;
		case Canvas.FIRE:
			showInputBox();
			return;
		default:
		}

	}

	protected final void onPointerDragged(int x, int y) {
	}

	protected final void onPointerPressed(int x, int y) {

		// Taps count only while the controller's started flag is false and the canvas menu is
		// closed.
		if (!MainController.getInstance().started
				&& !MainController.getInstance().canvas.inMenu) {

			// A tap within the text field's height below inputY opens the text box. A tap in a
			// band starting 42 pixels below inputY, bold-font height plus 2 tall, picks user name
			// on the left half of the screen and email on the right.
			if (y > inputY
					&& y < inputY
							+ (MainController.getInstance().getImageCache()
									.getTextFieldLeft().getHeight())) {
				showInputBox();
				return;
			} else if (y > inputY + 27 + 15
					&& y < inputY + 27 + 15
							+ (Fonts.getTahomaBoldFont().getHeight2() + 2)) {
				if (x < screenWidth() / 2) {
					selectedOption[0] = 1;
					selectedOption[1] = 0;
				} else {
					selectedOption[0] = 0;
					selectedOption[1] = 1;
				}
				needsRedraw = true;
				getHost().refresh();
			}

		}
	}
}
