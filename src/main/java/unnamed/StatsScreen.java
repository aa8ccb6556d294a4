/*
 * Lists the graphs available for a match and opens the one chosen by key, tap or the select
 * command. setInningsCount must run first, because it fills the name list that render and every
 * input handler read. Opening a graph either asks ApiRequests for a match graph aimed at the team
 * stats screen, or shows the squad screen for the wagon wheel. Back returns to the live match or
 * commentary screen, depending on innerScreen, triggers a fresh request for it, and then drops
 * this screen's list.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatsScreen extends BaseScreen {
	protected final void onPointerDragged(int x, int y) {	}
	/**
	 * The screen this list was opened from. Back checks its type to decide where to return.
	 */
	public BaseScreen innerScreen;
	/**
	 * Null until setInningsCount runs, and cleared again by releaseGraphData.
	 */
	private String[] graphNames;
	private int selectedIndex;
	/**
	 * Passed as the inning argument of every match graph request.
	 */
	private int inning;
	/**
	 * Zero selects the four-entry list without 3rd and 4th innings.
	 */
	private int innings;
	/**
	 * Text row height. Each list row is spaced by itemHeight + 1, plus the separator height, plus
	 * 5.
	 */
	private static final int itemHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;

	public StatsScreen()
	{
		this.innerScreen = null;
		innings = inning = 0;
		this.graphNames = null;

		this.selectedIndex = 0;

		title = "Graphs List";
	}

	/**
	 * innings 0 gives four entries, and any other value gives six. selectedIndex is not reset, so
	 * it can point past the end of a shorter list.
	 */
	public final void setInningsCount(int inning, int innings)
	{
		this.innings = innings;
		this.inning = inning;
		if (innings == 0)
		{
			this.graphNames = new String[] { "1st Inning Graph", "2nd Inning Graph", "RunRate Graph", "Wagon Wheel" };
		}
		else
		{
			this.graphNames =
				new String[] {
					"1st Inning Graph",
					"2nd Inning Graph",
					"3rd Inning Graph",
					"4th Inning Graph",
					"RunRate Graph",
					"Wagon Wheel" };
		}
	}

	protected final void onCommand(AppCommand cmd)
	{
		if (cmd == MainController.getInstance().selectCommand) {
			openGraph(this.selectedIndex);
		} else if (cmd == MainController.getInstance().backCommand)
		{
			// Back acts only when innerScreen is a LiveMatchScreen or CommentaryScreen; otherwise
			// it is dropped and not dispatched.
			if ((this.innerScreen instanceof LiveMatchScreen)) {
				MainController.getInstance().ticker.clear();
				MainController.isDataLoaded = false;
				// Resets the match screen's scroller and marks data as not loaded, so the screen
				// reloads from the new scorecard request.
				MainController.getInstance().getMatchScreen().needsRedraw = true;
				MainController.getInstance().getMatchScreen().scroller = null;
				MainController.getInstance().getMatchScreen().active = true;
				ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchScreen(), 0);
				// Runs after the switch. It nulls graphNames and MainController.statsScreen, so
				// this instance needs setInningsCount again before it is drawn.
				releaseGraphData();
			} else if ((this.innerScreen instanceof CommentaryScreen)) {
				// Marks the popup screen for repaint and drops its scroller before requesting
				// fresh commentary.
				MainController.getInstance().getPopupScreen().needsRedraw = true;
				MainController.getInstance().getPopupScreen().scroller = null;
				ApiRequests.requestCommentary(MainController.getInstance().getPopupScreen(), MatchesScreen.selectedMatchId, 3000);
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getPopupScreen(), 0);
				releaseGraphData();
			}
		}
		else MainController.getInstance().canvas.dispatchCommand(cmd);
	}

	protected final Image render(Graphics g)
	{
		if (this.needsRedraw) {
			MainController.getInstance().ticker.clear();
			// Rows start 6 pixels down, each with its text followed by a centred separator image.
			// With itemHeight 16 and a 2-pixel separator, each row takes 16 + 1 + 2 + 5 = 24
			// pixels.
			int top = 6;
			MainController.drawBackground(g);
			ImageCache cache = MainController.getInstance().getImageCache();
			for (int i = 0; i < this.graphNames.length; i++)
			{
				if (i == this.selectedIndex)
					Fonts.current = Fonts.getTahomaBoldFont();
				else {
					Fonts.current = Fonts.getTahomaFont();
				}
				Fonts.current.setLine(0);
				// The label is centred vertically within itemHeight at a fixed 14-pixel left
				// margin, in bold for the highlighted row.
				TextUtil.drawText(this.graphNames[i], 14, top - 2 + (itemHeight - Fonts.current.getHeight2()) / 2, g);

				top += itemHeight + 1;

				g.drawImage(cache.getListingSeparator(), (screenWidth() - cache.getListingSeparator().getWidth()) / 2, top, 0);

				top += cache.getListingSeparator().getHeight() + 5;
			}
			this.needsRedraw = false;
		}
		return MainController.getInstance().canvas.screenImage;
	}

	protected final void onKeyRepeated(int keyCode) { }

	protected final void onKeyPressed(int keyCode)
	{
		// Key input is dropped while the system menu is open, the network is busy or a repaint is
		// pending.
		if ((!MainController.getInstance().canvas.inMenu) && (!MainController.getInstance().getNetworkTask().busy) && (!this.needsRedraw))
		{
			switch (getHost().getGameAction(keyCode)) {
				case Canvas.UP:
					if (this.selectedIndex > 0)
					{
						this.selectedIndex -= 1;
						this.needsRedraw = true;
						getHost().refresh();
					} break;
				case Canvas.DOWN:
					if (this.selectedIndex < this.graphNames.length - 1)
					{
						this.selectedIndex += 1;
						this.needsRedraw = true;
						getHost().refresh();
					} break;
				case Canvas.FIRE:
					openGraph(this.selectedIndex);
			}
		}
	}

	public final void paint(Graphics g)
	{
	}

	public final void refreshCommands()
	{
		// Always offers select and back, whatever the list state.
		MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
	}

	private void openGraph(int index)
	{
		// Without 3rd and 4th innings, list slots 2 and 3 map to the run rate graph and wagon wheel
		if ((this.innings == 0) && ((index == 2) || (index == 3)))
			index += 2;
		// Cases 0 to 3 request graph types 1 to 4 for the current inning, and case 4 requests type
		// 5. For example, on the short list, index 3 ("Wagon Wheel") becomes 5 and shows the squad
		// screen.
		switch (index) {
			case 0:
				MainController.getInstance().getTeamStatsScreen().title = "innings graph";
				ApiRequests.requestMatchGraph(MainController.getInstance().getTeamStatsScreen(), this.inning, 1);
				break;
			case 1:
				MainController.getInstance().getTeamStatsScreen().title = "innings graph";
				ApiRequests.requestMatchGraph(MainController.getInstance().getTeamStatsScreen(), this.inning, 2);
				break;
			case 2:
				MainController.getInstance().getTeamStatsScreen().title = "innings graph";
				ApiRequests.requestMatchGraph(MainController.getInstance().getTeamStatsScreen(), this.inning, 3);
				break;
			case 3:
				MainController.getInstance().getTeamStatsScreen().title = "innings graph";
				ApiRequests.requestMatchGraph(MainController.getInstance().getTeamStatsScreen(), this.inning, 4);
				break;
			case 4:
				MainController.getInstance().getTeamStatsScreen().title = "run rate graph";
				ApiRequests.requestMatchGraph(MainController.getInstance().getTeamStatsScreen(), this.inning, 5);
				break;
			case 5:
				MainController.getInstance().getSquadScreen().active = true;
				// The wagon wheel fills the squad screen from the match screen's bowlerName and
				// bowlerStats rather than from a new request.
				MainController.getInstance().getSquadScreen().setSquads(MainController.getInstance().getMatchScreen().bowlerName, MainController.getInstance().getMatchScreen().bowlerStats);
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getSquadScreen(), 0);
		}
	}

	private void releaseGraphData()
	{
		// Drops the name list and the controller's reference to this screen.
		this.graphNames = null;
		MainController.getInstance().statsScreen = null;
		Runtime.getRuntime().gc();
		System.gc();
	}

	protected final void onPointerPressed(int x, int y) {
		// Unlike onKeyPressed, taps are not blocked while the network is busy.
		if ((!MainController.getInstance().canvas.inMenu) && (!this.needsRedraw)) {
			int top = 6;

			Image separator = MainController.getInstance().getImageCache().getListingSeparator();

			// The row height passed here matches the row step used in render, so a tap maps to the
			// row drawn under it.
			int position = GameCanvas.scrollPosition(
				x,
				y - top + 4,
				screenWidth(),
				screenHeight() - top + 4,
				itemHeight + 1 + separator.getHeight() + 5,
				itemHeight + 1 + separator.getHeight() + 5,
				this.selectedIndex,
				true);

			// Tapping the highlighted row opens its graph. Tapping another existing row only
			// highlights it.
			if (position == this.selectedIndex) {
				openGraph(this.selectedIndex);
			} else if (position < this.graphNames.length)
			{
				this.selectedIndex = position;
				this.needsRedraw = true;
				getHost().refresh();
			}
		} }
}
