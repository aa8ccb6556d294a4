/*
 * Shows the app's main menu: a paged list of section buttons, plus an options list that opens over
 * it while the controller's started flag is set. Key, pointer and command handlers move the two
 * selections and pass a choice to openSection or selectMenuItem, which send a request or show
 * another screen. loadData reads a server response that can rename sections, insert one extra
 * section (kept in string table entry 37 and restored by render), store brand images and read a
 * list of matches. The sections vector, pager and needsRedraw are shared: any change to sections
 * sets pager to null so the next render rebuilds it. Package-level static helpers expose the
 * matches, save them as records and register a push alarm.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import com.rennevan.autumn.main.MainMidlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu screen, listing the sections and an options menu.
*/
public final class MainMenu extends BaseScreen implements DataListener 
{
	/** The index of the selected menu item. */
	public int selectedIndex = 0;
	
	/** A list of available sections. */
	public Vector sections = new Vector();
	
	/** The pager for the sections. */
	public Pager pager = null;
	
	/** The height of a menu item. */
	private int itemHeight = 0;
	
	/** The menu list. */
	private TextUtil menuList;
	
	/** The url of the advertisement shown on exit. */
	private String purchaseUrl;
	
	/** An extra section received from the server. */
	public TextItem notificationSection;
	
	/**
	 * Filled by readMatches from the response and null until then; getMatches and saveMatches read
	 * it.
	 */
	private  Vector matches = null;
	
	/**
	 * Record store that saveMatches appends to and registerAlarm deletes.
	 */
	private static String favoritesStoreName = "FavoriteMatches";
	
	/** The request thread to stop once the data has been loaded. */
	private RequestTask listener;
	
	/** Constructs this object. */
	public MainMenu() 
	{
		// The order of the names must match the case numbers in selectMenuItem, which switches on
		// the zero-based options index: Open is 0, Help is 7 and Key Setup, present only in the
		// longer list, is 8.
		String[] items;
		// devices whose model contains "son" or "nok" get no Key Setup item
		if(MainController.getInstance().getDeviceModel().toLowerCase().indexOf("son") >= 0 ||
			MainController.getInstance().getDeviceModel().toLowerCase().indexOf("nok") >= 0) {
			items = new String[] {
					"Open", 
					"Settings", 
					"Feedback", 
					"My Profile", 
					"ICC Rankings",
					"Tell Your Friends", 
					"About", 
					"Help"
			};
		} else {
			items = new String[] { 
					"Open", 
					"Settings", 
					"Feedback", 
					"My Profile", 
					"ICC Rankings",
					"Tell Your Friends", 
					"About", 
					"Help", 
					"Key Setup" 
			};
		}
		// Each item gets i + 1 for both of its numbers, so its own numbers start at 1 while
		// menuList.selectedIndex starts at 0.
		SplitResult mi = new SplitResult();
		
		for(int i = 0; i < items.length; i++) {
			mi.add(new MenuItem2(items[i], i + 1, i + 1, false));
		}
		
		// The list is sized to the screen height less 29 pixels: the same 27-pixel margin that
		// paint subtracts, plus 2.
		menuList = new TextUtil(MainController.screenHeight - 27 - 2);
		menuList.addItems(mi);

		// This order fixes openSection's case numbers, from 0 for current matches to 8 for
		// downloads. loadData replaces entries in place at endIndex - 1, and the one extra section
		// is inserted, which shifts every later entry down by one.
		sections.addElement(new TextItem("CURRENT MATCHES"));
		sections.addElement(new TextItem("SERIES"));			
		sections.addElement(new TextItem("RECENT MATCHES"));
		sections.addElement(new TextItem("NOTIFICATIONS"));			
		sections.addElement(new TextItem("SCHEDULE"));			
		sections.addElement(new TextItem("RESULTS"));
		sections.addElement(new TextItem("NEWS"));
		sections.addElement(new TextItem("CRICKET GENIUS"));
		sections.addElement(new TextItem("DOWNLOADS"));
		
		// Row height is the selected-button image height plus a 3-pixel gap. It sets the pager's
		// rows per page, pointer hit-testing and text centring in render.
		itemHeight = MainController.getInstance().getImageCache().getSelectedMenu().getHeight() + 3;
	}
	
	/**
	 * Sets the soft key commands for the current state.
	*/
	public final void refreshCommands() 
	{
		// Three states in priority order: options list open gives select/cancel; otherwise a busy
		// network task leaves only cancel; otherwise menu/exit.
		if(MainController.getInstance().started) 
		{
			MainController.getInstance().canvas.setCommands(
					MainController.getInstance().selectCommand,
					MainController.getInstance().cancelCommand, true);
		} else if(MainController.getInstance().getNetworkTask().busy) {
			MainController.getInstance().canvas.setCommands(null,
					MainController.getInstance().cancelCommand, true);
		} else {
			MainController.getInstance().canvas.setCommands(
					MainController.getInstance().menuCommand,
					MainController.getInstance().exitCommand, true);
		}
	}

	/**
	 * Handles a key event.
	 * @param key the key code
	*/
	protected final void onKeyPressed(int key)
	{
		// While a dialog is open, every key goes to the settings state. Otherwise keys are ignored
		// during a request or before a pending repaint, so the selection cannot move ahead of what
		// has been drawn.
		if(MainController.getInstance().canvas.inMenu) 
		{
			MainController.getInstance().getSettingsState().handleKey(key);
			getCanvas().refresh();
		} else if(!MainController.getInstance().canvas.inMenu && 
			!MainController.getInstance().getNetworkTask().busy && !needsRedraw) 
		{
			switch(MainController.getInstance().canvas.getGameAction(key))
			{
				case Canvas.UP:
				{
					// With the options list closed, UP moves the section highlight and scrolls the
					// pager once the highlight rises above the first visible row. The else branch
					// runs both when the options list is open and when the top section is already
					// highlighted.
					if(!MainController.getInstance().started && selectedIndex > 0) 
					{
						selectedIndex--;
						
						if(selectedIndex < pager.firstIndex) 
						{
							pager.scrollUp();
						}
						needsRedraw = true;
						getCanvas().refresh();
					} else {
						// A flagged item carries a submenu (getExtra). While it is open, UP moves
						// inside it; otherwise the options highlight moves up one step, and the
						// highlight is cleared first.
						if(menuList.getCurrentItem().isFlagged() && 
							menuList.getCurrentItem().getExtra().isOpen() && 
							menuList.getCurrentItem().getExtra().selectedIndex > 0) 
						{
							menuList.getCurrentItem().getExtra().selectedIndex--;
							getCanvas().refresh();
						} else {
							if(menuList.selectedIndex > 0) 
							{
								menuList.clearSelection();
								menuList.selectedIndex--;
								getCanvas().refresh();
							}
						}
					}
					break;
				}
				case Canvas.DOWN:
				{
					if(!MainController.getInstance().started) 
					{
						// The section highlight stops at the last section, sections.size() - 1.
						if(selectedIndex < sections.size() - 1) 
						{							
							selectedIndex++;
							
							if(pager != null) 
							{
								// lastIndex is the exclusive end of the visible rows, as the loop
								// in render uses it. With rows 0 to 4 shown, lastIndex is 5, so
								// moving from 4 to 5 scrolls down.
								if(selectedIndex >= pager.lastIndex) {
									if(selectedIndex >= pager.lastIndex - 1) 
									{
										pager.scrollDown();
									}
								}
							}
							needsRedraw = true;
							getCanvas().refresh();
						}
					} else {
						// Same submenu rule as UP, bounded by the submenu's item count minus one.
						if(menuList.getCurrentItem().isFlagged() 
							&& menuList.getCurrentItem().getExtra().isOpen() 
							&& menuList.getCurrentItem().getExtra().selectedIndex < 
							(menuList.getCurrentItem().getExtra()).getItemCount() - 1) 
						{
							menuList.getCurrentItem().getExtra().selectedIndex++;
							getCanvas().refresh();
						} else {
							// The options highlight stops at the last item; the highlight is
							// cleared before moving.
							if(menuList.selectedIndex < menuList.getItemCount() - 1) 
							{							
								menuList.clearSelection();
								menuList.selectedIndex++;
								getCanvas().refresh();
							}
						}
					}
					break;
				}
				// LEFT closes a flagged item's submenu by clearing the selection; it acts only
				// while the options list is open.
				case Canvas.LEFT:
				{
					if(MainController.getInstance().started) 
					{
						if(menuList.getCurrentItem().isFlagged()) 
						{
							menuList.clearSelection();
						}							
						
						needsRedraw = true;
						getCanvas().refresh();
					}
					break;
				}
				// RIGHT opens the submenu of a flagged item; other items only cause a repaint.
				case Canvas.RIGHT:
				{
					if(MainController.getInstance().started) 
					{
						if(menuList.getCurrentItem().isFlagged()) 
						{
							menuList.getCurrentItem().getExtra().setOpen(true);
						}
						
						needsRedraw = true;
						getCanvas().refresh();
					}
					break;
				}
				// With the options list open, FIRE closes it and runs the highlighted option;
				// otherwise it opens the highlighted section.
				case Canvas.FIRE:
				{
					if(MainController.getInstance().started) 
					{
						MainController.getInstance().started = false;
						selectMenuItem();
					} else {
						openSection(selectedIndex); 
					}
					// The highlight goes back to the top and the pager is dropped, so the next
					// render rebuilds the list from its first row.
					selectedIndex = 0;
					pager = null;
					break;
				}
			}
		}
	}
	
	/**
	 * Handles a held key's repeat; does nothing here.
	 * @param keyCode the key code
	*/
	protected final void onKeyRepeated(int keyCode) {}
	
	/** A pointer was dragged by the user. */
	protected final void onPointerDragged(int x, int y) 
	{					
		// The direction comes from comparing the two coordinates passed in: y below x scrolls up,
		// y above x scrolls down, and equal values do nothing. Scrolling acts only while the
		// options list is closed.
		if(!MainController.getInstance().started) 
		{
			if(y < x) 
			{	
				if(!MainController.getInstance().started && pager != null && 
					pager.firstIndex > 0) 
				{
					pager.scrollUp();
					MainController.getInstance().ticker.clear();
					// -1 leaves no row highlighted after a drag; openSection returns early on a
					// negative index.
					selectedIndex = -1;
					needsRedraw = true;
					MainController.getInstance().canvas.refresh();
				}
			} else if(y > x) 
			{
				// Scrolls down only while rows remain past the visible page (lastIndex < total).
				if(!MainController.getInstance().started && pager != null && 
					pager.lastIndex < pager.total) 
				{
					pager.scrollDown();
					MainController.getInstance().ticker.clear();
					selectedIndex = -1;
					needsRedraw = true;
					MainController.getInstance().canvas.refresh();
				}
			}
		}
	}
	
	/** A pointer was pressed by the user. */
	protected final void onPointerPressed(int x, int y)
	{
		// While a dialog is open, every tap goes to the settings state.
		if(MainController.getInstance().canvas.inMenu) 
		{
			MainController.getInstance().getSettingsState().handlePointer(x, y);
			getCanvas().refresh();
			return;
		}
		
		if(!MainController.getInstance().canvas.inMenu && !needsRedraw) 
		{
			if(MainController.getInstance().started) 
			{
				// A tap below the panel top and within the menu width plus 12 pixels maps to an
				// options row. A tap on a different row only highlights it, a tap on the
				// highlighted row runs it, and a tap elsewhere closes the options list.
				if(y > MainController.getInstance().getPanelTop() && 
					x < MainController.getInstance().getMenuWidth() + 12) 
				{
					int idx = GameCanvas.scrollPosition(x, y - 
							MainController.getInstance().getPanelTop(), 
							MainController.getInstance().getMenuWidth(), 
							MainController.getInstance().getMenuWidth(), 
							MainController.getInstance().getMenuRowHeight(), 
							MainController.getInstance().getMenuRowHeight(), menuList.selectedIndex, true);
					
					if(menuList.selectedIndex != idx) 
					{
						if(idx < menuList.getItemCount()) 
						{
							menuList.selectedIndex = idx;
							getCanvas().refresh();
						}
						return;
					}
					selectMenuItem();
				} else {
					MainController.getInstance().started = false;
					getCanvas().refresh();
				}
			} else {
				// The row comes back relative to the visible page, and adding firstIndex turns it
				// into a section index. With firstIndex 3, a tap on visible row 1 gives section 4.
				int idx = GameCanvas.scrollPosition(x, y, 
						this.getContentWidth(), 
						this.getContentHeight(), 
						this.itemHeight, 
						this.itemHeight, 
						this.selectedIndex, true);
				
				if(pager != null) 
				{
					idx += pager.firstIndex;
				}
				
				// A second tap on the highlighted section opens it; a tap on another row only
				// highlights it, as long as the pager exists and the row is before lastIndex.
				if(this.selectedIndex == idx) 
				{
					openSection(selectedIndex); 
				} else {
					if(pager != null && idx < pager.lastIndex) 
					{
						this.selectedIndex = idx;
						needsRedraw = true;
						getCanvas().refresh();
					}
				}
			}
		}
	}
	
	/**
	 * Switches on the zero-based options index, so the cases follow the order of the names built
	 * in the constructor.
	 */
	private void selectMenuItem() 
	{
		MainController.getInstance().started = false;
		
		switch(menuList.selectedIndex) 
		{
			// Open acts on whichever section is highlighted in the list behind the options.
			case 0:
				openSection(selectedIndex); 
				return;
			case 1:
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreSummary(), 0);
				break;
			case 2:
				// pendingScreen records this menu as the screen to come back to; the text boxes
				// are built before the screen is shown.
				CurrentScreen.pendingScreen = this;
				MainController.getInstance().getRecentScreen().createTextBoxes();
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getRecentScreen(), 0);
				break;
			case 3:
			{
				// If either entry 3 or entry 35 is blank, the profile is treated as new: isUpdate
				// is false and the fixture screen is loaded and shown. With both entries filled,
				// isUpdate is true and the favorites screen opens.
				String firstName = MainController.getInstance().stringTable.get(3);
				String emailAddress = MainController.getInstance().stringTable.get(35);
				
				if(TextUtil.isBlank(firstName) || TextUtil.isBlank(emailAddress)) 
				{
					ProfileScreen2.isUpdate = false;
					MainController.getInstance().getFixtureScreen().load();
					MainController.getInstance().canvas.showScreen(MainController.getInstance().getFixtureScreen(), 0);
				} else {
					ProfileScreen2.isUpdate = true;
					MainController.getInstance().canvas.showScreen(MainController.getInstance().getFavoritesScreen(), 0);
				}
				break;
			}
			case 4:
				// The parent and title are set before the request, which delivers its result to
				// the item cache screen.
				MainController.getInstance().getItemCache().parent = this;
				((BaseScreen) MainController.getInstance().getItemCache()).title = "ICC Rankings";
				
				ApiRequests.requestIccRankingType(MainController.getInstance().getItemCache(), null);
				break;
			case 5:
				// target lets the shown screen refer back to this menu.
				ImageHolder.target = this;
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getImageHolder(), 0);
				break;
			case 6:
				// The started flag is cleared and a repaint is marked before the new screen
				// replaces this one.
				MainController.getInstance().started = false;
				MainMenu.this.needsRedraw = true;
				getCanvas().refresh();
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getPlayerStatsScreen(), 0);
				break;
			case 7:
				MainController.getInstance().started = false;
				MainMenu.this.needsRedraw = true;
				MainController.getInstance().canvas.refresh();
				
				// Opens the help page through a platform request, passing the app version and
				// distribution channel as query parameters.
				MainMidlet.performPlatformRequest("http://wap.scoreapp.example/help.php?ver=" + 
						MainController.getInstance().getVersion() + "&telco=" + MainController.getInstance().getDistributionChannel()); 
				break;
			case 8:
				// Entries 5 and 4 are cleared and keySetupCanvas is dropped, so getKeySetupCanvas builds a
				// fresh view.
				MainController.getInstance().stringTable.put("", 5);
				MainController.getInstance().stringTable.put("", 4);
				MainController.getInstance().keySetupCanvas = null;				
				// Key setup is shown directly through the display rather than through
				// canvas.showScreen, so the method returns without the shared break.
				MainController.getInstance().display.setCurrent(MainController.getInstance().getKeySetupCanvas());
				MainController.getInstance().canvas.refresh();
				return;
		}
	}
	
	private void openSection(int idx) 
	{
		// After a drag no row is selected, so there is nothing to open.
		if(idx < 0) 
		{
			return;
		}
		
		// idx is a position in sections, which can include the extra server section.
		TextItem item = (TextItem)sections.elementAt(idx);
		
		// a section sent by the server opens its own screen
		if(item.endIndex - 1 == idx) 
		{
			// The item's startIndex becomes lastTab and its color field becomes currentState; it
			// is also the screen id passed to showScreen, with the text as the title.
			MainController.getInstance().lastTab = item.startIndex;
			MainController.currentState = item.color;
			MainController.getInstance().showScreen(-1, item.color, MainMenu.this, item.text);			
			needsRedraw = true;
			pager = null;
			return;
		}
		
		// Positions after the extra section are moved back by one so the switch below keeps the
		// built-in numbering. With the extra at position 3, tapping position 5 gives 4, the
		// schedule.
		if(notificationSection != null && idx > notificationSection.endIndex - 1) 
		{
			idx--;
		}
		
		// Series is handled before the switch: lastTab is reset to -1, the state is set to 1 and
		// the series tab is requested with fixed arguments.
		if(idx == 1) 
		{
			MainController.getInstance().lastTab = -1;
			MainController.currentState = 1;
			
			ApiRequests.requestSeriesTab(MainController.getInstance().getErrorScreen(true), -1, 1, "31_27", 0, 0);
			needsRedraw = true;
			pager = null;
			return;
		}
		
		switch(idx) 
		{
			case 0:
				// Current matches are requested into the alarm config object, with 0L as the
				// second argument.
				ApiRequests.requestCurrentMatches(MainController.getInstance().getAlarmConfig(), 0L);
				break;
			case 2:
				// Records this menu on the schedule screen before the recent-matches request fills
				// it.
				MainController.getInstance().getScheduleScreen().currentPanel = this;
				ApiRequests.requestRecentMatches(MainController.getInstance().getScheduleScreen());
				break;
			case 3:
			{
				String firstName = MainController.getInstance().stringTable.get(3);
				String emailAddress = MainController.getInstance().stringTable.get(35);
				
				// currentMenuId is copied from the current alert type before the check, so it is
				// set even when the registration prompt is shown.
				MainController.getInstance().currentMenuId = MainController.getInstance().getSettingsState().alertType;
				
				// Notifications prompt for registration (dialog 24) only when both entries are
				// blank, while the profile option tests whether either one is blank. A yes answer
				// is handled in onCommand.
				if(TextUtil.isBlank(firstName) && TextUtil.isBlank(emailAddress)) 
				{
					MainController.getInstance().getSettingsState().showMessage(24, "Registration", "Dear user, you must register yourself with "
							+ "Cricket Companion in order to continue. Do you want to register now?", true);
					return;
				}
				
				// Requests notifications from row 1, using the splash screen's current row count.
				ApiRequests.requestCommentsNotification(MainController.getInstance().getSplashScreen(), 
						1, 
						MainController.getInstance().getSplashScreen().getRowCount());
				break;
			}
			case 4:
			{
				String calView = MainController.getInstance().stringTable.get(15);
							
				// When the warn screen already holds items and keys, it is shown without a
				// request. Its listMode is 1 if entry 20 is blank or "0", and 0 for any other
				// value.
				if(MainController.getInstance().getWarnScreen().items != null && 
					MainController.getInstance().getWarnScreen().keys != null) {
					String list;
					if(TextUtil.isBlank(list = MainController.getInstance().stringTable.get(20))) 
					{
						MainController.getInstance().getWarnScreen().listMode = 1;
					} else {
						if(list.equals("0"))
							MainController.getInstance().getWarnScreen().listMode = 1;
						else
							MainController.getInstance().getWarnScreen().listMode = 0;
					}
					
					MainController.getInstance().canvas.showScreen(MainController.getInstance().getWarnScreen(), 0);					
				} else {
					// Without cached data, the fixture list is requested into the warn screen in
					// either branch.
					if(calView.equals("0")) 
					{
						CalendarScreen popupScreen = MainController.getInstance().getWarnScreen();
						MainController.getTimeZoneId();
						ApiRequests.requestFixtureScreen(popupScreen, null);
					} else {
						ApiRequests.requestFixtureScreen(MainController.getInstance().getWarnScreen(), null);
					}
				}
				break;
			}
			case 5:
				// Results are requested into the score card screen.
				ApiRequests.requestResults(MainController.getInstance().getScoreCardScreen());
				break;
			case 6:
				// News is read from record store "1" when it holds records, with no request.
				// Otherwise the store is deleted and the news list is requested with 12 and the
				// highest stored item id.
				if(!RecordStoreHelper.hasRecords(Integer.toString(1))) 
				{
					RecordStoreHelper.deleteStore("1");
					ApiRequests.requestNewsList(MainController.getInstance().getNoticeScreen(), 12, NoticeScreen.maxItemId);
				} else {
					RecordStoreHelper.loadAllRecords(Integer.toString(1));
					MainController.getInstance().getNoticeScreen().reset();
					MainController.getInstance().canvas.showScreen(MainController.getInstance().getNoticeScreen(), 0);
				}
				break;
			case 7:
			{
				String shown;
				// Entry 25 marks the first visit. The first time, it is set to "1" and a progress
				// screen is shown with the match list as its source, and the canvas is made
				// current. Later visits go straight to the match list.
				if(TextUtil.isBlank(shown = MainController.getInstance().stringTable.get(25))) 
				{
					MainController.getInstance().stringTable.put("1", 25);
					MainController.getInstance().getProgressScreen().setSourceScreen(MainController.getInstance().getMatchListScreen());
					MainController.getInstance().canvas.showScreen(MainController.getInstance().getProgressScreen(), 0);	
					MainController.getInstance().display.setCurrent(MainController.getInstance().canvas);
				} else {
					MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchListScreen(), 0);
				}
				break;
			}
			case 8:
				// Downloads are requested into the comment list screen.
				ApiRequests.requestDownloadsSection(MainController.getInstance().getCommentListScreen());
				break;
		}
	}
	
	/**
	 * Up to four screens can each hold a running request owner. Each owner found is told to stop,
	 * its reference is dropped and lastTimestamp is set to now; absent owners are skipped.
	 */
	private static void clearPending() 
	{
		if(MainController.getInstance().getAlarmConfig().owner != null) 
		{
			MainController.getInstance().getAlarmConfig().owner.running = false;
			MainController.getInstance().getAlarmConfig().owner = null;
			MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		}
		
		if(MainController.getInstance().getWarnScreen().displayScreen != null) 
		{
			MainController.getInstance().getWarnScreen().displayScreen.running = false;
			MainController.getInstance().getWarnScreen().displayScreen = null;
			MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		}
		
		if(MainController.getInstance().getScoreCardScreen().listener != null) 
		{
			MainController.getInstance().getScoreCardScreen().listener.running = false;
			MainController.getInstance().getScoreCardScreen().listener = null;
			MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		}
		
		if(MainController.getInstance().getScheduleScreen().callback != null) 
		{
			MainController.getInstance().getScheduleScreen().callback.running = false;
			MainController.getInstance().getScheduleScreen().callback = null;
			MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		}
	}
	
	/**
	 * Public entry point that stops the same pending requests as the cancel command.
	 */
	public final void cancel() 
	{
		clearPending();
	}
	
	public final void resetSelection() 
	{
		selectedIndex = 0;
	}
	
	/** Draws the options menu when it is open. */
	public final void paint(Graphics g) 
	{
		// Draws only the options list, and only while it is open; the section list comes from the
		// image built by render.
		if (!MainController.getInstance().started)
			return;

		MenuItem2[] items = menuList.getItems();
		
		// The list height is estimated at 15 pixels per item plus 10, and it is drawn so that it
		// ends at the canvas height minus 27. With 9 items on a 320-pixel canvas, the height is
		// 145, maxHeight is 293 and the top is 148.
		int height = items.length * 15 + 10;
		int maxHeight = getCanvas().getHeight() - 27;
		
		MainController.getInstance().drawMenuTree(g, menuList, getOffsetX(), menuList.selectedIndex, maxHeight - height);
	}
	
	/**
	 * Paints this screen.
	*/
	protected final Image render(Graphics g) 
	{
		// All drawing happens only when needsRedraw is set; otherwise the shared image is returned
		// as it was.
		if(needsRedraw) 
		{
			// Restores the extra section from entry 37 once; after that notificationSection is
			// non-null and this block is skipped.
			if(notificationSection == null) 
			{
				String notificationSectionText;
				if(!TextUtil.isBlank(notificationSectionText = MainController.getInstance().stringTable.get(37))) 
				{
					String[] splits;
					// The stored text has the form written in loadData, "text_start_end_color_".
					// The last three parts are parsed as integers and the text before them is the
					// title, which may hold "_" itself: "LIVE_TV_5_3_255_" gives "LIVE_TV",
					// startIndex 5, endIndex 3 and color 255.
					if((splits = TextUtil.splitStrings(notificationSectionText, "_")) != null && 
						splits.length > 4) 
					{
						// The title is the stored text less the three numbers and four
						// underscores. For "LIVE_TV_5_3_255_" (16 characters) that is 16 - 1 - 1 -
						// 3 - 4 = 7 characters, which gives "LIVE_TV".
						int last = splits.length - 2;
						notificationSection = new TextItem(notificationSectionText.substring(0, notificationSectionText.length() - splits[last - 2].length() - splits[last - 1].length() - splits[last].length() - 4), 
								Integer.parseInt(splits[last - 2]), 
								Integer.parseInt(splits[last - 1]), 
								Integer.parseInt(splits[last]));
						// Inserted at endIndex - 1, the same position loadData uses, which
						// openSection's position test depends on.
						sections.insertElementAt(notificationSection, notificationSection.endIndex - 1);
					}
				}
			}
			
			if(pager == null) 
			{
				// Built lazily from the section count and the content height less 5; rows per page
				// is that height divided by itemHeight. A content height of 245 with itemHeight 30
				// gives 240 / 30 = 8 rows.
				pager = new Pager(sections.size(), this.getContentHeight() - 5, 
						(this.getContentHeight() - 5) / itemHeight);
			}
			MainController.drawSplash(g);

			int y = 0;
			Image m = MainController.getInstance().getImageCache().getSelectedMenu();
			ImageCache imageCache;
			
			// The unselected button image is loaded once and kept on the image cache for later
			// renders.
			if((imageCache = MainController.getInstance().getImageCache()).unselectedMenu == null) 
			{
				imageCache.unselectedMenu = TextUtil.loadImage(MainController.getInstance().pathSeparator + "unselected_m.png");
			}
			Image unselected = imageCache.unselectedMenu;
				
			g.setFont(MainController.getInstance().getBoldFont());
			g.setColor(0xFFFFFF);

			// Only the visible rows are drawn, from firstIndex up to but not including lastIndex,
			// with y starting at 0 for the first one.
			for(int i = pager.firstIndex; i < pager.lastIndex; i++) 
			{							
				if(i == selectedIndex) 
				{
					// Both button images are centred using the selected image's width.
					g.drawImage(m, (this.getContentWidth() - m.getWidth()) / 2, y, 0);
				} else {
					g.drawImage(unselected, (this.getContentWidth() - m.getWidth()) / 2, y, 0);
				}
					
				String text = ((TextItem) sections.elementAt(i)).text;
				// The label is centred horizontally, and centred vertically within the row then
				// raised 3 pixels.
				g.drawString(text, 
						(this.getContentWidth() - g.getFont().stringWidth(text)) / 2, 
						y-3+ (this.itemHeight - g.getFont().getHeight()) / 2, 0);
					
				// The Notifications row gets a count 5 pixels to the right of its label, unless
				// the count is "0". loadData sets this count from the response's second string.
				if(TextUtil.equalsIgnoreCaseSafe("Notifications", text)) 
				{
					if(!"0".equals(MainController.getInstance().getImageStore().getResult())) 
					{
						g.drawString("" + MainController.getInstance().getImageStore().getResult(), 
								(this.getContentWidth() - g.getFont().stringWidth(text)) / 2 + g.getFont().stringWidth(text) + 5, 
								y -3+(this.itemHeight - g.getFont().getHeight()) / 2, 0);
					} 
				}
				
				y += this.itemHeight;
			}
			
			// When the pager reports more rows than fit, a scroll indicator is drawn at the right
			// edge, using the pager's track length and thumb position.
			if(pager != null && pager.scrollable) 
			{
				MainController.getInstance().drawTiledBackground(g, 
						this.getContentWidth() - 4, 0, pager.trackLength, 
						pager.trackLength, pager.thumbTop); 
			}
			
			// Cleared so that later renders reuse the image until something marks it dirty again.
			needsRedraw = false;
		}

		return MainController.getInstance().canvas.screenImage;
	}
	
	/**
	 * Handles a command or menu item selection event.
	*/
	protected final void onCommand(AppCommand command)
	{
		// hasNetwork is used as a marker that the exit confirmation (dialog 6) is the open dialog,
		// so the yes and no handlers below can tell it apart from other dialogs.
		if(command == MainController.getInstance().exitCommand) 
		{
				MainController.getInstance().hasNetwork = true;
				MainController.getInstance().getSettingsState().showMessage(6, "Exit", "Are you sure you want to exit?", true);
				return;
		}
		
		// A yes to exit loads the first frame of the alert advertisement as an image. If that
		// fails, the app exits at once. Otherwise the ad's action is kept for the visit command
		// and dialog 100 is shown with the image.
		if(command == MainController.getInstance().yesCommand && MainController.getInstance().hasNetwork) 
		{
			AdManager adManager = AdManager.getInstance();
			Advertisement ad = adManager.getAlertAd();
			Image advertisementImage;
			
			try 
			{
				byte[] data;
				advertisementImage = Image.createImage(data = (byte[]) ad.getFrames().get(0), 0, data.length);
			} catch(Exception e) 
			{ 
				e.printStackTrace();				
				MainController.getInstance().midlet.exit();
				return;
			}
			
			if(ad == null) 
			{	
				MainController.getInstance().midlet.exit();
				return;
			}
			
			purchaseUrl = ad.getAction();
			MainController.getInstance().getSettingsState().close(100, advertisementImage);
			return;										
		}
		
		// A yes from any other dialog, such as the registration prompt, opens the fixture screen
		// with this menu as its pending screen.
		if(command == MainController.getInstance().yesCommand 
				&& !MainController.getInstance().hasNetwork)
		{
			MainController.getInstance().canvas.inMenu = false;	
			MainController.getInstance().stateChanged = false;
			
			MainController.getInstance().getFixtureScreen().pendingScreen = this;
			MainController.getInstance().getFixtureScreen().load();
			
			MainController.getInstance().canvas.showScreen(
					MainController.getInstance().getFixtureScreen(), 0);
			return;
		}
		
		// A no to the exit dialog clears the marker and restores the normal soft keys.
		if(command == MainController.getInstance().noCommand 
				&& MainController.getInstance().hasNetwork) 
		{
			MainController.getInstance().canvas.inMenu = false;
			MainController.getInstance().hasNetwork = false;
			refreshCommands();
			needsRedraw = true;
			getCanvas().refresh();
			return;
		}
		
		// A no to any other dialog only closes it.
		if(command == MainController.getInstance().noCommand) 
		{						
			MainController.getInstance().canvas.inMenu = false;	
			needsRedraw = true;
			getCanvas().refresh();
			return;
		}	
		
		// Opens the options list with its first item highlighted.
		if(command == MainController.getInstance().menuCommand) 
		{
			menuList.selectedIndex = 0;
			MainController.getInstance().started = true;
			getCanvas().refresh();
		} else if(command == MainController.getInstance().selectCommand) 
		{
			if(MainController.getInstance().started) 
			{
				MainController.getInstance().started = false;
				selectMenuItem();
			} else {
				openSection(selectedIndex); 
			}
			pager = null;
			selectedIndex = 0;
		} else if(command == MainController.getInstance().cancelCommand) 
		{
			// While a dialog is open, cancel closes it. Dialog 12 sends the hidden-application
			// request when fallbackUrl is "vchecked", and dialog 100, the advertisement shown on
			// exit, exits the app.
			if(MainController.getInstance().canvas.inMenu) 
			{
				MainController.getInstance().canvas.inMenu = false;
				
				int dialogId = MainController.getInstance().getSettingsState().alertType;
				if(dialogId == 12) 
				{
					if(MainController.fallbackUrl.equals("vchecked")) 
					{
						ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel);
					}
				} else if(MainController.getInstance().getSettingsState().alertType == 100)
				{
					MainController.getInstance().midlet.exit();
					return;
				}

				// On the simulator with fallbackUrl "y", the hidden-application request is sent
				// after any dialog is cancelled.
				if(MainController.isSimulator && MainController.fallbackUrl.equals("y")) 
				{
					ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel);
				}
				needsRedraw = true; 								
			} else {
				// With no dialog open, cancel closes the options list if it is open; otherwise it
				// stops the pending requests and cancels the network task.
				if(MainController.getInstance().started) 
				{
					MainController.getInstance().started = false;
					menuList.clearSelection();
					needsRedraw = true;
				} else {
					clearPending();
					MainController.getInstance().getNetworkTask().cancel();
				}
			}
			// Commands are refreshed after every cancel path, because the started, busy and dialog
			// states may have changed.
			refreshCommands();
			getCanvas().refresh();
		} else if(command == MainController.getInstance().updateCommand) 	
		{
			MainController.getInstance().canvas.inMenu = false;
			MainController.getInstance().exitApp();
			return;
		} else if(command == MainController.getInstance().visitCommand) 
		{
			// Opens the advertisement's action URL stored by the yes branch, then exits.
			MainMidlet.performPlatformRequest(purchaseUrl);
			MainController.getInstance().midlet.exit();
			return;
		} else if(command == MainController.getInstance().closeCommand)
		{	
			// The dialog timer is stopped and the dialog closed before the app exits.
			MainController.getInstance().getSettingsState().stopTimer();
			getCanvas().inMenu = false;														
			getCanvas().refresh();
			
			MainController.getInstance().midlet.exit();
			return;
		} else {
			// Commands this menu does not handle are passed to the canvas.
			MainController.getInstance().canvas.dispatchCommand(command);
		}
	}
	
	public final void handleResult(RequestTask thread) 
	{
		// Kept so that loadData can stop this request thread when it finishes.
		this.listener = thread;
	}
	
	/**
	 * Reads the section list, the extra section, the brand images and the
	 * scheduled matches from a server response.
	*/
	public final void loadData(InputStream input) 
	{
		// The response is read in a fixed order: sort order, notification count, section block,
		// extra-section block, brand block, matches (only when entry 28 is empty) and a final
		// string. An IOException skips whatever is left.
		DataReader reader = null;
		
		try 
		{
			reader = new DataReader();
			
			MainController.getInstance().sortOrder = reader.readString(input);
			
			String count = reader.readString(input);
			
			// This count is drawn beside the Notifications row.
			MainController.getInstance().getImageStore().setResult(count);
			
			int useDrawn = reader.readInt(input);
			int sectionCount;
			
			// The section block is read only when its flag is 1 and its count is positive. Each
			// record holds type, name, colour and a 1-based position, then two optional images,
			// each preceded by a flag of 1.
			if(useDrawn == 1 && (sectionCount = reader.readInt(input)) > 0) 
			{
				for(int i = 0; i < sectionCount; i++) 
				{
					int type = reader.readInt(input);					
					String path = reader.readString(input);
					int color = reader.readInt(input);
					int endIndex = reader.readInt(input);
					
					if(reader.readInt(input) == 1) 
					{
						try 
						{
							// The images are read even when the record is later skipped, so the
							// stream stays aligned with the next record.
							reader.readImage(input); 
						} catch(Exception e) 
						{
							MainController.getInstance().getLogger();
							new StringBuffer().append("problem in ").append(getClass()).append("\n")
									.append(e.getMessage()).append("\n").toString();
						}
					}
					
					if(reader.readInt(input) == 1) 
					{
						try 
						{
							reader.readImage(input); 
						} catch(Exception e) 
						{
						}
					}
					
					// A position outside 1 to sections.size() is skipped after its bytes have been
					// read.
					if(endIndex < 1 || endIndex > sections.size()) 
					{
						continue;
					}
					
					// Replaces the entry in place, so the count of sections stays the same; the
					// type is stored as startIndex.
					TextItem section = new TextItem(path.toUpperCase(), 
							type, endIndex, color);
					sections.setElementAt(section, endIndex-1);
				}
				pager = null;
			
				// A repaint is requested only when this menu is the current screen.
				if(MainController.getInstance().canvas != null && 
						MainController.getInstance().canvas.screen != null && 
						MainController.getInstance().canvas.screen instanceof MainMenu) 
				{
					needsRedraw = true;
					getCanvas().refresh();
				}
			}
									
			// The extra-section block uses the same record layout, except that startIndex comes
			// first.
			int useExternal = reader.readInt(input);
			int external;
			
			if(useExternal == 1 && (external = reader.readInt(input)) > 0) 
			{
				for(int i = 0; i < external; i++) 
				{
					int startIndex = reader.readInt(input);						
					String path = reader.readString(input);
					int color = reader.readInt(input);
					int endIndex = reader.readInt(input);
					
					if(reader.readInt(input) == 1) 
					{
						try 
						{
							reader.readImage(input); 
						} catch(Exception e) 
						{
							MainController.getInstance().getLogger();
							new StringBuffer().append("problem in ").append(getClass()).append("\n")
									.append(e.getMessage()).append("\n").toString();
						}
					}
					
					if(reader.readInt(input) == 1) 
					{
						try 
						{
							reader.readImage(input); 
						} catch(Exception e) 
						{
						}
					}
					
					// The current extra section is left out of the count, so a position may be one
					// past the built-in entries. With 9 built-in sections, positions 1 to 10 are
					// accepted.
					int available = sections.size();
					if(notificationSection != null && sections.contains(notificationSection)) 
					{
						available--;
					}
					
					if(endIndex < 1 || endIndex - 1 > available) 
					{
						continue;
					}
					
					// Only one extra section exists at a time: the old one is removed before the
					// new one is inserted, so with several records the last valid one wins.
					if(notificationSection != null) 
					{
						sections.removeElement(notificationSection);
					}
					
					notificationSection = new TextItem(path.toUpperCase(), 
							startIndex, endIndex, color);
					
					// Saved to entry 37 in the "text_start_end_color_" form that render parses.
					StringBuffer notificationSectionText = new StringBuffer();						
					notificationSectionText.append(notificationSection.text).append("_");
					notificationSectionText.append(notificationSection.startIndex).append("_");
					notificationSectionText.append(notificationSection.endIndex).append("_");						
					notificationSectionText.append(notificationSection.color).append("_");
					
					MainController.getInstance().stringTable.put(notificationSectionText.toString(), 37);

					sections.insertElementAt(notificationSection, endIndex - 1);
				}
				
				pager = null;
				
				if(MainController.getInstance().canvas != null && 
						MainController.getInstance().canvas.screen != null && 
						MainController.getInstance().canvas.screen instanceof MainMenu) 
				{
					needsRedraw = true;
					getCanvas().refresh();
				}
			}			
											
			// The brand block holds a height followed by two images. writePending captures each
			// image's raw bytes into its own array.
			if(reader.readInt(input) == 1) 
			{
				int height = reader.readInt(input);
				
				Image advertisement = reader.readImage(input);
				ByteArrayOutputStream imageOutput = new ByteArrayOutputStream();
				reader.writePending(imageOutput);
				
				byte[] nohFrame1 = imageOutput.toByteArray();
				imageOutput.flush();
				
				if(advertisement != null) 
				{
					// The first image's height becomes the global vertical offset applied to the
					// current screen below.
					MainController.yOffset = advertisement.getHeight();
				}
								
				reader.readImage(input);
				imageOutput = new ByteArrayOutputStream();
				reader.writePending(imageOutput);
				
				byte[] nohFrame2 = imageOutput.toByteArray();
				imageOutput.flush();
				
				RecordStorage2 recordStorage = new RecordStorage2();
				String brand = Integer.toString(height);
				// The Brand store is replaced with three records in this order: the height as
				// text, then the first frame, then the second.
				recordStorage.deleteStore("Brand");
				recordStorage.addRecord(brand.getBytes(), "Brand");
				recordStorage.addRecord(nohFrame1, "Brand");
				recordStorage.addRecord(nohFrame2, "Brand");
				
				// Applied to whichever screen is current, not only this menu.
				MainController.getInstance().canvas.screen.setOffsetY(MainController.yOffset);
				MainController.getInstance().canvas.screen.needsRedraw = true;
				
				MainController.getInstance().canvas.refresh();
			}
			
			// Matches are read only when entry 28 is the empty string; count is reused to hold
			// that entry.
			if((count = MainController.getInstance().stringTable.get(28)).equals("")) 
			{
				readMatches(reader, input);
			}
			// The final string is read and not used.
			reader.readString(input);
		} catch(IOException ioe) 
		{
			// On a read failure the pager is dropped, memory is reclaimed and this menu is shown
			// again so it rebuilds.
			pager = null;
			System.gc();
			Runtime.getRuntime().gc();

			MainController.getInstance().canvas.showScreen(this, 0);
		}
		
		// Runs whether or not reading failed: the request thread is told to stop and released.
		if(listener != null) 
		{
			listener.running = false;
			listener = null;
		}
		MainController.getInstance().getPreferences().loadFlags();
	}
	
	private void readMatches(DataReader reader, InputStream input) 
	{
		MatchData matchData;
		
		// matches is replaced by a new empty vector even when the count is zero or reading fails
		// partway through.
		matches = new Vector();		
		
		try 
		{
			// A failed read or a timestamp that does not parse ends the loop, and the matches read
			// so far are kept.
			int count = reader.readInt(input);
			Date now = new Date();
			long currentTime = now.getTime();
			
			if(count > 0) 
			{
				for(int i = 0; i < count; i++) 
				{
					matchData = new MatchData();
					
					matchData.matchId = reader.readInt(input);
					matchData.timestamp = Long.parseLong(reader.readString(input));
					matchData.team1 = reader.readString(input);
					matchData.team2 = reader.readString(input);
					matchData.status = reader.readString(input);
					matchData.summary = reader.readString(input);
					// For team1 "A", team2 "B", status "C" and summary "D", this gives "[A] - B v
					// C (D)".
					matchData.result = "[" + matchData.team1 + "] - " + matchData.team2 + " v " + matchData.status + " (" + matchData.summary + ")";
					matchData.score = reader.readString(input);
					matchData.venue = reader.readString(input);
					// the server sends times relative to now
					matchData.timestamp += currentTime;
					
					matches.addElement(matchData);
				}
												
				System.gc();
				Runtime.getRuntime().gc();
								
				if(matches.size() > 0) 
				{
					// The cleanup thread starts only when at least one match was read.
					CacheCleanupThread cacheCleanupThread = new CacheCleanupThread(this);
					cacheCleanupThread.start();
				}
			}
		} catch(Exception e) 
		{ 
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers a push alarm for the midlet class with time 0, then deletes the favorites store.
	 * It returns true on success and false on any exception; the store is not deleted if the
	 * registration throws.
	 */
	private static boolean registerAlarm() 
	{	
		String midletClazz = "com.rennevan.autumn.main.MainMidlet";
		
		try 
		{
			PushRegistry.registerAlarm(midletClazz, 0L);
			MainController.getInstance().getRecordStorage().deleteStore(favoritesStoreName);
			return true;
		} catch(Exception e) 
		{ 
			e.printStackTrace(); 
		}
		
		return false;
	}
	
	/**
	 * The argument is not used; this only calls registerAlarm.
	 */
	static boolean registerAlarmFor(MainMenu mainMenu) 
	{
		return registerAlarm();
	}
	
	/**
	 * Returns null until readMatches has run.
	 */
	static Vector getMatches(MainMenu mainMenu) 
	{
		return mainMenu.matches;
	}
	
	/**
	 * Appends one record per match as "id_timestamp_", for example "42_1000_". Existing records
	 * are kept, and nothing happens while matches is null.
	 */
	static void saveMatches(MainMenu mainMenu) 
	{
		MatchData data;
		
		if(mainMenu.matches != null) 
		{
			for(int i = 0, length = mainMenu.matches.size(); i < length; i++) 
			{
				data = (MatchData)mainMenu.matches.elementAt(i);
				String favorite = (data.matchId + "_") + Long.toString(data.timestamp) + "_";
				MainController.getInstance().getRecordStorage().addRecord(favorite.getBytes(), favoritesStoreName);
			}
		}
	}
}
