/*
 * Shows a paged list of recently played matches read from a server stream, with the selected row
 * expanded into three ticker lines. loadData or loadMatchesWithReader parses a count followed by
 * match records into the matches vector. When the count is not positive, they instead read a
 * message, show it, and return to the reset screen. render builds a Pager from the list size and
 * row geometry the first time it needs one, draws the visible window, and stores the selected
 * row's matchId in a static field that openSelectedMatch and the select command send to the full
 * scorecard request. Input handlers move matchIndex and the pager window, then set needsRedraw,
 * while callback holds the pending request task whose running flag is cleared whenever the request
 * is abandoned.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import com.rennevan.autumn.main.MainController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RecentMatchesScreen extends BaseScreen implements DataListener 
{
	/**
	 * Index into matches of the expanded row; a drag sets it to -1, so no row is expanded and the
	 * select paths return early.
	 */
	public int matchIndex;
	private Vector matches;
	/**
	 * Request task given through handleResult; the loaders only switch screens while its running
	 * flag is still set.
	 */
	public RequestTask callback;
	/**
	 * Decides where the back command navigates: the scorecard screen for a ResultsCanvas, the
	 * reset screen for a MainMenu, nowhere otherwise.
	 */
	public BaseScreen currentPanel;
	/**
	 * Static and written only by render, so it holds the matchId of the row drawn as selected in
	 * the last completed paint, not the current matchIndex.
	 */
	private static int selectedMatchId;
	/**
	 * One-shot flag read by loadMatchesWithReader to switch to the schedule screen after a load.
	 */
	public boolean showLiveNotice;
	public Pager scroller;
	/**
	 * Limits the "no live match" message to the first time the notice is shown by this instance.
	 */
	private boolean firstNotice;
	/**
	 * Set once in the static initializer to the bold font height plus 2 pixels; both drawing and
	 * hit-testing use it.
	 */
	private static int rowHeight;
	/**
	 * Running y position while drawing; render resets it to 8 at the start of each repaint.
	 */
	private int rowY;
	
	public RecentMatchesScreen() {
		this.matchIndex = 0;
		this.matches = null;
		this.callback = null;
		this.currentPanel = null;
		this.showLiveNotice = false;
		this.scroller = null;
		this.firstNotice = true;
		this.rowY = 8;
		this.title = "Recent Matches";
	}
	
	
	/**
	 * Compares the two coordinates: a smaller second value scrolls up unless the window already
	 * starts at 0, and a larger one scrolls down while lastIndex is below total. Equal values do
	 * nothing, and drags are ignored while the controller's started flag is set.
	 */
	protected final void onPointerDragged(final int n, final int n2) {
		if (MainController.getInstance().started) {
			return;
		}
		if (n2 < n) {
			if (!MainController.getInstance().started && this.scroller != null && this.scroller.firstIndex > 0) {
				this.scroller.scrollUp();
				MainController.getInstance().ticker.clear();
				// Clears the selection so the next paint expands no row; the old row's ticker
				// labels were removed just above.
				this.matchIndex = -1;
				this.needsRedraw = true;
				MainController.getInstance().canvas.refresh();
			}
			return;
		}
		if (n2 > n && !MainController.getInstance().started && this.scroller != null && this.scroller.lastIndex < this.scroller.total) {
			this.scroller.scrollDown();
			MainController.getInstance().ticker.clear();
			this.matchIndex = -1;
			this.needsRedraw = true;
			MainController.getInstance().canvas.refresh();
		}
	}
	
	
	/**
	 * Ignored while the menu is open or a repaint is pending, so a tap is always mapped against
	 * the layout actually on screen.
	 */
	protected final void onPointerPressed(final int n, final int y) {
		if (!MainController.getInstance().canvas.inMenu && !this.needsRedraw) {
			final Image separator = MainController.getInstance().getImageCache().getSelectedMenu();
			final int height = separator.getHeight();
			// The collapsed row pitch, rowHeight + separator + 3, equals what render advances for
			// an unselected row. The selection is passed relative to the window when the pager
			// scrolls.
			final int calculateScrollIndex = GameCanvas.scrollPosition(n, y - 8 + 4, this.getWidth(), this.getHeight() - 8 + 4, (RecentMatchesScreen.rowHeight + 1) * 3 + height + 2, RecentMatchesScreen.rowHeight + height + 3, (this.scroller != null && this.scroller.scrollable) ? (this.matchIndex - this.scroller.firstIndex) : this.matchIndex, false);
			int n2;
			if (this.scroller != null && this.scroller.scrollable) {
				// Converts the window-relative row back to an absolute index into matches.
				n2 = calculateScrollIndex + this.scroller.firstIndex;
			}
			else {
				n2 = calculateScrollIndex;
			}
			// Tapping the row that is already selected opens it; tapping any other visible row
			// only selects it.
			if (n2 == this.matchIndex) {
				this.openSelectedMatch();
				return;
			}
			if (n2 < this.scroller.lastIndex) {
				this.matchIndex = n2;
				this.needsRedraw = true;
				this.getCanvas().refresh();
			}
		}
	}
	
	/**
	 * With the pager gone, the next render rebuilds it from the current list size and screen
	 * height.
	 */
	public final void resetScroller() {
		this.scroller = null;
	}
	
	protected final void onKeyRepeated(final int n) {
	}
	
	/**
	 * Back stops any pending request, navigates according to currentPanel, then drops the list and
	 * references so they can be collected.
	 */
	protected final void onCommand(final AppCommand command2) {
		if (command2 == MainController.getInstance().backCommand) {
			if (MainController.getInstance().ticker != null) {
				MainController.getInstance().ticker.clear();
			}
			this.scroller = null;
			this.matchIndex = 0;
			if (this.callback != null) {
				this.callback.running = false;
				this.callback = null;
			}
			if (this.currentPanel != null && this.currentPanel instanceof ResultsCanvas) {
				MainController.getInstance().getScoreCardScreen().needsRedraw = true;
				// The scorecard screen is shown with its listener cleared and a repaint forced.
				MainController.getInstance().getScoreCardScreen().listener = null;
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreCardScreen(), 0);
			}
			else if (this.currentPanel != null && this.currentPanel instanceof MainMenu) {
				MainController.getInstance().resetScreen();
			}
			this.matches = null;
			this.callback = null;
			this.currentPanel = null;
			MainController.getInstance().scheduleScreen = null;
			System.gc();
			Runtime.getRuntime().gc();
		}
		else if (command2 == MainController.getInstance().selectCommand) {
			// Unlike FIRE, this path also resets matchIndex to 0 before requesting, but it still
			// sends the id recorded by the last paint.
			if (this.matchIndex < 0) {
				return;
			}
			ScorecardScreen.activeScreen = this;
			this.matchIndex = 0;
			MainController.getInstance().getScoreScreen().pendingIndex = selectedMatchId;
			ApiRequests.requestFullScoreCardRecent(MainController.getInstance().getScoreScreen(), selectedMatchId);
		}
		else if (command2 == MainController.getInstance().cancelCommand) {
			// Cancel first closes an open menu; only when no menu is open does it abandon this
			// screen's request and the shared network task.
			if (MainController.getInstance().canvas.inMenu) {
				MainController.getInstance().canvas.inMenu = false;
			}
			else {
				this.cancel();
				MainController.getInstance().getNetworkTask().cancel();
			}
			this.needsRedraw = true;
			this.getCanvas().refresh();
		}
		else if (command2 == MainController.getInstance().updateCommand) {
			MainController.getInstance().canvas.inMenu = false;
			MainController.getInstance().exitApp();
		}
		else if (command2 == MainController.getInstance().okCommand) {
			MainController.getInstance().canvas.inMenu = false;
			this.getCanvas().refresh();
			// Only acts while the controller's isSimulator flag is set: it clears the flag, shows
			// the favorites screen and stops the pending request.
			if (MainController.isSimulator) {
				MainController.isSimulator = false;
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getFavoritesScreen(), 0);
				if (this.callback != null) {
					MainController.getInstance().lastTimestamp = System.currentTimeMillis();
					this.callback.running = false;
					this.callback = null;
				}
			}
		}
		else {
			// Commands not handled here are passed on to the canvas.
			MainController.getInstance().canvas.dispatchCommand(command2);
		}
	}
	
	public final void onKeyPressed(final int n) {
		// Keys are ignored while a menu is open, a network request is busy or a repaint is
		// pending, so each key press moves at most one row per paint.
		if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy && !this.needsRedraw) {
			switch (MainController.getInstance().canvas.getGameAction(n)) {
				case Canvas.UP: {
					if (this.matchIndex > 0) {
						--this.matchIndex;
						// Moving above the first visible row shifts the window up by one.
						if (this.scroller != null && this.matchIndex < this.scroller.firstIndex) {
							this.scroller.scrollUp();
						}
						this.needsRedraw = true;
						this.getCanvas().refresh();
						return;
					}
					break;
				}
				case Canvas.DOWN: {
					if (this.scroller != null && this.matchIndex < this.scroller.total - 1) {
						++this.matchIndex;
						// This reduces to scrollable and matchIndex >= lastIndex. Example: with a
						// window of rows 0–4 (lastIndex 5), moving from 4 to 5 scrolls down, and
						// total − 1 bounds the move.
						if (this.matchIndex >= this.scroller.lastIndex - 1 && this.scroller.scrollable && this.matchIndex >= this.scroller.lastIndex) {
							this.scroller.scrollDown();
						}
						this.needsRedraw = true;
						this.getCanvas().refresh();
						return;
					}
					break;
				}
				case Canvas.FIRE: {
					this.openSelectedMatch();
					break;
				}
				default: {
					break;
				}
			}
		}
	}
	
	/**
	 * Does nothing with no selection. Otherwise it marks this screen as the scorecard's origin and
	 * requests the full scorecard for selectedMatchId.
	 */
	private void openSelectedMatch() {
		if (this.matchIndex < 0) {
			return;
		}
		ScorecardScreen.activeScreen = this;
		MainController.getInstance().getScoreScreen().pendingIndex = selectedMatchId;
		ApiRequests.requestFullScoreCardRecent(MainController.getInstance().getScoreScreen(), selectedMatchId);
	}
	
	public final void paint(final Graphics graphics) {
	}
	
	/**
	 * Draws only when needsRedraw is set and always returns the canvas's screen image. An
	 * exception while drawing is swallowed, and needsRedraw is still cleared.
	 */
	protected final Image render(final Graphics graphics) {
		if (this.needsRedraw) {
			try {
				MainController.drawBackground(graphics);
				final Fonts mainFont = Fonts.getTahomaBoldFont();
				mainFont.setStyle(0);
				final Fonts smallFont = Fonts.getTahomaFont();
				smallFont.setStyle(0);
				final ImageCache imageCache = MainController.getInstance().getImageCache();
				this.rowY = 8;
				if (this.scroller == null) {
					// Page size is the height left after reserving the expanded row, divided by
					// the collapsed row pitch. Example: height 300, rowHeight 16, separator 4
					// gives (299 − 48 − 1) / (16 + 1 + 4 + 2) = 250 / 23 = 10 rows.
					this.scroller = new Pager(this.matches.size(), this.getHeight() - 1, (this.getHeight() - 1 - RecentMatchesScreen.rowHeight * 3 - 1) / (RecentMatchesScreen.rowHeight + 1 + imageCache.getSelectedMenu().getHeight() + 2));
				}
				for (int i = this.scroller.firstIndex; i < this.scroller.lastIndex; ++i) {
					final MatchData matchData = (MatchData)this.matches.elementAt(i);
					if (i == this.matchIndex) {
						// The selected row expands to three ticker lines: result, date and description
						final int rowY = this.rowY;
						// The ticker holds only the selected row's labels, so it is cleared before
						// the three new labels are added and flushed.
						MainController.getInstance().ticker.clear();
						final TextLabel textLabel = new TextLabel(matchData.result, 5, rowY + MainController.yOffset - 3, this.getWidth() - 10, mainFont.getHeight() + 2, mainFont, 0, (byte)1);
						MainController.getInstance().ticker.add(textLabel);
						final int dateY = rowY + RecentMatchesScreen.rowHeight + 1;
						final TextLabel textLabel2 = new TextLabel(matchData.date, 5, dateY + 2 + MainController.yOffset - 7, this.getWidth() - 10, mainFont.getHeight() + 2, mainFont, 0, (byte)1);
						MainController.getInstance().ticker.add(textLabel2);
						final int descriptionY = dateY + RecentMatchesScreen.rowHeight + 1;
						final TextLabel textLabel3 = new TextLabel(matchData.description, 5, descriptionY + MainController.yOffset - 3, this.getWidth() - 10, mainFont.getHeight() + 2, mainFont, 0, (byte)1);
						MainController.getInstance().ticker.add(textLabel3);
						// Recorded here, this value becomes the id that a later select or FIRE
						// sends.
						RecentMatchesScreen.selectedMatchId = matchData.matchId;
						// The expanded row advances by three row heights plus 2 pixels.
						this.rowY += RecentMatchesScreen.rowHeight * 3 + 2;
						MainController.getInstance().ticker.flush();
					}
					else {
						Fonts.current = smallFont;
						smallFont.setStyle(0);
						// Unselected rows show only the result line, clipped to one text line. The
						// clip leaves the rightmost 8 pixels alone, where the scroll bar is drawn
						// at width − 4, and is restored after the text.
						graphics.setClip(0, this.rowY + (RecentMatchesScreen.rowHeight - smallFont.getHeight()) / 2 - 3, this.getWidth() - 8, smallFont.getHeight() + 2);
						TextUtil.drawText(matchData.result, 5, this.rowY - 2 + (RecentMatchesScreen.rowHeight - smallFont.getHeight()) / 2, graphics);
						graphics.setClip(0, 0, this.getWidth(), this.getHeight());
						this.rowY += RecentMatchesScreen.rowHeight + 1;
					}
					// A separator image is centred below every row, selected or not, and followed
					// by a 2-pixel gap.
					graphics.drawImage(imageCache.getSelectedMenu(), (this.getWidth() - imageCache.getSelectedMenu().getWidth()) / 2, this.rowY, 0);
					this.rowY += imageCache.getSelectedMenu().getHeight() + 2;
				}
				// The scroll bar is drawn only when the pager reports that the list overflows one
				// page.
				if (this.scroller.scrollable) {
					MainController.getInstance().drawTiledBackground(graphics, this.getWidth() - 4, 0, this.scroller.trackLength, this.scroller.step, this.scroller.thumbTop);
				}
			}
			catch (Exception ex) {}
			this.needsRedraw = false;
		}
		return MainController.getInstance().canvas.screenImage;
	}
	
	/**
	 * Stores the task; the loaders later check its running flag to decide whether to change
	 * screens.
	 */
	public final void handleResult(final RequestTask callback) {
		this.callback = callback;
	}
	
	public final void refreshCommands() {
		MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
	}
	
	/**
	 * Stream format: an int count, then either count records of two ints and seven strings, or,
	 * for a count ≤ 0, an int code, a title and a text, plus one extra string for codes 12 and 22.
	 */
	public final void loadData(final InputStream inputStream) {
		try {
			MainController.getInstance().ticker.clear();
			final DataReader dataReader;
			final int int1;
			// A non-positive count means the server sent a message instead of a list
			if ((int1 = (dataReader = new DataReader()).readInt(inputStream)) <= 0) {
				final int int2 = dataReader.readInt(inputStream);
				final String string = dataReader.readString(inputStream);
				final String string2 = dataReader.readString(inputStream);
				// Only these two codes carry the extra string; for code 12 it goes to pendingUrl
				// and for code 22 to the canvas status text.
				if (int2 == 12) {
					MainController.pendingUrl = dataReader.readString(inputStream);
				}
				else if (int2 == 22) {
					MainController.getInstance().canvas.statusText = dataReader.readString(inputStream);
				}
				MainController.getInstance().getSettingsState().showMessage(int2, string, string2, true);
				if (this.callback != null) {
					this.callback.running = false;
					this.callback = null;
				}
				MainController.getInstance().resetScreen();
				System.gc();
				Runtime.getRuntime().gc();
				return;
			}
			// Replaces the list with a fresh vector and fills it in stream order.
			this.matches = null;
			this.matches = new Vector();
			this.matches.removeAllElements();
			for (int i = 0; i < int1; ++i) {
				final MatchData matchData;
				(matchData = new MatchData()).matchId = dataReader.readInt(inputStream);
				matchData.series = dataReader.readInt(inputStream);
				matchData.team1 = dataReader.readString(inputStream);
				matchData.summary = dataReader.readString(inputStream);
				matchData.description = dataReader.readString(inputStream);
				matchData.score = dataReader.readString(inputStream);
				matchData.team2 = dataReader.readString(inputStream);
				matchData.status = dataReader.readString(inputStream);
				matchData.commentary = dataReader.readString(inputStream);
				// Example: team1 "A", team2 "B", status "C", summary "D" gives "A - B v C - D";
				// the displayed date is taken from the commentary field.
				matchData.result = matchData.team1 + " - " + matchData.team2 + " v " + matchData.status + " - " + matchData.summary;
				matchData.date = matchData.commentary;
				this.matches.addElement(matchData);
			}
			this.matchIndex = 0;
			this.needsRedraw = true;
			System.gc();
			Runtime.getRuntime().gc();
			// If the request was cancelled or never set, the list is still loaded but the screen
			// does not change.
			if (this.callback == null || !this.callback.running) {
				return;
			}
			MainController.getInstance().canvas.showScreen(MainController.getInstance().getScheduleScreen(), 0);
		}
		catch (Exception ex) {
			MainController.getInstance().getSettingsState().showMessage(5, "Info", "Please browse the recently played matches as no current matches are available.", true);
			MainController.getInstance().resetScreen();
			if (this.callback != null) {
				this.callback.running = false;
				this.callback = null;
			}
			System.gc();
			Runtime.getRuntime().gc();
		}
	}

	/**
	 * Uses the same format with the caller's reader. After loading it may also switch to the
	 * schedule screen once for showLiveNotice, and on failure it does not reset the screen.
	 */
	public final void loadMatchesWithReader(final DataReader reader, final InputStream inputStream) {
		try {
			MainController.getInstance().ticker.clear();
			final DataReader dataReader = reader;
			final int int1;
			// A non-positive count means the server sent a message instead of a list
			if ((int1 = dataReader.readInt(inputStream)) <= 0) {
				final int int2 = dataReader.readInt(inputStream);
				final String string = dataReader.readString(inputStream);
				final String string2 = dataReader.readString(inputStream);
				if (int2 == 12) {
					MainController.pendingUrl = dataReader.readString(inputStream);
				}
				else if (int2 == 22) {
					MainController.getInstance().canvas.statusText = dataReader.readString(inputStream);
				}
				MainController.getInstance().getSettingsState().showMessage(int2, string, string2, true);
				if (this.callback != null) {
					this.callback.running = false;
					this.callback = null;
				}
				MainController.getInstance().resetScreen();
				System.gc();
				Runtime.getRuntime().gc();
				return;
			}
			this.matches = null;
			this.matches = new Vector();
			this.matches.removeAllElements();
			for (int i = 0; i < int1; ++i) {
				final MatchData matchData;
				(matchData = new MatchData()).matchId = dataReader.readInt(inputStream);
				matchData.series = dataReader.readInt(inputStream);
				matchData.team1 = dataReader.readString(inputStream);
				matchData.summary = dataReader.readString(inputStream);
				matchData.description = dataReader.readString(inputStream);
				matchData.score = dataReader.readString(inputStream);
				matchData.team2 = dataReader.readString(inputStream);
				matchData.status = dataReader.readString(inputStream);
				matchData.commentary = dataReader.readString(inputStream);
				matchData.result = matchData.team1 + " - " + matchData.team2 + " v " + matchData.status + " - " + matchData.summary;
				matchData.date = matchData.commentary;
				this.matches.addElement(matchData);
			}
			this.matchIndex = 0;
			this.needsRedraw = true;
			System.gc();
			Runtime.getRuntime().gc();
			// Switches screens only while the request is still running.
			if (this.callback != null && this.callback.running) {
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getScheduleScreen(), 0);
			}
			// The notice flag is consumed here so that a later load does not repeat the switch.
			if (!this.showLiveNotice) {
				return;
			}
			this.showLiveNotice = false;
			MainController.getInstance().canvas.showScreen(MainController.getInstance().getScheduleScreen(), 0);
			if (this.firstNotice) {
				this.firstNotice = false;
				MainController.getInstance().getSettingsState().showMessage(5, "Info", "No live match. You are watching recent matches list.", true);
			}
			return;
		}
		catch (Exception ex) {
			MainController.getInstance().getSettingsState().showMessage(5, "Info", "Recent Matches info is not available. Please retry later.", true);
			if (this.callback != null) {
				this.callback.running = false;
				this.callback = null;
			}
			System.gc();
			Runtime.getRuntime().gc();
		}
	}
	
	/**
	 * Abandons the pending request and zeroes the controller's lastTimestamp.
	 */
	public final void cancel() {
		if (this.callback != null) {
			this.callback.running = false;
			this.callback = null;
		}
		MainController.getInstance().lastTimestamp = 0L;
	}
	
	static {
		// Runs once at class load, so later changes to the bold font's height do not update
		// rowHeight.
		RecentMatchesScreen.rowHeight = Fonts.getTahomaBoldFont().getHeight() + 2;
	}
}
