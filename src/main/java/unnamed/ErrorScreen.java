/*
 * Parses a server response into a list of menu entries, draws them as a paged list with one
 * highlighted row, and opens the entry the user picks. loadData fills menuItems; render builds a
 * Pager from their count on first draw and paints only the rows from its firstIndex up to, but not
 * including, its lastIndex. The key, pointer and drag handlers move selectedIndex, scroll the
 * pager, set needsRedraw and ask the canvas to repaint. handleResult records the running request,
 * which loadData checks before showing the screen and which the back and cancel paths stop.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.rennevan.autumn.main.MainController;

public final class ErrorScreen extends BaseScreen implements DataListener {
	
	/**
	 * Absolute index into menuItems, not relative to the visible page; render compares it with
	 * each drawn index to pick the highlighted row.
	 */
	private int selectedIndex = 0;
	/**
	 * Request recorded by handleResult; loadData shows this screen only while its running flag is
	 * still set.
	 */
	private RequestTask pendingLoad = null;
	/**
	 * Null until render creates it, so setting it to null forces a fresh layout from the top on
	 * the next draw; DOWN and pointer selection do nothing while it is null.
	 */
	private Pager pager = null;
    private MenuItem3[] menuItems = null;
    private MenuItem3 currentItem = null;
    /**
     * Height of the selected-row image, used to centre label text vertically; cancel() sets it to
     * zero.
     */
    private int rowHeight = MainController.getInstance().getImageCache().getSelectedMenu().getHeight();
    /**
     * Width of the last icon decoded in loadData; every row offsets its label by it, so all labels
     * share one text column.
     */
    private int iconWidth;
    
    /**
     * Back stops the ticker, resets paging and selection and halts any pending request before
     * popping the screen; cancel pops first and then halts the request; other commands go to the
     * canvas.
     */
    protected final void onCommand( final AppCommand c ) {
    	MainController mainController = MainController.getInstance();
    	if (c == mainController.backCommand) {
    		if (mainController.ticker != null) mainController.ticker.stop();
    		
    		pager = null; selectedIndex = 0;
    		
    		if (pendingLoad != null) {
    			pendingLoad.running = false; pendingLoad = null;
    		}
    		mainController.popScreen();
    		System.gc();
    		Runtime.getRuntime().gc();
    	} else if (c == mainController.selectCommand ) {
            activateItem();
    	} else if (c == mainController.cancelCommand) {
    		mainController.popScreen();
    		System.gc();
    		Runtime.getRuntime().gc();
			if (pendingLoad != null) {
				pendingLoad.running = false;
				pendingLoad = null;
			}
		} else mainController.canvas.dispatchCommand(c);
    }
    
    public final void onKeyPressed(final int key) {
    	MainController mainController = MainController.getInstance();
    	// Keys are ignored while the canvas menu is open, a network task is busy or a repaint is
    	// still pending, so moves never run ahead of what is drawn.
    	if (!mainController.canvas.inMenu && !mainController.getNetworkTask().busy && !needsRedraw ) {
            switch ( mainController.canvas.getGameAction( key ) ) {
            case Canvas.UP:
                if (selectedIndex > 0) {
                	--selectedIndex;
                	// Moving above the first visible row scrolls the page up so the highlight
                	// stays on screen.
                	if (pager != null && selectedIndex < pager.firstIndex)
						pager.scrollUp();
                	needsRedraw = true;
                	mainController.canvas.refresh();
                }
                return;
            case Canvas.DOWN:
            	// total - 1 is the last item index, so with 5 items a DOWN press at index 4 does
            	// nothing.
            	if (pager != null && selectedIndex < pager.total - 1) {
                	++selectedIndex;
                	// lastIndex is exclusive, so the page scrolls only when the selection reaches
                	// it; with lastIndex 6, moving to 5 stays on the page and moving to 6 scrolls
                	// down.
                	if (selectedIndex >= pager.lastIndex - 1 && pager.scrollable) {
						if (selectedIndex >= pager.lastIndex)
							pager.scrollDown();
					}
                	needsRedraw = true;
                	mainController.canvas.refresh();
                }
                return;
            // FIRE opens the highlighted item, the same as the select command.
            case Canvas.FIRE:
                activateItem();
            }
        }
    }
    
    /**
     * Sets the global state to the item's subIndex, resets selection and paging, then routes on
     * subIndex: 10 requests the series tab, 15 loads a recent full scorecard into the score
     * screen, and any other value calls showScreen with the item's index, count and label.
     */
    private void activateItem() {
		// selectedIndex must be a valid index into menuItems. A drag sets it to -1, which selects nothing.
		if (selectedIndex < 0) return;
		currentItem = menuItems[selectedIndex];
		MainController.currentState = currentItem.subIndex;
        // Reset before navigating, so coming back to this screen starts at the top with a rebuilt
        // pager.
        selectedIndex = 0; pager = null;
        switch (currentItem.subIndex) {
        case 10:
        	TournamentResultsScreen.pendingScreen = this;
        	ApiRequests.requestSeriesTab(MainController.getInstance().getTaskRunner(), currentItem.index, currentItem.count, "" , 0, 0); break;
		case 15:
			ScorecardScreen.activeScreen = this;
			MainController.getInstance().getScoreScreen().pendingIndex = currentItem.index;
			ApiRequests.requestFullScoreCardRecent(MainController.getInstance().getScoreScreen(), currentItem.index); break;
        default:
			MainController.getInstance().showScreen(currentItem.index, currentItem.count, this, currentItem.label); break;
        }
        System.gc();
		Runtime.getRuntime().gc();
    }
    
    /**
     * Draws only when needsRedraw is set and returns the canvas's screenImage either way, so a
     * call with nothing changed returns the last frame untouched.
     */
    protected final Image render(final Graphics g) {
    	if (needsRedraw) {
    		try {
    			MainController mainController = MainController.getInstance();
    			MainController.drawBackground(g);
    	    	// Rows start 8 pixels down, the same margin the pointer handler subtracts from the
    	    	// tap position.
    	    	int y = 8;
    	    	int height = mainController.getImageCache().getMainMenu().getHeight();
    	    	// Rows per page is the screen height divided by the main-menu image height plus 2;
    	    	// for example a 320-pixel screen with 30-pixel rows gives 320 / 32 = 10 rows.
    	    	if (pager == null) pager = new Pager(menuItems.length, screenHeight(), screenHeight() / (height + 2));
            	
            	MenuItem3 mi = null;
                for (int index = pager.firstIndex; index < pager.lastIndex; ++index) {
                    mi = menuItems[index];
                	// currentItem ends up as the last row drawn; activateItem sets it again before
                	// using it.
                	currentItem = mi;
                	if (index == selectedIndex) {
                		g.setFont(mainController.getBoldFont());
                		g.setColor(0xffffff);
                		ImageCache imgCache = null;
                		// the selection bar is built once from its left and right caps and cached
                		if ((imgCache = mainController.getImageCache()).selectedBar == null) {
                			Image mid = null, left = null, right = null;
                			left = TextUtil.loadImage(mainController.pathSeparator + "main_menu_sel.png");
                			right = TextUtil.loadImage(mainController.pathSeparator + "main_menu_sel_inv.png");
                			// The middle fill is the rightmost one-pixel column of the left cap,
                			// tiled between the two caps by the loop below.
                			mid = Image.createImage( left, left.getWidth() - 1, 0, 1, left.getHeight(), Sprite.TRANS_NONE );
                			imgCache.selectedBar = Image.createImage(GameCanvas.getInstance().getWidth(), left.getHeight());
                			Graphics gr = imgCache.selectedBar.getGraphics();
                			gr.setColor(0xffffff);
                			gr.fillRect(0, 0, imgCache.selectedBar.getWidth(), imgCache.selectedBar.getHeight());
                			gr.drawImage(left, 0, 0, 0);
                			for (int x = left.getWidth(); x < imgCache.selectedBar.getWidth() - left.getWidth(); x++) {
                				gr.drawImage(mid, x, 0, 0);
                			}
                			gr.drawImage(right, imgCache.selectedBar.getWidth() - right.getWidth(), 0, 0);
                		}
                		g.drawImage(imgCache.selectedBar, 0, y, 0);
                		if (mi.icon != null) {
                			g.drawImage(mi.icon, 5, y + ((height - mi.icon.getHeight()) / 2), 0);
                		}
                		// Text starts 2 pixels past the icon column and is centred in rowHeight
                		// using the current font's height.
                		g.drawString(mi.label, 5 + iconWidth + 2, y + ((rowHeight - g.getFont().getHeight()) / 2), 0);
                	} else {
						g.setColor(0x3b5998);
                		g.setFont(mainController.getBoldFont());
                		g.drawImage(mainController.getImageCache().getMainMenu(), 0, y, 0);
                		if (mi.icon != null) {
                			g.drawImage(mi.icon, 5, y + ((height - mi.icon.getHeight()) / 2), 0);
                		}
                		g.drawString(mi.label, 5 + iconWidth + 2, y + ((rowHeight - g.getFont().getHeight()) / 2), 0);
                	}
                	// Rows are spaced by image height plus 3 pixels.
                	y += (height + 3);
                }
                // The scroll indicator is drawn 4 pixels from the right edge only when the pager
                // is scrollable, using its track length, step and thumb position.
                if (pager != null && pager.scrollable) {
					mainController.drawTiledBackground(g, screenWidth() - 4, 0,
                            pager.trackLength, pager.step, pager.thumbTop);
				}
            } catch (final Exception e2) { e2.printStackTrace(); }
    		// needsRedraw is cleared even after an exception; the input handlers wait for it, so
    		// leaving it set would block them.
    		needsRedraw = false;
    	}
    	return MainController.getInstance().canvas.screenImage;
    }
    
    public final void handleResult(RequestTask rt) {
    	pendingLoad = rt;
    }
    
    protected final void onKeyRepeated(final int key) {}
    
    public final void refreshCommands() {
    	MainController mainController = MainController.getInstance();
    	mainController.canvas.setCommands(mainController.selectCommand, mainController.backCommand, true);
    }
    
    /**
     * Reads the response in order: a status int; when it is -2, notification and footer blocks and
     * then the real status. A nonzero status carries the menu list, and zero carries a message
     * record shown through the settings state. Any exception shows a generic retry message and
     * cancels the network task.
     */
    public final void loadData(InputStream is) {
    	MainController mainController = MainController.getInstance();
    	int statusCode = -1;
    	String title = "";
    	String message = "";
    	
    	if (mainController.ticker != null) {
			mainController.ticker.stop();
		}
    	
    	try {
        	DataReader reader = new DataReader();
        	statusCode = reader.readInt(is);
        	// status -2 carries notification and footer sections before the real status
        	if (statusCode == -2) {
        		// Only authType 1 carries the sections; any other value goes straight to the real
        		// status.
        		int authType = reader.readInt(is);
        		if (authType == 1) {
        			int notifyCount = reader.readInt(is);
        			if (notifyCount > 0) {
        				for (int i = 0; i < notifyCount; ++i) {
        					int height = reader.readInt(is);
        					String notifyText = reader.readString(is);
        					int textColor = reader.readInt(is);
        					int lineCount = reader.readInt(is);
        					int iconFlag1 = reader.readInt(is);
        					if (iconFlag1 == 1) {
        						// Icons are read from the stream and discarded.
        						try { reader.readImage(is); } catch(Exception e2) {}
        					}
        					int iconFlag2 = reader.readInt(is);
        					if (iconFlag2 == 1) {
        						try { reader.readImage(is); } catch (Exception e2) {}
        					}
    						TextItem section = new TextItem(notifyText, height, lineCount, textColor);
    						mainController.menuModel.notificationSection = section;
    						// setElementAt replaces slot lineCount - 1, so lineCount is a 1-based
    						// position that must already exist in sections; otherwise Vector
    						// throws and the generic error path runs.
    						mainController.menuModel.sections.setElementAt(section, lineCount - 1);
    					}
        			}
        			int footerFlag = reader.readInt(is);
        			if (footerFlag == 1) {
        				int footerCount = reader.readInt(is);
        				if (footerCount > 0) {
        					for (int i = 0; i < footerCount; ++i) {
        						int height = reader.readInt(is);
        						String notifyText = reader.readString(is);
        						int textColor = reader.readInt(is);
        						int lineCount = reader.readInt(is);
        						int iconFlag1 = reader.readInt(is);
        						if (iconFlag1 == 1) {
        							try { 
        								reader.readImage(is);
        							} catch (final Exception e2) {
        								Logger log = mainController.getLogger();
        								StringBuffer sb = new StringBuffer();
        								sb.append("problem in ").append(this.getClass()).append("\n");
        								sb.append(e2.getMessage()).append("\n");
        							}
        						}
        						int iconFlag2 = reader.readInt(is);
        						if (iconFlag2 == 1) {
        							try {
        								reader.readImage(is);
        							} catch (Exception e2) {}
        						}
        						// Footer sections are upper-cased and inserted at lineCount - 1,
        						// shifting later sections down instead of replacing one.
        						TextItem section = new TextItem(notifyText.toUpperCase(), height, lineCount, textColor);
        						mainController.menuModel.notificationSection = section;
        						// Key is text, startIndex, endIndex and color each followed by an
        						// underscore; for example HELLO, 2, 3 and 255 give HELLO_2_3_255_.
        						StringBuffer sb = new StringBuffer();
        						sb.append(section.text).append("_");
        						sb.append(section.startIndex).append("_");
        						sb.append(section.endIndex).append("_");
        						sb.append(section.color).append("_");
        						mainController.stringTable.put(sb.toString(), 37);
       						 	mainController.menuModel.sections.insertElementAt(section, lineCount - 1);
        					}
        				}
        			}
        		}
				// The real status code follows the -2 sections.
				statusCode = reader.readInt(is);
        	}
        	if (statusCode != 0) {
	        	int menuCount = reader.readInt(is);
	        	// menuItems is replaced wholesale; a negative count throws and takes the error
	        	// path.
	        	menuItems = new MenuItem3[menuCount];
	        	for (int i = 0; i < menuCount; ++i) {
	        		// Each entry holds an index, label, subIndex and count, then an icon flag with
	        		// an optional icon, then a background flag whose image is read and discarded.
	        		final MenuItem3 item = currentItem = new MenuItem3(this);
	        		item.index = reader.readInt(is);
	        		item.label = reader.readString(is);
	        		item.subIndex = reader.readInt(is);
	        		item.count = reader.readInt(is);
	                final int imgFlag = reader.readInt(is);
	                if (imgFlag == 1) {
	                    try {
	                        item.icon = reader.readImage(is);
	                        iconWidth = item.icon.getWidth();
	                    } catch (Exception e2) {}
	                }
	                final int bgFlag = reader.readInt(is);
	                if (bgFlag == 1) {
	                    try {
	                        reader.readImage(is);
	                    } catch (Exception e2){}
	                }
	                menuItems[i] = item;
	        	}
	        	// The parsed items are shown and the screen pushed only if the recorded request is
	        	// still running; a request stopped by back or cancel leaves them unshown.
	        	if (pendingLoad != null && pendingLoad.running) {
					mainController.canvas.showScreen(mainController.getErrorScreen(false), 0);
					if (mainController.currentScreen != null) {
						mainController.pushScreen();
					}
				}
        	} else {
        		// A zero status is followed by the message code, title and message; codes 12 and
        		// 22 each carry one more string.
        		statusCode = reader.readInt(is);
        		title = reader.readString(is);
        		message = reader.readString(is);
        		if (statusCode == 12) {
        			MainController.pendingUrl = reader.readString(is);
        		} else if (statusCode == 22) {
        			mainController.canvas.statusText = reader.readString(is);
        		}
        		if (pendingLoad != null) {
        			pendingLoad.running = false;
        			mainController.lastTimestamp = 0;
        			pendingLoad = null;
        		}
        		mainController.getSettingsState().showMessage(statusCode, title, message, true);
        		// With no current screen to return to, the controller resets its screen instead.
        		if (mainController.currentScreen != null) {
        			mainController.canvas.showScreen(mainController.currentScreen, 0);
        		} else {
					mainController.resetScreen();
        		}
        	}
        } catch (Exception e2) {
        	// Marks data as not loaded and stops the request before showing the retry message.
        	MainController.isDataLoaded = false;
        	if (pendingLoad != null) {
    			pendingLoad.running = false;
    			pendingLoad = null;
    		}
        	System.gc();
    		Runtime.getRuntime().gc();
        	mainController.getNetworkTask().cancel();
        	mainController.getSettingsState().showMessage(5, "Info", "Data is not available. Please retry later.", true);
        	if (mainController.currentScreen != null) {
        		mainController.canvas.showScreen(mainController.currentScreen, 0);
    		} else {
				mainController.resetScreen();
    		}
        	return;
        }
    	System.gc();
		Runtime.getRuntime().gc();
    }
    
    public final void paint(final Graphics g) {}
    
	/**
	 * Drops the request, the items and the layout, so nothing is drawn until the next loadData
	 * refills menuItems.
	 */
	public final void cancel() {
		if (pendingLoad != null) {
			pendingLoad.running = false;
			pendingLoad = null;
		}
		
		selectedIndex = 0;
		pager = null;
		menuItems = null;
		currentItem = null;
		rowHeight = 0;
		MainController.getInstance().lastTimestamp = 0;
		
		System.gc();
		Runtime.getRuntime().gc();
	}

	protected final void onPointerPressed(final int x, final int y) {
		MainController mainController = MainController.getInstance();
		if (!mainController.canvas.inMenu && !needsRedraw) {
			Image img = mainController.getImageCache().getSelectedMenu();
			// The result is treated as a row within the visible page; adding firstIndex makes it
			// an absolute index, with rows spaced by the selected image height plus 3 below the
			// 8-pixel margin.
			int posY = GameCanvas.scrollPosition(x, y - 8, screenWidth(),
                    screenHeight() - 8, img.getHeight() + 3,
                    img.getHeight() + 3, selectedIndex, true);
			if (pager != null) posY += pager.firstIndex;
			// Tapping the highlighted row opens it; tapping another visible row only moves the
			// highlight.
			if (selectedIndex == posY) {
				activateItem();
			} else if (pager != null && posY < pager.lastIndex) {
				selectedIndex = posY;
				needsRedraw = true;
				mainController.canvas.refresh();
			}
		}
	}
	
	/**
	 * Ignored while the controller's started flag is set; otherwise startY below startX scrolls up
	 * when an earlier page exists, above it scrolls down when items remain past lastIndex, and
	 * equal values do nothing.
	 */
	protected final void onPointerDragged(final int startX, final int startY) {
		MainController mainController = MainController.getInstance();
		if (!mainController.started) {
			if (startY < startX) {
				if (!mainController.started && pager != null && pager.firstIndex > 0) {
					pager.scrollUp();
					mainController.ticker.stop();
					needsRedraw = true;
					selectedIndex = -1;
					mainController.canvas.refresh();
				}
			} else if (startY > startX) {
				if (!mainController.started && pager != null && pager.lastIndex < pager.total) {
					pager.scrollDown(); 
					needsRedraw = true;
					mainController.ticker.stop();
					selectedIndex = -1;
					mainController.canvas.refresh();
				}
			}
		}
	}
}
