/*
 * Shows a vertical menu of four fixed entries and moves the highlight with up/down keys or taps.
 * Fire, select or a tap on the highlighted row opens the chosen entry's screen through
 * openSelected. Drawing happens in render only while needsRedraw is set. Input is ignored while it
 * is set, while the canvas menu is open or while the network task is busy, so no selection change
 * lands mid-paint or mid-request.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class ScoreSummary extends BaseScreen {
	private String[] menuItems = { "Time Zone", "Alerts", "Schedule",
			"Refresh Time" };
	private int selectedIndex = 0;
	public BaseScreen previousScreen;
	/**
	 * Row height is the bold font's height plus 2, e.g. a 14-pixel font gives 16-pixel rows.
	 */
	private static final int rowHeight = Fonts.getTahomaBoldFont()
			.getHeight2() + 2;

	public ScoreSummary() {
		title = "My Preferences";
	}

	public final void refreshCommands() {
		MainController.getInstance().canvas.setCommands(
				(MainController.getInstance().selectCommand), MainController
						.getInstance().backCommand, true);
	}

	public final void paint(Graphics g) {

	}

	protected final void onKeyPressed(int keyCode) {
		if (MainController.getInstance().canvas.inMenu
				|| MainController.getInstance().getNetworkTask().busy
				|| needsRedraw)
			return;

		switch (getHost().getGameAction(keyCode)) {
		case Canvas.DOWN:
			// Selection stays within 0..3; at either end the key does nothing and no redraw is
			// requested.
			if (selectedIndex < menuItems.length - 1) {
				selectedIndex++;
				needsRedraw = true;
				getHost().refresh();
			}
			return;
		case Canvas.UP:
			if (selectedIndex > 0) {
				selectedIndex--;
				needsRedraw = true;
				getHost().refresh();
			}
			return;
		case Canvas.FIRE:
			openSelected();
			return;
		default:
			break;
		}

	}

	protected final void onKeyRepeated(int keyCode) {
	}

	protected final void onCommand(AppCommand command) {
		if (command == (MainController.getInstance().selectCommand)) {
			openSelected();
		} else if (command == MainController.getInstance().backCommand) {
			// Back returns to the alarm screen when the previous screen was a LiveMatchScreen,
			// and resets otherwise. Either way the controller's reference is dropped.
			if (previousScreen instanceof LiveMatchScreen) {
				MainController.getInstance().showScorecard();
			} else {
				MainController.getInstance().resetScreen();
			}
			MainController.getInstance().scoreSummary = null;
		} else if (command == MainController.getInstance().okCommand) {
			// OK only closes the canvas menu; commands not handled here go to the canvas
			// dispatcher.
			MainController.getInstance().canvas.inMenu = false;
			getHost().refresh();
		} else {
			MainController.getInstance().canvas.dispatchCommand(command);
		}
	}

	protected final Image render(Graphics g) {
		if (needsRedraw) {

			MainController.getInstance().ticker.clear();
			MainController.drawBackground(g);
			ImageCache rs = MainController.getInstance().getImageCache();
			int y = 8;
			// Rows start at y 8, and each takes rowHeight + 1 + separator height + 3 pixels; the
			// highlighted row uses the bold font.
			for (int i = 0; i < menuItems.length; i++) {
				if (i == selectedIndex) {
					Fonts.current = Fonts.getTahomaBoldFont();
				} else
					Fonts.current = Fonts.getTahomaFont();

				Fonts.current.setLine(0);
				// Text is centred in its row: with 16-pixel rows, a 14-pixel bold font is offset 1
				// and a 12-pixel plain font 2.
				TextUtil.drawText(menuItems[i], 14, y
						+ (rowHeight - Fonts.current.getHeight2()) / 2, g);

				y = y + rowHeight + 1;
				g.drawImage(rs.getListingSeparator(), (screenWidth() - rs
						.getListingSeparator().getWidth()) / 2, y, 0);
				y = y + rs.getListingSeparator().getHeight() + 3;
			}
			needsRedraw = false;
		}
		// The canvas's shared screen image is returned whether or not anything was redrawn.
		return MainController.getInstance().canvas.screenImage;
	}

	/**
	 * Entries 1 and 3 register this screen as the target of the next screen before showing it; any
	 * other index does nothing.
	 */
	private void openSelected() {
		switch (selectedIndex) {
		case 0:
			MainController.getInstance().canvas.showScreen(MainController
					.getInstance().getListScreen(), 0);
			break;
		case 1:
			MainController.getInstance().getSeriesScreen().target = this;
			MainController.getInstance().canvas.showScreen(MainController
					.getInstance().getSeriesScreen(), 0);
			break;
		case 2:
			MainController.getInstance().canvas.showScreen(MainController
					.getInstance().getCommentScreen(), 0);
			break;
		case 3:
			MainController.getInstance().getVideoScreen().target = this;
			MainController.getInstance().canvas.showScreen(MainController
					.getInstance().getVideoScreen(), 0);
			break;
		default:
			return;
		}
	}

	protected final void onPointerPressed(int x, int y) {
		if (MainController.getInstance().canvas.inMenu
				|| MainController.getInstance().getNetworkTask().busy
				|| needsRedraw)
			return;
		ImageCache rs = MainController.getInstance().getImageCache();
		// The tap is shifted up 3 pixels and measured against a row stride of rowHeight plus
		// separator height plus 3. Tapping the selected row opens it, another valid row selects
		// it, and an index past the list is ignored.
		y -= 3;
		int index = GameCanvas.scrollPosition(x, y, screenWidth(),
				screenHeight() - 3, rowHeight
						+ rs.getListingSeparator().getHeight() + 3, rowHeight
						+ rs.getListingSeparator().getHeight() + 3,
				selectedIndex, true);
		if (index == selectedIndex)
			openSelected();
		else if (index < menuItems.length) {
			selectedIndex = index;
			needsRedraw = true;
			getHost().refresh();
		}
	}

	protected final void onPointerDragged(int x, int y) {
	}
}
