/*
 * Shows one player's profile: name, role, batting and bowling styles, then batting and bowling
 * figures laid out in rows and columns that depend on screen height. A request task is registered
 * through handleResult, and the reply stream is then passed to loadData, which fills a ProfileData
 * in a fixed field order or shows an error message. On success loadData sets needsRedraw, and
 * render paints into the canvas's shared screen image only while that flag is set. On the first
 * paint, render also measures the content height to set the scroll limits that key presses then
 * move within. Back, cancel and load failures all stop the pending task and drop it, so a late
 * reply can no longer switch screens.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class PlayerProfileScreen extends BaseScreen implements DataListener {

	/**
	 * Set by handleResult. loadData switches to the scoreboard only while this task is still
	 * running. Back, cancel and the error paths set running to false and clear this field.
	 */
	public RequestTask parentListener;
	
	/**
	 * Null until loadData reads a successful reply. render and the wagon-wheel command read its
	 * fields directly, so both rely on loadData having filled it first.
	 */
	private ProfileData profileData;

	/**
	 * Passed unchanged as the index argument of the wagon-wheel graph request.
	 */
	public int selectedIndex;
	/**
	 * When this is a ProfileView, back returns to the share dialog instead of the archive screen,
	 * and only the back command is offered.
	 */
	public BaseScreen currentScreen;
	
	/**
	 * Left edge of the content area. Every text column is placed at this value plus 5 or further
	 * right.
	 */
	private int contentX;
	/**
	 * Height of one text band: the label font height plus 2 px. Every row advance adds this value,
	 * the separator image height and rowGap.
	 */
	private static final int rowHeight;
	/**
	 * Total content height in 10 px scroll steps. Zero means the content has not been measured
	 * yet, and render uses that to run its first-paint setup once.
	 */
	private int maxScroll;
	/**
	 * Scroll position in 10 px steps. It starts equal to visibleRows and stays between visibleRows
	 * and maxScroll. render places the top row at 5 + 10 * (visibleRows - scrollOffset), so each
	 * step moves the content up by 10 px.
	 */
	private int scrollOffset;
	/**
	 * Screen height divided by 10, i.e. how many 10 px steps fit on screen.
	 */
	private int visibleRows;
	/**
	 * maxScroll minus visibleRows. Key scrolling is enabled only when this is positive, that is,
	 * when the content is taller than the screen.
	 */
	private int scrollRange;
	/**
	 * Created on the first paint once maxScroll is known. It tracks the visible window for the
	 * scroll track drawn at the right edge.
	 */
	private Pager scrollBar;
	private int passwordLabelWidth;

	static {
		// Computed once when the class loads, so Fonts must already be usable at that point.
		rowHeight = Fonts.getLabelFont().getHeight() + 2;
	}

	public PlayerProfileScreen() {
		this.parentListener = null;
		this.profileData = null;
		this.selectedIndex = 0;
		this.maxScroll = 0;
		this.scrollOffset = 0;
		this.visibleRows = 0;
		this.scrollRange = 0;
		// Width of the password label in the label font, plus 25 px of padding.
		this.passwordLabelWidth = Fonts.getLabelFont().stringWidth("Password*: ") + 25;
		this.getWidth();
		title = "Player Profile";
		this.contentX = this.getOffsetX();
	}

	/**
	 * The back command resets the ticker and goes back to the share dialog or the archive screen.
	 * It then drops this screen's references, including the controller's scoreboard screen, so
	 * they can be garbage-collected. The wagon-wheel command requests a graph for the selected
	 * match and this player, with the result screen as the target. Any other command goes to the
	 * canvas.
	 */
	protected final void onCommand(final AppCommand command) {
		if (command == MainController.getInstance().backCommand) {
			if (MainController.getInstance().ticker != null) {
				MainController.getInstance().ticker.reset();
			}
			if (this.currentScreen instanceof ProfileView) {
				MainController.getInstance().canvas
						.showScreen(MainController.getInstance().getShareDialog(), 0);
			} else {
				MainController.getInstance().canvas
						.showScreen(MainController.getInstance().getArchiveScreen(), 0);
			}
			// Cleared only after showScreen has been called, so the screen being left no longer
			// holds the task, the profile or the scoreboard.
			this.parentListener = null;
			this.profileData = null;
			this.currentScreen = null;
			MainController.getInstance().scoreboardScreen = null;
			System.gc();
			Runtime.getRuntime().gc();
		} else if (command == MainController.getInstance().wagonWheelCommand) {
			// Needs profileData, so this command is only valid after a successful load.
			final String playerName = this.profileData.name;
			ApiRequests.requestWagonWheelGraph(MainController.getInstance().getResultScreen(),
					MatchesScreen.selectedMatchId, this.selectedIndex, playerName);
		} else {
			MainController.getInstance().canvas.dispatchCommand(command);
		}
	}

	/**
	 * Paints only while needsRedraw is set, then clears the flag. In every case it returns the
	 * canvas's screen image, so a call without a pending redraw simply returns the previous frame.
	 * Rows advance by rowHeight + rowGap + the separator height. Canvas heights above 220 px give
	 * one row each to Inns, Not Out and Runs, and put 100, 50, Avg and SR in quarter-width
	 * columns. At 220 px or less, pairs share a row split at half width, giving nine text rows
	 * instead of ten.
	 */
	protected final Image render(final Graphics g) {
		if (this.needsRedraw) {
			MainController.drawBackground(g);
			final Graphics g2 = g;
			final PlayerProfileScreen playerProfileScreen = this;
			final Fonts valueFont = Fonts.getTahomaFont();
			final Fonts labelFont = Fonts.getLabelFont();
			final int lineHeight = PlayerProfileScreen.rowHeight;
			// Top of the first row. Example: visibleRows 20 and scrollOffset 23 give 5 + 10 * (20
			// - 23) = -25, so the first row starts 25 px above the screen.
			int rowY = 5 + 10 * (this.visibleRows - this.scrollOffset);
			int rowGap;
			// The extra 1 px gap applies only to widths from 177 to 240.
			if (this.getWidth() > 176 && this.getWidth() <= 240) {
				rowGap = 1;
			} else {
				rowGap = 0;
			}
			Image rowImage;
			int row;
			// Ten separators are always drawn, matching the ten text rows of the tall layout. Each
			// one sits 8 px above its row's top edge.
			for (rowImage = MainController.getInstance().getImageCache().getListingSeparator(),
					row = 0; row < 10; ++row) {
				g2.drawImage(rowImage, 0, rowY - 8, 0);
				rowY = rowY + rowImage.getHeight() + rowGap + lineHeight;
			}
			int y = 5 + 10 * (this.visibleRows - this.scrollOffset);
			final int x = this.contentX + 5;
			// Fonts.current is set before each text because the centring offset in the following
			// call reads Fonts.current's height.
			Fonts.current = labelFont;
			labelFont.setStyle(0);
			TextUtil.drawText(playerProfileScreen.profileData.name, x,
					y + (lineHeight - Fonts.current.getHeight()) / 2 + 1, g2);
			y = y + lineHeight + rowGap + rowImage.getHeight();
			TextUtil.drawText(playerProfileScreen.profileData.role, x,
					y + (lineHeight - Fonts.current.getHeight()) / 2 + 1, g2);
			y = y + lineHeight + rowGap + rowImage.getHeight();
			final String battingStr = "Batting:";
			Fonts.current = labelFont;
			labelFont.setStyle(0);
			TextUtil.drawText(battingStr, x,
					y + (lineHeight - Fonts.current.getHeight()) / 2 + 1, g2);
			Fonts.current = valueFont;
			valueFont.setStyle(0);
			// The value starts 8 px after the measured label width, so longer labels push the
			// value right.
			TextUtil.drawText(playerProfileScreen.profileData.battingStyle,
					x + labelFont.stringWidth(battingStr) + 8,
					y + (lineHeight - Fonts.current.getHeight()) / 2 + 2, g2);
			y = y + lineHeight + rowGap + rowImage.getHeight();
			final String bowlingStr = "Bowling:";
			Fonts.current = labelFont;
			labelFont.setStyle(0);
			TextUtil.drawText(bowlingStr, x,
					y + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			Fonts.current = valueFont;
			valueFont.setStyle(0);
			TextUtil.drawText(playerProfileScreen.profileData.bowlingStyle,
					x + labelFont.stringWidth(bowlingStr) + 5,
					y + (lineHeight - Fonts.current.getHeight()) / 2 + 2, g2);
			y = y + lineHeight + rowGap + rowImage.getHeight();
			int columnX = this.contentX + 5;
			final int innsY = y;
			final String innsLabel = "Inns :";
			Fonts.current = labelFont;
			labelFont.setStyle(0);
			TextUtil.drawText(innsLabel, columnX, innsY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			Fonts.current = valueFont;
			valueFont.setStyle(0);
			final ProfileData profileData = playerProfileScreen.profileData;
			final int innsValueX = columnX + Fonts.getLabelFont().stringWidth(innsLabel) + 2;
			final int innsValueY = y + 1;
			TextUtil.drawText(profileData.innings, innsValueX,
					innsValueY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			// Taller screens put each stat on its own row, smaller ones use two columns
			if (GameCanvas.getInstance().getHeight() > 220) {
				y = y + lineHeight + rowGap + rowImage.getHeight();
				columnX = this.contentX + 5;
			} else {
				columnX = this.contentX + 5 + this.getWidth() / 2;
			}
			final int notOutY = y;
			final int notOutX = columnX;
			Fonts.current = labelFont;
			labelFont.setStyle(0);
			final String notOutLabel = "Not Out :";
			TextUtil.drawText(notOutLabel, notOutX, notOutY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			Fonts.current = valueFont;
			valueFont.setStyle(0);
			final ProfileData notOutData = playerProfileScreen.profileData;
			final int notOutValueX = notOutX + Fonts.getLabelFont().stringWidth(notOutLabel) + 2;
			final int notOutValueY = notOutY + 1;
			TextUtil.drawText(notOutData.notOut, notOutValueX,
					notOutValueY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			y = y + lineHeight + rowGap + rowImage.getHeight();
			final int runsX = this.contentX + 5;
			final int runsY = y;
			Fonts.current = labelFont;
			labelFont.setStyle(0);
			final String runsLabel = "Runs :";
			TextUtil.drawText(runsLabel, runsX, runsY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			Fonts.current = valueFont;
			valueFont.setStyle(0);
			final ProfileData runsData = playerProfileScreen.profileData;
			final int runsValueX = runsX + labelFont.stringWidth(runsLabel) + 2;
			final int runsValueY = y + 1;
			TextUtil.drawText(runsData.runs, runsValueX,
					runsValueY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			// On short screens SR shares the Runs row. On tall screens it is drawn later, at the
			// end of the 100/50/Avg row.
			if (GameCanvas.getInstance().getHeight() <= 220) {
				int strikeRateX = runsX + this.getWidth() / 2;
				final int strikeRateY = y;
				final int strikeRateLabelX = strikeRateX;
				Fonts.current = labelFont;
				labelFont.setStyle(0);
				final String strikeRateLabel = "SR :";
				TextUtil.drawText(strikeRateLabel, strikeRateLabelX, strikeRateY + (lineHeight - Fonts.current.getHeight()) / 2,
						g2);
				Fonts.current = valueFont;
				valueFont.setStyle(0);
				final ProfileData strikeRateData = playerProfileScreen.profileData;
				final int strikeRateValueX = strikeRateLabelX + Fonts.getLabelFont().stringWidth(strikeRateLabel) + 2;
				final int strikeRateValueY = y + 1;
				TextUtil.drawText(strikeRateData.strikeRate, strikeRateValueX,
						strikeRateValueY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			}
			y = y + lineHeight + rowGap + rowImage.getHeight();
			final int hundredsX = this.contentX + 5;
			final int hundredsY = y;
			final int hundredsLabelX = hundredsX;
			Fonts.current = labelFont;
			labelFont.setStyle(0);
			final String hundredsLabel = "100 :";
			TextUtil.drawText(hundredsLabel, hundredsLabelX, hundredsY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			Fonts.current = valueFont;
			valueFont.setStyle(0);
			final ProfileData hundredsData = playerProfileScreen.profileData;
			final int hundredsValueX = hundredsLabelX + labelFont.stringWidth(hundredsLabel) + 2;
			final int hundredsValueY = y + 1;
			TextUtil.drawText(hundredsData.hundreds, hundredsValueX,
					hundredsValueY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			final int fiftiesBaseX = hundredsX;
			// Example with width 240 and contentX 0 on a tall screen: 100 at x 5, 50 at 5 + 60 - 5
			// = 60, Avg at 60 + 60 - 10 = 110, SR at 110 + 60 = 170. With width 176 on a short
			// screen: 50 at 5 + 44 = 49, Avg at 5 + 88 = 93.
			if (GameCanvas.getInstance().getHeight() > 220) {
				columnX = fiftiesBaseX + this.getWidth() / 4 - 5;
			} else {
				columnX = fiftiesBaseX + this.getWidth() / 4;
			}
			final int fiftiesY = y;
			final int fiftiesX = columnX;
			Fonts.current = labelFont;
			labelFont.setStyle(0);
			final String fiftiesLabel = "50 :";
			TextUtil.drawText(fiftiesLabel, fiftiesX, fiftiesY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			Fonts.current = valueFont;
			valueFont.setStyle(0);
			final ProfileData fiftiesData = playerProfileScreen.profileData;
			final int fiftiesValueX = fiftiesX + labelFont.stringWidth(fiftiesLabel) + 2;
			final int fiftiesValueY = y + 1;
			TextUtil.drawText(fiftiesData.fifties, fiftiesValueX,
					fiftiesValueY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			final int averageBaseX = columnX;
			if (GameCanvas.getInstance().getHeight() > 220) {
				columnX = averageBaseX + this.getWidth() / 4 - 10;
			} else {
				// On short screens the batting average moves to the half-width column, leaving the
				// row with three entries and no SR.
				columnX = this.contentX + 5 + this.getWidth() / 2;
			}
			final int averageY = y;
			final int averageX = columnX;
			Fonts.current = labelFont;
			labelFont.setStyle(0);
			final String averageLabel = "Avg :";
			TextUtil.drawText(averageLabel, averageX, averageY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			Fonts.current = valueFont;
			valueFont.setStyle(0);
			final ProfileData averageData = playerProfileScreen.profileData;
			final int averageValueX = averageX + labelFont.stringWidth(averageLabel) + 2;
			final int averageValueY = y + 1;
			TextUtil.drawText(averageData.average, averageValueX,
					averageValueY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			if (GameCanvas.getInstance().getHeight() > 220) {
				int wideStrikeRateX = averageX + this.getWidth() / 4;
				final int wideStrikeRateY = y;
				final int wideStrikeRateLabelX = wideStrikeRateX;
				Fonts.current = labelFont;
				labelFont.setStyle(0);
				final String wideStrikeRateLabel = "SR :";
				TextUtil.drawText(wideStrikeRateLabel, wideStrikeRateLabelX, wideStrikeRateY + (lineHeight - Fonts.current.getHeight()) / 2,
						g2);
				Fonts.current = valueFont;
				valueFont.setStyle(0);
				final ProfileData wideStrikeRateData = playerProfileScreen.profileData;
				final int wideStrikeRateValueX = wideStrikeRateLabelX + Fonts.getLabelFont().stringWidth(wideStrikeRateLabel) + 2;
				final int wideStrikeRateValueY = y + 2;
				TextUtil.drawText(wideStrikeRateData.strikeRate, wideStrikeRateValueX,
						wideStrikeRateValueY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			}
			y = y + lineHeight + rowGap + rowImage.getHeight();
			final int highestScoreX = this.contentX + 5;
			final int highestScoreY = y;
			final int highestScoreLabelX = highestScoreX;
			Fonts.current = labelFont;
			labelFont.setStyle(0);
			final String highestScoreLabel = "HS :";
			TextUtil.drawText(highestScoreLabel, highestScoreLabelX, highestScoreY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			Fonts.current = valueFont;
			valueFont.setStyle(0);
			final ProfileData highestScoreData = playerProfileScreen.profileData;
			final int highestScoreValueX = highestScoreLabelX + labelFont.stringWidth(highestScoreLabel) + 2;
			final int highestScoreValueY = y + 2;
			TextUtil.drawText(highestScoreData.highestScore, highestScoreValueX,
					highestScoreValueY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			if (GameCanvas.getInstance().getHeight() > 220) {
				// Best goes in the right half on both layouts. The tall layout shifts it 5 px
				// further left than the short one.
				columnX = this.contentX + this.getWidth() / 2 - 5;
			} else {
				columnX = this.contentX + 5 + this.getWidth() / 2;
			}
			final int bestY = y;
			final int bestX = columnX;
			Fonts.current = labelFont;
			labelFont.setStyle(0);
			final String bestLabel = "Best :";
			TextUtil.drawText(bestLabel, bestX, bestY + (lineHeight - Fonts.current.getHeight()) / 2,
					g2);
			Fonts.current = valueFont;
			valueFont.setStyle(0);
			final ProfileData bestData = playerProfileScreen.profileData;
			final int bestValueX = bestX + labelFont.stringWidth(bestLabel) + 2;
			final int bestValueY = y + 1;
			TextUtil.drawText(bestData.best, bestValueX,
					bestValueY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			y = y + lineHeight + rowGap + rowImage.getHeight();
			final int wicketsX = this.contentX + 5;
			final int wicketsY = y;
			final int wicketsLabelX = wicketsX;
			Fonts.current = labelFont;
			labelFont.setStyle(0);
			final String wicketsLabel = "Wickets :";
			TextUtil.drawText(wicketsLabel, wicketsLabelX, wicketsY + (lineHeight - Fonts.current.getHeight()) / 2,
					g2);
			Fonts.current = valueFont;
			valueFont.setStyle(0);
			final ProfileData wicketsData = playerProfileScreen.profileData;
			final int wicketsValueX = wicketsLabelX + labelFont.stringWidth(wicketsLabel) + 2;
			final int wicketsValueY = y + 1;
			TextUtil.drawText(wicketsData.wickets, wicketsValueX,
					wicketsValueY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			// The second Avg on this row is the bowling average, placed in the same half-width
			// column as Best.
			if (GameCanvas.getInstance().getHeight() > 220) {
				columnX = this.contentX + this.getWidth() / 2 - 5;
			} else {
				columnX = this.contentX + 5 + this.getWidth() / 2;
			}
			final int bowlingAverageY = y;
			final int bowlingAverageX = columnX;
			Fonts.current = labelFont;
			labelFont.setStyle(0);
			final String bowlingAverageLabel = "Avg :";
			TextUtil.drawText(bowlingAverageLabel, bowlingAverageX, bowlingAverageY + (lineHeight - Fonts.current.getHeight()) / 2,
					g2);
			Fonts.current = valueFont;
			valueFont.setStyle(0);
			final ProfileData bowlingAverageData = playerProfileScreen.profileData;
			final int bowlingAverageValueX = bowlingAverageX + labelFont.stringWidth(bowlingAverageLabel) + 2;
			final int bowlingAverageValueY = y + 2;
			TextUtil.drawText(bowlingAverageData.bowlingAverage, bowlingAverageValueX,
					bowlingAverageValueY + (lineHeight - Fonts.current.getHeight()) / 2, g2);
			// After this advance, y is the bottom of the content measured from the origin. On the
			// first paint, scrollOffset and visibleRows are both 0, so the origin is 5 and y is
			// the full content height.
			y = y + lineHeight + rowGap + rowImage.getHeight();
			// First paint: derive the scroll extents from the total content height
			if (this.maxScroll == 0) {
				this.maxScroll = y / 10;
				this.visibleRows = this.getHeight() / 10;
				this.scrollRange = this.maxScroll - this.visibleRows;
				this.scrollOffset = this.visibleRows;
			}
			if (this.scrollBar == null) {
				// Built once, sized from maxScroll and the screen height.
				this.scrollBar = new Pager(this.maxScroll, this.getHeight(), this.getHeight() / 10);
			}
			// The 4 px scroll track at the right edge is drawn only when the pager reports content
			// taller than the screen.
			if (this.scrollBar.scrollable) {
				MainController.getInstance().drawTiledBackground(g, this.getWidth() - 4, 0,
						this.scrollBar.trackLength, this.scrollBar.step, this.scrollBar.total);
			}
			this.needsRedraw = false;
		}
		return MainController.getInstance().canvas.screenImage;
	}

	/**
	 * Input is ignored while a menu is open, a network request is busy, or a paint is still
	 * pending. UP and DOWN change scrollOffset by one step within visibleRows..maxScroll, nudge
	 * the pager when it has room, mark the screen dirty and request a repaint.
	 */
	protected final void onKeyPressed(final int keyCode) {
		if (!MainController.getInstance().canvas.inMenu
				&& !MainController.getInstance().getNetworkTask().busy && !this.needsRedraw) {
			switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
			case Canvas.UP: {
				if (!MainController.getInstance().started && this.scrollRange > 0
						&& this.scrollOffset > this.visibleRows) {
					--this.scrollOffset;
					if (this.scrollBar != null && this.scrollBar.firstIndex > 0) {
						this.scrollBar.previous();
					}
					this.needsRedraw = true;
					MainController.getInstance().canvas.refresh();
					break;
				}
				break;
			}
			case Canvas.DOWN: {
				if (!MainController.getInstance().started && this.scrollRange > 0
						&& this.scrollOffset < this.maxScroll) {
					++this.scrollOffset;
					if (this.scrollBar != null && this.scrollBar.lastIndex < this.scrollBar.total) {
						this.scrollBar.next();
					}
					this.needsRedraw = true;
					MainController.getInstance().canvas.refresh();
					break;
				}
				break;
			}
			}
		}
	}

	protected final void onKeyRepeated(final int keyCode) {
	}

	/**
	 * Reads an int status first, where 1 means success. On any other status it reads an error code
	 * and a title and text, plus a status line when the code is 22. It shows these as a message,
	 * then stops the task. On success it reads twenty strings in a fixed order into ProfileData.
	 */
	public final void loadData(final InputStream inputStream) {
		if (MainController.getInstance().ticker != null) {
			MainController.getInstance().ticker.reset();
		}
		try {
			final DataReader dataReader = new DataReader();
			// The reads in this branch consume the whole error reply before the message is shown.
			if (dataReader.readInt(inputStream) != 1) {
				final int errorCode = dataReader.readInt(inputStream);
				final String messageTitle = dataReader.readString(inputStream);
				final String messageText = dataReader.readString(inputStream);
				if (errorCode == 22) {
					MainController.getInstance().canvas.statusText = dataReader.readString(inputStream);
				}
				MainController.getInstance().getSettingsState().showMessage(errorCode, messageTitle, messageText,
						true);
				if (this.parentListener != null) {
					this.parentListener.running = false;
					this.parentListener = null;
				}
				System.gc();
				Runtime.getRuntime().gc();
				return;
			}
			this.profileData = new ProfileData(this);
			this.profileData.role = dataReader.readString(inputStream);
			this.profileData.name = dataReader.readString(inputStream);
			// This string and the other unassigned reads are discarded, but they must stay so
			// later fields are read from the right position in the stream.
			dataReader.readString(inputStream);
			this.profileData.innings = dataReader.readString(inputStream);
			this.profileData.notOut = dataReader.readString(inputStream);
			this.profileData.runs = dataReader.readString(inputStream);
			this.profileData.hundreds = dataReader.readString(inputStream);
			this.profileData.fifties = dataReader.readString(inputStream);
			dataReader.readString(inputStream);
			this.profileData.average = dataReader.readString(inputStream);
			this.profileData.highestScore = dataReader.readString(inputStream);
			dataReader.readString(inputStream);
			this.profileData.wickets = dataReader.readString(inputStream);
			this.profileData.bowlingAverage = dataReader.readString(inputStream);
			this.profileData.strikeRate = dataReader.readString(inputStream);
			this.profileData.best = dataReader.readString(inputStream);
			dataReader.readString(inputStream);
			dataReader.readString(inputStream);
			this.profileData.battingStyle = dataReader.readString(inputStream);
			// An empty style is replaced with a placeholder so the style row is never blank.
			if (this.profileData.battingStyle.equals("")) {
				this.profileData.battingStyle = "Style not available";
			}
			this.profileData.bowlingStyle = dataReader.readString(inputStream);
			if (this.profileData.bowlingStyle.equals("")) {
				this.profileData.bowlingStyle = "Style not available";
			}
			this.needsRedraw = true;
			System.gc();
			Runtime.getRuntime().gc();
			// A task that was cancelled, or never registered, leaves the current screen in place
			// even though the data has been loaded.
			if (this.parentListener != null && this.parentListener.running) {
				MainController.getInstance().canvas
						.showScreen(MainController.getInstance().getScoreboardScreen(), 0);
			}
		} catch (Exception ex) {
			MainController.getInstance().getSettingsState().showMessage(5, "Info",
					"Player profile is not available. Please retry later.", true);
			MainController.getInstance().canvas
					.showScreen(MainController.getInstance().getArchiveScreen(), 0);
			if (this.parentListener != null) {
				this.parentListener.running = false;
				this.parentListener = null;
			}
			System.gc();
			Runtime.getRuntime().gc();
		}
	}

	protected final void onPointerPressed(final int x, final int y) {
	}

	/**
	 * A drag with end below start moves the pager back one step, and end above start moves it
	 * forward one step. Equal values do nothing. Only the pager changes here; scrollOffset stays
	 * as it is.
	 */
	protected final void onPointerDragged(final int start, final int end) {
		if (!MainController.getInstance().started) {
			if (end < start) {
				if (!MainController.getInstance().started && this.scrollBar != null
						&& this.scrollBar.firstIndex > 0) {
					this.scrollBar.previous();
					MainController.getInstance().ticker.reset();
					this.needsRedraw = true;
					MainController.getInstance().canvas.refresh();
					return;
				}
			} else if (end > start) {
				if (!MainController.getInstance().started && this.scrollBar != null
						&& this.scrollBar.lastIndex < this.scrollBar.total) {
					MainController.getInstance().ticker.reset();
					this.scrollBar.next();
					this.needsRedraw = true;
					MainController.getInstance().canvas.refresh();
				}
			}
		}
	}

	/**
	 * Must be called before the reply arrives, because loadData shows the scoreboard only if this
	 * task is still running.
	 */
	public final void handleResult(final RequestTask parentListener) {
		this.parentListener = parentListener;
	}

	/**
	 * When the popup's previous screen is a MatchesScreen or the current screen is a ProfileView,
	 * only back is offered. Otherwise the wagon-wheel command is added.
	 */
	public final void refreshCommands() {
		if (MainController.getInstance().getPopupScreen().previousScreen instanceof MatchesScreen
				|| this.currentScreen instanceof ProfileView) {
			MainController.getInstance().canvas.setCommands(null,
					MainController.getInstance().backCommand, true);
		} else {
			MainController.getInstance().canvas.setCommands(
					MainController.getInstance().wagonWheelCommand,
					MainController.getInstance().backCommand, true);
		}
	}

	/**
	 * Left empty: drawing is done by render into the canvas's screen image.
	 */
	public final void paint(final Graphics graphics) {
	}

	/**
	 * Stops the pending task so a later loadData will not switch screens, and resets the
	 * controller's lastTimestamp to 0.
	 */
	public final void cancel() {
		if (this.parentListener != null) {
			this.parentListener.running = false;
			this.parentListener = null;
		}
		MainController.getInstance().lastTimestamp = 0L;
	}
}
