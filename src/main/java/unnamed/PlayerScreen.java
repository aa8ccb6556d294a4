/*
 * Shows a table of rows grouped under headers, loaded from a binary stream, with a movable
 * highlight that skips the headers. loadData parses the message into a SplitResult of Innings
 * groups, each holding MatchData entries, and stores it in items. The first render after that
 * flattens items into the rows Vector, adds one marker string per group followed by its entries,
 * and builds a Pager over it. Key and drag handlers then change selectedIndex and the Pager
 * window, set needsRedraw and ask the canvas to repaint. render only draws while needsRedraw is
 * set. The back command drops all of this state.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerScreen extends BaseScreen implements DataListener {
	
	/**
	 * Starts at 1 because row 0 of the flattened list is always the first group's header, so the
	 * highlight opens on the first real entry.
	 */
	private int selectedIndex = 1;
	private Pager scroller = null;
	private RequestTask loader = null;
	
	private MatchData currentItem = null;
	private SplitResult items = null;
	/**
	 * Flattened display list built lazily by render: a String of "1" plus the group's extra text
	 * for each header, then that group's MatchData items.
	 */
	private Vector rows = null;
	private SplitResult nodeList = null;
	private Innings currentGroup = null;
	private int[] rowFlags;

	protected final void onKeyPressed(int keyCode) {
		// Keys are ignored while a menu is open, a network request is busy or a repaint is still
		// pending, so the index cannot move ahead of what is drawn.
		if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy && !needsRedraw) {
			switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
			case Canvas.UP:
				// Moves up one row, and one more if that row is a header. With rows [H, A, B, H,
				// C] and C selected (4), the index drops to 3, which is a header, and then to 2
				// (B).
				if (selectedIndex > 1) {
					selectedIndex--;
					if(rows.elementAt(selectedIndex).toString().startsWith("1")) {
						if(selectedIndex > 0) {
							selectedIndex--;
						}
					}
				}
				if (scroller != null) {
					// At index 1 the only row above is the first header, so the view scrolls back
					// to show it.
					if (selectedIndex == 1 && scroller.firstIndex > 0) {
						scroller.scrollUp();
					}
					// Scrolls until the selected row is inside the visible window again.
					while (selectedIndex < scroller.firstIndex && scroller.firstIndex > 0) {
						scroller.scrollUp();
					}
					
				}
				needsRedraw = true;
				MainController.getInstance().canvas.refresh();
				break;
			case Canvas.DOWN:
				// Moves down one row, skipping a header. From B (2) in [H, A, B, H, C] the index
				// reaches 3 (a header) and then 4 (C). If the header were the last row, the index
				// steps back onto the entry it left.
				if (scroller != null && selectedIndex < scroller.total - 1) {
					selectedIndex++;
					if(rows.elementAt(selectedIndex).toString().startsWith("1")) {
						if (selectedIndex < scroller.total - 1) {
							selectedIndex++;
						} else {
							selectedIndex--;
						}
					}
					// Scrolls until the selected row is above the window's exclusive lastIndex
					// bound.
					while (selectedIndex >= scroller.lastIndex) {
						scroller.scrollDown();
					}
					needsRedraw = true;
					MainController.getInstance().canvas.refresh();
				}
				break;
			default:
				break;
			}
		}
	}

	protected final void onKeyRepeated(int keyCode) {
	}



	/**
	 * The back command tears the screen down, cancel only stops the current request, and all other
	 * commands go to the canvas.
	 */
	protected final void onCommand(AppCommand command) {
		if (command == MainController.getInstance().backCommand) {
			if (MainController.getInstance().ticker != null)
				MainController.getInstance().ticker.clear();
			scroller = null;

			selectedIndex = 0;
			if (loader != null) {
				// Clearing running tells a request still in flight to give up. loadData checks
				// this flag before it shows this screen.
				loader.running = false;
				loader = null;
			}
			MainController.getInstance().ticker.clear();
			// Goes back to the controller's current screen if there is one, otherwise resets to
			// the default screen.
			if (MainController.getInstance().currentScreen != null)
				MainController.getInstance().canvas.showScreen(
						MainController.getInstance().currentScreen, 0);
			else {
				MainController.getInstance().resetScreen();
			}

			System.gc();
			Runtime.getRuntime().gc();

			// Drops the controller's reference and every data field, so a later visit must build a
			// new screen and load fresh data.
			MainController.getInstance().playerScreen = null;
			this.scroller = null; this.loader = null; this.currentItem = null;
			this.items = null; this.rows = null; this.nodeList = null; this.currentGroup = null;
			
			System.gc();
			Runtime.getRuntime().gc();
		} else if (command == MainController.getInstance().cancelCommand) {
			MainController.getInstance().getNetworkTask().reset();
			System.gc();
			Runtime.getRuntime().gc();
			if (loader != null) {
				loader.running = false;
				loader = null;
			}
		} else {
			MainController.getInstance().canvas.handleCommand(command);
		}
	}

	protected final javax.microedition.lcdui.Image render(javax.microedition.lcdui.Graphics g) {
		if (needsRedraw) {
			
			MainController.drawBackground(g);
			
			// Built only once per loaded data set, so later repaints reuse the same row indexes
			// that the key handlers work with.
			if(rows == null) {
				rows = new Vector();
				this.rows.removeAllElements();
				for (int i = 0; i < this.items.size(); i++) {
					currentGroup = (Innings)this.items.get(i);
					this.rows.addElement("1" + currentGroup.extra);
					for (int j = 0; j < currentGroup.tertiaryList.size(); j++) {
						currentItem = (MatchData)currentGroup.tertiaryList.elementAt(j);
						this.rows.addElement(currentItem);
					}
				}
			}
			
			ImageCache cache = MainController.getInstance().getImageCache();
			
			if (scroller == null) {
				// The page size is how many 22-pixel rows, each with its separator and 2 pixels of
				// padding, fit on screen. A 320-pixel screen with a 2-pixel separator gives 320 /
				// 26 = 12 rows.
				scroller = new Pager(rows.size(), screenHeight(), screenHeight()
						/ (22 + cache.getListingSeparator().getHeight() + 2));
				MainController.getInstance().canvas.refresh();
			}
			// Each drawn row advances y by 23 (22 pixels plus 1), then by the separator height
			// plus 2.
			int y = 8;
			for (int i = scroller.firstIndex; i < scroller.lastIndex; i++) {
				
				if(rows.elementAt(i) instanceof MatchData) {
					currentItem = (MatchData)rows.elementAt(i);
					if (i == selectedIndex) {
						// Draw the selected item
						Fonts.current = Fonts.getTahomaBoldFont();
						Fonts.current.setLine(Font.STYLE_PLAIN);
						// The first field sits at x = 2 and the image at x = 30. The rest go in
						// columns 3 to 8, at 4 plus the canvas column width times the column
						// number.
						TextUtil.drawText(currentItem.runRate, 2, y + 5, g);
						try {
							// The image is centred vertically in the 22-pixel row band.
							if(currentItem.thumbnail != null)
								g.drawImage(
									currentItem.thumbnail,
									30,
									y + 1 + (22 - currentItem.thumbnail.getHeight())/2,
									0);
						}catch (Exception e) {
						}
						TextUtil.drawText(currentItem.target, 4 + MainController.getInstance().canvas.getColumnWidth()*3, y + 5, g);
						TextUtil.drawText(currentItem.toss, 4 + MainController.getInstance().canvas.getColumnWidth()*4, y + 5, g);
						
						TextUtil.drawText(currentItem.batsman, 4 + MainController.getInstance().canvas.getColumnWidth()*5, y + 5, g);
						TextUtil.drawText(currentItem.wickets, 4 + MainController.getInstance().canvas.getColumnWidth()*6, y + 5, g);
						TextUtil.drawText(currentItem.umpires, 4 + MainController.getInstance().canvas.getColumnWidth()*7, y + 5, g);
						TextUtil.drawText(currentItem.bowler, 4 + MainController.getInstance().canvas.getColumnWidth()*8, y + 5, g);
						
						y += 22 + 1;
					} else {
						// Draw non-selected item
						Fonts.current = Fonts.getTahomaFont();
						Fonts.current.setLine(Font.STYLE_PLAIN);
						TextUtil.drawText(currentItem.runRate, 2, y + 5, g);
						
						try {
							// Unlike the selected branch there is no null check here, so an entry
							// without an image throws and the empty catch skips the drawing.
							g.drawImage(currentItem.thumbnail, 30,
									y + 1 + (22 - currentItem.thumbnail.getHeight())/2, 0);
						}catch (Exception e) {
						}
						TextUtil.drawText(currentItem.target, 4 + MainController.getInstance().canvas.getColumnWidth()*3, y + 5, g);
						TextUtil.drawText(currentItem.toss, 4 + MainController.getInstance().canvas.getColumnWidth()*4, y + 5, g);
						
						TextUtil.drawText(currentItem.batsman, 4 + MainController.getInstance().canvas.getColumnWidth()*5, y + 5, g);
						TextUtil.drawText(currentItem.wickets, 4 + MainController.getInstance().canvas.getColumnWidth()*6, y + 5, g);
						TextUtil.drawText(currentItem.umpires, 4 + MainController.getInstance().canvas.getColumnWidth()*7, y + 5, g);
						TextUtil.drawText(currentItem.bowler, 4 + MainController.getInstance().canvas.getColumnWidth()*8, y + 5, g);
						
						y += 22 + 1;
					}
				} else if(rows.elementAt(i).toString().startsWith("1")) {
					// Header rows carry a leading marker character. substring(1) removes it before
					// the group title is drawn.
					String members = rows.elementAt(i).toString();
					// Draw header
					g.setColor(6908265);
					g.fillRect(0, y, screenWidth(),
							22);
					Fonts.current = Fonts.getNokiaFont();
					Fonts.current.setLine(Font.STYLE_BOLD);
					TextUtil.drawText(members.substring(1, members.length()), 5, y + 10, g);
					
					// The column labels use the same x positions as the entry fields below them.
					TextUtil.drawText("P", 4 + MainController.getInstance().canvas.getColumnWidth()*3, y + 10, g);
					TextUtil.drawText("W", 4 + MainController.getInstance().canvas.getColumnWidth()*4, y + 10, g);
					TextUtil.drawText("L", 4 + MainController.getInstance().canvas.getColumnWidth()*5, y + 10, g);
					TextUtil.drawText("T", 4 + MainController.getInstance().canvas.getColumnWidth()*6, y + 10, g);
					TextUtil.drawText("Pt", 4 + MainController.getInstance().canvas.getColumnWidth()*7, y + 10, g);
					TextUtil.drawText("NR", 4 + MainController.getInstance().canvas.getColumnWidth()*8, y + 10, g);
					
					y += 22 + 1;
				} else if(rows.elementAt(i).toString().startsWith("2")) {
					
				}
				// Draw separator
				g.drawImage(cache.getListingSeparator(),
						(screenWidth() - cache
								.getListingSeparator().getWidth()) / 2, y, 0);
				y += cache.getListingSeparator().getHeight() + 2;
			}
			needsRedraw = false;
		}
		return MainController.getInstance().canvas.screenImage;
	}

	/**
	 * Expects an int message type. Type 1 is followed by two counts, then for each group a title
	 * string, an entry count, and for each entry an int image flag, an image if the flag is 1, and
	 * seven strings. Any other type is an error message.
	 */
	public final void loadData(InputStream in) {
		
		if (MainController.getInstance().ticker != null)
			MainController.getInstance().ticker.clear();
		
		DataReader reader = new DataReader();
		nodeList = new SplitResult();
		
		try {
			int messageType = reader.readInt(in);
			if (messageType == 1) {
				// Used here only to fill rowFlags.
				int linkCount = reader.readInt(in);
				int innerCount = reader.readInt(in);
				for (int i = 0; i < innerCount; i++) {
					Innings group = new Innings();
					group.extra = reader.readString(in);
					int entryCount = reader.readInt(in);
					if(rowFlags == null) {
						rowFlags = new int[(entryCount+1)*innerCount];
						for(int k = 0; k < rowFlags.length; k++) {
							if((k % (entryCount+1) != 0) && k % (entryCount+1) <= linkCount)
								rowFlags[k] = 1;
						}
					}
					for (int j = 0; j < entryCount; j++) {
						MatchData item = new MatchData();
						int thumbFlag = reader.readInt(in);
						// A failed image read is swallowed and the entry has no image. This only
						// keeps the stream in step if readImage consumed the whole image before it
						// failed.
						if(thumbFlag == 1) {
							try {
								// Load thumbnail
								item.thumbnail = reader.readImage(in);
								String debug = item.thumbnail.getWidth() + "_" + item.thumbnail.getHeight();
							}catch (Exception e) {}
						}
						item.runRate = reader.readString(in);
						item.target = reader.readString(in);
						item.toss = reader.readString(in);
						item.batsman = reader.readString(in);
						item.wickets = reader.readString(in);
						item.umpires = reader.readString(in);
						item.bowler = reader.readString(in);
						group.tertiaryList.addElement(item);
					}
					nodeList.add(group);
				}
				items = nodeList;
				// Shows this screen only if the request that produced the data is still active, so
				// data arriving after a back or cancel is dropped quietly.
				if (loader != null && loader.running)
					MainController.getInstance().canvas.showScreen(this, 0);
			} else {
				// Some error has occurred
				int errorType = reader.readInt(in);
				String text = "";
				String title = "";
				// Title and text always come before the type-specific extra string, so they must
				// be read in this order.
				title = reader.readString(in);
				text = reader.readString(in);
				if(errorType == 12) {
					MainController.pendingUrl = reader.readString(in);
				}else if(errorType == 22) {
					MainController.getInstance().canvas.statusText = reader.readString(in);
				}
				
				if (loader != null) {
					loader.running = false;
					// Resetting lastTimestamp along with stopping the loader is repeated on every
					// error and cancel path.
					MainController.getInstance().lastTimestamp = 0;
					loader = null;
				}
				MainController.getInstance().getSettingsState().showMessage(errorType, title, text, true);
				if (MainController.getInstance().currentScreen != null)
					MainController.getInstance().canvas.showScreen(
							MainController.getInstance().currentScreen, 0);
				else {
					MainController.getInstance().resetScreen();
				}
			}
			System.gc();
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			MainController.isDataLoaded = false;
			if (loader != null) {
				loader.running = false;
			 	loader = null;
			}
			System.gc();
			Runtime.getRuntime().gc();
			MainController.getInstance().getNetworkTask().cancel();
			MainController.getInstance().getSettingsState().showMessage(5, "Info", "Data is not available. Please retry later.", true);
			if (MainController.getInstance().currentScreen != null)
				MainController.getInstance().canvas.showScreen(
						MainController.getInstance().currentScreen, 0);
			else
				MainController.getInstance().resetScreen();
		}
	}

	public final void handleResult(RequestTask loader2) {
		// Called with the request that will deliver data, so loadData and cancel can check or stop
		// it.
		this.loader = loader2;
	}

	public final void refreshCommands() {
		MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
	}
	
	public final void paint(Graphics g) {}

	/**
	 * Dropping scroller makes the next render rebuild the Pager from the current rows.
	 */
	public final void cancel() {
		if (loader != null) {
			loader.running = false;
			loader = null;
		}
		scroller = null;
		MainController.getInstance().lastTimestamp = 0;
		System.gc();
		Runtime.getRuntime().gc();
	}

	protected final void onPointerPressed(int x, int y) {}

	protected final void onPointerDragged(int x, int y) {
		// Drags are handled only while the controller's started flag is false. The drag direction
		// comes from comparing the two coordinates.
		if(!MainController.getInstance().started){
			if (y < x) {
				if (!MainController.getInstance().started && scroller != null
						&& scroller.firstIndex > 0) {
					scroller.scrollUp();
					MainController.getInstance().ticker.clear();
					// A selection of -1 matches no row, so after a drag nothing is highlighted
					// until a key moves the index again.
					selectedIndex = -1;
					needsRedraw = true;
					MainController.getInstance().canvas.refresh();
				}
			} else if (y > x) {
				if (!MainController.getInstance().started && scroller != null
						&& scroller.lastIndex < scroller.total) {
					scroller.scrollDown();
					MainController.getInstance().ticker.clear();
					selectedIndex = -1;
					needsRedraw = true;
					MainController.getInstance().canvas.refresh();							
				}
			}
		}
	}
	
}
