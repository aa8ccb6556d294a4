/*
 * Edits three on/off alert preferences kept as "1"/"0" strings in the controller's string table at
 * entries 16, 17 and 18. The constructor loads them into toggles, input flips them or moves the
 * selection, and saveSettings writes them back when save or next is chosen. Entry 21 sets the
 * mode: while it is blank the screen acts as a setup step with next and skip, otherwise as a
 * settings page with save and back that returns to the screen recorded in target. The back, ok,
 * skip and next paths clear the controller's seriesScreen field after choosing the next screen.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SeriesScreen extends BaseScreen {

	private String[] menuItems;
	private int selectedIndex;
	/**
	 * One entry per menuItems row, parallel by index; only 1 counts as checked, and render and
	 * saveSettings treat any other value as unchecked.
	 */
	private int[] toggles;// 1 for checked and 0 for unchecked

	/**
	 * Screen that back and ok return to; only ScoreSummary and LiveMatchScreen instances are
	 * handled, and any other value leaves the current screen showing.
	 */
	public BaseScreen target;

	private static final int itemHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;

	public SeriesScreen() {
		menuItems = new String[] { "Sound", "Vibrate", "Flash" };
		selectedIndex = 0;
		toggles = new int[] { 1, 0, 0 };
		target = null;
		title = "Alert Settings";
		// Only the exact string "1" turns an option on; any other stored value, blank included,
		// leaves it off and overwrites the defaults set above.
		String sound = MainController.getInstance().stringTable.getString(16);
		String vibrate = MainController.getInstance().stringTable.getString(17);
		String flash = MainController.getInstance().stringTable.getString(18);
		if (sound.equals("1"))
			toggles[0] = 1;
		else toggles[0] = 0;
		if (vibrate.equals("1"))
			toggles[1] = 1;
		else
			toggles[1] = 0;
		if (flash.equals("1"))
			toggles[2] = 1;
		else
			toggles[2] = 0;
	}

	public final void refreshCommands() {
		// A blank entry 21 means the setup flow, which offers next and skip; any other value gives
		// save and back.
		String mode = MainController.getInstance().stringTable.getString(21);
		if (TextUtil.isBlank(mode)) {
			MainController.getInstance().canvas.setCommands(MainController.getInstance().nextCommand,
					MainController.getInstance().skipCommand, true);
		} else {
			MainController.getInstance().canvas.setCommands(MainController.getInstance().saveCommand,
					MainController.getInstance().backCommand, true);
		}

	}

	// Overridden method
	public final void paint(Graphics graphics) {
	}

	// Overridden method
	protected final void onKeyPressed(int keyCode) {
		// Keys are ignored entirely while the canvas's inMenu flag is set.
		if (MainController.getInstance().canvas.inMenu) {
			return;
		}
		int action = getHost().getGameAction(keyCode);
		switch (action) {
		// Up and down move within 0 to menuItems.length - 1 and fire flips the highlighted toggle;
		// the early returns skip the repaint when nothing changed.
		case 1: // '\001'
			if (selectedIndex <= 0) {
				return;
			}
			selectedIndex--;
			break;

		case 6: // '\006'
			if (selectedIndex >= menuItems.length - 1) {
				return;
			}
			selectedIndex++;
			break;

		case 8: // '\b'
			if (toggles[selectedIndex] == 1) {
				toggles[selectedIndex] = 0;
			} else {
				toggles[selectedIndex] = 1;
			}
			break;

		default:
			return;
		}
		needsRedraw = true;
		getHost().refresh();
	}

	// Overridden method
	protected final void onKeyRepeated(int keyCode) {
	}

	// Overridden method
	protected final void onCommand(AppCommand command) {
		if (command == MainController.getInstance().saveCommand) {
			saveSettings();
			// With vibrate on, saving leads to the progress screen, which is told this screen is
			// its source, and the canvas is made current; otherwise a success dialog with id 5 is
			// shown and this screen stays.
			if (toggles[1] == 1) {
				MainController.getInstance().getProgressScreen().setSourceScreen(MainController.getInstance().getSeriesScreen());
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getProgressScreen(), 0);
				MainController.getInstance().display.setCurrent(MainController.getInstance().canvas);
				return;
			} else {
				MainController.getInstance().getSettingsState()
						.showMessage(5, "Success", "Your preferences have been saved.", true);
			}
			return;
		}
		if (command == MainController.getInstance().backCommand) {
			if (target instanceof ScoreSummary) {
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreSummary(), 0);
			} else if (target instanceof LiveMatchScreen) {
				// Returning to a live match resets its scroller, flags it for redraw and requests
				// its score card again for the selected match before showing it.
				MainController.getInstance().getMatchScreen().needsRedraw = true;
				MainController.getInstance().getMatchScreen().scroller = null;
				ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 3000);
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchScreen(), 0);
			}
			MainController.getInstance().seriesScreen = null;
			return;
		}
		if (command == MainController.getInstance().okCommand) {
			MainController.getInstance().canvas.inMenu = false;
			// OK closes the dialog; in setup mode it continues to the comment screen, and in
			// settings mode it returns to target like back, also marking the match screen active.
			String mode = MainController.getInstance().stringTable.getString(21);
			if (TextUtil.isBlank(mode)) {
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getCommentScreen(), 0);
			} else {
				if (target instanceof ScoreSummary) {
					MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreSummary(), 0);
				} else if (target instanceof LiveMatchScreen) {
					MainController.getInstance().getMatchScreen().needsRedraw = true;
					MainController.getInstance().getMatchScreen().active = true;
					MainController.getInstance().getMatchScreen().scroller = null;
					ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 3000);
					MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchScreen(), 0);
				}
			}
			MainController.getInstance().seriesScreen = null;
			return;
		}
		if (command == MainController.getInstance().skipCommand) {
			// Skip leaves the toggles unsaved but stores "1" in entry 21, so later visits open in
			// settings mode, then goes to the main menu.
			MainController.getInstance().stringTable.setString("1", 21);
			MainController.getInstance().showMainMenu();
			MainController.getInstance().seriesScreen = null;
			return;
		}
		if (command == MainController.getInstance().nextCommand) {
			// Next saves like save but always leaves this screen: for the progress screen when
			// vibrate is on, otherwise for the comment screen.
			saveSettings();
			if (toggles[1] == 1) {
				MainController.getInstance().getProgressScreen().setSourceScreen(MainController.getInstance().getSeriesScreen());
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getProgressScreen(), 0);
				MainController.getInstance().display.setCurrent(MainController.getInstance().canvas);
			} else {
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getCommentScreen(), 0);
			}
			MainController.getInstance().seriesScreen = null;
			return;
		}
		MainController.getInstance().canvas.dispatchCommand(command);
	}

	// Overridden method
	protected final Image render(Graphics graphics) {
		// Rows start 8 pixels down and each takes itemHeight + 1, then the separator, then 5 more;
		// with an itemHeight of 16 and a 2-pixel separator the rows are 24 apart.
		if (needsRedraw) {
			MainController.getInstance().ticker.stop();
			int y = 8;
			MainController.drawBackground(graphics);
			ImageCache imageCache = MainController.getInstance().getImageCache();
			Fonts.current = Fonts.getTahomaBoldFont();
			Fonts.current.setLine(0);
			for (int i = 0; i < menuItems.length; i++) {
				if (i == selectedIndex) {
					Fonts.current = Fonts.getTahomaBoldFont();
					Fonts.current.setLine(0);
					// Labels are shifted right by the checkbox width so the box fits at x 14 to
					// their left.
					TextUtil.drawText(menuItems[i], 14 + imageCache.getCheckBox().getWidth(),
							y + ((itemHeight - Fonts.current.getHeight2()) / 2), graphics);
				} else {
					Fonts.current = Fonts.getTahomaFont();
					Fonts.current.setLine(0);
					TextUtil.drawText(menuItems[i], 14 + imageCache.getCheckBox().getWidth(),
							y + ((itemHeight - Fonts.current.getHeight2()) / 2), graphics);
				}
				if (toggles[i] == 1) {
					// The 12-pixel-wide clip at x 14 shows one slice of the checkbox image: drawn
					// at x 14 it shows image columns 0 to 11 for checked, and drawn at x 2 it
					// shows columns 12 to 23 for unchecked; the clip is then reset to the full
					// screen so later drawing is not cut off.
					graphics.setClip(14, y, 12, imageCache.getCheckBox().getHeight() + 2);
					graphics.drawImage(imageCache.getCheckBox(), 14, y, 0);
					graphics.setClip(0, 0, screenWidth(), screenHeight());
				} else {
					graphics.setClip(14, y, 12, imageCache.getCheckBox().getHeight() + 2);
					graphics.drawImage(imageCache.getCheckBox(), 2, y, 0);
					graphics.setClip(0, 0, screenWidth(), screenHeight());
				}
				y += itemHeight + 1;
				graphics.drawImage(imageCache.getListingSeparator(),
						(screenWidth() - imageCache.getListingSeparator().getWidth()) / 2, y, 0);
				y += imageCache.getListingSeparator().getHeight() + 5;
			}
			needsRedraw = false;
		}
		return MainController.getInstance().canvas.screenImage;
	}

	/**
	 * Writes each toggle back as "1" or "0" to entries 16, 17 and 18, the ones the constructor
	 * read.
	 */
	private void saveSettings() {
		if (toggles[0] == 1)
			MainController.getInstance().stringTable.setString("1", 16);
		else
			MainController.getInstance().stringTable.setString("0", 16);
		if (toggles[1] == 1)
			MainController.getInstance().stringTable.setString("1", 17);
		else
			MainController.getInstance().stringTable.setString("0", 17);
		if (toggles[2] == 1)
			MainController.getInstance().stringTable.setString("1", 18);
		else
			MainController.getInstance().stringTable.setString("0", 18);

	}

	// Overridden method
	protected final void onPointerPressed(int x, int y) {
		// Taps are ignored while a dialog is open, a network request is running or a repaint is
		// pending.
		if (MainController.getInstance().canvas.inMenu || MainController.getInstance().getNetworkTask().busy
				|| needsRedraw)
			return;
		ImageCache imageCache = MainController.getInstance().getImageCache();
		// Rows are located with a pitch of itemHeight + separator height + 5, with the tap shifted
		// up by 3 pixels.
		int newPosition = GameCanvas.scrollPosition(x, y - 3, screenWidth(), screenHeight() - 3, itemHeight
				+ imageCache.getListingSeparator().getHeight() + 5, itemHeight
				+ imageCache.getListingSeparator().getHeight() + 5, selectedIndex, true);
		// Tapping the highlighted row flips its toggle and tapping another row selects it; a
		// position past the last row changes nothing but still triggers a repaint.
		if (newPosition == selectedIndex) {
			if (toggles[selectedIndex] == 1) {
				toggles[selectedIndex] = 0;
			} else {
				toggles[selectedIndex] = 1;
			}
		} else if (newPosition < menuItems.length) {
			selectedIndex = newPosition;
		}
		needsRedraw = true;
		getHost().refresh();
	}

	// Overridden method
	protected final void onPointerDragged(int x, int y) {
	}

}
