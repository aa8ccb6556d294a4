/*
 * Shows a paged leader board read from a binary stream, with an options menu laid over it.
 * loadData parses one page of rows into entries, and render draws them through a Pager window once
 * needsRedraw is set. While MainController.started is true, keys and taps move through menuItems
 * and navigate acts on the choice; otherwise UP and DOWN scroll the rows. navigate snapshots the
 * page and entries before each request and cancel restores them. A RequestTask passed to
 * handleResult is kept in host, and every exit path stops it by clearing its running flag.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class LeaderBoardScreen extends BaseScreen implements DataListener {

	// offset left
	private int duration = 5;
	
	/**
	 * Built lazily by render once entries exist, and set back to null by navigate so the next page
	 * gets a fresh window.
	 */
	private Pager pager = null;
	
	//items
	private Vector entries = null;
	
	/**
	 * Non-null only after handleResult; loadData switches to the news screen only while it is set.
	 */
	private RequestTask host = null;
	
	/**
	 * Read from the stream by loadData; more than one page enables Next and Previous in
	 * refreshCommands.
	 */
	private int pageCount = 0;
	private int entryCount = 0;
	/**
	 * One-based, so page 1 offers Next only and page pageCount offers Previous only.
	 */
	private int currentPage = 1;
	
	private String[] menuItems = null;
	/**
	 * Snapshot taken by navigate and put back by cancel; -1 and null mean nothing has been saved
	 * yet.
	 */
	private int savedPage = -1;
	private Vector savedEntries = null;
	/**
	 * Row in menuItems while the menu is open; navigate adds one when parentScreen is a Callbacks,
	 * because that menu has no "Country Wise" entry.
	 */
	private int selectedIndex = 0;
	/**
	 * Stays -1 until computeVisibleRows runs, and is sent as the page size in each leader board
	 * request.
	 */
	private int visibleRows = -1;
		
	public BaseScreen parentScreen = null;
	
	private String pageLabel = null;
	
	public LeaderBoardScreen() {
		title = "Leader Board";
	}

	/**
	 * Builds menuItems from the page position and the parent type, then sets soft keys to
	 * select/cancel while the menu is open and to menu/back otherwise. For example, a
	 * CountryWiseScreen parent on page 3 of 3 gets "Country Wise", "Comments", "Previous", so
	 * index 2 reaches navigate case 2, which goes back a page.
	 */
	public final void refreshCommands() {
		if (pageCount > 1) {
			if (currentPage == 1) {
				if (parentScreen instanceof CountryWiseScreen) {
					menuItems = new String[] { "Country Wise", "Comments", "Next" };
				} else {
					menuItems = new String[] { "Comments", "Next" };
				}
			} else if (currentPage == pageCount) {
				if (parentScreen instanceof CountryWiseScreen) {
					menuItems = new String[] { "Country Wise", "Comments", "Previous" };
				} else {
					menuItems = new String[] {"Comments", "Previous" };
				}
			} else if (parentScreen instanceof CountryWiseScreen) {
				menuItems = new String[] { "Country Wise", "Comments",
						"Next", "Previous" };
			} else {
				menuItems = new String[] { "Comments", "Next",
						"Previous" };
			}
			if (MainController.getInstance().started) {
				MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand,
						MainController.getInstance().cancelCommand, true);
			} else {
				MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController
						.getInstance().backCommand, true);
			}
			return;
		} else {
			if (parentScreen instanceof CountryWiseScreen) {
				menuItems = new String[] { "Country Wise", "Comments" };
			} else {
				menuItems = new String[] { "Comments" };
			}
			if (MainController.getInstance().started) {
				MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand,
						MainController.getInstance().cancelCommand, true);
			} else {
				MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController
						.getInstance().backCommand, true);
			}

		}
	}

	/**
	 * Only the menu overlay is painted here; the list itself comes from render.
	 */
	public final void paint(Graphics g) {
		if (MainController.getInstance().started) {
			MainController.getInstance().drawMenuBox(g, menuItems, getOffsetX(), selectedIndex);
		}
	}

	protected final void onKeyPressed(int keyCode) {
		switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
		case Canvas.UP:
			if (MainController.getInstance().started && selectedIndex > 0) {
				selectedIndex--;
				getCanvas().refresh();
				return;
			} else if (!MainController.getInstance().started && pager != null && pager.firstIndex > 0) {
				pager.scrollUp();
				needsRedraw = true;
				getCanvas().refresh();
				return;
			}
			return;
		case Canvas.DOWN:
			if (MainController.getInstance().started && selectedIndex < menuItems.length - 1) {
				selectedIndex++;
				getCanvas().refresh();
				return;
			} else if (!MainController.getInstance().started && pager != null && pager.lastIndex < pager.total) {
				pager.scrollDown();
				needsRedraw = true;
				getCanvas().refresh();
				return;
			}
			return;
		case Canvas.FIRE:
			if (MainController.getInstance().started) {
				navigate();
			}
			return;
		}
	}

	protected final void onKeyRepeated(int keyCode) {
	}

	protected final void onCommand(AppCommand cmd) {
		LeaderBoardScreen leaderBoardScreen;
		// Goes back to the screen cache or the match list, depending on the parent, and resets the
		// shared selection and page index.
		if (cmd == MainController.getInstance().backCommand) {
			if (parentScreen instanceof Callbacks) {
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getScreenCache(), 0);
			} else {
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchListScreen(), 0);
			}
			MainController.isDataLoaded = false;
			MainController.getInstance().started = false;
			leaderBoardScreen = this;
			MainController.getInstance().selectedIndex = -1;
			MainController.getInstance().pageIndex = 1;
			if (leaderBoardScreen.host != null) {
				leaderBoardScreen.host.running = false;
				leaderBoardScreen.host = null;
			}
			MainController.getInstance().newsScreen = null;
		} else if (cmd == MainController.getInstance().okCommand) {
			// With the flag clear this only closes the canvas menu; with it set, the flag is
			// cleared and the fixture screen opens with this screen as pendingScreen.
			if (!MainController.isSimulator) {
				MainController.getInstance().canvas.inMenu = false;
				needsRedraw = true;
				MainController.getInstance().canvas.refresh();
				return;
			}
			MainController.isSimulator = false;
			MainController.getInstance().canvas.pendingScreen = this;
			MainController.getInstance().getFixtureScreen().refreshOptions();
			MainController.getInstance().canvas.showScreen(MainController.getInstance().getFixtureScreen(), 0);
			if (host != null) {
				host.running = false;
				host = null;
			}
		} else if (cmd == MainController.getInstance().updateCommand) {
			MainController.getInstance().canvas.inMenu = false;
			MainController.getInstance().exitApp();
		} else if (cmd == MainController.getInstance().selectCommand) {
			MainController.getInstance().started = false;
			getCanvas().refresh();
			navigate();
		} else if (cmd == MainController.getInstance().menuCommand) {
			selectedIndex = 0;
			MainController.getInstance().started = true;
			// Opening the menu cancels any request still in flight, and clears host if
			// handleResult set it.
			if ((MainController.getInstance().getNetworkTask()).busy) {
				MainController.getInstance().getNetworkTask().cancel();
				if (host != null) {
					host.running = false;
					host = null;
				}
			}
			getCanvas().refresh();
		} else if (cmd == MainController.getInstance().cancelCommand) {
			if (MainController.getInstance().started) {
				MainController.getInstance().started = false;
				needsRedraw = true;
			} else if (!MainController.getInstance().canvas.inMenu) {
				MainController.getInstance().getNetworkTask().cancel();
			} else if (MainController.getInstance().canvas.inMenu) {
				MainController.getInstance().canvas.inMenu = false;
				if (MainController.getInstance().getSettingsState().alertType == 12 && MainController.fallbackUrl.equals("vchecked")) {
					ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel);
				}
				needsRedraw = true;
			}
			if (host != null) {
				host.running = false;
				host = null;
			}
			getCanvas().refresh();
		} else {
			MainController.getInstance().canvas.dispatchCommand(cmd);
		}
	}

	/**
	 * Redraws only when needsRedraw is set, and returns the shared canvas image either way.
	 */
	protected final Image render(Graphics graphics) {
		Graphics pg = graphics;
		int rowY = 0;
		
		// the following is responsible for rendering the text and image inside the list
		ImageLabel rowLabel = null;
		
		if (needsRedraw) {
			MainController.drawBackground(graphics);
			pg = graphics;
			LeaderBoardScreen leaderBoardScreen2 = this;
			if (pager == null && leaderBoardScreen2.entries != null)
			{
				// The row area is the height less two font lines and 8 pixels. With height 320 and
				// fontHeight 16 that is 320 - 40 = 280, and rows per page are 280 / 18 = 15.
				pager = new Pager(leaderBoardScreen2.entries.size(), getHeight() - (MainController.fontHeight + 5 + MainController.fontHeight + 3),(
						getHeight() - (MainController.fontHeight + 5 + MainController.fontHeight + 3))
						/ (MainController.fontHeight + 2));
				
				
			}
			pg.setColor(3889560);
			// entries is created only when a response has at least one row, so null also covers a
			// first load with no rows.
			if (entries == null || entries.isEmpty()) {
				(Fonts.current = Fonts.getTahomaFont()).setLine(0);
				TextUtil.drawText("No data", duration, 0, pg);
			} else {
				
				pg.setFont(MainController.getInstance().getBoldFont());
				// draw the page number here
				pageLabel = "Page " + currentPage  + " of " + pageCount;
				pg.drawString(pageLabel, (getWidth() - pg.getFont().stringWidth(pageLabel)) / 2, 1, 0);
				// Column headings go one bold line plus 1 pixel below the page label.
				rowY = 0 + (pg.getFont().getHeight() + 1);
				
				String rightText = "Points";
				pg.drawString("User", duration, rowY, 0);
				pg.drawString(rightText, getWidth() - pg.getFont().stringWidth(rightText) - 15, rowY,  0);
				rowY += MainController.getInstance().getBoldFont().getHeight() + 2;
				
				pg.setFont(MainController.getInstance().getSmallFont());
				rowLabel = new ImageLabel(this);
				for (int row = pager.firstIndex; row < pager.lastIndex; row++) {
					rowLabel = (ImageLabel) entries.elementAt(row);
					// Odd rows get a filled band and a second text colour so adjacent rows stand
					// apart.
					if ((row % 2) == 1) {
						pg.setColor(3889560);
						pg.fillRect((duration - 2), (rowY - 1), getWidth() - 10, 35);
						pg.setColor(15330027);
					} else {
						pg.setColor(3889560);
					}
					
					int imgWidth = 0;
					pg.setFont(MainController.getInstance().getSmallFont());
					// Clips the icon and name so long names stop 30 pixels plus the "Points" width
					// short of the right edge.
					pg.setClip(duration, rowY -1, getWidth() - pg.getFont().stringWidth(rightText) - 30, 35);
					
					// A failure while drawing the icon is swallowed, and the row is still drawn as
					// text only.
					try {
						if (rowLabel.icon != null)
						{
							// Centres the icon in the 35-pixel row; a 24-pixel icon is drawn (35 -
							// 24) / 2 = 5 pixels down.
							pg.drawImage(rowLabel.icon, duration, rowY + (35 - rowLabel.icon.getHeight()) / 2, 0);	
							imgWidth = rowLabel.icon.getWidth() + 5;
						}
						

					} catch (Exception e) {
					}
					pg.drawString(rowLabel.text, duration + imgWidth, rowY + ((35 - (pg.getFont().getHeight()))/2), 0);
					// The full clip is restored before drawing the points so they are not cut off
					// by the name clip.
					pg.setClip(0, 0, getWidth(), getHeight());
				
					// The points value is kept in index and placed at the width of "Points" in
					// Tahoma bold from the right edge.
					pg.drawString(Integer.toString(rowLabel.index), getWidth() - Fonts.getTahomaBoldFont().stringWidth("Points"), rowY +  ((35 - (pg.getFont().getHeight()))/2), 0);
					rowY += 35 + 1;
				
				}
				
				// The scroll track sits 4 pixels from the right edge, starting below the two
				// header lines.
				if (pager != null && pager.scrollable) {
					MainController.getInstance().drawTiledBackground(pg, getWidth() - 4,
							MainController.fontHeight + 5 + MainController.fontHeight + 3, pager.trackLength,
							pager.step, pager.trackLength);
				}

			}
			needsRedraw = false;
		}
		return MainController.getInstance().canvas.screenImage;
	}

	/**
	 * Reads a status int first. Any value other than 1 is an error: a code and two strings follow,
	 * plus an extra string for codes 12 and 22; the message is shown and the parent screen
	 * returns. Otherwise it reads the page count, the row count, then for each row a name, a
	 * points int and a flag that is followed by an image when it equals 1.
	 */
	public final void loadData(InputStream inputStream) {
		DataReader empty = new DataReader();
		try {
			int int32;
			if ((int32 = empty.readInt(inputStream)) != 1) {
				int32 = empty.readInt(inputStream);
				String first = empty.readString(inputStream);
				String last = empty.readString(inputStream);
				if (int32 == 12) {
					MainController.pendingUrl = empty.readString(inputStream);
				} else if (int32 == 22) {
					MainController.getInstance().canvas.statusText = empty.readString(inputStream);
				}
				if (host != null) {
					host.running = false;
					MainController.getInstance().lastTimestamp = 0;
					host = null;
				}
				MainController.getInstance().getSettingsState().showMessage(int32, first, last, true);
				MainController.getInstance().canvas.showScreen(parentScreen, 0);
				return;
			}
			
			pageCount = empty.readInt(inputStream);
			// A page count of zero or less returns early and leaves the current rows as they are.
			if (pageCount <= 0) {
				return;
			}
			entryCount = empty.readInt(inputStream);
			// With zero rows the previous vector is kept rather than replaced by an empty one.
			if (entryCount > 0) {
				entries = new Vector();
			}
			for (int i = 0; i < entryCount; i++) {
				ImageLabel url;
				(url = new ImageLabel(this)).text = empty.readString(inputStream);
				url.index = empty.readInt(inputStream);
				
				// An image that fails to read leaves icon null, and the row is still added.
				try {
					if (empty.readInt(inputStream) == 1)
					{
						url.icon = empty.readImage(inputStream);	
					}
					
				} catch (Exception e) {
				}
				entries.addElement(url);
			}
			
			LeaderBoardScreen leaderBoardScreen = this;
			
			// With no task from handleResult the rows are stored but no screen change happens.
			if(leaderBoardScreen.host == null) return;
			
			leaderBoardScreen.needsRedraw = true;
			MainController.getInstance().canvas.showScreen(MainController.getInstance().getNewsScreen(),
					0);

		} catch (IOException e) {
			if (host != null) {
				host.running = false;
				MainController.getInstance().lastTimestamp = 0;
				host = null;
			}
			onCommand(MainController.getInstance().backCommand);
		}
	}

	/**
	 * Restoring the snapshot from navigate keeps the shown page number matching the rows when a
	 * page request is abandoned.
	 */
	public final void cancel() {
		if (host != null) {
			host.running = false;
			host = null;
		}
		MainController.getInstance().lastTimestamp = 0;
		if (savedPage != -1) {
			currentPage = savedPage;
		}
		if (savedEntries != null) {
			entries = savedEntries;
		}
		
	}

	/**
	 * Clearing pager makes render build a new window sized to the next entries.
	 */
	private void navigate() {
		pager = null;
		savedPage = currentPage;
		savedEntries = entries;
		MainController.getInstance().started = false;
		if (parentScreen instanceof Callbacks) {
			selectedIndex++;
		}

		switch (selectedIndex) {
		case 0:
			// requesting country wise leader board
			Callbacks.returnScreen = this;
			ApiRequests.requestCountriesList(MainController.getInstance().getScreenCache(), "31_27", "led");
			break;

		case 1:
			// requesting comments
			MainController.getInstance().getHomeScreen().returnScreen = this;
			MainController.getInstance().selectedIndex = -1;
			MainController.getInstance().pageIndex = 4;
			MainController.getInstance().getHomeScreen().forumId = -1;
			MainController.getInstance().getHomeScreen().topicId = 4;
			ApiRequests.requestCommentsList(MainController.getInstance().getHomeScreen(), -1, 4, null, "-1", MainController.getInstance().getHomeScreen().getVisibleRowCount());
			break;
		
		case 2:
			// Index 2 is Next, except on the last page, where it is Previous; with 2 pages on page
			// 2 this moves to page 1.
			if (currentPage == pageCount) {
 				currentPage--;
 			} else {
 				currentPage++;
 			}
 			// A CountryWiseScreen parent asks for the overall board (null); otherwise the selected
 			// country's label filters the request.
 			if (parentScreen instanceof CountryWiseScreen) {
 				ApiRequests.requestLeaderBoardSeasonsDetail(
 						MainController.getInstance().getNewsScreen(), currentPage,
 						visibleRows, null);
 			} else {
 				ApiRequests.requestLeaderBoardSeasonsDetail(
 						MainController.getInstance().getNewsScreen(), currentPage,
 						visibleRows, MainController.getInstance().getScreenCache()
 								.getSelectedCountry().label);
 			}
 			break;
 			
		case 3:
			// Index 3 exists only on middle pages, where it is always Previous.
			currentPage--;
 			if (parentScreen instanceof CountryWiseScreen) {
 				ApiRequests.requestLeaderBoardSeasonsDetail(
 						MainController.getInstance().getNewsScreen(), currentPage,
 						visibleRows, null);
 			} else {
 				ApiRequests.requestLeaderBoardSeasonsDetail(
 						MainController.getInstance().getNewsScreen(), currentPage,
 						visibleRows, MainController.getInstance().getScreenCache()
 								.getSelectedCountry().label);
 			}
 			break;
 		}
	}
	
	/**
	 * Removes two bold lines plus 3 pixels each and divides by the 35-pixel row height; with
	 * height 320 and a 16-pixel bold font, (320 - 38) / 35 = 8.
	 */
	public final int computeVisibleRows() {
		visibleRows = (getHeight() - (2 * (3 + MainController.getInstance().getBoldFont()
				.getHeight())))
				/ (35);
		return visibleRows;
	}

	public final void handleResult(RequestTask task) {
		host = task;
	}

	/**
	 * eventType is compared with the menu width and value with the panel top, so they act as x and
	 * y. A tap on a new menu row selects it, a tap on the selected row runs navigate, rows past
	 * the menu end are ignored, and a tap outside the panel closes the menu.
	 */
	protected final void onPointerPressed(int eventType, int value) {
		if (MainController.getInstance().canvas.inMenu || MainController.getInstance().getNetworkTask().busy
				|| !MainController.getInstance().started) {
			return;
		}
		if (value > MainController.getInstance().getPanelTop() && eventType < (MainController.getInstance().getMenuWidth() + 12)) {
			int diff = GameCanvas.scrollPosition(eventType, value - MainController.getInstance().getPanelTop(),
					MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuWidth(), MainController.getInstance()
							.getMenuRowHeight(), MainController.getInstance().getMenuRowHeight(), selectedIndex, true);
			if (selectedIndex != diff) {
				if (diff < menuItems.length) {
					selectedIndex = diff;
					getCanvas().refresh();
					return;
				}
				return;
			}
			navigate();
			MainController.getInstance().started = false;
			return;
		}
		MainController.getInstance().started = false;
		needsRedraw = true;
		getCanvas().refresh();
	}

	protected final void onPointerDragged(int i, int j) {
	}

	
}
