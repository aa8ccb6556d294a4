/*
 * Shows a list of matches: either one country's upcoming fixtures loaded by loadData, or matches
 * grouped by date and supplied through setSchedule. A header row sits above a paged list. When
 * returnScreen is a Callbacks screen, the flat matches vector and the title from setSelectedDate
 * are used. Otherwise dateKeys at dateIndex picks a vector from matchesByDate. Left/Right keys and
 * header taps step between dates and drop the pager, so render rebuilds it for the new day. The
 * selected row is taller and shows its result and score as TextLabels on the shared ticker; other
 * rows are drawn directly and clipped.
 */
package unnamed;

import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import com.rennevan.autumn.main.MainController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuListScreen extends BaseScreen implements DataListener
{

	/**
	 * Index into the list currently shown. A drag sets it to -1, so no row is highlighted.
	 */
	private int selectedRow = 0;
	/**
	 * Running y cursor during render, reset to 2 at the start of each paint.
	 */
	private int drawY = 5;
	/**
	 * Height of the header and of each unselected row. detailHeight is the taller height of the
	 * selected row, which shows two lines.
	 */
	private int rowHeight = 22;
	private int detailHeight = 32;
	/**
	 * Index into dateKeys of the date shown in date mode. It is bounded by matchesByDate.size()
	 * when stepping.
	 */
	private int dateIndex = 0;
	private String selectedDate = null;
	private Vector dateKeys = null;
	private Hashtable matchesByDate = null;
	/**
	 * Moves in step with dateIndex. Together with dateCount, it decides whether the left and right
	 * arrows are drawn.
	 */
	private int displayedDateIndex = 1;
	private int dateCount = 6;
	/**
	 * Scratch reference reused by loadData while parsing and by render while drawing.
	 */
	private MatchData currentMatch = null;
	private Pager scroller = null;
	/**
	 * Screen that Back returns to. Its type also picks country mode or date mode.
	 */
	public BaseScreen returnScreen;
	private Vector matches = null;
	private RequestTask pendingRequest;

	public MenuListScreen()
	{
		this.title = "Schedule Matches";
	}

	public final void refreshCommands()
	{
		// Only Back is offered; there is no select command on this screen.
		MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
	}

	public final void paint(Graphics graphics)
	{
	}

	protected final void onKeyPressed(int keyCode)
	{
		if (MainController.getInstance().canvas.inMenu || MainController.getInstance().getNetworkTask().busy || this.needsRedraw)
		{
			return;
		}
		switch (MainController.getInstance().canvas.getGameAction(keyCode))
		{
		case Canvas.UP:
			// Up and Down are also blocked while the controller's started flag is set by the menu
			// command.
			if (MainController.getInstance().isStarted() || this.selectedRow <= 0)
			{
				return;
			}
			--this.selectedRow;
			if (this.scroller != null && this.selectedRow < this.scroller.firstIndex)
			{
				this.scroller.scrollUp();
			}
			this.needsRedraw = true;
			this.getHost().refresh();
			break;
		case Canvas.DOWN:
			if (MainController.getInstance().isStarted() || this.scroller == null || this.selectedRow >= this.scroller.total - 1)
			{
				return;
			}
			++this.selectedRow;
			// Scrolls once the selection reaches lastIndex, the exclusive end of the window.
			// Example: with rows 0 to 8 visible (lastIndex 9), moving from 8 to 9 calls
			// scrollDown.
			if (this.selectedRow >= this.scroller.lastIndex && this.scroller.scrollable && this.selectedRow >= this.scroller.lastIndex - 1)
			{
				this.scroller.scrollDown();
			}
			this.needsRedraw = true;
			this.getHost().refresh();
			break;
		case Canvas.RIGHT:
			// The instanceof test comes first, so matchesByDate, which only setSchedule sets, is
			// never read in country mode.
			if (this.returnScreen instanceof Callbacks || dateIndex >= matchesByDate.size() - 1)
			{
				return;
			}
			this.selectedRow = 0;
			++this.displayedDateIndex;
			++this.dateIndex;
			this.needsRedraw = true;
			// Dropping the pager makes render build a new one sized to the new date's list.
			this.scroller = null;
			this.getHost().refresh();
			break;
		case Canvas.LEFT:
			if (this.returnScreen instanceof Callbacks || dateIndex <= 0)
			{
				return;
			}
			this.selectedRow = 0;
			--dateIndex;
			--this.displayedDateIndex;
			this.scroller = null;
			this.needsRedraw = true;
			this.getHost().refresh();
			break;
		}
	}

	protected final void onKeyRepeated(int keyCode)
	{
	}

	protected final void onCommand(AppCommand command)
	{
		if (command == MainController.getInstance().menuCommand)
		{
			// Setting started blocks row movement and drags until Cancel clears it.
			MainController.getInstance().started = true;
			this.getHost().refresh();
			return;
		}
		if (command == MainController.getInstance().backCommand)
		{
			MainController.getInstance().ticker.clear();
			MainController.getInstance().canvas.showScreen(this.returnScreen, 0);
			// After switching back, the controller's menuListScreen reference is cleared.
			MainController.getInstance().menuListScreen = null;
			return;
		}
		if (command == MainController.getInstance().cancelCommand)
		{
			// Cancel first clears started. Only when started is already false does it close an
			// open canvas menu.
			if (MainController.getInstance().started)
			{
				MainController.getInstance().started = false;
				this.needsRedraw = true;
				return;
			}
			if (MainController.getInstance().canvas.inMenu)
			{
				MainController.getInstance().canvas.inMenu = false;
				this.needsRedraw = true;
				this.getHost().refresh();
				return;
			}
		}
		else
		{
			if (command == MainController.getInstance().okCommand)
			{
				MainController.getInstance().canvas.inMenu = false;
				this.needsRedraw = true;
				this.getHost().refresh();
				return;
			}
			this.getHost().dispatchCommand(command);
		}
	}

	/**
	 * Switches to date mode data. selection becomes both dateIndex and displayedDateIndex. It must
	 * lie within 0 to dates.size() - 1, because render reads dateKeys.elementAt(dateIndex)
	 * directly. Neither the pager nor selectedRow is reset here.
	 */
	public final void setSchedule(int selection, Vector dates, Hashtable scheduleMap)
	{
		this.matchesByDate = scheduleMap;
		this.dateKeys = dates;
		this.dateIndex = selection;
		this.displayedDateIndex = selection;
		this.dateCount = this.dateKeys.size();
	}

	/**
	 * The stream holds an int count, then per match an int id, a decimal string offset parsed as a
	 * long, then team1, team2, status, summary, score and venue strings. A count of zero or less
	 * marks an error record instead. A timestamp that is not a number throws and falls into the
	 * catch path.
	 */
	public final void loadData(InputStream inputStream)
	{
		try
		{
			DataReader reader = new DataReader();
			int count = reader.readInt(inputStream);
			Date now = new Date();
			// match times are sent as offsets from the current time
			long baseTime = now.getTime();
			if (count > 0)
			{
				this.matches = new Vector();
				this.matches.removeAllElements();
				for (int i = 0; i < count; ++i)
				{
					this.currentMatch = new MatchData();
					this.currentMatch.matchId = reader.readInt(inputStream);
					this.currentMatch.timestamp = Long.parseLong(reader.readString(inputStream));
					this.currentMatch.team1 = reader.readString(inputStream);
					this.currentMatch.team2 = reader.readString(inputStream);
					this.currentMatch.status = reader.readString(inputStream);
					this.currentMatch.summary = reader.readString(inputStream);
					// Example: team1 "A", team2 "B", status "C", summary "D" gives "[A] - B v C
					// (D)".
					this.currentMatch.result = "[" + this.currentMatch.team1 + "] - " + this.currentMatch.team2 + " v " + this.currentMatch.status
							+ " (" + this.currentMatch.summary + ")";
					this.currentMatch.score = reader.readString(inputStream);
					this.currentMatch.venue = reader.readString(inputStream);
					this.currentMatch.timestamp += baseTime;
					this.matches.addElement(this.currentMatch);
				}
				this.selectedRow = 0;
				this.needsRedraw = true;
				MainController.getInstance().getNetworkTask().cancel();
				// This screen is shown only if the request is still running.
				if (pendingRequest != null && pendingRequest.running)
				{
					MainController.getInstance().canvas.showScreen(MainController.getInstance().getMenuListScreen(), 0);
				}
				System.gc();
				Runtime.getRuntime().gc();
				return;
			}
			// For type 22, the extra string is read before the message is shown. For type 12, it
			// is read after.
			int messageType = reader.readInt(inputStream);
			String title = reader.readString(inputStream);
			String message = reader.readString(inputStream);
			if (messageType == 22)
			{
				MainController.getInstance().canvas.statusText = reader.readString(inputStream);
			}
			MainController.getInstance().getSettingsState().showMessage(messageType, title, message, true);
			if (messageType == 12)
			{
				MainController.pendingUrl = reader.readString(inputStream);
			}
			if (pendingRequest != null)
			{
				pendingRequest.running = false;
				pendingRequest = null;
			}
			MainController.getInstance().getNetworkTask().cancel();
			MainController.getInstance().canvas.showScreen(this.returnScreen, 0);
			System.gc();
			Runtime.getRuntime().gc();
		}
		catch (Exception e)
		{
			// Any read or parse failure shows a generic message, stops the request and network
			// task, and returns to returnScreen.
			MainController.getInstance().getSettingsState().showMessage(5, "Info", "Calendar info is not available. Please retry later.", true);
			MainController.getInstance().getNetworkTask().cancel();
			MainController.getInstance().canvas.showScreen(this.returnScreen, 0);
			if (pendingRequest != null)
			{
				pendingRequest.running = false;
				pendingRequest = null;
			}
			System.gc();
			Runtime.getRuntime().gc();
		}
	}

	public final void cancel()
	{
		// Only stops the pending request; the selection, pager and loaded data are kept.
		if (pendingRequest != null)
		{
			pendingRequest.running = false;
			pendingRequest = null;
		}
	}

	public final void handleResult(RequestTask thread)
	{
		this.pendingRequest = thread;
	}

	public final void setSelectedDate(String date)
	{
		this.selectedDate = date;
	}

	protected final Image render(Graphics graphics)
	{
		// Repaints only when needsRedraw is set. Drawing errors are swallowed, and the flag is
		// still cleared.
		if (this.needsRedraw)
		{
			try
			{
				Vector items;
				Fonts headerFont = Fonts.getTahomaBoldFont();
				Fonts currentFont = Fonts.getTahomaFont();
				MainController.drawBackground(graphics);
				this.drawY = 2;
				if (MainController.getInstance().ticker != null)
				{
					MainController.getInstance().ticker.clear();
				}
				graphics.setColor(3889560);
				// Fills the 23 px header band behind the date or title.
				graphics.fillRect(0, this.drawY, this.screenWidth(), 23);
				if (this.returnScreen instanceof Callbacks)
				{
					items = this.matches;
				}
				else
				{
					// In date mode, selectedDate is replaced by the current date key on every
					// paint. A title set through setSelectedDate therefore only shows in country
					// mode.
					this.selectedDate = (String) this.dateKeys.elementAt(this.dateIndex);
					items = (Vector) this.matchesByDate.get(this.selectedDate);
				}
				ImageCache imageCache = MainController.getInstance().getImageCache();
				if (this.scroller == null)
				{
					// Rows fit below the header with the selected row's extra height reserved.
					// Example: screen 320, drawY 2, separator 2 gives (320 - 2 - 32 - 1 - 22) /
					// (22 + 1 + 2 + 2) = 263 / 27 = 9 rows, and a track of 320 - 22 - 2 = 296.
					this.scroller = new Pager(items.size(),
							this.screenHeight() - this.rowHeight - this.drawY,
							(this.screenHeight() - this.drawY - this.detailHeight - 1 - this.rowHeight)
									/ (this.rowHeight + 1 + imageCache.getListingSeparator().getHeight() + 2));
				}
				Fonts.current = headerFont;
				if (!(this.returnScreen instanceof Callbacks))
				{
					// The left arrow is hidden on the first date and the right arrow on the last.
					if (this.displayedDateIndex != 0)
					{
						graphics.drawImage(MainController.getInstance().getImageCache().getLeftArrow(), 5, this.drawY + 4, 0);
					}
					if (this.displayedDateIndex != this.dateCount - 1)
					{
						graphics.drawImage(MainController.getInstance().getImageCache().getRightArrow(),
								this.screenWidth() - 5 - MainController.getInstance().getImageCache().getRightArrow().getWidth(), this.drawY + 4, 0);
					}
				}
				MainController.getInstance().ticker.clear();
				if (!(this.returnScreen instanceof Callbacks))
				{
					// In date mode, the date goes onto the ticker as a TextLabel. In country mode,
					// the title is drawn centred straight onto graphics.
					TextLabel dateLabel = new TextLabel(this.selectedDate, 15, this.drawY + (this.rowHeight - Fonts.current.getHeight2()) / 2
							+ MainController.yOffset, this.screenWidth() - 30, headerFont.getHeight2() + 2, headerFont, 1, (byte) 1);
					MainController.getInstance().ticker.add(dateLabel);
				}
				else
				{
					TextUtil.drawText(this.selectedDate, (this.screenWidth() - Fonts.getTahomaBoldFont().measureText(this.selectedDate)) / 2,
							(this.rowHeight - Fonts.current.getHeight2()) / 2 + 4, graphics);
				}
				this.drawY += this.rowHeight;
				for (int index = this.scroller.firstIndex; index < this.scroller.lastIndex; ++index)
				{
					this.currentMatch = (MatchData) items.elementAt(index);
					// The selected row adds two ticker labels, the result in bold and the score
					// below it in the regular font. It then flushes the ticker and advances by
					// detailHeight + 1, which is 33 px.
					if (index == this.selectedRow)
					{
						Fonts.current = headerFont;
						headerFont.setLine(0);
						TextLabel matchLabel = new TextLabel(this.currentMatch.result, 5, this.drawY + 4 + MainController.yOffset,
								this.screenWidth() - 15, Fonts.current.getHeight2() + 2, Fonts.current, 0, (byte) 1);
						MainController.getInstance().ticker.add(matchLabel);
						TextLabel scoreLabel = new TextLabel(this.currentMatch.score, 5,
								this.drawY + headerFont.getHeight2() + 5 + MainController.yOffset, this.screenWidth() - 15,
								currentFont.getHeight2() + 2, currentFont, 0, (byte) 1);
						MainController.getInstance().ticker.add(scoreLabel);
						MainController.getInstance().ticker.flush();
						this.drawY = this.drawY + this.detailHeight + 1;
					}
					else
					{
						Fonts.current = currentFont;
						currentFont.setLine(0);
						// Clips to the row so a long result cannot spill sideways, then restores
						// the full-screen clip for the separator.
						graphics.setClip(5, this.drawY + (this.rowHeight - 1 - currentFont.getHeight2()) / 2, this.screenWidth() - 10,
								Fonts.current.getHeight2() + 2);
						TextUtil.drawText(this.currentMatch.result, 5, this.drawY + (this.rowHeight - currentFont.getHeight2()) / 2, graphics);
						graphics.setClip(0, 0, this.screenWidth(), this.screenHeight());
						this.drawY = this.drawY + this.rowHeight + 1;
					}
					graphics.drawImage(imageCache.getListingSeparator(), (this.screenWidth() - imageCache.getListingSeparator().getWidth()) / 2,
							this.drawY, 0);
					this.drawY = this.drawY + imageCache.getListingSeparator().getHeight() + 2;
				}
				if (this.scroller.scrollable)
				{
					// The scroll bar starts just below the header, at rowHeight + 3.
					MainController.getInstance().drawTiledBackground(graphics, this.screenWidth() - 4, this.rowHeight + 3,
							this.scroller.trackLength, this.scroller.step, this.scroller.thumbTop);
				}
			}
			catch (Exception e)
			{
			}
			this.needsRedraw = false;
		}
		return MainController.getInstance().canvas.screenImage;
	}

	protected final void onPointerPressed(int pointerX, int pointerY)
	{
		if (MainController.getInstance().canvas.inMenu || this.needsRedraw)
		{
			return;
		}
		// Taps above rowHeight + 3 land in the header. The left zone is x below the arrow width +
		// 20; the right zone is x above screenWidth - arrow width - 30, and only in date mode.
		if (pointerY < this.rowHeight + 3)
		{
			int arrowWidth = MainController.getInstance().getImageCache().getLeftArrow().getWidth();
			if (pointerX > 0 && pointerX < arrowWidth + 20)
			{
				if (dateIndex > 0)
				{
					this.selectedRow = 0;
					--dateIndex;
					--this.displayedDateIndex;
					this.scroller = null;
					this.needsRedraw = true;
					this.getHost().refresh();
				}
				return;
			}
			if (pointerX > this.screenWidth() - arrowWidth - 30 && !(this.returnScreen instanceof Callbacks) && dateIndex < this.matchesByDate.size() - 1)
			{
				this.selectedRow = 0;
				++this.displayedDateIndex;
				++this.dateIndex;
				this.needsRedraw = true;
				this.scroller = null;
				this.getHost().refresh();
			}
			return;
		}
		Image separator = MainController.getInstance().getImageCache().getListingSeparator();
		// The header height is removed from y. Both the selected row's taller pitch and the normal
		// pitch are passed with selectedRow, because rows below the selection sit lower.
		int clickedIndex = GameCanvas.scrollPosition(pointerX, pointerY - 2 - this.rowHeight, this.screenWidth(), this.screenHeight() - 2
				- this.rowHeight, this.detailHeight + 1 + separator.getHeight() + 2,
				this.rowHeight + 1 + separator.getHeight() + 2, this.selectedRow, true);
		if (this.scroller != null)
		{
			clickedIndex += this.scroller.firstIndex;
		}
		// Tapping any visible row only selects it; there is no tap-to-open here.
		if (this.scroller != null && clickedIndex < this.scroller.lastIndex)
		{
			this.selectedRow = clickedIndex;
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
		// greater, it moves toward the last. Each scroll clears the ticker and sets selectedRow to
		// -1.
		if (endY < startY)
		{
			if (this.scroller != null && this.scroller.firstIndex > 0)
			{
				this.scroller.scrollUp();
				MainController.getInstance().ticker.clear();
				this.selectedRow = -1;
				this.needsRedraw = true;
				this.getHost().refresh();
			}
		}
		else if (endY > startY && this.scroller != null && this.scroller.lastIndex < this.scroller.total)
		{
			this.scroller.scrollDown();
			MainController.getInstance().ticker.clear();
			this.selectedRow = -1;
			this.needsRedraw = true;
			this.getHost().refresh();
		}
	}
}
