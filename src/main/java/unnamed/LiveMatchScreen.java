/*
 * Shows the live scorecard for the match chosen on the matches screen, and offers a pop-up menu
 * that leads to the app's other match views. loadData reads the response type from the stream
 * first: type 1 becomes a MatchData that render lays out top to bottom with a running y offset,
 * and types 2 and 3 hand the reader to other screens. Key, pointer and command handlers share the
 * controller's started flag (menu open), the canvas inMenu flag (dialog showing) and this screen's
 * needsRedraw flag, and most input is ignored while a redraw is pending. The popup field holds the
 * request task reported through handleResult, and most navigation paths stop that task and drop it
 * before leaving.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import com.rennevan.autumn.main.MainMidlet;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements DataListener so that ApiRequests can report its running RequestTask back through
 * handleResult.
 */
public final class LiveMatchScreen extends BaseScreen implements DataListener {


	/**
	 * Starts as the canvas height minus the controller's yOffset, and is raised to the view height
	 * when that is larger.
	 */
	private int bottomInset;


	/**
	 * Created lazily by render from totalRows and the view height; handleMenuSelect and
	 * releaseResources null it so the next render builds a new one.
	 */
	Pager scroller;


	/**
	 * Copied from matchData.bowlerName on each render and passed as the first argument to the
	 * squad screen's setSquads.
	 */
	public String bowlerName;


	/**
	 * Copied from matchData.bowlerStats alongside bowlerName and passed as the second argument to
	 * setSquads.
	 */
	public String bowlerStats;

	/**
	 * Static, so it is shared by every instance of this screen. While it is non-empty, render
	 * draws a 25-pixel bar for it and a tap inside that bar opens the preview. releaseResources
	 * clears it.
	 */
	private static String statusMessage = null;


	/**
	 * Holds the number of recent-ball entries, refreshed on each render.
	 */
	private int bowlerCount;


	/**
	 * The index of each label plus one becomes the id of its menu item. The array length also
	 * bounds DOWN navigation and pointer selection.
	 */
	private String[] menuItems;


	/**
	 * Top-level menu. Its selectedIndex picks the case in handleMenuSelect.
	 */
	private TextUtil menu;


	/**
	 * Setting running to false on this task is how every path here stops it.
	 */
	public RequestTask popup;


	public boolean active;

	/**
	 * Stays null until loadData parses a type-1 response. render and openPreview dereference it.
	 */
	private MatchData matchData;

	/**
	 * Horizontal step between the four stat columns, worked out in the constructor.
	 */
	private int columnWidth;

	/**
	 * X position of the first stat column. The later columns sit at one, two and three columnWidth
	 * steps to the right of it.
	 */
	private int columnStart;

	/**
	 * Set by loadData to the wrapped comment text, and drawn below the bowling table.
	 */
	private String commentsText;

	/**
	 * Content height divided into 10-pixel rows. A value of 0 makes the next render recompute all
	 * four scroll fields.
	 */
	private int totalRows;

	/**
	 * Lies between visibleRows (top of the content) and totalRows. render starts drawing at 10 *
	 * (visibleRows - scrollOffset) + 2, so each step moves the content by 10 pixels.
	 */
	private int scrollOffset;

	/**
	 * View height in 10-pixel rows.
	 */
	private int visibleRows;

	/**
	 * Equals totalRows minus visibleRows. Scrolling only happens while it is positive, which means
	 * the content is taller than the view.
	 */
	private int scrollRange;

	/**
	 * Static banner image. While it is set, FIRE opens the ad's click URL instead of reloading,
	 * and render draws the banner below the ball strip.
	 */
	public static Image adBanner;

	/**
	 * Top and left edges of the drawn banner, stored by render for the pointer hit test.
	 */
	private int adTop;

	private int adLeft;

	/**
	 * Y position where render last drew the status bar, used by onPointerPressed.
	 */
	private int statusBarTop;


	/**
	 * Ignores empty input, so this setter can never clear the message. Only releaseResources
	 * clears it.
	 */
	public static void setStatusMessage(String msg) {
		if (!TextUtil.isEmpty(msg))
			statusMessage = msg;
	}

	/**
	 * Builds the menu and the column geometry from the current canvas size. Match data arrives
	 * later, through loadData.
	 */
	public LiveMatchScreen() {
		bottomInset = 0;
		scroller = null;
		bowlerName = null;
		bowlerStats = null;
		bowlerCount = 0;

		menuItems = new String[] { "Refresh", "Full Scorecard", "Squads", "Graphs",
				"Commentary", "Match Info", "Match Highlights", "Send Match Status",
				"Comments", "Refresh Settings", "Home" };
		popup = null;
		active = true;
		matchData = null;
		columnWidth = 0;
		columnStart = 0;
		commentsText = null;
		totalRows = 0;
		scrollOffset = 0;
		visibleRows = 0;
		scrollRange = 0;
		// Space below the controller's yOffset on the canvas.
		bottomInset = MainController.getInstance().canvas.getHeight()
				- MainController.yOffset;
		title = "Scorecard";


		if (getViewHeight() > bottomInset)
			bottomInset = getViewHeight();

		// Taller screens get narrower columns and a larger left start. For example, with width 240
		// and cell width 10, the tall branch gives (240 - 40) / 4 - 11 = 39 and a start of 50 + 24
		// = 74. The short branch gives 44 and 54.
		if (GameCanvas.getInstance().getHeight() > 220) {
			columnWidth = (GameCanvas.getInstance().getWidth() - (GameCanvas
					.getInstance().getCellWidth() << 2)) / 4 - 11;
			columnStart = GameCanvas.getInstance().getCellWidth() * 5 + 24;
		} else {
			columnWidth = (GameCanvas.getInstance().getWidth() - (GameCanvas
					.getInstance().getCellWidth() << 2)) / 4 - 6;
			columnStart = GameCanvas.getInstance().getCellWidth() * 5 + 4;
		}

		// These labels, in this order, match the case numbers in handleMenuSelect, from 0 for
		// Refresh to 10 for Home.
		menuItems = new String[] { "Refresh", "Full Scorecard", "Squads",
				"Graphs", "Commentary", "Info", "Send Match Status",
				"Match Pulse", "Comments", "My Preferences", "Home" };
		// Each label gets id and position i + 1. Only "Info" gets a submenu, and handleMenuSelect
		// case 5 matches that submenu's three labels by their exact text.
		SplitResult localVector = new SplitResult();
		for (int i = 0; i < menuItems.length; i++) {
			MenuItem2 menuItem = null;
			if (menuItems[i].equals("Info")) {
				TextUtil submenu = new TextUtil(
						(MainController.screenHeight - 27) - 2);
				SplitResult vector2 = new SplitResult();
				vector2.add(new MenuItem2("Match Info", 1, 1, false));
				vector2.add(new MenuItem2("Match Highlights", 2, 2, false));
				vector2.add(new MenuItem2("Current Time", 3, 3, false));
				submenu.addItems(vector2);
				menuItem = new MenuItem2(menuItems[i], i + 1, i + 1, true,
						submenu);
			} else
				menuItem = new MenuItem2(menuItems[i], i + 1, i + 1, false);
			localVector.add(menuItem);
		}

		// The top-level menu uses the screen height minus 29 as its size argument, the same value
		// as the submenu.
		menu = new TextUtil(
				(MainController.screenHeight - 27) - 2);
		menu.addItems(localVector);
	}


	/**
	 * Input goes first to any open dialog. Otherwise keys are ignored while the network task is
	 * busy or a redraw is pending. With the menu open, the arrows move within an open submenu
	 * before the top level. With the menu closed, UP and DOWN scroll one row.
	 */
	protected final void onKeyPressed(int keyCode) {

		// The settings state owns the dialog shown while inMenu is set, so it gets every key.
		if (MainController.getInstance().canvas.inMenu) {
			MainController.getInstance().getSettingsState()
					.handleKey(keyCode);
			this.getCanvas().refresh();
			return;
		}
		if (!MainController.getInstance().canvas.inMenu
				&& !MainController.getInstance().getNetworkTask().busy
				&& !needsRedraw) {
			switch (this.getCanvas().getGameAction(keyCode)) {
			case Canvas.UP:
				if (MainController.getInstance().started) {
					// An open submenu keeps the selection until it reaches its first entry. After
					// that, UP moves to the previous top-level item.
					if (menu.getSelected().hasSubmenu()
							&& menu.getSelected().getSubmenu().isOpen()
							&& menu.getSelected().getSubmenu().selectedIndex > 0) {
						TextUtil submenu = menu.getSelected()
								.getSubmenu();
						submenu.selectedIndex--;
						needsRedraw = true;
						this.getCanvas().refresh();
						break;
					}
					if (menu.selectedIndex > 0) {
						menu.selectedIndex--;
						needsRedraw = true;
						this.getCanvas().refresh();
					}
					break;
				}
				// Scrolling stops when scrollOffset reaches visibleRows, which puts the first row
				// at y = 2.
				if (!MainController.getInstance().started
						&& scrollRange > 0 && scrollOffset > visibleRows) {
					scrollOffset--;
					// The pager's thumb only moves while its first index is above 0, so the
					// indicator stays in range even if the row count drifts.
					if (scroller != null && scroller.firstIndex > 0)
						scroller.scrollUp();
					needsRedraw = true;
					MainController.getInstance().canvas.refresh();
				}
				break;

			// LEFT and RIGHT only close or open the selected item's submenu. They never change
			// which top-level item is selected.
			case Canvas.LEFT:
				if (MainController.getInstance().started) {
					if (menu.getSelected().hasSubmenu()) {
						TextUtil submenu = menu.getSelected()
								.getSubmenu();
						submenu.setOpen(false);
					}
					needsRedraw = true;
					this.getCanvas().refresh();
				}
				break;

			case Canvas.RIGHT:
				if (MainController.getInstance().started) {
					if (menu.getSelected().hasSubmenu()) {
						TextUtil submenu = menu.getSelected()
								.getSubmenu();
						submenu.setOpen(true);
					}
					needsRedraw = true;
					this.getCanvas().refresh();
				}
				break;

			case Canvas.DOWN:
				// The outer guard uses menuItems.length, while the top-level step below checks
				// menu.getItemCount().
				if (MainController.getInstance().started
						&& menu.selectedIndex < menuItems.length - 1) {
					if (menu.getSelected().hasSubmenu()
							&& menu.getSelected().getSubmenu().isOpen()
							&& menu.getSelected().getSubmenu().selectedIndex < menu
									.getSelected().getSubmenu()
									.getItemCount() - 1) {

						TextUtil submenu = menu
								.getSelected()
								.getSubmenu();
						submenu.selectedIndex++;
						needsRedraw = true;
						this.getCanvas().refresh();
						break;
					}
					if (menu.selectedIndex < menu
							.getItemCount() - 1) {
						menu.selectedIndex++;
						needsRedraw = true;
						this.getCanvas().refresh();
					}
					break;
				}
				// DOWN scrolls until scrollOffset equals totalRows, at which point the content's
				// last 10-pixel row is at the top of the view.
				if (!MainController.getInstance().started
						&& scrollRange > 0 && scrollOffset < totalRows) {
					scrollOffset++;
					if (scroller != null
							&& scroller.lastIndex < scroller.total)
						scroller.scrollDown();
					needsRedraw = true;
					MainController.getInstance().canvas.refresh();
				}
				break;

			case Canvas.FIRE:
				if (MainController.getInstance().started) {
					handleMenuSelect();
					break;
				}
				// While an ad is loaded, FIRE with the menu closed always opens the ad and never
				// reloads.
				if (adBanner != null) {
					MainMidlet.performPlatformRequest(AdSlot.getInstance()
							.clickUrl);
					return;
				}
				// Resetting the scroll state makes the next render measure the new content from
				// the top. Clearing the popup stops any earlier request before the new one starts.
				resetScrollState();
				MainController.isDataLoaded = false;
				clearPopup();
				ApiRequests.requestLiveScoreCard(this, MatchesScreen.selectedMatchId,
						0L);
				break;

			default:
				break;
			}
			// 42 is Canvas.KEY_STAR. This check runs after the switch for every key, including one
			// already handled as a game action, and opens the series screen with this screen as
			// its target.
			if (keyCode == 42) {
				clearPopup();
				MainController.getInstance().getSeriesScreen().target = this;
				MainController.getInstance().canvas.showScreen(
						MainController.getInstance().getSeriesScreen(),
						0);
			}
		}
	}

	/**
	 * Repaints into the canvas's shared screen image only when needsRedraw is set; otherwise it
	 * returns that image unchanged. Each section advances yOffset by its own height. On the first
	 * pass after a reset, the final yOffset sets the scroll bounds. Text that goes to the shared
	 * ticker as TextLabels is not drawn directly.
	 */
	protected final Image render(Graphics g) {
		if (needsRedraw) {
			MainController.drawBackground(g);

			// With visibleRows 20 and scrollOffset 20, this gives 2. After five DOWN steps it
			// gives 10 * (20 - 25) + 2 = -48. Right after a reset, both fields are 0 and it also
			// gives 2.
			int yOffset = 10 * (visibleRows - scrollOffset);
			yOffset += 2;

			ImageCache icache = MainController.getInstance().getImageCache();
			Fonts.current = Fonts.getLargeFont();
			Fonts.current.setStyle(0);
			TextLabel accessory = null;

			// Old labels are dropped so that only the labels from this pass reach the ticker.
			MainController.getInstance().ticker.reset();

			// The batting summary label is only created while the top is not scrolled above the
			// view.
			if (yOffset >= 0) {

				// When the match status is 0, the label is narrowed by the width of the overs text
				// so that the overs can be drawn at the right edge.
				if (MatchesScreen.selectedMatchStatus == 0)
					accessory = new TextLabel(matchData.battingSummary, getViewLeft() + 5, yOffset
							+ MainController.yOffset, getViewWidth()
							- Fonts.current.stringWidth(matchData.overs) - 13, yOffset
							+ Fonts.current.getHeight() + 2, Fonts.getLargeFont(),
							0, (byte) 1);
				else
					accessory = new TextLabel(matchData.battingSummary, getViewLeft() + 5, yOffset
							+ MainController.yOffset, getViewWidth() - 8, yOffset
							+ Fonts.current.getHeight() + 2, Fonts.getLargeFont(),
							0, (byte) 1);

				MainController.getInstance().ticker.add(accessory);
			}

			if (MatchesScreen.selectedMatchStatus == 0) {
				TextUtil.drawText(matchData.overs, getViewWidth() - Fonts.current.stringWidth(matchData.overs) - 5, yOffset, g);
			}
			yOffset += Fonts.current.getHeight();
			Fonts.current = Fonts.getTahomaBoldFont();

			Fonts.current.setStyle(1);
			g.setColor(0x3B5998);
			g.fillRect(0, yOffset, getViewWidth(),
					28);
			// When the status is 1 and the bowling score is non-empty, the bowling team's summary
			// takes the place of the run rate.
			if (MatchesScreen.selectedMatchStatus == 1
					&& matchData.bowlingScore != null
					&& !matchData.bowlingScore.equals("")) {
				TextUtil.drawText(matchData.bowlingSummary, 10, yOffset
						+ (icache.getRunRate().getHeight() - Fonts.current
								.getHeight()) / 2, g);
			} else {
				TextUtil.drawText(matchData.runRate, 10, yOffset
						+ (icache.getRunRate().getHeight() - Fonts.current
								.getHeight()) / 2, g);
			}

			// loadData leaves this null when the required rate should not be shown, so nothing is
			// drawn on the right.
			if (matchData.requiredRunRate != null) {
				TextUtil.drawText(matchData.requiredRunRate, getViewWidth()
						- Fonts.current.stringWidth(matchData.requiredRunRate) - 5, yOffset
						+ (icache.getRunRate().getHeight() - Fonts.current
								.getHeight()) / 2, g);
			}
			yOffset += icache.getRunRate().getHeight();

			Fonts.current.setStyle(0);
			g.setColor(0xEAEDF5);
			// The bar is only drawn while its top is below 0. Otherwise yOffset is not advanced
			// for it, and statusBarTop keeps its last value.
			if (!TextUtil.isEmpty(statusMessage)) {
				if (yOffset > 0) {
					statusBarTop = yOffset;
					g.fillRect(0, yOffset, getViewWidth(), 25);

					accessory = new TextLabel(statusMessage, getViewLeft() + 5,
							MainController.yOffset + yOffset + (25 - Fonts.current.getHeight()) / 2, getViewWidth() - 11, yOffset + Fonts.current.getHeight() + 2, Fonts.getTahomaBoldFont(), 0,
							(byte) 1);
					MainController.getInstance().ticker.add(accessory);

					// The band is 25 pixels high, but only 22 are added, so the separator overlaps
					// the band's last 3 pixels.
					yOffset += 25 - 3;
					g.drawImage(icache.getListingSeparator(), (getViewWidth() - icache.getListingSeparator().getWidth()) / 2,
							yOffset, 0);
					yOffset += icache.getListingSeparator().getHeight();
				}
			}

			Fonts.current = Fonts.getNokiaFont();
			Fonts.current.setStyle(0);

			// A zero-length array skips the whole ball-by-ball strip.
			bowlerCount = matchData.recentBalls.length;

			if (bowlerCount > 0) {
				if (yOffset > 0) {
					g.setColor(0x3B5998);
					g.fillRect(0, yOffset, getViewWidth(), 34);

					// Load the ball image on first use
					if (icache.teamLogo == null) {
						// The sprite is loaded from the controller's path prefix on first use and
						// kept in the image cache.
						icache.teamLogo = TextUtil.loadImage(MainController
								.getInstance().pathSeparator + "wball.png");
					}
					Image ballSprite = icache.teamLogo;
					// The row of balls is centred with a 5-pixel gap after each one. For example,
					// width 240, sprite width 20 and six balls give (240 - 150) / 2 = 45.
					int xOffset = (getViewWidth() - ((ballSprite
							.getWidth() + 5) * bowlerCount)) / 2;
					int textY = (icache.getBallByBall().getHeight() - Fonts.current.getHeight()) / 2;

					for (int i = 0; i < bowlerCount; i++) {
						g.drawImage(ballSprite, xOffset, yOffset + (icache.getBallByBall().getHeight() - ballSprite.getHeight()) / 2,
								0);

						// Entries longer than one character become clipped ticker labels inside
						// the ball. A single character is drawn centred on it instead.
						if (matchData.recentBalls[i].length() > 1) {
							accessory = new TextLabel(matchData.recentBalls[i], xOffset + 2,
									MainController.yOffset + yOffset + textY,
									ballSprite.getWidth() - 4, Fonts.current.getHeight() + 2,
									Fonts.current, 0,
									(byte) 1);
							MainController.getInstance().ticker.add(accessory);
						} else {
							TextUtil.drawText(matchData.recentBalls[i], xOffset
									+ (ballSprite.getWidth() - Fonts.current
											.stringWidth(matchData.recentBalls[i])) / 2,
									yOffset + textY + 1, g);
						}

						xOffset += ballSprite.getWidth() + 5;
					}

					yOffset += icache.getBallByBall().getHeight();

					g.drawImage(icache.getListingSeparator(), (getViewWidth() - icache.getListingSeparator().getWidth()) / 2,
							yOffset, 0);
					yOffset += icache.getListingSeparator().getHeight() - 1;

				}
			}

			// accessory is only non-null if at least one label was added on this pass, so the
			// ticker starts only when it has something to show.
			if (accessory != null)
				MainController.getInstance().ticker.start();

			if (adBanner != null) {
				// The hit rectangle's top is one pixel above the image, matching the 1-pixel
				// border drawn around it.
				adTop = yOffset - 1;
				adLeft = (getViewWidth() - adBanner.getWidth()) / 2;
				g.drawImage(adBanner, adLeft, yOffset, 0);
				g.drawRect(adLeft - 1, yOffset - 1,
						adBanner.getWidth() + 1,
						adBanner.getHeight() + 1);
				yOffset += adBanner.getHeight() + 5 + 1;

			}

			// Team 1
			Fonts.current = Fonts.getLargeFont();
			Fonts.current.setStyle(1);
			g.setColor(0x3B5998);
			g.fillRect(0, yOffset - 1, getViewWidth(), 25);
			Image flag;
			// A team image from preferences comes first. Otherwise the team's index picks a
			// 20-pixel-wide cell from the shared flags strip.
			flag = MainController.getInstance().getPreferences().getImage(matchData.battingTeam);

			if (flag != null) {
				g.drawImage(flag, 5, yOffset + 4, 0);

				TextUtil.drawText(matchData.battingTeam, 30, yOffset + 4, g);
				g.drawImage(icache.getBatIcon(), 5 + 20
						+ Fonts.current.stringWidth(matchData.battingTeam) + 11,
						yOffset + 2, 0);
			} else {

				int index = MainController.getInstance().getTeamIndex(matchData.battingTeam);
				int posX = 0;
				int posY = yOffset + 4;

				// An index of 26 takes the branch without a flag cell: the bat icon goes first and
				// the name follows the icon's width plus 2.
				if (index != 26) {
					posX = 5;
					// The cell starts at index * 20 in the strip; for example, index 3 covers x
					// from 60 to 80.
					g.drawRegion(icache.getFlags(),
							MainController.getInstance().getTeamIndex(
									matchData.battingTeam)
									* 20, 0,
									20, icache.getFlags().getHeight(), 0,
									posX, posY, 0);

					TextUtil.drawText(matchData.battingTeam, 30, posY, g);
					g.drawImage(icache.getBatIcon(), 5 + 20
							+ Fonts.current.stringWidth(matchData.battingTeam) + 11, posY - 2,
							0);
				} else {
					posX = 3;

					// Bat sign
					g.drawImage(icache.getBatIcon(), posX, posY - 1,
							0);

					// Account for bat width
					posX = posX + icache.getBatIcon().getWidth() + 2;

					// Draw text label
					TextUtil.drawText(matchData.battingTeam, posX,
							posY, g);
				}

			}

			// The headers are drawn one font height above the new yOffset, so they sit on the same
			// band as the team name.
			yOffset += Fonts.current.getHeight();
			Fonts.current = Fonts.getNokiaFont();
			Fonts.current.setStyle(1);

			// Draw column headers
			int rowOffset;
			TextUtil.drawText("S", columnStart - 5,
					yOffset - Fonts.current.getHeight(), g);
			TextUtil.drawText("B", columnStart + columnWidth,
					yOffset - Fonts.current.getHeight(), g);
			TextUtil.drawText("4s", columnStart + (columnWidth << 1),
					yOffset - Fonts.current.getHeight(), g);
			TextUtil.drawText("6s", columnStart + columnWidth * 3,
					yOffset - Fonts.current.getHeight(), g);

			yOffset += Fonts.current.getHeight();
			yOffset -= 3;
			Fonts.current = Fonts.getTahomaBoldFont();
			Fonts.current.setStyle(0);
			// Centres the text vertically within the 18-pixel row fill.
			rowOffset = (18 - Fonts.current.getHeight()) / 2;

			// Draw batter stats
			for (int i = 0; i < matchData.batters.length; i++) {
				g.setColor(0xE9EAEB);
				g.fillRect(0, yOffset - 1, getViewWidth(), 18);
				TextUtil.drawText(matchData.batters[i].name, 5, yOffset + rowOffset,
						g);
				TextUtil.drawText(matchData.batters[i].runs, columnStart - 5,
						yOffset + rowOffset, g);
				TextUtil.drawText(matchData.batters[i].balls, columnStart + columnWidth,
						yOffset + rowOffset, g);
				TextUtil.drawText(matchData.batters[i].fours, columnStart + (columnWidth << 1),
						yOffset + rowOffset, g);
				TextUtil.drawText(matchData.batters[i].sixes, columnStart + columnWidth * 3,
						yOffset + rowOffset, g);

				// Rows are 20 pixels apart. The divider goes 2 pixels above the next row and is
				// skipped after the last batter.
				yOffset += 20;
				if (i < (matchData.batters.length - 1)) {
					// Separator
					g.setColor(0x3B5998);
					g.drawLine(0, yOffset - 2, getViewWidth(), yOffset - 2);
				}
			}

			yOffset -= 1;
			g.drawImage(icache.getListingSeparator(),
					(getViewWidth() - icache.getListingSeparator().getWidth()) / 2,
					yOffset, 0);

			yOffset += icache.getListingSeparator().getHeight();
			yOffset -= 1;

			// Team 2
			g.setColor(0x3B5998);
			g.fillRect(0, yOffset - 1, getViewWidth(), 25);

			Fonts.current = Fonts.getLargeFont();
			Fonts.current.setStyle(1);
			// Mirrors the batting team header, but uses the ball icon and the same index-26 rule.
			flag = MainController.getInstance().getPreferences().getImage(matchData.bowlingTeam);

			if (flag != null) {
				g.drawImage(flag, 5, yOffset + 4, 0);

				TextUtil.drawText(matchData.bowlingTeam, 30, yOffset + 4, g);

				g.drawImage(icache.getBallIcon(), 5 + 20
						+ Fonts.current.stringWidth(matchData.bowlingTeam) + 10,
						yOffset, 0);

			} else {
				int index = MainController.getInstance().getTeamIndex(matchData.bowlingTeam);
				int posX = 0;
				int posY = yOffset + 4;
				if (index == 26) {
					posX = 3;
					g.drawImage(icache.getBallIcon(), 3, posY - 2,
							0);
					// Account for ball icon width
					posX = posX + icache.getBallIcon().getWidth() + 2;
					// Draw label
					TextUtil.drawText(matchData.bowlingTeam, posX, posY, g);
				} else {
					posX = 5;
					g.drawRegion(icache.getFlags(),
							index
									* 20, 0,
									20, icache.getFlags().getHeight(), 0,
									posX, posY, 0);
					TextUtil.drawText(matchData.bowlingTeam, 30, posY, g);
					g.drawImage(icache.getBallIcon(), 5 + 20
							+ Fonts.current.stringWidth(matchData.bowlingTeam) + 10,
							posY - 2, 0);
				}
			}

			yOffset += Fonts.current.getHeight();
			Fonts.current = Fonts.getNokiaFont();
			Fonts.current.setStyle(1);

			// Bowler statistics
			if (matchData.bowlers.length > 0) {
				// Header
				TextUtil.drawText("O", columnStart - 5, yOffset
						- Fonts.current.getHeight(), g);
				TextUtil.drawText("M", columnStart + columnWidth, yOffset
						- Fonts.current.getHeight(), g);
				TextUtil.drawText("R", columnStart + (columnWidth << 1), yOffset
						- Fonts.current.getHeight(), g);
				TextUtil.drawText("W", columnStart + columnWidth * 3, yOffset
						- Fonts.current.getHeight(), g);

				yOffset += Fonts.current.getHeight();
				yOffset -= 3;
				Fonts.current = Fonts.getTahomaBoldFont();
				Fonts.current.setStyle(0);
				rowOffset = (18 - Fonts.current.getHeight()) / 2;

				// Draw table
				for (int i = 0; i < matchData.bowlers.length; i++) {
					g.setColor(0xE9EAEB);
					g.fillRect(0, yOffset - 1, getViewWidth(), 18);
					TextUtil.drawText(matchData.bowlers[i].name, 5, yOffset + rowOffset,
							g);
					TextUtil.drawText(matchData.bowlers[i].overs, columnStart - 5,
							yOffset + rowOffset, g);
					TextUtil.drawText(matchData.bowlers[i].maidens, columnStart + columnWidth,
							yOffset + rowOffset, g);
					TextUtil.drawText(matchData.bowlers[i].runs, columnStart + (columnWidth << 1),
							yOffset + rowOffset, g);
					TextUtil.drawText(matchData.bowlers[i].wickets, columnStart + columnWidth * 3,
							yOffset + rowOffset, g);
					yOffset += 20;
					// These are reassigned on every row with the same values from matchData.
					bowlerName = matchData.bowlerName;
					bowlerStats = matchData.bowlerStats;

					if (i < (matchData.bowlers.length - 1)) {
						// Separator
						g.setColor(0x3B5998);
						g.drawLine(0, yOffset - 2, getViewWidth(), yOffset - 2);
					}
				}

				yOffset -= 1;
				g.drawImage(icache.getListingSeparator(),
						(getViewWidth() - icache.getListingSeparator().getWidth()) / 2,
						yOffset, 0);
				yOffset += icache.getListingSeparator().getHeight();
				yOffset -= 1;
			} else {
				Fonts.current = Fonts.getNokiaFont();
				Fonts.current.setStyle(0);
				bowlerName = matchData.bowlerName;
				bowlerStats = matchData.bowlerStats;

				yOffset += 5;
				TextUtil.drawText("No Current Bowler", 5, yOffset + 5, g);
			}

			// Display user comments
			if (commentsText != null) {

				Fonts.current = Fonts.getNokiaFont();
				Fonts.current.setStyle(0);
				TextUtil.drawText(commentsText, 5, yOffset, g);
				yOffset += Fonts.current.getHeight();
				yOffset += 10;
			}

			// Bounds are only computed after a reset. For example, a final yOffset of 600 in a
			// 200-pixel view gives totalRows 60, visibleRows 20, scrollRange 40 and a starting
			// scrollOffset of 20.
			if(totalRows == 0) {
				totalRows = yOffset / 10;
				visibleRows = getViewHeight() / 10;
				scrollRange = totalRows - visibleRows;
				scrollOffset = visibleRows;
			}

			// The pager keeps its row count until it is nulled, even if the scroll state is reset.
			if(scroller == null)
				scroller = new Pager(totalRows, getViewHeight(), getViewHeight() / 10);

			// The scroll indicator is drawn 4 pixels from the right edge, using the pager's track
			// length, step and thumb position.
			if (scroller.scrollable) {
			MainController.getInstance().drawTiledBackground(g, getViewWidth() - 4, 0, scroller.trackLength, scroller.step, scroller.thumbTop);
			}

			// Clearing the flag both stops repeat painting and lets key and pointer input through
			// again.
			needsRedraw = false;
		}

		return MainController.getInstance().canvas.screenImage;
	}

	/**
	 * Zeroing all four fields makes the next render start at y = 2 and measure new bounds.
	 */
	public final void resetScrollState() {
		totalRows = 0;
		scrollOffset = 0;
		visibleRows = 0;
		scrollRange = 0;
	}

	/**
	 * The first int selects the response type. Type 1 is this screen's scorecard. Types 2 and 3
	 * hand the same reader and stream to the record screen and the commentary screen. Any other
	 * value carries a status message. Any exception during parsing falls back to the matches
	 * screen with an info message.
	 */
	public final void loadData(InputStream inputStream) {
		// Cleared first so that input stays unblocked if parsing fails. It is set again only on
		// the type-1 path.
		needsRedraw = false;
		ImageCache icache = MainController.getInstance().getImageCache();

		try {

			icache.recycle();


			int screenId;

			DataReader reader = new DataReader();

			if ((screenId = reader.readInt(inputStream)) == 1) {

				MainController.getInstance().ticker.reset();

				MainController.isDataLoaded = true;
				matchData = null;
				matchData = new MatchData();

				// Strings are read in the exact wire order, and reordering these reads would shift
				// every field after them.
				matchData.matchCode = reader.readString(inputStream);

				matchData.matchName = reader.readString(inputStream);

				matchData.bowlerName = reader.readString(inputStream);
				matchData.bowlerStats = reader.readString(inputStream);

				// Team 1
				matchData.battingTeam = reader.readString(inputStream);
				// Team 2
				matchData.bowlingTeam = reader.readString(inputStream);

				// Team 1 score
				matchData.battingScore = reader.readString(inputStream);

				// Team 2 score
				matchData.bowlingScore = reader.readString(inputStream);

				matchData.overs = reader.readString(inputStream);

				// Run rate
				matchData.runRate = reader.readString(inputStream);
				// The label prefix is added here, so render draws the run-rate string as given.
				matchData.runRate = "RR: " + matchData.runRate;

				matchData.requiredRunRate = reader.readString(inputStream);
				// The required rate is dropped when it starts with "0.", when the match status is
				// not 0, or when it or the bowling score is the empty string. For example, "7.25"
				// with status 0 and a bowling score becomes "Req. RR: 7.25", while "0.80" becomes
				// null.
				if (matchData.requiredRunRate.startsWith("0.")
						|| MatchesScreen.selectedMatchStatus != 0
						|| (matchData.requiredRunRate.trim().length() <= 0 && matchData.requiredRunRate
								.equals(""))
						|| (matchData.bowlingScore.equals("") && matchData.bowlingScore.trim()
								.length() <= 0)) {

					matchData.requiredRunRate = null;
				} else {

					matchData.requiredRunRate = "Req. RR: " + matchData.requiredRunRate;

				}

				// Concatenate score info for teams
				matchData.battingSummary = matchData.battingTeam + ": " + matchData.battingScore;
				matchData.bowlingSummary = matchData.bowlingTeam + ": " + matchData.bowlingScore;

				matchData.overs = "OVER: " + matchData.overs;

				// Each list is a count followed by that many entries. The count sizes the array
				// directly.
				int count = reader.readInt(inputStream);

				matchData.recentBalls = new String[count];

				// Stores string of results from each ball.
				for (int i = 0; i < matchData.recentBalls.length; i++) {
					matchData.recentBalls[i] = reader.readString(inputStream);
				}

				count = reader.readInt(inputStream);
				matchData.batters = null;
				matchData.batters = new BattingEntry[count];

				// Batting information
				for (int i = 0; i < count; i++) {
					BattingEntry batter = new BattingEntry();
					// Name
					batter.name = reader.readString(inputStream);

					// Skipped fields
					reader.readString(inputStream);
					reader.readInt(inputStream);
					reader.readInt(inputStream);

					// Runs
					batter.runs = Integer.toString(reader.readInt(inputStream));

					// Balls faced
					batter.balls = Integer.toString(reader.readInt(inputStream));

					// 4s
					batter.fours = Integer.toString(reader.readInt(inputStream));

					// 6s
					batter.sixes = Integer.toString(reader.readInt(inputStream));

					batter.strikeRate = reader.readString(inputStream);

					matchData.batters[i] = batter;
				}

				count = reader.readInt(inputStream);
				matchData.bowlers = null;
				matchData.bowlers = new BowlingEntry[count];

				// Bowling information
				for (int i = 0; i < count; i++) {
					BowlingEntry bowler = new BowlingEntry();
					// Name
					bowler.name = reader.readString(inputStream);

					// Skipped field
					reader.readInt(inputStream);

					// Overs
					bowler.overs = reader.readString(inputStream);

					// Maidens
					bowler.maidens = reader.readString(inputStream);

					// Runs
					bowler.runs = reader.readString(inputStream);

					// Wickets
					bowler.wickets = reader.readString(inputStream);

					bowler.overDetails = reader.readString(inputStream);

					bowler.strikeRate = reader.readString(inputStream);

					bowler.economy = reader.readString(inputStream);

					matchData.bowlers[i] = bowler;
				}

				// A value of 1 means a status, label and message follow. Any other value means
				// none do. The comment text is read after this block in both cases.
				int iInt = reader.readInt(inputStream);
				String appLabel = null;
				String appMsg = null;
				int appStatus = 0;
				if (iInt == 1) {

					appStatus = reader.readInt(inputStream);
					appLabel = reader.readString(inputStream);
					appMsg = reader.readString(inputStream);

					((MatchesScreen) MainController
							.getInstance().getAlarmConfig()).needsRedraw = true;

					// Cancel remaining network tasks
					MainController.getInstance().getNetworkTask()
							.cancel();
				}

				commentsText = "User Comments: (" + reader.readString(inputStream)
						+ ")";

				// If the request task is still running, control moves to the controller's match
				// screen and the ad worker starts.
				if (popup != null) {
					if (popup.running) {
						needsRedraw = true;
						MainController.getInstance().canvas.showScreen(
								MainController.getInstance().getMatchScreen(), 0);
						AdSlot.getInstance().startWorker();
					}
				}

				// Show the message that came with the response
				if (iInt == 1) {
					// The message is shown after the screen switch above, so it appears on top of
					// the screen just chosen.
					MainController.getInstance().getSettingsState().showMessage(
							appStatus, appLabel, appMsg, true);
				}

				// The flag was set when this branch began. If the calls above have cleared it, the
				// task is stopped and the matches screen is shown instead of refreshing.
				if (!MainController.isDataLoaded) {
					if (popup != null) {
						popup.running = false;
						popup = null;
					}
					MainController.getInstance().canvas.showScreen(
							MainController.getInstance().getAlarmConfig(), 0);
				} else {
					needsRedraw = true;
					MainController.getInstance().canvas.refresh();
				}

				// Cancel remaining network tasks
				MainController.getInstance().getNetworkTask().cancel();

				Runtime.getRuntime().gc();
				System.gc();
			}
			// Full scorecard
			else if (screenId == 2) {
				// The fromSettings flag and the match id are set before the record screen reads
				// the rest of the stream.
				MainController.getInstance().fromSettings = true;
				MainController.getInstance()
						.getHighlightsScreen().inningsIndex = MatchesScreen.selectedMatchId;
				MainController.getInstance().getRecordScreen()
						.loadFromReader(reader, inputStream);
				System.gc();
				Runtime.getRuntime().gc();
			} else if (screenId == 3) {
				// The commentary screen returns to the screen stored in the controller's
				// alarmConfig and is titled for a preview.
				MainController.getInstance().fromSettings = true;
				MainController.getInstance().getPopupScreen().previousScreen = MainController
						.getInstance().alarmConfig;
				((CommentaryScreen) MainController.getInstance()
						.getPopupScreen()).title = "Match Preview";
				MainController.getInstance().getPopupScreen().showEndLines = false;
				MainController.getInstance().getPopupScreen().loadCommentary(reader,
						inputStream);
			} else {

				// Fallback response: status, label and message in that order. The message is only
				// shown when the status is not 0.
				int appStatus = reader.readInt(inputStream);

				String appLabel;

				String appMsg;

				// App label
				appLabel = reader.readString(inputStream);
				// App message
				appMsg = reader.readString(inputStream);

				((MatchesScreen) MainController.getInstance()
						.getAlarmConfig()).needsRedraw = true;

				// Cancel remaining network tasks
				MainController.getInstance().getNetworkTask().cancel();

				if (appStatus != 0)
					MainController.getInstance().getSettingsState().showMessage(
							appStatus, appLabel, appMsg, true);
			}

		} catch (Exception ex) {

			// Any failure stops the recorded task and cancels network work before the info message
			// and the matches screen replace this view.
			MainController.isDataLoaded = false;
			if (popup != null) {
				popup.running = false;
				popup = null;
			}
			System.gc();
			Runtime.getRuntime().gc();
			MainController.getInstance().getNetworkTask().cancel();

			MainController
					.getInstance()
					.getSettingsState()
					.showMessage(5,"Info","Current scorecard is not available. Please retry later.", true);
			MainController.getInstance().canvas.showScreen(
					MainController.getInstance().getAlarmConfig(), 0);
		}

		System.gc();
		Runtime.getRuntime().gc();

	}


	/**
	 * Handles commands by comparing against the controller's shared command instances. Each branch
	 * returns on its own, except reply when registration is missing.
	 */
	protected final void onCommand(AppCommand cmd) {


		if (cmd == MainController.getInstance().backCommand) {
			active = true;
			// showHome stops the task and queues the matches request first. releaseResources then
			// drops this screen's data and the controller's reference to it.
			showHome();
			releaseResources();
			return;
		}


		if (cmd == MainController.getInstance().shareCommand) {

			MainController.getInstance().started = false;

			Animator ticker = MainController.getInstance().ticker;
			ticker.paused = true;

			active = false;
			getCanvas().inMenu = false;
			MainController.isDataLoaded = false;

			// String table entries 36 and 35 go into local variables named email and password. A
			// non-empty entry 35 decides whether the share request can go out directly.
			String email = MainController.getInstance().stringTable
					.get(36);

			String password = MainController.getInstance().stringTable
					.get(35);

			MainController.getInstance().errorMessage = password;
			MainController.getInstance().loginEmail = email;

			// Clear other popups
			clearPopup();

			if (password != null && !password.equals("")) {
				ApiRequests.requestShareMatchAlert(
						MainController.getInstance().getSettingsState(), "" + MatchesScreen.selectedMatchId);

			} else {
				active = false;


				// Without that entry, the login form opens with this screen to return to,
				// prefilled from entry 36 and the controller's loginPassword, with three fields.
				MainController.getInstance().getFacebookLoginForm().previousScreen = this;

				MainController
						.getInstance()
						.getFacebookLoginForm()
						.setCredentials(email,
								MainController.getInstance().loginPassword);


				SignInScreen.facebookMode = true;

				MainController.getInstance().getFacebookLoginForm().fieldCount = 3;

				// Switch to sign in screen
				MainController.getInstance().canvas.showScreen(
						MainController.getInstance().getFacebookLoginForm(), 0);
			}

			MainController.getInstance().ticker.reset();
			return;
		}

		if (cmd == MainController.getInstance().selectCommand) {
			active = true;

			handleMenuSelect();
			return;
		}

		if (cmd == MainController.getInstance().cancelCommand) {

			// Cancel closes whatever is on top: first the menu, then, if no dialog is showing, any
			// running loaders, and otherwise the dialog itself.
			if (MainController.getInstance().started) {

				MainController.getInstance().started = false;

				menu.close();
				needsRedraw = true;
			} else if (!MainController.getInstance().canvas.inMenu) {
				closePopups();


				MainController.getInstance().getNetworkTask().cancel();


			} else if (MainController.getInstance().canvas.inMenu) {

				MainController.getInstance().canvas.inMenu = false;

				int dialogType = MainController.getInstance().getSettingsState().alertType;
				// Alert type 12 only triggers the extra request when the controller's fallbackUrl
				// equals "vchecked".
				if (dialogType == 12
						&& MainController.fallbackUrl.equals("vchecked")) {
					ApiRequests.requestApplicationHidden(
							MainController.getInstance().menuModel);
				}

				needsRedraw = true;
			}

			// Whichever layer was closed, a missing task leads to a fresh scorecard request with
			// 3000L as its delay argument.
			if (popup == null) {
				resetScrollState();
				ApiRequests.requestLiveScoreCard(this, MatchesScreen.selectedMatchId, 3000L);

			}

			active = true;
			this.getCanvas().refresh();

			return;
		}

		if (cmd == MainController.getInstance().menuCommand) {
			active = true;

			// Opening the menu always starts at the first item. A busy network task is cancelled
			// so that the menu's input is not blocked.
			menu.selectedIndex = 0;
			MainController.getInstance().started = true;

			if (MainController.getInstance()
					.getNetworkTask().busy) {

				MainController.getInstance().getNetworkTask()
						.cancel();

				popup.running = false;
				popup = null;
			}

			needsRedraw = true;
			this.getCanvas().refresh();
			return;
		}

		if (cmd == MainController.getInstance().okCommand) {
			MainController.getInstance().canvas.inMenu = false;

			active = true;

			needsRedraw = true;
			MainController.getInstance().canvas.showScreen(this, 0);

			// OK reloads when no task is recorded. With a task and the isSimulator flag set, it
			// clears the flag and moves to the fixture screen, stopping the task and recording the
			// time.
			if (popup == null) {
				resetScrollState();
				ApiRequests.requestLiveScoreCard(this, MatchesScreen.selectedMatchId, 3000L);
			} else if (MainController.isSimulator) {
				MainController.getInstance().ticker.reset();
				MainController.isSimulator = false;
				MainController.getInstance().canvas.showScreen(
						MainController.getInstance().getFixtureScreen(), 0);

				RequestTask.retryCount = 0;

				if (popup != null) {
					MainController.getInstance().lastTimestamp = System
							.currentTimeMillis();
					popup.running = false;
					popup = null;
				}
			}

			return;
		}

		if (cmd == MainController.getInstance().yesCommand) {

			MainController.isDataLoaded = false;

			MainController.getInstance().canvas.inMenu = false;

			MainController.getInstance().stateChanged = true;

			// The fixture screen is given this screen as both the next and the pending screen, so
			// it can come back here.
			MainController.getInstance().nextScreen = this;
			MainController.getInstance().getFixtureScreen().pendingScreen = this;

			MainController.getInstance().ticker.reset();

			active = false;

			MainController.getInstance().getFixtureScreen().refreshOptions();
			MainController.getInstance().canvas.showScreen(
					MainController.getInstance().getFixtureScreen(), 0);
			return;
		}

		if (cmd == MainController.getInstance().noCommand) {

			active = true;
			MainController.getInstance().canvas.inMenu = false;
			needsRedraw = true;

			this.getCanvas().refresh();
			return;
		}

		// Handle reply command
		if (cmd == MainController.getInstance().replyCommand) {


			MainController.getInstance().stateChanged = true;

			MainController.getInstance().ticker.reset();

			active = false;
			// The current alert type is kept as the menu id so that resumePendingAction can act on
			// it.
			MainController.getInstance().currentMenuId = MainController
					.getInstance().getSettingsState().alertType;


			String email = MainController.getInstance().stringTable
					.get(3);

			String pin = MainController.getInstance().stringTable
					.get(35);
			// Only when both string table entries 3 and 35 are empty is the registration prompt,
			// alert type 24, shown instead of resuming.
			if (TextUtil.isEmpty(email) && TextUtil.isEmpty(pin)) {
				MainController.getInstance().getSettingsState().showMessage
						(24, "Registration",
								"You must register yourself with Cricket Companion in order to reply. Do you want to register now?", true);
			} else {

				MainController.getInstance().resumePendingAction();

				resetScrollState();
				needsRedraw = true;
				ApiRequests.requestLiveScoreCard(this, MatchesScreen.selectedMatchId, 3000L);

				active = true;
				MainController.getInstance().canvas.refresh();

				return;
			}
		}
	}

	/**
	 * Unlike the other stop paths, which record the current time in lastTimestamp, this one sets
	 * it to 0.
	 */
	public final void clearPopup() {
			if (popup != null) {
				MainController.getInstance().lastTimestamp = 0L;
				popup.running = false;
				popup = null;
			}
	}

	/**
	 * Callback from ApiRequests, which records the task so that later paths can stop it.
	 */
	public final void handleResult(RequestTask thread) {

		this.popup = thread;
	}

	protected final void onKeyRepeated(int keyCode) {
	}

	/**
	 * Stops the loaders held by the score, team-stats and archive screens as well as this screen's
	 * own task. The current time is recorded only for the three other screens.
	 */
	private void closePopups() {

		if (MainController.getInstance().getScoreScreen().overlay != null) {
			MainController.getInstance().getScoreScreen().overlay
					.running = false;
			MainController.getInstance().getScoreScreen().overlay = null;
			MainController.getInstance().lastTimestamp = System
					.currentTimeMillis();
		}

		if (MainController.getInstance().getTeamStatsScreen().loader != null) {
			MainController.getInstance().getTeamStatsScreen().loader.running = false;
			MainController.getInstance().getTeamStatsScreen().loader = null;
			MainController.getInstance().lastTimestamp = System
					.currentTimeMillis();
		}

		if (MainController.getInstance().getArchiveScreen().loader != null) {
			MainController.getInstance().getArchiveScreen().loader.running = false;
			MainController.getInstance().getArchiveScreen().loader = null;
			MainController.getInstance().lastTimestamp = System
					.currentTimeMillis();
		}


		if (popup != null) {
			popup.running = false;
			popup = null;
		}
	}

	/**
	 * Menu open gives select and cancel. A busy network task before any data has loaded gives
	 * cancel only. Otherwise the command pair is menu and back.
	 */
	public final void refreshCommands() {

		if (MainController.getInstance().started)
			MainController.getInstance().canvas.setCommands(
					MainController.getInstance().selectCommand,
					MainController.getInstance().cancelCommand, true);
		else

		if (MainController.getInstance().getNetworkTask().busy
				&& !MainController.isDataLoaded)

			MainController.getInstance().canvas.setCommands(null,
					MainController.getInstance().cancelCommand, true);
		else

			MainController.getInstance().canvas.setCommands(
					MainController.getInstance().menuCommand,
					MainController.getInstance().backCommand, true);
	}


	private void handleMenuSelect() {

		// Selecting an item whose submenu is closed only opens that submenu. A second select then
		// acts on the chosen submenu entry.
		if (menu.getSelected().hasSubmenu() && !menu.getSelected().getSubmenu().isOpen())
		{

			TextUtil child = menu.getSelected().getSubmenu();
			child.setOpen(true);

			this.getCanvas().refresh();
			return;
		}

		// From here the menu is shut and the task is stopped before the chosen view is opened, so
		// no scorecard reload can repaint over it.
		MainController.isDataLoaded = false;

		MainController.getInstance().started = false;
		needsRedraw = true;

		this.getCanvas().refresh();

		scroller = null;

		if (popup != null) {
			MainController.getInstance().lastTimestamp = System
					.currentTimeMillis();
			popup.running = false;
			popup = null;
		}

		switch (menu.selectedIndex) {

		// Refresh queues the scorecard with 0L as its delay argument, which is shorter than the
		// 3000L that the command handlers use.
		case 0:
			resetScrollState();
			clearPopup();
			ApiRequests.requestLiveScoreCard(this, MatchesScreen.selectedMatchId, 0L);

			break;


		case 1:
			ScorecardScreen.activeScreen = this;
			MainController.getInstance().getScoreScreen().pendingIndex = MatchesScreen.selectedMatchId;
			MainController.getInstance().ticker.reset();

			ApiRequests.requestFullScoreCardLive(
					MainController.getInstance().getScoreScreen(),
					MatchesScreen.selectedMatchId);
			break;


		case 2:

			MainController.getInstance().ticker.reset();

			MainController.getInstance().getSquadScreen().previous = this;

			// The squad screen receives the bowler fields that render copied from matchData.
			MainController.getInstance().getSquadScreen().setSquads(
					bowlerName, bowlerStats);


			MainController.getInstance().canvas.showScreen(
					MainController.getInstance().getSquadScreen(), 0);
			break;


		case 3:

			MainController.getInstance().ticker.reset();


			active = false;


			MainController.getInstance().getStatsScreen().innerScreen = this;


			MainController.getInstance().getStatsScreen().setInningsCount(
					MatchesScreen.selectedMatchId, MatchesScreen.selectedMatchStatus);

			MainController.getInstance().canvas.showScreen(
					MainController.getInstance().getStatsScreen(), 0);
			break;


		case 4:
			openPreview();
			break;


		case 5:

			// The three checks compare the exact labels built in the constructor, so renaming a
			// submenu entry there breaks its action here.
			if (menu.getSelected().getSubmenu().getSelected().getLabel()
					.equals("Match Info")) {
				MainController.getInstance().ticker.reset();
				MainController.getInstance().getRecordScreen().previous = this;
				MainController.getInstance().fromSettings = false;
				MainController.getInstance().menuMode = 1;
				ApiRequests.requestLiveScoreCard(MainController
						.getInstance().getRecordScreen(), MatchesScreen.selectedMatchId, 0L);
			}

			if (menu.getSelected().getSubmenu().getSelected().getLabel()
					.equals("Match Highlights")) {
				MainController.getInstance().ticker.reset();
				active = false;
				MainController.getInstance().getHighlightsScreen().display = this;
				MainController.getInstance().getHighlightsScreen().inningsIndex = MatchesScreen.selectedMatchId;
				ApiRequests.requestMatchHighlights(MainController.getInstance()
						.getHighlightsScreen(), MatchesScreen.selectedMatchId, 1);
			}

			if (menu.getSelected().getSubmenu().getSelected()
					.getLabel().equals("Current Time"))
			{

				MainController.getInstance().ticker.reset();

				active = false;

				// Any exception while formatting the device time shows a "not set" message
				// instead.
				try {
					MainController
							.getInstance()
							.getSettingsState()
							.showMessage(
									5,
									"Current Time",
									"Current time of your device is  "
											+ currentTimeString(), true);

				} catch (java.lang.Exception exp) {

					MainController
							.getInstance()
							.getSettingsState()
							.showMessage(
									5,
									"Info",
									"Time on your device is not set.",
									true);
				}

				this.getCanvas().refresh();
			}
			break;


		// Position 6 opens the image holder screen after dropping the controller's cached holder.
		case 6:


			MainController.getInstance().ticker.reset();
			MainController.getInstance().imageHolder = null;
			ImageHolder.target = this;
			MainController.getInstance().canvas.showScreen(
					MainController.getInstance().getImageHolder(), 0);
			break;


		case 7:
			MainController.getInstance().getWebViewScreen().currentScreen = this;
			ApiRequests.requestMatchPulse(MainController.getInstance().getWebViewScreen(), 	MatchesScreen.selectedMatchId);
			break;

		// The comments view is opened for this match with topic 2 and page index 2, sized to the
		// home screen's visible row count.
		case 8:
			MainController.getInstance().getHomeScreen().returnScreen = this;
			MainController.getInstance().getHomeScreen().forumId = MatchesScreen.selectedMatchId;


			MainController.getInstance().getHomeScreen().topicId = 2;


			MainController.getInstance().selectedIndex = MatchesScreen.selectedMatchId;

			MainController.getInstance().pageIndex = 2;

			ApiRequests.requestCommentsList(MainController.getInstance()
					.getHomeScreen(), MatchesScreen.selectedMatchId, 2, null,
					"-1", MainController.getInstance().getHomeScreen()
							.getVisibleRowCount());
			break;


		case 9:

			active = false;


			MainController.getInstance().getScoreSummary().previousScreen = this;


			this.getCanvas().showScreen(
					MainController.getInstance().getScoreSummary(), 0);
			break;

		// Home clears the matches screen's state and the controller's references, then releases
		// this screen's resources. menu.close() below still runs afterwards.
		case 10:

			MainController.getInstance().getAlarmConfig().clearState();
			MainController.getInstance().alarmConfig = null;

			MainController.getInstance().ticker.reset();

			MainController.getInstance().resetScreen();

			releaseResources();
			MainController.getInstance().matchScreen = null;
			System.gc();
			break;

		default:
			break;
		}

		menu.close();
	}

	/**
	 * Copies the match code, name and bowler fields into the commentary screen before requesting
	 * its data, so matchData must already be loaded.
	 */
	private void openPreview() {

		MainController.getInstance().getPopupScreen().showEndLines = true;
		MainController.getInstance().getPopupScreen().previousScreen = this;
		MainController.getInstance().fromSettings = false;
		MainController.getInstance().getPopupScreen().headerText = matchData.matchCode;
		MainController.getInstance().getPopupScreen().statusText = matchData.matchName;
		MainController.getInstance().getPopupScreen().commandTitle = matchData.bowlerName;
		MainController.getInstance().getPopupScreen().commandBody = matchData.bowlerStats;


		MainController.getInstance().ticker.reset();
		ApiRequests.requestCommentary(MainController
				.getInstance().getPopupScreen(), MatchesScreen.selectedMatchId, 0);
	}


	public final void showHome() {


		MainController.getInstance().ticker.reset();

		// Resets the request retry count and menu mode, and stops the task, recording the current
		// time, before the matches list is requested.
		RequestTask.retryCount = 0;
		MainController.getInstance().menuMode = 0;

		if (popup != null) {
			MainController.getInstance().lastTimestamp = System
					.currentTimeMillis();
			popup.running = false;
			popup = null;
		}

		MainController.isDataLoaded = false;
		ApiRequests.requestCurrentMatches(MainController.getInstance()
				.getAlarmConfig(), 3000L);
		// Flag for matches screen
		((MatchesScreen) MainController.getInstance()
				.getAlarmConfig()).needsRedraw = true;
		// Dropping the matches screen's pager makes it rebuild its paging for the new list.
		MainController.getInstance().getAlarmConfig().pager = null;
		MainController.getInstance().canvas.showScreen(
							MainController.getInstance().getAlarmConfig(), 0);

	}


	/**
	 * Draws the menu over the scorecard only while it is open. Its top is the canvas height minus
	 * 27, minus 10 plus 15 for each item. For example, 11 items on a 320-pixel canvas give 320 -
	 * 27 - 175 = 118.
	 */
	public final void paint(Graphics g) {
		if (MainController.getInstance().started) {

			MenuItem2[] items = menu.getItems();

			int menuHeight = 10;
			menuHeight += items.length * 15;
			int top = 0;
			top = ((this.getCanvas().getHeight() - 27) - menuHeight);


			MainController.getInstance().drawMenuTree(g, menu, getViewLeft(), menu.selectedIndex,
					top);

		}
	}


	/**
	 * closePopups may record the current time, and the final line then overwrites that with 0.
	 */
	public final void cancel() {


		closePopups();

		MainController.getInstance().lastTimestamp = 0L;
	}


	/**
	 * Clearing statusMessage affects every instance, because the field is static. The menu itself
	 * is kept, which lets handleMenuSelect still close it after Home.
	 */
	private void releaseResources() {

		scroller = null;
		bowlerName = null;
		bowlerStats = null;
		statusMessage = null;

		menuItems = null;

		popup = null;
		matchData = null;

		// Release pointer to this screen
		MainController.getInstance().matchScreen = null;
		Runtime.getRuntime().gc();
		System.gc();
	}


	/**
	 * When to is less than from, this scrolls back toward the top like UP. When to is greater, it
	 * scrolls forward like DOWN. Nothing happens while the menu is open.
	 */
	protected final void onPointerDragged(int from, int to) {

		if(MainController.getInstance().started) return;

		if(to < from) {
			if (!MainController.getInstance().started)
			if (scrollRange > 0) {
				if (scrollOffset > visibleRows) {
					scrollOffset--;
					if (scroller != null && scroller.firstIndex > 0)
						scroller.scrollUp();
					needsRedraw = true;
					MainController.getInstance().canvas.refresh();
					return;
				}
			}
		} else if(to > from) {
			if (!MainController.getInstance().started)
				if (scrollRange > 0)
					if (scrollOffset < totalRows) {
						scrollOffset++;
						if (scroller != null && scroller.lastIndex < scroller.total)
							scroller.scrollDown();
						needsRedraw = true;
						MainController.getInstance().canvas.refresh();
						return;
					}
		}
	}


	/**
	 * Taps go to an open dialog first, and are ignored while a redraw is pending. With the menu
	 * open, a tap on an already-selected row activates it, a tap on another row selects it, and a
	 * tap outside closes the menu. With the menu closed, only the status bar and the ad banner
	 * react.
	 */
	protected final void onPointerPressed(int x, int y) {

		if (MainController.getInstance().canvas.inMenu) {
			MainController.getInstance().getSettingsState()
					.handlePointer(x, y);
			this.getCanvas().refresh();
			return;
		}
		if (!MainController.getInstance().canvas.inMenu && !needsRedraw) {

			if (MainController.getInstance().started) {
				// A tap below the panel top, inside the menu column (menu width plus 10), closes
				// an open submenu.
				if ((y > MainController.getInstance().getPanelTop())
						&& (menu.getSelected().hasSubmenu())
						&& (x < MainController.getInstance()
								.getMenuWidth() + 10)
						&& (menu.getSelected().getSubmenu().isOpen())) {

					menu.getSelected()
							.getSubmenu().setOpen(false);

					this.getCanvas().refresh();
					return;
				}

				if ((y <= MainController.getInstance().getPanelTop())
						|| (x >= MainController.getInstance()
								.getMenuWidth() + 10)) {

					if ((y < MainController.getInstance().getPanelTop())
							&& (menu.getSelected().hasSubmenu())
							&& (x < MainController.getInstance()
									.getMenuWidth() + 10)
							&& (menu.getSelected().getSubmenu().isOpen())) {

						menu.getSelected()
								.getSubmenu().setOpen(false);

						this.getCanvas().refresh();
						return;
					}

					// The submenu's area ends at its item rows, counted from the selected item's
					// id row down from the panel top. Its hit test uses twice the menu width as
					// the x bound.
					if (menu.getSelected().hasSubmenu()
							&& menu.getSelected().getSubmenu().isOpen()
							&& y < MainController.getInstance()
								.getPanelTop()
								+ MainController.getInstance().getMenuRowHeight()
								* menu.getSelected().getId()
								+ MainController.getInstance().getMenuRowHeight()
								* menu.getSelected().getSubmenu()
										.getItemCount()) {
						int idx = GameCanvas.scrollPosition(x, y
								- MainController.getInstance().getPanelTop(),
								2 * MainController.getInstance().getMenuWidth(),
								MainController.getInstance().getMenuWidth(),
								MainController.getInstance().getMenuRowHeight(),
								MainController.getInstance().getMenuRowHeight(),
								menu.selectedIndex, true);

						// Tapping the submenu entry that is already selected activates it, the
						// same as a second select.
						if (menu.getSelected().getSubmenu().selectedIndex == idx) {
							handleMenuSelect();
							return;
						}
						if ((idx >= 0)
								&& (idx < menu.getSelected().getSubmenu().getItemCount())) {
							menu.getSelected()
									.getSubmenu().selectedIndex = idx;

							needsRedraw = true;
							this.getCanvas().refresh();
							return;
						}
						// Close the menu when the tap hits no entry
						MainController.getInstance().started = false;

						menu.close();
						needsRedraw = true;
						this.getCanvas().refresh();
						return;
					}

					// Close the menu when the tap is outside of it
					MainController.getInstance().started = false;

					menu.close();
					needsRedraw = true;
					this.getCanvas().refresh();
					return;
				}

				// The row under the tap becomes the selection on the first tap and is activated on
				// a second tap on the same row.
				int idx = GameCanvas.scrollPosition(x, y - MainController.getInstance().getPanelTop(),
										MainController.getInstance().getMenuWidth(),
										MainController.getInstance().getMenuWidth(),
										MainController.getInstance().getMenuRowHeight(),
										MainController.getInstance().getMenuRowHeight(),
										menu.selectedIndex, true);

				if (menu.selectedIndex != idx) {
					if ((idx >= 0) && (idx < menuItems.length)) {
						menu.selectedIndex = idx;

						needsRedraw = true;
						this.getCanvas().refresh();
					}
					return;
				}
				handleMenuSelect();
			} else {
				// Both hit tests use strict bounds, so a tap exactly on an edge is ignored.
				if ((!TextUtil.isEmpty(statusMessage))
				&& (y > statusBarTop)
				&& (y < statusBarTop + 25)) {
					openPreview();
				}
				if ((adBanner != null) && (x > adLeft)
						&& (x < adLeft + adBanner.getWidth())
								&& (y > adTop)
					&& (y < adTop + adBanner.getHeight())) {
					MainMidlet
							.performPlatformRequest("http://ads.example/adsServer/liveAdAction");
				}
			}
		}
	}


	/**
	 * Formats the device time from the 12-hour Calendar.HOUR field and AM_PM, where 0 means AM.
	 * For example, 22:45 becomes "10 : 45 PM.".
	 */
	public static String currentTimeString() {
		String dateAMorPM = null;
		String time = null;

		Date date = new Date();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if (calendar.get(Calendar.HOUR) < 10)

			calendar.set(Calendar.HOUR, Integer.parseInt("0"
					+ calendar.get(Calendar.HOUR)));

		if (calendar.get(Calendar.MINUTE) < 10)
			calendar.set(Calendar.MINUTE, Integer.parseInt("0"
					+ calendar.get(Calendar.MINUTE)));

		time = calendar.get(Calendar.HOUR) + " : " + calendar.get(Calendar.MINUTE);

		if (calendar.get(Calendar.AM_PM) == 0)
			dateAMorPM = time + " AM.";
		else
			dateAMorPM = time + " PM.";

		return dateAMorPM;
	}

}
