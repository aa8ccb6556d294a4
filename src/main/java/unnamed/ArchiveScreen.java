/*
 * Shows a scrollable list of named entries read from a data stream and lets the user move a
 * highlight with keys or touch. Opening the highlighted entry sends a further request. loadData
 * reads a count followed by id/name pairs into items, or reads a message block when the count is
 * zero or negative. render then builds a Pager over the items on first use and draws only the rows
 * between its first and last index. The key, pointer and command handlers share selectedIndex,
 * pager and loader, and set needsRedraw before asking the host to refresh. The back command drops
 * the list and clears the controller's reference to this screen.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class ArchiveScreen extends BaseScreen implements DataListener {
	private int selectedIndex;
	private boolean loaded;
	public Pager pager;
	/**
	 * Holds BattingEntry objects in stream order. It is null until loadData succeeds, and render
	 * reads its size when it first builds the pager.
	 */
	private SplitResult items;
	public RequestTask loader;
	public String profileName;
	/**
	 * Static, so it is shared by every instance. It is written while painting, from the row drawn
	 * bold, so it follows selectedIndex only after a render pass.
	 */
	private static int selectedProfileId;
	/**
	 * Height of the bold font plus 2 pixels of padding, computed once when the class is loaded.
	 */
	private static final int rowHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;
	
	public ArchiveScreen() {
		pager = null;
		profileName = null;
		items = null;
		loader = null;
		loaded = true;
		
		title = "Squad";
		selectedIndex = 0;
	}
	
	protected final void onCommand(AppCommand command) {
		if (command == MainController.getInstance().backCommand) {
			if (MainController.getInstance().ticker != null) {
				MainController.getInstance().ticker.reset();
			}
			
			// Leaving resets the highlight and switches to the squad screen. It then drops the
			// pager, list and loader, and nulls the controller field, so a later visit starts from
			// an empty list.
			selectedIndex = 0;	
			MainController.getInstance().canvas.showScreen(MainController.getInstance().getSquadScreen(), 0);	
			ArchiveScreen self = this;
							
				this.pager = null;
				self.items = null;
				self.loader = null;
				
			MainController.getInstance().archiveScreen = null;
						
			// Explicit collection requests after releasing the list. The same pair is repeated on
			// each exit path of loadData.
			System.gc();
			Runtime.getRuntime().gc();			
		} else if (command == MainController.getInstance().selectCommand) {
			openSelectedProfile();
		} else if (command == MainController.getInstance().okCommand) {
			MainController.getInstance().canvas.inMenu = false;
			getHost().refresh();
			
			if (!loaded) {
				MainController.getInstance().getMatchScreen().showHome();
			}
			
			// The controller flag is consumed here, so the favourites screen is shown only once
			// per setting.
			if (MainController.isSimulator) {
				MainController.isSimulator = false;
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getFavoritesScreen(), 0);
			}
		} else if (command == MainController.getInstance().cancelCommand) {
			// Cancel stops the scoreboard listener and this screen's loader before cancelling the
			// shared network task.
			releaseLoader();
			MainController.getInstance().getNetworkTask().cancel();
		} else {
			MainController.getInstance().canvas.dispatchCommand(command);
		}
	}
	
	public final void paint(Graphics graphics) {
		// do nothing
	}
		
	protected final Image render(Graphics graphics) {
		// Drawing happens only when needsRedraw is set. Otherwise the image drawn last time is
		// returned unchanged.
		if (needsRedraw) {
			ArchiveScreen self = this;
			
			if (this.pager == null) {
				// Rows per page is the screen height divided by one row slot: text row + 5 +
				// divider height + 1. This matches the step the loop below adds to y. For example,
				// rowHeight 16 and divider 2 give 24 pixels, so a 240-pixel screen shows 10 rows.
				this.pager = new Pager(items.size(), screenHeight(), screenHeight() / (rowHeight + 5 + MainController.getInstance().getImageCache().getDividerImage().getHeight() + 1));		
			}			
			
			MainController.drawBackground(graphics);
			
			Graphics g = graphics;
			int y	 = 5;
			Fonts boldFont = Fonts.getTahomaBoldFont();
			Fonts regularFont	 = Fonts.getTahomaFont();
			ImageCache imageCache = MainController.getInstance().getImageCache();
			
			for (int index = self.pager.firstIndex; index < self.pager.lastIndex; index++) {
				BattingEntry entry = (BattingEntry) self.items.get(index);
				
				// The highlighted row is drawn bold and its id is parsed into selectedProfileId. A
				// non-numeric id throws NumberFormatException out of render.
				if (index == self.selectedIndex) {
					Fonts.current = boldFont;
					selectedProfileId = Integer.parseInt(entry.id);
				} else {
					Fonts.current = regularFont;
				}
				
				Fonts.current.setLine(0);

				// Text starts 14 pixels from the left edge. The divider is centred horizontally, 6
				// pixels below the bottom of the row.
				TextUtil.drawText(entry.name, 14, y + 4, g);
				int nextY = y + rowHeight + 1;
				
				g.drawImage(imageCache.getDividerImage(), (screenWidth() - imageCache.getDividerImage().getWidth()) / 2, nextY + 6, 0);
				y = nextY + imageCache.getDividerImage().getHeight() + 5;
			}

			// The scroll indicator is drawn at the right edge only when the pager reports that the
			// items do not fit on one page.
			if (self.pager.scrollable) {
				MainController.getInstance().drawTiledBackground(g, screenWidth() - 4, 0, self.pager.trackLength, self.pager.step, self.pager.thumbTop);
			}
			
			needsRedraw = false;
		}
		
		return MainController.getInstance().canvas.screenImage;	
	}
	
	protected final void onKeyPressed(int keyCode) {
		// Keys are ignored while a menu is open, while the network is busy, or while a redraw is
		// pending. The last guard means selectedProfileId has been refreshed by render before FIRE
		// uses it.
		if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy && !needsRedraw) {
			switch (getHost().getGameAction(keyCode)) {		
				case Canvas.UP: {
					if (pager != null && selectedIndex > 0) {
						selectedIndex--;
						
						if (selectedIndex < pager.firstIndex) {
							pager.scrollUp();
						}
						
						needsRedraw = true;
						getHost().refresh();
					}
					return;
				}
				
				case Canvas.DOWN: {
					if (pager != null && selectedIndex < pager.total - 1) {
						selectedIndex++;
						
						// When scrollable, this reduces to selectedIndex >= lastIndex. For
						// example, with lastIndex 10, moving from 9 to 10 scrolls the page down.
						if (selectedIndex >= pager.lastIndex - 1 && pager.scrollable && selectedIndex >= pager.lastIndex) {
							pager.scrollDown();
						}
						
						needsRedraw = true;
						getHost().refresh();
					}
					return;
				}
				
				case Canvas.FIRE: {
					openSelectedProfile();
					return;
				}
			}
		}
	}
	
	private void openSelectedProfile() {
		// After a drag has set the index to -1, nothing is opened.
		if (selectedIndex < 0) {
			return;
		}
        // While the squad screen is active, this requests a graph; otherwise it requests the
        // player profile. Both use the id captured during the last render and the match id held by
        // MatchesScreen.
        if (MainController.getInstance().getSquadScreen().active) {
        	ApiRequests.requestWagonWheelGraph(MainController.getInstance().getResultScreen(), MatchesScreen.selectedMatchId, selectedProfileId, profileName);
		} else {
			showProfile();
		}
	}
	
	private void showProfile() {
		// An id of -1 means no profile is available, so an info message is shown instead of a
		// request.
		if (selectedProfileId != -1) {
			MainController.getInstance().getScoreboardScreen().selectedIndex = selectedProfileId;
			MainController.getInstance().getScoreboardScreen();
			ApiRequests.requestPlayerProfile(MainController.getInstance().getScoreboardScreen(), selectedProfileId, MatchesScreen.selectedMatchId, profileName, null);
		} else {
			MainController.getInstance().getSettingsState().showMessage(5, "Info", "Profile of this player is not available", true);
		}		
	}
	
	public final void loadData(InputStream stream) {
		try {
			MainController.getInstance().ticker.reset();
			MainController.getInstance().getImageCache().recycle();

			DataReader reader;
			int count;
			// A count of zero or less marks an error record made of a code, a title and a body,
			// plus a status line when the code is 22. The message is shown, the loader is dropped
			// and nothing else is read.
			if ((count = (reader = new DataReader()).readInt(stream)) <= 0) {
				int code	 = reader.readInt(stream);
				String title = reader.readString(stream);
				String body = reader.readString(stream);
				
				if (code == 22) {
					MainController.getInstance().canvas.statusText = reader.readString(stream);
				}
				
				MainController.getInstance().getSettingsState().showMessage(code, title, body, true);
				
				if (loader != null) {
					loader.running = false;
					loader = null;
				}
				
				System.gc();
				Runtime.getRuntime().gc();			
				return;
			}			
			
			ArchiveScreen self = this;
				self.items = null;
			// The list is rebuilt from scratch. Each record is an id string followed by a name
			// string.
			self.items = new SplitResult();
			self.items.clear();			
			
			for (int i = 0; i < count; i++) {
				BattingEntry sta;
				(sta = new BattingEntry()).id = reader.readString(stream);
				sta.name = reader.readString(stream);
				self.items.add(sta);
			}
			
			this.loaded = true;
			this.needsRedraw = true;
						
			System.gc();
			Runtime.getRuntime().gc();			
 
			// The screen is shown only if the loader is still running. Cancel and back clear
			// running, so a cancelled request fills the list without switching to it.
			if (this.loader != null && this.loader.running) {
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getArchiveScreen(), 0);
			}
		} catch (Exception e) {
			MainController.getInstance().getSettingsState().showMessage(5, "Info", "Squad profile is not available. Please retry later.", true);
			MainController.getInstance().canvas.showScreen(MainController.getInstance().getSquadScreen(), 0);

			if (loader != null) {
				loader.running = false;
				loader = null;
			}
			
			System.gc();
			Runtime.getRuntime().gc();			
		}
	}
	
	/**
	 * Keeps the task so that cancel, back or an error can stop it by clearing its running flag.
	 */
	public final void handleResult(RequestTask loader) {
		this.loader = loader;
	}

	public final void refreshCommands() {
		// While a request is in flight, only the cancel command is offered.
		if (MainController.getInstance().getNetworkTask().busy) {
			MainController.getInstance().canvas.setCommands(null, MainController.getInstance().cancelCommand, true);
		} else {
			MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
		}
	}

	public final void cancel() {
			releaseLoader();
			// Sets lastTimestamp to 0 after releaseLoader, overriding the time that releaseLoader
			// may have just stored.
			MainController.getInstance().lastTimestamp = 0;
	}
	
	private void releaseLoader() {
		// Also stops the scoreboard screen's pending listener, if there is one, and records the
		// current time in the controller.
		if (MainController.getInstance().getScoreboardScreen().parentListener != null) {
			MainController.getInstance().getScoreboardScreen().parentListener.running = false;
			MainController.getInstance().getScoreboardScreen().parentListener = null;
			MainController.getInstance().lastTimestamp = System.currentTimeMillis();;
		}
		
		if (loader != null) {
			loader.running = false;
			loader = null;
		}
	}
	
		protected final void onKeyRepeated(int keyCode) {
		
	}

		protected final void onPointerDragged(int startX, int startY) {
	
			// Drag scrolling works only while the controller's started flag is false. The
			// direction comes from comparing the two parameters: a smaller second value scrolls
			// up, a larger one scrolls down, and equal values do nothing. Scrolling clears the
			// highlight to -1.
			if (!MainController.getInstance().started) {
				MainController.getInstance().ticker.reset();
				
				if (startY < startX) {
					if (!MainController.getInstance().started && pager != null && pager.firstIndex > 0) {
						pager.scrollUp();
						MainController.getInstance().ticker.reset();				
						selectedIndex = -1;
						needsRedraw = true;
						getHost().refresh();	
					}
				} else if (startY > startX) {
					if (!MainController.getInstance().started && pager != null && pager.lastIndex < pager.total) {
						pager.scrollDown();
						MainController.getInstance().ticker.reset();
						selectedIndex = -1;
						needsRedraw = true;
						getHost().refresh();						
					}
				}
			}
	
		}

		protected final void onPointerPressed(int x, int y) {
			
			if (MainController.getInstance().canvas.inMenu || needsRedraw == true) {
				return;
			}		
			
			ImageCache imageCache = MainController.getInstance().getImageCache();
			// Maps the tap to a row within the visible page using the row slot height, then adds
			// pager.firstIndex to get the absolute index. Tapping the highlighted row opens it;
			// tapping another visible row selects it.
			int index = GameCanvas.scrollPosition(x, y - 1, screenWidth(), screenHeight() - 1, rowHeight + imageCache.getDividerImage().getHeight() + 5, rowHeight + imageCache.getDividerImage().getHeight() + 5, selectedIndex, true);
			
			if (pager != null) {
				index += pager.firstIndex;
			}
			
			if (selectedIndex == index) {
				openSelectedProfile();
				return;
			}
			
			if (index < pager.lastIndex) {
				selectedIndex = index;
				needsRedraw = true;
				getHost().refresh();
			}		
		}
}
