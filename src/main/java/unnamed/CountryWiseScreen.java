/*
 * Shows a five-entry vertical menu and turns the chosen entry into a request or a screen change.
 * Keys and taps move selectedIndex, set needsRedraw and ask the host to refresh. render repaints
 * only while needsRedraw is set and then clears it. Both input handlers ignore input while it is
 * still set, so each move is painted before the next one is accepted. activateSelected maps the
 * index to an action, and onCommand handles soft keys and the answers to dialogs raised through
 * the settings state, such as the registration prompt. While the canvas's inMenu flag is set,
 * input goes to that dialog instead of the list.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import com.rennevan.autumn.main.MainMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CountryWiseScreen extends BaseScreen {
	/**
	 * Index into menuItems of the highlighted row; the handlers keep it between 0 and
	 * menuItems.length - 1, and activateSelected switches on it, so the order of menuItems and the
	 * case numbers there must change together.
	 */
	private int selectedIndex;

	private String[] menuItems;

	/**
	 * Row text height, taken once at class load from the bold font plus 2 pixels; render and
	 * onPointerPressed both build their row pitch from it.
	 */
	private static final int itemHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;

	public CountryWiseScreen() {
		selectedIndex = 0;
		menuItems = new String[] { "Leader Board", "My Points",
				"Current Quiz", "Seasons", "Rules" };
		title = "Cricket Genius";
	}

	public final void refreshCommands() {
		MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand,
				MainController.getInstance().backCommand, true);
	}

	// Overridden method
	public final void paint(Graphics graphics) {
	}

	// Overridden method
	protected final void onKeyPressed(int keyCode) {
		// While a dialog is open the key belongs to it, and the host is refreshed so the dialog's
		// change shows.
		if (MainController.getInstance().canvas.inMenu) {
			MainController.getInstance().getSettingsState().handleKey(keyCode);
			getHost().refresh();
			return;
		}
		if (MainController.getInstance().canvas.inMenu || MainController.getInstance().getNetworkTask().busy
				|| ((BaseScreen) (this)).needsRedraw)
			return;
		// 1, 6 and 8 are the values MIDP's Canvas uses for the UP, DOWN and FIRE game actions;
		// other keys do nothing here.
		int action = getHost().getGameAction(keyCode);
		switch (action) {
		case 1: // '\001'
			// Up on the top row, or down on the last row, changes nothing and skips the repaint.
			if (selectedIndex > 0) {
				selectedIndex--;
				((BaseScreen) (this)).needsRedraw = true;
				getHost().refresh();
			}
			break;

		case 6: // '\006'
			if (selectedIndex < menuItems.length - 1) {
				selectedIndex++;
				((BaseScreen) (this)).needsRedraw = true;
				getHost().refresh();
			}
			break;
		case 8: // '\b'
			activateSelected();
			break;
		default:
			break;
		}
	}

	// Overridden method
	protected final void onKeyRepeated(int keyCode) {
	}

	// Overridden method
	protected final void onCommand(AppCommand command) {

		if (command == MainController.getInstance().selectCommand) {
			activateSelected();
			return;
		}
		// Back resets the controller's menu selection to the first entry, lets resetScreen choose
		// what to show, and drops the controller's matchListScreen reference.
		if (command == MainController.getInstance().backCommand) {
			MainController.getInstance().menuModel.selectedIndex = 0;
			MainController.getInstance().resetScreen();
			MainController.getInstance().matchListScreen = null;
			return;
		}
		if (command == MainController.getInstance().okCommand) {
			MainController.getInstance().canvas.inMenu = false;
			needsRedraw = true;
			getHost().refresh();
			return;
		}
		// Register checks stored string entries 2 and 35: if either is non-blank the pending
		// action resumes, otherwise a registration prompt with dialog id 24 is shown.
		if (command == MainController.getInstance().registerCommand) {
			MainController.getInstance().stateChanged = true;
			String email = MainController.getInstance().stringTable.getString(2); //$NON-NLS-1$
			MainController.getInstance().currentMenuId = MainController.getInstance().getSettingsState().alertType;
			MainController.getInstance().loginEmail = MainController.getInstance().stringTable.getString(36);
			MainController.getInstance().errorMessage = MainController.getInstance().stringTable.getString(35);
			if (!TextUtil.isBlank(MainController.getInstance().errorMessage) || !TextUtil.isBlank(email)) {
				MainController.getInstance().resumePendingAction();
				needsRedraw = true;
				getHost().refresh();
			} else {
				MainController.getInstance().getSettingsState().showMessage(24, "Registration",
						"You must register yourself with Score Buddy in order to reply. Do you want to register now?",
						true);
			}
		} else if (command == MainController.getInstance().yesCommand) {
			// Yes closes the dialog and hands control to the fixture screen.
			MainController.getInstance().canvas.inMenu = false;

			MainController.getInstance().stateChanged = true;
			// The sign-up gateway reports back to this screen; its options are refreshed before it is shown.
			MainController.getInstance().getFixtureScreen().pendingScreen = this;
			MainController.getInstance().getFixtureScreen().refreshOptions();
			MainController.getInstance().canvas.showScreen(MainController.getInstance().getFixtureScreen(), 0);
		} else if (command == MainController.getInstance().noCommand) {
			MainController.getInstance().canvas.inMenu = false;
			needsRedraw = true;
			getHost().refresh();
		} else if (command == MainController.getInstance().cancelCommand) {
			// Cancel clears the controller's started flag; the hidden-application request is sent
			// only when it closes a dialog whose alertType is 12 while fallbackUrl equals
			// "vchecked".
			MainController.getInstance().started = false;
			if (MainController.getInstance().canvas.inMenu) {
				MainController.getInstance().canvas.inMenu = false;
				if (MainController.getInstance().getSettingsState().alertType == 12
						&& MainController.fallbackUrl.equals("vchecked")) {
					ApiRequests.requestApplicationHidden(
							MainController.getInstance().menuModel);
				}
			}
			needsRedraw = true;
			getHost().refresh();
			return;
		} else {
			// Commands not handled here go to the canvas's general dispatcher.
			MainController.getInstance().canvas.dispatchCommand(command);
		}
	}

	// Overridden method
	protected final Image render(Graphics graphics) {
		// Rows start 8 pixels down and each takes itemHeight + 1, then the separator, then 3 more,
		// so with an itemHeight of 16 and a 2-pixel separator the pitch is 22 and the third row
		// starts at y 52; onPointerPressed relies on this same pitch and offset.
		int y = 8;
		// When nothing changed, the previous frame in the canvas's screenImage is returned without
		// drawing.
		if (((BaseScreen) (this)).needsRedraw) {
			MainController.getInstance().ticker.stop();
			MainController.drawBackground(graphics);
			ImageCache imageCache = MainController.getInstance().getImageCache();
			for (int i = 0; i < menuItems.length; i++) {
				// Fonts.current is static and shared, so it is set for every row: bold for the
				// selection, regular otherwise, with the text centred in the row and raised 3
				// pixels.
				if (i == selectedIndex)
					Fonts.current = Fonts.getTahomaBoldFont();
				else
					Fonts.current = Fonts.getTahomaFont();
				Fonts.current.setLine(0);
				TextUtil.drawText(menuItems[i], 14, y - 3 + (itemHeight - Fonts.current.getHeight2()) / 2, graphics);
				y += itemHeight + 1;
				graphics.drawImage(imageCache.getListingSeparator(),
						(screenWidth() - imageCache.getListingSeparator().getWidth()) / 2, y, 0);
				y += imageCache.getListingSeparator().getHeight() + 3;
			}
			((BaseScreen) (this)).needsRedraw = false;
		}
		return MainController.getInstance().canvas.screenImage;
	}

	/**
	 * Starts the action of the highlighted entry; the cases follow the order of menuItems.
	 */
	private void activateSelected() {
		switch (selectedIndex) {
		case 0:
			// The leaderboard request asks for page 1 with as many entries as the news screen can
			// show, and that screen is told to return here.
			int count = MainController.getInstance().getNewsScreen().computeVisibleRows();
			MainController.getInstance().getNewsScreen().parentScreen = this;
			ApiRequests.requestLeaderBoardSeasonsDetail(MainController.getInstance().getNewsScreen(),
					1, count, null);
			break;
		case 1:
			// My Points needs the same registration check as the register command: entry 2 or 35
			// must be non-blank, else the registration prompt is shown.
			String email = MainController.getInstance().stringTable.getString(2); //$NON-NLS-1$
			String errorMessage = MainController.getInstance().stringTable.getString(35);
			MainController.getInstance().currentMenuId = MainController.getInstance().getSettingsState().alertType;
			if (!TextUtil.isBlank(errorMessage) || !TextUtil.isBlank(email)) {
				count = MainController.getInstance().getOverScreen()
						.visibleRowCount();
				ApiRequests.requestMyPoints(
						MainController.getInstance().getOverScreen(), 1, count);
			} else {
				MainController.getInstance().getSettingsState().showMessage(24, "Registration",
						"Dear user, you must register yourself with Score Buddy in order to continue. Do you want to register now?",
						true);
			}
			break;
		case 2:
			// The quiz request uses the stored record for the selected match, and the network task
			// is told to fall back to the match list screen.
			MainController.getInstance().getNetworkTask().previousScreen = MainController.getInstance().getMatchListScreen();
			ApiRequests.requestQuiz(MainController.getInstance().getSettingsStore().readAdRecord(2,MatchesScreen.selectedMatchId),
					0, false);
			break;
		case 3:
			ApiRequests.requestLeaderBoardSeasons(MainController.getInstance().getResourceLoader());
			break;
		case 4:
			// Rules opens an external page through the MIDlet's platform request rather than a
			// screen here.
			MainMidlet.performPlatformRequest("http://wap.sportsapp.example/genius-rules.php");
			break;
		default:
		}
	}

	// Overridden method
	protected final void onPointerPressed(int x, int y) {
		if (MainController.getInstance().canvas.inMenu) {
			MainController.getInstance().getSettingsState().handlePointer(x, y);
			getHost().refresh();
			return;
		}
		if (MainController.getInstance().canvas.inMenu || ((BaseScreen) (this)).needsRedraw)
			return;
		// The tap pitch of 4 + itemHeight + separator height equals the spacing render produces,
		// and subtracting 8 from y removes render's top offset.
		int itemHeigh = 4 + itemHeight + MainController.getInstance().getImageCache().getListingSeparator().getHeight();
		int newPosition = GameCanvas.scrollPosition(x, y - 8, screenWidth(), screenHeight() - 8, itemHeigh, itemHeigh, selectedIndex,
				true);
		// Tapping the already highlighted row activates it; tapping another row only moves the
		// highlight, and positions past the last row are ignored.
		if (newPosition == selectedIndex) {
			activateSelected();
			return;
		}
		if (newPosition < menuItems.length) {
			selectedIndex = newPosition;
			((BaseScreen) (this)).needsRedraw = true;
			getHost().refresh();
		}
	}

	// Overridden method
	protected final void onPointerDragged(int x, int y) {

	}
}
