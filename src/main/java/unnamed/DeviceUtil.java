/*
 * Shows a paged list of notification messages received from the server and lets the user open one,
 * move between pages or go back. Data arrives through loadData from a RequestTask registered by
 * handleResult. render lays out the rows of the current page with a Pager. A pop-up menu, open
 * while MainController.started is true, chooses between opening a message and asking ApiRequests
 * for the next or previous page. Before a page request the current page and items are saved, so
 * cancel can restore them if the request is abandoned. Keys, taps and drags all move the shared
 * selectedIndex and menuIndex.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class DeviceUtil extends BaseScreen implements DataListener {

	// data
	private Vector items = null;
	/**
	 * Items of the page shown before the last page request; cancel puts them back into items.
	 */
	private Vector savedItems = null;

	/**
	 * Window of visible rows, built lazily by render from the item count. It is set to null
	 * whenever the list or screen changes, so the next render rebuilds it.
	 */
	private Pager pager = null;
	/**
	 * Request currently delivering data. Clearing its running flag and nulling it marks the
	 * request as abandoned, which stops loadData from switching to this screen.
	 */
	private RequestTask listener = null;
	/**
	 * Entries of the paging menu, rebuilt by refreshCommands for the current page; applyPaging
	 * acts on menuIndex positions in this array.
	 */
	private String[] menuItems = null;

	/**
	 * messageCount is the server's total, read by loadData and used by render to choose between
	 * the empty notice and the list; top is the y of the next row during render.
	 */
	private int messageCount, top;
	private int textX = 0;

	/**
	 * selectedIndex is an index into items, or -1 after a drag leaves no row selected; menuIndex
	 * is the highlighted entry of the paging menu.
	 */
	private int selectedIndex = 0, menuIndex = 0;

	/**
	 * One-based number of the page being shown or requested.
	 */
	private int currentPage = 1;
	/**
	 * Page shown before the last request, or -1 if no request has been made yet.
	 */
	private int savedPage = -1;
	private int pageCount;

	public DeviceUtil(){
		this.title = "Notification Messages";
	}


	/**
	 * For multi-page lists the menu is Open Message followed by Next on the first page, Previous
	 * on the last page, and both on middle pages. The left soft key is select while the menu is
	 * open and menu otherwise. A single page with messages gets select, and an empty list gets
	 * only back.
	 */
	public final void refreshCommands() {
		if (this.pageCount > 1) {
			if (currentPage == 1) {
				this.menuItems = new String[] {"Open Message", "Next"};
			}
			else if (currentPage == pageCount) {
				this.menuItems = new String[] {"Open Message", "Previous"};
			} else {
				this.menuItems = new String[] {"Open Message", "Next", "Previous"};
			}

			// set command
			if (MainController.getInstance().started) {
				MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
			} else {
				MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController.getInstance().backCommand, true);
			}
		} else if (messageCount > 0) {
			MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);

		} else {
			MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
		}
	}


	/**
	 * Keys are ignored while the canvas menu is up or a network request is busy. While the paging
	 * menu is open, UP and DOWN move menuIndex and FIRE applies the entry; otherwise they move
	 * selectedIndex through the list and FIRE opens the selected message.
	 */
	protected final void onKeyPressed(int keyCode) {
		if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy) {
			switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
			case Canvas.UP:
				if (MainController.getInstance().started) {
					if (this.menuIndex > 0) {
						this.menuIndex--;
						MainController.getInstance().canvas.refresh();
					}
					break;
				}

				if (selectedIndex > 0) {
					selectedIndex--;

					// Moving above the first visible row scrolls the window up one step so the
					// selection stays visible.
					if (pager != null && selectedIndex < pager.firstIndex) {
						pager.scrollUp();
					}

					this.needsRedraw = true;

					MainController.getInstance().canvas.refresh();
				}
				break;
			case Canvas.DOWN:
				if (MainController.getInstance().started) {
					if (this.menuIndex < this.menuItems.length - 1) {
						this.menuIndex++;
						MainController.getInstance().canvas.refresh();
					}
					break;
				}

				// The pager exists only after the first render, so DOWN does nothing before the
				// list has been drawn; total - 1 keeps the selection on the last item at most.
				if (pager != null && selectedIndex < pager.total - 1) {
					selectedIndex++;

					// Scrolls down only when the selection has reached lastIndex, the first row
					// past the visible window, and the list is longer than the window.
					if (selectedIndex >= pager.lastIndex - 1 && pager.scrollable && selectedIndex >= pager.lastIndex) {
						pager.scrollDown();
					}

					this.needsRedraw = true;

					MainController.getInstance().canvas.refresh();
				}
				break;
			case Canvas.FIRE:
				if (MainController.getInstance().started) {
					this.needsRedraw = true;
					MainController.getInstance().started = false;
					applyPaging();
				} else if (items != null && !items.isEmpty()) {
					openSelectedMessage();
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
	 * @param command
	 */
	protected final void onCommand(AppCommand command) {
		// Commands are matched by identity against the shared command objects held by
		// MainController.
		if (command == MainController.getInstance().menuCommand) {
			this.needsRedraw = true;
			// Opens the paging menu; paint draws it over the list while started is true.
			MainController.getInstance().started = true;
			MainController.getInstance().canvas.refresh();			
		} else if (command == MainController.getInstance().selectCommand){
			this.needsRedraw = true;
			MainController.getInstance().started = false;
			applyPaging();			
		} else if (command == MainController.getInstance().backCommand) { //back to top screen
			MainController.getInstance().ticker.clear();
			MainController.getInstance().canvas.showScreen(MainController.getInstance().getSplashScreen(), 0);
			// Leaving the screen drops the pager, selection and items and abandons the pending
			// request, so its data is not shown later.
			this.pager = null;
			this.selectedIndex = 0;

			if (this.listener != null) {
				this.listener.running = false;
				this.listener = null;
			}

			if (this.items != null) {
				this.items.removeAllElements();
			}

			this.items = null;
			
			MainController.getInstance().updateScreen = null;
		} else if (command == MainController.getInstance().okCommand) {
			// Resets the list position so the next render rebuilds the pager from the first row.
			this.selectedIndex = 0;
			this.menuIndex = 0;
			this.pager = null;
			MainController.getInstance().canvas.inMenu = false;
		} else if (command == MainController.getInstance().cancelCommand) {
			// Cancel first closes the paging menu if it is open. With no menu open it abandons the
			// request and cancels the network task. Inside the canvas menu it only closes that
			// menu and, for one alert type, sends a further request.
			if (MainController.getInstance().started) {
				this.needsRedraw = true;
				MainController.getInstance().started = false;
				MainController.getInstance().canvas.refresh();
			} else if (!MainController.getInstance().canvas.inMenu) {
				if (listener != null) {
					this.listener.running = false;
					this.listener = null;
				}
				MainController.getInstance().getNetworkTask().cancel();
			} else {
				MainController.getInstance().canvas.inMenu = false;
				if ((MainController.getInstance().getSettingsState().alertType == 12) && MainController.fallbackUrl.equals("vchecked")) {
					ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel);
				}
			}
		} else if (command == MainController.getInstance().updateCommand) {
			MainController.getInstance().canvas.inMenu = false;
			MainController.getInstance().exitApp();
		}
	}

	/**
	 * Repaints only when needsRedraw is set and clears it at once, so calls without a new redraw
	 * request return the canvas screen image unchanged.
	 */
	protected final Image render(Graphics g) {
		if (this.needsRedraw) {
			MainController.drawBackground(g);

			String text;
			MessageData message;

			Fonts font = Fonts.getTahomaFont();
			Fonts fontBold = Fonts.getTahomaBoldFont();

			this.needsRedraw = false;

			// Rows start 8 px down and 5 px in, and top grows by 31 per row.
			this.top = 8;
			this.textX = 5;

			if (this.messageCount == 0) {
				Fonts.current = fontBold;
				fontBold.setLine(0);
				TextUtil.drawText("No messages at the moment.", this.textX, this.top + 2, g);
			} else {
				TextLabel titleLabel;
				Image rowImg;
				int y;

				rowImg = MainController.getInstance().getImageCache().getListingSeparator();
				if (pager == null) {
					// Rows per window are the free height divided by 35 plus the separator height
					// plus 2. For a 320 px screen and a 1 px separator that is 312 / 38 = 8 rows.
					pager = new Pager(this.items.size(), screenHeight() - top, (screenHeight() - top)/(35 + rowImg.getHeight() + 2));
				}

				for (int i = pager.firstIndex; i < pager.lastIndex; i++) {
					y = this.top;

					message = (MessageData) this.items.elementAt(i);

					if (i == selectedIndex) {
						// the selected row scrolls its text through the ticker
						text =  message.key+"     "+ message.value;
						// The ticker holds only the selected row's two labels, so it is cleared
						// before they are added and flushed after.
						MainController.getInstance().ticker.clear();
						titleLabel = new TextLabel(text, this.textX,  y + 2 + MainController.yOffset, screenWidth() - 10, Fonts.getTahomaBoldFont().getHeight2() + 2 ,Fonts.getTahomaBoldFont(), 0, (byte) 0);
						MainController.getInstance().ticker.add(titleLabel);
						y += fontBold.getHeight2() + 2;

						titleLabel = new TextLabel(message.label, this.textX,  y + 2 + MainController.yOffset, screenWidth() - 10, Fonts.getTahomaBoldFont().getHeight2() + 2 ,Fonts.getTahomaBoldFont(), 0, (byte) 0);
						MainController.getInstance().ticker.add(titleLabel);
						MainController.getInstance().ticker.flush();

					} else {

						// Other rows are drawn directly in the regular font, with key and value on
						// the first line and the label below them.
						Fonts.current = font;
						font.setLine(0);
						text =  message.key+"     "+ message.value;
						TextUtil.drawText(text, this.textX, y + 2, g);
						y += fontBold.getHeight2() + 2;

						TextUtil.drawText(message.label, this.textX,  y + 2, g);
					}

					// move next
					this.top += 31;//for next row

					//draw line
					g.drawImage(rowImg, (screenWidth() - rowImg.getHeight())/2, this.top, 0);
				}


				// highlight the selected row
				g.setColor(3889560);
				// The highlight is drawn only when the selection is inside the window. Its y
				// follows the 31 px row pitch, so the third visible row gets y = 2 * 31 + 2 = 64.
				if (selectedIndex >= pager.firstIndex && selectedIndex < pager.lastIndex) {
					g.drawRect(1, (selectedIndex - pager.firstIndex) * 31 + 2, screenWidth() - 20, 33);
				}

				// A scroll bar at the right edge appears only when the items outnumber the visible
				// rows; it uses the pager's track length, step and thumb position.
				if (pager.scrollable) {
					MainController.getInstance().drawTiledBackground(g,  screenWidth() - 4, 0, pager.trackLength, pager.step, pager.thumbTop);
				}
			}
		}

		return MainController.getInstance().canvas.screenImage;
	}

	/**
	 * Reads a reply that starts with an int count. When count is positive, it is followed by the
	 * total message count, the page count and count records of key, label, detail and value
	 * strings. Otherwise an error code, a title and a text follow and are shown as a message. A
	 * failed read shows a generic notice and abandons the request.
	 */
	public final void loadData(InputStream is) {
		try {
			
			if (MainController.getInstance().ticker != null) MainController.getInstance().ticker.clear();
			int count = 0;
			int errorCode = 0;
			String errorTitle = null;
			String errorMsg = null;

			MessageData message;
			DataReader dataReader = new DataReader();
			count = dataReader.readInt(is);

			if (count > 0) {  
				this.messageCount = dataReader.readInt(is);
				this.pageCount = dataReader.readInt(is);
				// A fresh Vector replaces items, leaving any earlier one in savedItems for cancel.
				this.items = new Vector();

				for (int i = 0; i < count; i++) {
					message = new MessageData();
					message.key = dataReader.readString(is);
					message.label = dataReader.readString(is);
					message.detail = dataReader.readString(is);
					message.value = dataReader.readString(is);

					this.items.addElement(message);
				}

				// The screen is shown only while the request is still running, so data for an
				// abandoned request is stored but does not switch screens.
				if (this.listener != null && this.listener.running) {
					MainController.getInstance().canvas.showScreen(this, 0);
				}
			} else {
				errorCode = dataReader.readInt(is);

				errorTitle = dataReader.readString(is);
				errorMsg = dataReader.readString(is);

				MainController.getInstance().getSettingsState().showMessage(errorCode, errorTitle, errorMsg, true);				

				if (this.listener != null) {
					this.listener.running = false;
					this.listener = null;
				}
			}
		} catch (IOException e) {
			if (this.listener != null) {
				this.listener.running = false;
				this.listener = null;
			}

			MainController.getInstance().getSettingsState().showMessage(5, "Info", "Notification messages are not available. Please retry later.", true);

			/*
			 * make sure to reclaim heap for GC
			 */
			System.gc();
			Runtime.getRuntime().gc();
		}
	}

	/**
	 * Sets the request thread whose result this screen receives.
	 * @param listener request thread
	 */
	public final void handleResult(RequestTask listener) {
		this.listener = listener;
	}
	
	/**
	 * Does nothing when no row is selected (-1 after a drag); otherwise it hands the item to the
	 * menu screen and shows that screen.
	 */
	private void openSelectedMessage() {
		if (selectedIndex < 0) {
			return;
		}
		MainController.getInstance().getMenuScreen().setMessage((MessageData) this.items.elementAt(selectedIndex));
		MainController.getInstance().canvas.showScreen(MainController.getInstance().getMenuScreen(), 0);		
	}
	
	/**
	 * Runs the chosen paging-menu entry after closing the menu. The current page and items are
	 * saved first so cancel can restore them while a new page is loading.
	 */
	private void applyPaging() {
		MainController.getInstance().started = false;
		this.needsRedraw = true;
		MainController.getInstance().canvas.refresh();
		MainController.getInstance().ticker.clear();
		this.pager = null;

		this.savedPage = this.currentPage;
		this.savedItems = this.items;

		if (this.listener != null) {
			// Stamps lastTimestamp before abandoning the running request; cancel resets it to 0.
			MainController.getInstance().lastTimestamp = System.currentTimeMillis();
			this.listener.running = false;
			this.listener = null;
		}

		// Index 2 is taken as Previous only when that entry says so; otherwise menuIndex becomes
		// 3, which no case below handles, so no page is requested.
		if (menuIndex == 2) {
			if (this.menuItems[menuIndex].indexOf("Previous") == -1) {
				menuIndex++;
			}
		}
		
		switch (menuIndex) {
		case 0:
			openSelectedMessage();
			break;

		case 1:// next
			// On the last page the menu is Open Message and Previous, so index 1 means Previous.
			// With pageCount 3 and currentPage 3 the page becomes 2; on other pages index 1 is
			// Next.
			if (this.currentPage == this.pageCount) {
				this.currentPage--;
			} else {
				this.currentPage++;
			}
			// Asks for one item per 32 px of screen height, so 10 items on a 320 px screen; the
			// reply arrives through loadData.
			ApiRequests.requestCommentsNotification(this, this.currentPage, screenHeight()/32);
			this.menuIndex = 0;
			break;

		case 2://previous
			this.currentPage--;
			ApiRequests.requestCommentsNotification(this, this.currentPage, screenHeight()/32);
			this.menuIndex = 0;
			break;
		}

		// Each applied entry starts the selection again at the first row.
		this.selectedIndex = 0;		
	}



	/**
	 * Draws the paging menu over the list while it is open.
	 */
	public final void paint(Graphics g) {
		if (MainController.getInstance().started) {
			MainController.getInstance().drawMenuBox(g, this.menuItems, this.getOffsetX(), this.menuIndex);
		}
	}



	/**
	 * Abandons the pending request and restores the page number and items saved by applyPaging, so
	 * the list shown before the request returns; the pager is rebuilt on the next render.
	 */
	public final void cancel() {
		if (this.listener != null) {
			this.listener.running = false;
			this.listener = null;
		}

		this.pager = null;

		MainController.getInstance().lastTimestamp = 0L;

		if (this.savedPage != -1) {
			this.currentPage = this.savedPage;
		}

		if (this.savedItems != null) {
			this.items = this.savedItems;
		}

		MainController.getInstance().updateScreen = null;

		/*
		 * make sure to reclaim heap for GC
		 */
		System.gc();
		Runtime.getRuntime().gc();
	}

	
	/**
	 * Taps are ignored while the canvas menu is up or a repaint is pending.
	 */
	protected final void onPointerPressed(int x, int y) {
		if (MainController.getInstance().canvas.inMenu || this.needsRedraw) {
			return;
		}

		if (MainController.getInstance().started) {
			// a tap outside the menu box closes the menu
			if (y <= MainController.getInstance().getPanelTop() || x >= MainController.getInstance().getMenuWidth() + 10) {
				MainController.getInstance().started = false;
				this.needsRedraw = true;
				this.getHost().refresh();
				return;
			}

			// Maps the tap to a menu row from the menu row height. Tapping a different row
			// highlights it, and tapping the highlighted row applies it.
			int selectedX = GameCanvas.scrollPosition(x, y - MainController.getInstance().getPanelTop(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuRowHeight() + 5, MainController.getInstance().getMenuRowHeight() + 5, this.menuIndex, true);

			if (this.menuIndex != selectedX) {
				if (selectedX < this.menuItems.length) {
					this.menuIndex = selectedX;
					this.needsRedraw = true;
					this.getHost().refresh();
				}
			} else {
				this.applyPaging();
			}
		} else {
			// Rows are treated as the bold font height plus 24 px tall; adding firstIndex turns
			// the visible row number into an item index.
			int touchedIndex = GameCanvas.scrollPosition(x, y - 2, screenWidth(), screenHeight() - 2, Fonts.getTahomaBoldFont().getHeight2() + 24, Fonts.getTahomaBoldFont().getHeight2() + 24, this.selectedIndex, false);

			if (pager != null) {
				touchedIndex += pager.firstIndex;
			}

			// Tapping the selected row opens it, and a tap past the last item is ignored.
			if (touchedIndex == this.selectedIndex) {
				openSelectedMessage();

			} else if (touchedIndex < this.items.size()) {
				this.selectedIndex = touchedIndex;
				this.needsRedraw = true;
				this.getHost().refresh();
			}
		}	
	}


	
	/**
	 * Drags act only with the paging menu closed. When y is less than x the window scrolls up
	 * unless it is at the first row; otherwise it scrolls down if rows remain below. The selection
	 * is cleared to -1 and the ticker emptied, since the selected row may have left the window.
	 */
	protected final void onPointerDragged(int x, int y) {
		if (!MainController.getInstance().started) {
			if (y < x) {
				if (!MainController.getInstance().started && pager != null && pager.firstIndex > 0) {
					pager.scrollUp();

					MainController.getInstance().ticker.clear();
					this.selectedIndex = -1;
					this.needsRedraw = true;
					MainController.getInstance().canvas.refresh();
				}
			} else if (y > x && !MainController.getInstance().started && pager != null && pager.lastIndex < pager.total) {
				pager.scrollDown();

				MainController.getInstance().ticker.clear();
				this.selectedIndex = -1;
				this.needsRedraw = true;
				MainController.getInstance().canvas.refresh();
			}
		}
	}
}
