/*
 * Lists two squad names, moves a bold highlight between them and opens the chosen one. Opening a
 * squad stores its name on the archive screen and requests its squad list for the current match
 * id. setSquads must run before the first redraw, since render and the key bounds read items. Back
 * goes to the stats screen, the live match screen or the commentary screen, then drops the squad
 * data and clears the controller's reference to its squad screen.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SquadScreen extends BaseScreen
{
	private String firstSquad = null;
	private String secondSquad = null;
	private String[] items = null;
	private int selectedIndex = 0;
	public boolean active = false;
	public BaseScreen previous = null;
	/**
	 * Row text height: the bold Tahoma font height plus 2, fixed once in the static initializer.
	 * One full row, text plus separator, takes itemHeight + 1 + separatorHeight + 3 pixels, e.g.
	 * 16 + 1 + 2 + 3 = 22.
	 */
	private static final int itemHeight;

	public SquadScreen()
	{
		title = "Squads List";
	}

	public final void setSquads(String first, String second)
	{
		this.firstSquad = first;
		this.secondSquad = second;
		this.items = new String[]{this.firstSquad, this.secondSquad};
	}

	protected final void onCommand(AppCommand cm)
	{
		if (cm == MainController.getInstance().selectCommand)
		{
			openSelected();
		}
		else if (cm == MainController.getInstance().backCommand)
		{
			// Checks the controller's own squad screen instance, not this object. If it is marked
			// active, back goes to the stats screen.
			if (MainController.getInstance().getSquadScreen().active)
			{
				MainController.getInstance().getSquadScreen().active = false;
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getStatsScreen(), 0);
			}
			else if ((this.previous instanceof LiveMatchScreen))
			{
				MainController.getInstance().ticker.stop();
				MainController.isDataLoaded = false;
				MainController.getInstance().getMatchScreen().needsRedraw = true;
				MainController.getInstance().getMatchScreen().active = true;
				MainController.getInstance().getMatchScreen().scroller = null;
				ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchScreen(), 0);
			}
			else if ((this.previous instanceof CommentaryScreen))
			{
				MainController.getInstance().getPopupScreen().needsRedraw = true;
				MainController.getInstance().getPopupScreen().scroller = null;
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getPopupScreen(), 0);
				ApiRequests.requestCommentary(MainController.getInstance().getPopupScreen(), MatchesScreen.selectedMatchId, 3000);
			}
			this.firstSquad = null;
			this.secondSquad = null;
			this.items = null;
			MainController.getInstance().squadScreen = null;
			Runtime.getRuntime().gc();
			System.gc();
		}
		else
		{
			MainController.getInstance().canvas.dispatchCommand(cm);
		}
	}

	protected final Image render(Graphics g)
	{
		if (this.needsRedraw)
		{
			MainController.getInstance().ticker.stop();
			int currentY = 6;
			ImageCache imageCache = MainController.getInstance().getImageCache();
			MainController.drawBackground(g);

			for (int i = 0; i < this.items.length; i++)
			{
				if (i == this.selectedIndex)
				{
					Fonts.current = Fonts.getTahomaBoldFont();
				} else
				{
					Fonts.current = Fonts.getTahomaFont();
				}

				Fonts.current.setLine(0);
				// Text is centred in its row: a 13-pixel font in a 16-pixel row is drawn 1 pixel
				// below the row's top, since (16 - 13) / 2 = 1.
				TextUtil.drawText(this.items[i], 14, currentY + (itemHeight - Fonts.current.getHeight()) / 2, g);

				currentY += itemHeight + 1;
				g.drawImage(imageCache.getListingSeparator(), (screenWidth() - imageCache.getListingSeparator().getWidth()) / 2, currentY + 2, 0);
				currentY += imageCache.getListingSeparator().getHeight() + 3;
			}
			// Cleared only after a full draw; onKeyPressed and onPointerPressed ignore input while
			// this flag is set.
			this.needsRedraw = false;
		}
		return MainController.getInstance().canvas.screenImage;
	}

	public final void paint(Graphics g)
	{
	}

	public final void refreshCommands()
	{
		MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
	}

	protected final void onKeyPressed(int keyCode)
	{
		// Input is ignored while a menu is open, a network request is busy or a redraw is pending.
		if (((MainController.getInstance().canvas.inMenu) || (MainController.getInstance().getNetworkTask().busy)) || (this.needsRedraw))
		{
			return;
		}

		switch (getHost().getGameAction(keyCode))
		{
			case Canvas.UP:
				if (this.selectedIndex > 0)
				{
					this.selectedIndex -= 1;
					this.needsRedraw = true;
					getHost().refresh();
				}
				break;
			case Canvas.DOWN:
				if (this.selectedIndex < this.items.length - 1)
				{
					this.selectedIndex += 1;
					this.needsRedraw = true;
					getHost().refresh();
				}
				break;
			case Canvas.FIRE:
				openSelected();
			case Canvas.LEFT:
			case 3:
			case 4:
			case Canvas.RIGHT:
			case 7:
		}
	}

	protected final void onKeyRepeated(int keyCode)
	{
	}

	private void openSelected()
	{
		// Only indexes 0 and 1 map to a squad; any other index does nothing.
		if (this.selectedIndex == 0)
		{
			MainController.getInstance().getArchiveScreen().profileName = this.firstSquad;
			ApiRequests.requestSquadsList(MainController.getInstance().getArchiveScreen(), this.firstSquad, MatchesScreen.selectedMatchId);
		}
		else
		{
			if (this.selectedIndex != 1)
			{
				return;
			}

			MainController.getInstance().getArchiveScreen().profileName = this.secondSquad;
			ApiRequests.requestSquadsList(MainController.getInstance().getArchiveScreen(), this.secondSquad, MatchesScreen.selectedMatchId);
		}
	}

	protected final void onPointerPressed(int x, int y)
	{
		if ((MainController.getInstance().canvas.inMenu) || (this.needsRedraw))
		{
			return;
		}

		Image separator = MainController.getInstance().getImageCache().getListingSeparator();
		// Maps the tap to a row index, using the same row pitch render uses for its rows.
		int sel = GameCanvas.scrollPosition(x, y - 6 + 8, screenWidth(), screenHeight() - 6 + 8, itemHeight + 1 + separator.getHeight() + 3, itemHeight + 1 + separator.getHeight() + 3, this.selectedIndex, true);
		// Tapping the row already selected opens it; tapping another valid row only moves the
		// highlight.
		if (this.selectedIndex == sel)
		{
			openSelected();
			return;
		}

		if (sel < this.items.length)
		{
			this.selectedIndex = sel;
			this.needsRedraw = true;
			getHost().refresh();
		}
	}

	protected final void onPointerDragged(int startY, int endY)
	{
	}

	static
	{
		itemHeight = Fonts.getTahomaBoldFont().getHeight() + 2;
	}
}
