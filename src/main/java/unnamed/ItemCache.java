/*
 * A selectable list screen of Token rows read from a data stream, used at two levels. When its
 * parent is the main menu, choosing a row requests a sub-list into the controller's secondary
 * list. Otherwise it requests a ranking into one of two other screens, chosen by the row's end
 * value. loadData fills items, and render builds a Pager on first use and draws the visible rows.
 * The key and pointer handlers move selectedIndex and set needsRedraw before refreshing. goBack
 * stops the loader and clears whichever controller field refers to this level.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class ItemCache extends BaseScreen implements DataListener {
	private RequestTask loader;
	private Pager pager;
	private SplitResult items;
	private int selectedIndex;
	/**
	 * Decides where openEntry sends its request, where loadData shows the result and which branch
	 * goBack takes.
	 */
	public BaseScreen parent;
	private static final int rowHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;
	
	public ItemCache() {
		selectedIndex = 0;
	}
	
	protected final void onCommand(AppCommand command) {
		if (command == MainController.getInstance().selectCommand) {
			openEntry();
		} else if (command == MainController.getInstance().backCommand) {
			goBack();
		} else if (command == MainController.getInstance().okCommand) {
			MainController.getInstance().canvas.inMenu = false;

			getHost().refresh();
		} else {
			MainController.getInstance().canvas.dispatchCommand(command);
		}
	}
	
	private void goBack() {
		// At the secondary level, going back clears the secondary list and shows the primary one.
		// At the top level it resets the controller's screen and clears the primary list field.
		if (parent instanceof ItemCache) {
			ItemCache self = this;
			
			if (loader != null) {
				self.loader.running = false;
				self.loader	= null;
			}
			
			MainController.getInstance().secondaryItemCache = null;			
			Runtime.getRuntime().gc();
			System.gc();
			
			MainController.getInstance().canvas.showScreen(MainController.getInstance().getItemCache(), 0);
		} else {
			MainController.getInstance().resetScreen();
			ItemCache self = this;
			
			if (loader != null) {
				self.loader.running = false;
				self.loader	= null;
			}
			
			MainController.getInstance().itemCache = null;
			
			Runtime.getRuntime().gc();
			System.gc();
		}
	}

	protected final void onKeyRepeated(int keyCode) {
		
	}
	
	protected final void onKeyPressed(int keyCode) {
		// Input is ignored while a menu is open, a request is busy or a redraw is pending.
		if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy && !needsRedraw) {
			switch (MainController.getInstance().canvas.getGameAction(keyCode)) {		
				case Canvas.UP: {
					if (selectedIndex > 0) {
						selectedIndex--;
						
						// With no pager yet, the index still moves but nothing scrolls.
						if (pager != null && selectedIndex < pager.firstIndex) {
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
						
						if (selectedIndex >= pager.lastIndex - 1 && pager.scrollable && selectedIndex >= pager.lastIndex) {
							pager.scrollDown();
						}
						
						needsRedraw = true;
						getHost().refresh();
					}
					return;
				}
				
				case Canvas.FIRE: {
					openEntry();
					return;
				}
			}
		}		
	}

	public final void paint(Graphics graphics) {
		
	}
	
	protected final Image render(Graphics graphics) {
		if (needsRedraw) {
			MainController.getInstance().ticker.reset();
			
			int y 	= 10;
			ImageCache imageCache = MainController.getInstance().getImageCache();
			
			MainController.drawBackground(graphics);
	
			if (pager == null) {
				// The top 10 pixels are reserved. Rows per page is (height - 10) / (rowHeight + 5
				// + divider). For example, height 250, rowHeight 16 and divider 2 give 240 / 23 =
				// 10 rows, and the loop steps y by the same 23 pixels.
				this.pager = new Pager(items.size(), screenHeight() - 10, (screenHeight() - 10) / (rowHeight + 5 + imageCache.getDividerImage().getHeight()));
			}
			
			for (int index = pager.firstIndex; index < pager.lastIndex; index++) {			
				Token token = (Token) items.get(index);
			
				if (index == selectedIndex) {
					Fonts.current = Fonts.getTahomaBoldFont();
				} else {
                    Fonts.current = Fonts.getTahomaFont();
				}
	
				Fonts.current.setLine(0);
				// Centres the text in the row and raises it 3 pixels. For the bold font the offset
				// is 2 / 2 - 3 = -1 pixel.
				TextUtil.drawText(token.label, 14, y + (rowHeight - Fonts.current.getHeight2()) / 2 - 3, graphics);
				
				int nextY = y + rowHeight;
				graphics.drawImage(imageCache.getDividerImage(), (screenWidth() - imageCache.getDividerImage().getWidth()) / 2, nextY, 0);
				y = nextY + imageCache.getDividerImage().getHeight() + 5;
			}
			
			needsRedraw = false;
		}
		
		return MainController.getInstance().canvas.screenImage;
	}
	
	public final void refreshCommands() {
		MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
	}
	
	private void openEntry() {
		if (selectedIndex < 0) {
			return;
		}
		Token token = (Token) items.get(selectedIndex);
		
		// At the top level, start is sent as the ranking type. Otherwise an end of 1 routes to the
		// favourites store and any other value to the share dialog; both receive end and then
		// start.
		if (parent instanceof MainMenu) {
			MainController.getInstance().getSecondaryItemCache().title = token.label;
			MainController.getInstance().getSecondaryItemCache().parent = MainController.getInstance().itemCache;
			ApiRequests.requestIccRankingType(MainController.getInstance().getSecondaryItemCache(), token.start + "");
		} else if (token.end == 1) {
			MainController.getInstance().getFavoritesStore().title = token.label;
			ApiRequests.requestTeamOrPlayerRanking(MainController.getInstance().getFavoritesStore(), token.end + "", token.start + "");
		} else {
			MainController.getInstance().getShareDialog().title = token.label;
			ApiRequests.requestTeamOrPlayerRanking(MainController.getInstance().getShareDialog(), token.end + "", token.start + "");
		}		
	}
	
	public final void loadData(InputStream stream) {
		try {
			MainController.getInstance().ticker.reset();
	
			DataReader reader;
			int count;
			// A count of zero or less marks an error record of code, title and body. Code 12 adds
			// a pending URL and code 22 a status line. After the message is shown, the screen goes
			// back.
			if ((count = (reader = new DataReader()).readInt(stream)) <= 0) {
				int code	= reader.readInt(stream);
				String title = reader.readString(stream);
				String body = reader.readString(stream);
				
				if (code == 12) {
					MainController.pendingUrl = reader.readString(stream);
				} else if (code == 22) {
					MainController.getInstance().canvas.statusText	= reader.readString(stream);
				}
				
				MainController.getInstance().getSettingsState().showMessage(code, title, body, true);
				
				if (loader != null) {
					loader.running = false;
					loader = null;
				}
				
				goBack();
				
				System.gc();
				Runtime.getRuntime().gc();
				return;
			}			
			
			ItemCache self = this;
				this.items = null;
			self.items = new SplitResult();
			
			for (int i = 0; i < count; i++) {
				Token token;
				(token = new Token(this)).start = reader.readInt(stream);
				token.label	= reader.readString(stream);
				
				// value read but not used
				reader.readInt(stream);
				
				token.end = reader.readInt(stream);
			
				self.items.add(token);
			}
			
			this.needsRedraw = true;
			
			System.gc();
			Runtime.getRuntime().gc();
 
			// The list is shown only while the loader still runs. The parent decides whether the
			// primary or the secondary list is displayed.
			if (this.loader != null && this.loader.running) {
				if (this.parent instanceof MainMenu) {
					MainController.getInstance().canvas.showScreen(MainController.getInstance().getItemCache(), 0);
				} else {
					MainController.getInstance().canvas.showScreen(MainController.getInstance().getSecondaryItemCache(), 0);
				}
			}
		} catch (Exception e) {
			// Any read failure shows a retry message, goes back and stops the loader.
			MainController.getInstance().getSettingsState().showMessage(5, "Info", "Ranking information is not available, Please retry later.", true);
			goBack();
			
			if (this.loader != null) {
				this.loader.running = false;
				this.loader = null;
			}
		
			System.gc();
			Runtime.getRuntime().gc();
		}
	}	
	
	public final void cancel() {	
		
	}

	public final void handleResult(RequestTask loader) {
		this.loader = loader;
	}
	
	protected final void onPointerPressed(int x, int y) {
		if (MainController.getInstance().canvas.inMenu || MainController.getInstance().getNetworkTask().busy || needsRedraw) {
			return;
		}
		
		// Taps in the top 10-pixel margin are ignored. The returned index is checked against the
		// list size before it becomes the selection.
		if (y > 10) {
			ImageCache imageCache = MainController.getInstance().getImageCache();
			int index		= GameCanvas.scrollPosition(x, y - 10 + 8, screenWidth(), screenHeight() - 10 + 8, rowHeight + imageCache.getDividerImage().getHeight() + 5, rowHeight + imageCache.getDividerImage().getHeight() + 5, selectedIndex, true);
			
			if (index == selectedIndex) {
				openEntry();
				return;
			}
			
			if (index < items.size()) {
				selectedIndex = index;
				needsRedraw	= true;
				MainController.getInstance().canvas.refresh();
			}		
		}		
	}

	protected final void onPointerDragged(int startX, int startY) {

		// Drag scrolling works only while the controller's started flag is false. Comparing the
		// two parameters picks up or down scrolling, and each scroll clears the highlight to -1.
		if (!MainController.getInstance().started) {
			MainController.getInstance().ticker.reset();
			
			if (startY < startX) {
				if (!MainController.getInstance().started && pager != null && pager.firstIndex > 0) {
					pager.scrollUp();
					MainController.getInstance().ticker.reset();				
					selectedIndex = -1;
					needsRedraw = true;
					MainController.getInstance().canvas.refresh();	
				}
			} else if (startY > startX) {
				if (!MainController.getInstance().started && pager != null && pager.lastIndex < pager.total) {
					pager.scrollDown();
					MainController.getInstance().ticker.reset();
					selectedIndex = -1;
					needsRedraw = true;
					MainController.getInstance().canvas.refresh();						
				}
			}
		}

	}
}
