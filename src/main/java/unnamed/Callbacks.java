/*
 * Shows a scrollable list of countries received from the network, each row with an optional flag
 * icon, and sends a follow-up request for the chosen country. loadData parses the count-prefixed
 * stream into countries. On its first redraw, render builds a Pager over that list and then paints
 * only the rows from its firstIndex up to lastIndex. Key, pointer and drag handlers move
 * selectedIndex and the pager window, then set needsRedraw. The static returnScreen must be set
 * before use: its type decides which request openSelectedCountry sends, and Back and the error
 * paths show it. pendingRequest is stopped and cleared when the user backs out or cancels, and
 * when loading fails.
 */
package unnamed;

import java.io.InputStream;

import com.rennevan.autumn.main.MainController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Callbacks extends BaseScreen implements DataListener
{

	/**
	 * Index into countries of the highlighted row. A drag sets it to -1, so no row is highlighted
	 * and openSelectedCountry does nothing until a row is chosen again.
	 */
	private int selectedIndex = 0;
	private RequestTask pendingRequest = null;
	/**
	 * Null until render builds it from countries.size(). Back and cancel set it to null, so a new
	 * pager is built on the next redraw.
	 */
	private Pager scroller = null;
	private SplitResult countries;
	/**
	 * Set by render to the row at selectedIndex while it draws, so it matches the highlight only
	 * after a redraw. openSelectedCountry reads its label and id.
	 */
	private MenuItem selectedCountry;
	/**
	 * Static, so every instance shares it. Its runtime type chooses which follow-up request
	 * openSelectedCountry sends.
	 */
	public static BaseScreen returnScreen;

	/**
	 * Bold font height plus 2 px. The full row pitch used by render and by pointer hit-testing
	 * adds 8 px and the separator image height to this.
	 */
	private static final int rowHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;

	/**
	 * Width of the last flag image that was read successfully. Every label is indented by it, so
	 * text lines up even in rows without an icon.
	 */
	private int flagWidth;

	public Callbacks()
	{
		this.title = "Countries";
	}

	protected final void onKeyRepeated(int keyCode)
	{
	}

	protected final void onCommand(AppCommand command)
	{
		// Back clears the ticker and returns to returnScreen. It also resets the pager and
		// selection, so the next visit builds a new pager and highlights row 0, and it stops any
		// request still in flight.
		if (command == MainController.getInstance().backCommand)
		{
			if (MainController.getInstance().ticker != null)
			{
				MainController.getInstance().ticker.clear();
			}
			this.getHost().showScreen(Callbacks.returnScreen, 0);
			this.scroller = null;
			this.selectedIndex = 0;
			if (this.pendingRequest != null)
			{
				this.pendingRequest.running = false;
				this.pendingRequest = null;
			}
			// Requests garbage collection after leaving the screen. Both the System and Runtime
			// forms are called.
			System.gc();
			Runtime.getRuntime().gc();
			return;
		}
		if (command == MainController.getInstance().selectCommand)
		{
			this.openSelectedCountry();
			return;
		}
		// Cancel pops the screen and stops the pending request. Unlike Back, it keeps the current
		// selection and pager.
		if (command == MainController.getInstance().cancelCommand)
		{
			MainController.getInstance().popScreen();
			System.gc();
			Runtime.getRuntime().gc();
			if (this.pendingRequest != null)
			{
				this.pendingRequest.running = false;
				this.pendingRequest = null;
			}
		}
		else
		{
			MainController.getInstance().canvas.dispatchCommand(command);
		}
	}

	/**
	 * Sends the follow-up request for selectedCountry to the screen matching returnScreen's type.
	 * A leader board or profile screen gets page 1 of season details, sized to the rows it can
	 * show; a calendar gets the fixture list for the country id. The target's back reference is
	 * set to this screen so it returns here. Nothing happens when selectedIndex is -1 or
	 * returnScreen is none of these types.
	 */
	private void openSelectedCountry()
	{
		if (this.selectedIndex < 0)
		{
			return;
		}
		if (Callbacks.returnScreen instanceof LeaderBoardScreen)
		{
			int rowsPerPage = MainController.getInstance().getNewsScreen().computeVisibleRows();
			ApiRequests.requestLeaderBoardSeasonsDetail(MainController.getInstance().getNewsScreen(), 1, rowsPerPage, this.selectedCountry.label);
			MainController.getInstance().getNewsScreen().parentScreen = this;
		}
		else if (Callbacks.returnScreen instanceof ProfileScreen)
		{
			int rowsPerPage = MainController.getInstance().getProfileScreen().computeRowsPerPage();
			ApiRequests.requestLeaderBoardSeasonsDetailSorted(MainController.getInstance().getProfileScreen(), 1, rowsPerPage,
					MainController.getInstance().getResourceLoader().selectedItem.index, this.selectedCountry.label);
			MainController.getInstance().getProfileScreen().previousScreen = this;
		}
		else if (Callbacks.returnScreen instanceof CalendarScreen)
		{
			MainController.getInstance().started = false;
			// Both branches send the same fixture request. Only when string 15 equals "0" is
			// getTimeZoneId called first.
			String setting = MainController.getInstance().stringTable.getString(15);
			if (setting.equals("0"))
			{
				MenuListScreen fixtureScreen = MainController.getInstance().getMenuListScreen();
				MainController.getInstance().getTimeZoneId();
				ApiRequests.requestFixtureScreen(fixtureScreen, "" + this.selectedCountry.id);
			}
			else
			{
				ApiRequests.requestFixtureScreen(MainController.getInstance().getMenuListScreen(), "" + this.selectedCountry.id);
			}
			MainController.getInstance().getMenuListScreen().setSelectedDate("Upcoming matches of " + this.selectedCountry.label);
			MainController.getInstance().getMenuListScreen().returnScreen = this;
		}
	}

	public final void onKeyPressed(int keyCode)
	{
		// Input is ignored while a menu is open, the network task is busy, or a redraw is pending,
		// so the selection never runs ahead of what has been painted.
		if (MainController.getInstance().canvas.inMenu || MainController.getInstance().getNetworkTask().busy || this.needsRedraw)
		{
			return;
		}
		switch (MainController.getInstance().canvas.getGameAction(keyCode))
		{
		case Canvas.UP:
		{
			if (this.selectedIndex <= 0)
			{
				return;
			}
			--this.selectedIndex;
			// Moving above the first visible row scrolls the pager window up.
			if (this.scroller != null && this.selectedIndex < this.scroller.firstIndex)
			{
				this.scroller.scrollUp();
			}
			this.needsRedraw = true;
			MainController.getInstance().canvas.refresh();
			break;
		}
		case Canvas.DOWN:
		{
			// Down stops at the last item. Before the first redraw there is no pager, so Down does
			// nothing.
			if (this.scroller == null || this.selectedIndex >= this.scroller.total - 1)
			{
				return;
			}
			++this.selectedIndex;
			// Scrolls only once the selection reaches lastIndex, the exclusive end of the window.
			// Example: with rows 0 to 4 visible (lastIndex 5), moving from 4 to 5 calls
			// scrollDown.
			if (this.selectedIndex >= this.scroller.lastIndex - 1 && this.scroller.scrollable && this.selectedIndex >= this.scroller.lastIndex)
			{
				this.scroller.scrollDown();
			}
			this.needsRedraw = true;
			MainController.getInstance().canvas.refresh();
			break;
		}
		case Canvas.FIRE:
		{
			this.openSelectedCountry();
		}
		}
	}

	/**
	 * Paints into the canvas's shared screenImage only when needsRedraw is set; otherwise it
	 * returns the last image unchanged. An exception while drawing is swallowed, and the flag is
	 * still cleared afterwards.
	 */
	protected final Image render(Graphics graphics)
	{
		if (this.needsRedraw)
		{
			try
			{
				MainController.drawBackground(graphics);
				Graphics g = graphics;
				Callbacks list = this;
				MainController.getInstance().ticker.clear();
				int currentY = 5;
				MainController.drawBackground(g);
				ImageCache imageCache = MainController.getInstance().getImageCache();
				Fonts.current = Fonts.getTahomaBoldFont();
				Fonts.current.setLine(0);
				if (list.scroller == null)
				{
					int nextY = imageCache.getListingSeparator().getHeight();
					// Visible rows equal (screenHeight - 5) divided by the pitch rowHeight +
					// separator + 8. Example: rowHeight 16, separator 2 gives pitch 26; a 320 px
					// screen gives 315 / 26 = 12 rows.
					list.scroller = new Pager(list.countries.size(), list.screenHeight() - 5, (list.screenHeight() - 5) / (rowHeight + nextY + 8));
				}
				for (int i = list.scroller.firstIndex; i < list.scroller.lastIndex; ++i)
				{
					// The selected row is drawn in bold and records the MenuItem as
					// selectedCountry. Other rows use the regular font.
					if (i == list.selectedIndex)
					{
						Fonts.current = Fonts.getTahomaBoldFont();
						Fonts.current.setLine(0);
						MenuItem menuItem = (MenuItem) list.countries.get(i);
						list.selectedCountry = menuItem;
						if (menuItem.icon != null)
						{
							// The icon sits at x 14, vertically centred in the row; the label
							// starts at 28 + flagWidth.
							g.drawImage(menuItem.icon, 14, currentY + 4 + (rowHeight - menuItem.icon.getHeight()) / 2, 0);
						}
						TextUtil.drawText(menuItem.label, 28 + list.flagWidth, currentY + 4 + (rowHeight - Fonts.current.getHeight2()) / 2, g);
					}
					else
					{
						MenuItem menuItem = (MenuItem) list.countries.get(i);
						Fonts.current = Fonts.getTahomaFont();
						Fonts.current.setLine(0);
						if (menuItem.icon != null)
						{
							g.drawImage(menuItem.icon, 14, currentY + 4 + (rowHeight - menuItem.icon.getHeight()) / 2, 0);
						}
						TextUtil.drawText(menuItem.label, 28 + list.flagWidth, currentY + 4 + (rowHeight - Fonts.current.getHeight2()) / 2, g);
					}
					// The separator is drawn 10 px below the row. The cursor then moves past the
					// separator plus 8 px, matching the pitch used above.
					currentY += rowHeight;
					g.drawImage(imageCache.getListingSeparator(), (list.screenWidth() - imageCache.getListingSeparator().getWidth()) / 2, currentY + 10, 0);
					currentY += imageCache.getListingSeparator().getHeight() + 8;
				}
				// The scroll bar is drawn at the right edge from the pager's track, step and thumb
				// values.
				if (list.scroller != null && list.scroller.scrollable)
				{
					MainController.getInstance().drawTiledBackground(g, list.screenWidth() - 4, 0, list.scroller.trackLength, list.scroller.step,
							list.scroller.thumbTop);
				}
			}
			catch (Exception e)
			{
			}
			this.needsRedraw = false;
		}
		return MainController.getInstance().canvas.screenImage;
	}

	public final void handleResult(RequestTask thread)
	{
		// Stores the request task so loadData and cancel can check whether it is running and stop
		// it.
		this.pendingRequest = thread;
	}

	public final void refreshCommands()
	{
		MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
	}

	/**
	 * The stream holds an int count, then for each country an int id, a string label, and an int
	 * flag; a value of 1 means an image follows. A count of zero or less marks an error record
	 * instead: int type, string title and string message, with one more string for types 12 and
	 * 22.
	 */
	public final void loadData(InputStream inputStream)
	{
		if (MainController.getInstance().ticker != null)
		{
			MainController.getInstance().ticker.clear();
		}
		try
		{
			DataReader reader = new DataReader();
			int count = reader.readInt(inputStream);
			if (count > 0)
			{
				this.countries = new SplitResult();
				for (int i = 0; i < count; ++i)
				{
					MenuItem menuItem = new MenuItem(this);
					menuItem.id = reader.readInt(inputStream);
					menuItem.label = reader.readString(inputStream);
					int hasIcon = reader.readInt(inputStream);
					if (hasIcon == 1)
					{
						try
						{
							// If an image fails to decode, it is skipped and the row is kept
							// without an icon.
							menuItem.icon = reader.readImage(inputStream);
							this.flagWidth = menuItem.icon.getWidth();
						}
						catch (Exception e)
						{
						}
					}
					this.countries.add(menuItem);
				}
				// Only if the request is still running are the cached news and profile screens
				// dropped and the screen cache shown.
				if (this.pendingRequest != null && this.pendingRequest.running)
				{
					MainController.getInstance().newsScreen = null;
					MainController.getInstance().profileScreen = null;
					MainController.getInstance().canvas.showScreen(MainController.getInstance().getScreenCache(), 0);
				}
			}
			else
			{
				int errorType = reader.readInt(inputStream);
				String errorTitle = reader.readString(inputStream);
				String errorMessage = reader.readString(inputStream);
				if (errorType == 12)
				{
					MainController.pendingUrl = reader.readString(inputStream);
				}
				else if (errorType == 22)
				{
					MainController.getInstance().canvas.statusText = reader.readString(inputStream);
				}
				if (this.pendingRequest != null)
				{
					this.pendingRequest.running = false;
					// lastTimestamp is reset to 0 on this error path and in cancel.
					MainController.getInstance().lastTimestamp = 0L;
					this.pendingRequest = null;
				}
				MainController.getInstance().getSettingsState().showMessage(errorType, errorTitle, errorMessage, true);
				this.getHost().showScreen(Callbacks.returnScreen, 0);
			}
			System.gc();
			Runtime.getRuntime().gc();
		}
		catch (Exception e)
		{
			// Any read or parse failure ends here. It stops the request and the network task,
			// shows a generic message, and returns to returnScreen.
			MainController.isDataLoaded = false;
			if (this.pendingRequest != null)
			{
				this.pendingRequest.running = false;
				this.pendingRequest = null;
			}
			System.gc();
			Runtime.getRuntime().gc();
			MainController.getInstance().getNetworkTask().cancel();
			MainController.getInstance().getSettingsState().showMessage(5, "Info", "Data is not available. Please retry later.", true);
			MainController.getInstance().canvas.showScreen(Callbacks.returnScreen, 0);
		}
	}

	public final void paint(Graphics graphics)
	{
	}

	/**
	 * Stops any pending request and resets the selection, pager and lastTimestamp, so the screen
	 * starts fresh on the next visit.
	 */
	public final void cancel()
	{
		if (this.pendingRequest != null)
		{
			this.pendingRequest.running = false;
			this.pendingRequest = null;
		}
		this.selectedIndex = 0;
		this.scroller = null;
		MainController.getInstance().lastTimestamp = 0L;
		System.gc();
		Runtime.getRuntime().gc();
	}

	protected final MenuItem getSelectedCountry()
	{
		// Returns the row recorded by the most recent redraw.
		return this.selectedCountry;
	}

	protected final void onPointerPressed(int pointerX, int pointerY)
	{
		// Taps are ignored while started is set or the host menu is open.
		if (MainController.getInstance().started || this.getHost().inMenu)
		{
			return;
		}
		Image separator = MainController.getInstance().getImageCache().getListingSeparator();
		// This local shadows the static field and holds the full row pitch used by render.
		int rowHeight = Callbacks.rowHeight + 8 + separator.getHeight();
		// The tap is shifted up by 8 px before GameCanvas.scrollPosition maps it. Adding
		// firstIndex turns its result into an index into countries.
		int clickedIndex = GameCanvas.scrollPosition(pointerX, pointerY - 8, this.screenWidth(), this.screenHeight() - 8, rowHeight, rowHeight,
				this.selectedIndex, true);
		if (this.scroller != null)
		{
			clickedIndex += this.scroller.firstIndex;
		}
		// Tapping the row that is already selected opens it. Tapping another visible row only
		// selects it.
		if (clickedIndex == this.selectedIndex)
		{
			this.openSelectedCountry();
		}
		else if (this.scroller != null && clickedIndex < this.scroller.lastIndex)
		{
			this.selectedIndex = clickedIndex;
			this.needsRedraw = true;
			this.getHost().refresh();
		}
	}

	protected final void onPointerDragged(int startY, int endY)
	{
		if (MainController.getInstance().started)
		{
			return;
		}
		// When endY is less than startY, the window moves back toward the first row. When endY is
		// greater, it moves toward the last row. Either way selection is cleared to -1 and the
		// ticker is emptied.
		if (endY < startY)
		{
			Callbacks list = this;
			if (list.scroller != null && list.scroller.firstIndex > 0)
			{
				list.scroller.scrollUp();
				MainController.getInstance().ticker.clear();
				list.selectedIndex = -1;
				list.needsRedraw = true;
				list.getHost().refresh();
			}
		}
		else if (endY > startY)
		{
			Callbacks list = this;
			if (list.scroller != null && list.scroller.lastIndex < list.scroller.total)
			{
				list.scroller.scrollDown();
				MainController.getInstance().ticker.clear();
				list.selectedIndex = -1;
				list.needsRedraw = true;
				list.getHost().refresh();
			}
		}
	}
}
