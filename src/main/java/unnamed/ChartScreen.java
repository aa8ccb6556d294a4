/*
 * Shows a paged grid of cells that a server response fills, and lets the user open a cell or move
 * between pages. loadData parses the stream into CellItem objects and switches the canvas to this
 * screen as soon as the first item is read. render lazily builds a Pager from the row count and
 * draws a "Page X of Y" header, the cells and an optional scroll track. Keys and taps move
 * selectedItem, or, while MainController.started is set, the highlight in the popup menu that
 * paint draws. A menu choice either opens the selected item or requests another page through
 * ApiRequests, whose reply comes back into loadData. Most handlers ignore input while needsRedraw
 * is set, so each move waits for its repaint.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import com.rennevan.autumn.main.MainMidlet;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChartScreen extends BaseScreen
	implements DataListener
{
	private CellItem currentItem;
	private RequestTask owner;
	/**
	 * 45 on canvases narrower than 300 pixels, else 65. It is evaluated once when the class loads,
	 * so the MainController instance and its canvas must already exist by then.
	 */
	private static int cellWidth = MainController.getInstance().canvas.getWidth() < 300 ? 45 : 65;
	/**
	 * Pairs with cellWidth: 45 on narrow canvases, else 63.
	 */
	private static int cellHeight = MainController.getInstance().canvas.getWidth() < 300 ? 45 : 63;
	private int spacing;
	/**
	 * Built lazily in render. Setting it to null makes the next render rebuild it from the current
	 * item count.
	 */
	private Pager pageRange;
	private int menuIndex;
	/**
	 * Popup menu entries. loadData sets them only when totalPages is above 1 and leaves them
	 * unchanged otherwise.
	 */
	private String[] menuOptions;
	/**
	 * Stays true until the first item of a load is parsed, which then shows this screen. Back,
	 * page changes and a failed load set it true again.
	 */
	private boolean firstLoad;
	/**
	 * True for the whole of loadData. While it is set, cancel() does nothing and taps are ignored.
	 */
	private boolean loading;
	/**
	 * True while items are being parsed. Clearing it stops the parse loop before the next item,
	 * and refreshCommands shows no commands while it is set.
	 */
	private boolean pendingLoad;
	/**
	 * Bold font height plus 2, assigned in the static block.
	 */
	private static final int lineHeight;
	/**
	 * Cells per row, screenWidth / (cellWidth + spacing). For example, 240 / (45 + 12) = 4.
	 */
	private int itemsPerRow;
	private int selectedItem;
	private SplitResult items;
	/**
	 * Stored by setCurrentIndex and passed to every page request made by handleMenuAction.
	 */
	private int currentIndex;
	private int pageSize;
	/**
	 * Number of grid rows, rounded up. It is recomputed after each parsed item and in render.
	 */
	private int pageCount;
	/**
	 * One-based page shown in the header and sent with page requests.
	 */
	private int pageNumber;
	/**
	 * Page total taken from the server reply.
	 */
	private int totalPages;

	public ChartScreen()
	{
		this.pendingLoad = this.loading = false;
		this.firstLoad = true;

		this.pageNumber = 1;
		this.selectedItem = 0;
		this.itemsPerRow = 0;
		this.items = null;
		this.owner = null;
		this.currentItem = null;

		this.spacing = 12;

		this.pageRange = null;
		this.pageSize = 0;

		this.pageCount = 0;

		this.menuIndex = 0;
		this.menuOptions = null;

		this.totalPages = 0;
	}

	/**
	 * Commands are chosen in priority order. While parsing, none are shown. With the popup open,
	 * select and cancel. While the network is busy, cancel only. With more than one page, menu and
	 * back. Otherwise download and back.
	 */
	public final void refreshCommands()
	{
		if (this.pendingLoad)
			MainController.getInstance().canvas.setCommands(null, null, true);
		else if (MainController.getInstance().started)
			MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().cancelCommand, true);
		else if (MainController.getInstance().getNetworkTask().busy)
			MainController.getInstance().canvas.setCommands(null, MainController.getInstance().cancelCommand, true);
		else if (this.totalPages > 1)
			MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController.getInstance().backCommand, true);
		else MainController.getInstance().canvas.setCommands(MainController.getInstance().downloadCommand, MainController.getInstance().backCommand, true);
	}

	public final void paint(Graphics g)
	{
		// The popup is drawn over the rendered image only while MainController.started is set.
		if (MainController.getInstance().started)
			MainController.getInstance().drawMenuBox(g, this.menuOptions, getOffsetX(), this.menuIndex);
	}

	protected final void onKeyPressed(int keyCode)
	{
		// Input is dropped while the system menu is open, the network is busy or a repaint is
		// pending.
		if ((!MainController.getInstance().canvas.inMenu) && (!MainController.getInstance().getNetworkTask().busy) && (!this.needsRedraw))
		{
			// Game actions 1, 2, 5, 6 and 8 are the MIDP Canvas UP, LEFT, RIGHT, DOWN and FIRE
			// constants.
			int action = MainController.getInstance().canvas.getGameAction(keyCode);
			switch (action) {
				case 1:
					if (MainController.getInstance().started) {
						if (this.menuIndex > 0) {
							this.menuIndex -= 1;
							this.needsRedraw = true;
							MainController.getInstance().canvas.refresh();
						}
					}
					else if (this.selectedItem > 0)
					{
						// Up moves one full row only from the second row on. With 4 per row, 5
						// becomes 1, while 2 stays put but is still repainted.
						if (this.selectedItem > this.itemsPerRow - 1) {
							this.selectedItem -= this.itemsPerRow;
						}
						this.needsRedraw = true;
						MainController.getInstance().canvas.refresh();
					}break;
				case 2:
					if ((!MainController.getInstance().started) &&
						(this.selectedItem > 0)) {
						this.selectedItem -= 1;
						this.needsRedraw = true;
						MainController.getInstance().canvas.refresh();
					}break;
				case 5:
					// Right stops at the last item. This requires items to be loaded.
					if ((!MainController.getInstance().started) &&
						(this.selectedItem < this.items.size() - 1)) {
						this.selectedItem += 1;
						this.needsRedraw = true;
						MainController.getInstance().canvas.refresh();
					}break;
				case 6:
					if (MainController.getInstance().started) {
						if (this.menuIndex < this.menuOptions.length - 1) {
							this.menuIndex += 1;
							this.needsRedraw = true;
							MainController.getInstance().canvas.refresh();
						}
					}
					else {
						// Down moves a row only if the target exists. With 10 items and 4 per row,
						// 7 + 4 = 11 is not below 10, so the selection stays at 7.
						if (this.selectedItem + this.itemsPerRow < this.items.size()) {
							this.selectedItem += this.itemsPerRow;
						}
						this.needsRedraw = true;
						MainController.getInstance().canvas.refresh();
					}
					break;
				case 8:
					// FIRE closes the popup and runs the chosen entry, or, with no popup, opens
					// the selected cell.
					if (MainController.getInstance().started)
					{
						MainController.getInstance().started = false;
						handleMenuAction();
						this.needsRedraw = true;
						MainController.getInstance().canvas.refresh();
					}
					else
						openItem();
			}
		}
	}

	protected final void onKeyRepeated(int keyCode)
	{
	}

	protected final void onCommand(AppCommand cmd) {
		// loading is cleared first so that cancel() actually stops the request. Paging and
		// firstLoad are reset so the next open starts at page 1, and the parsed data is dropped
		// after returning to currentScreen.
		if (cmd == MainController.getInstance().backCommand) {
			this.loading = false;
			cancel();
			this.firstLoad = true;
			MainController.getInstance().ticker.clear();
			this.selectedItem = 0;
			this.pageNumber = 1;
			MainController.getInstance().canvas.showScreen(MainController.getInstance().currentScreen, 0);

			this.items = null;
			this.currentItem = null;
			this.owner = null;
			this.pageRange = null;
			this.menuOptions = null;
			MainController.getInstance().textScreen = null;
			Runtime.getRuntime().gc();
			System.gc();
		}
		else if (cmd == MainController.getInstance().yesCommand) {
			CellItem item = (CellItem)this.items.get(this.selectedItem);
			new SmsSender(this, item.tag, item.text).start();

			MainController.getInstance().canvas.inMenu = false;
			this.needsRedraw = true;
			MainController.getInstance().started = false;
			MainController.getInstance().canvas.refresh();
		} else if (cmd == MainController.getInstance().noCommand) {
			MainController.getInstance().canvas.inMenu = false;
			this.needsRedraw = true;
			MainController.getInstance().started = false;
			MainController.getInstance().canvas.refresh();
		} else if (cmd == MainController.getInstance().okCommand) {
			MainController.getInstance().canvas.inMenu = false;
			this.needsRedraw = true;
			MainController.getInstance().started = false;
			MainController.getInstance().canvas.refresh();
		} else if (cmd == MainController.getInstance().downloadCommand) {
			openItem();
		}
		else if (cmd == MainController.getInstance().selectCommand) {
			// Select acts only while the popup is open. It closes the popup before
			// handleMenuAction, which may start a new page request.
			if (MainController.getInstance().started) {
				MainController.getInstance().started = false;
				this.needsRedraw = true;
				MainController.getInstance().canvas.refresh();

				handleMenuAction();
			}
		}
		else if (cmd == MainController.getInstance().cancelCommand) {
			// With the popup open, cancel only closes it. Otherwise it stops the pending request
			// and halts any parse in progress.
			if (MainController.getInstance().started) {
				this.needsRedraw = true;
				this.pendingLoad = false;
				MainController.getInstance().started = false;
				MainController.getInstance().canvas.refresh();
			}
			else {
				cancel();
				this.pendingLoad = false;
				this.needsRedraw = true;
				MainController.getInstance().canvas.refresh();
			}
		}
		else MainController.getInstance().canvas.dispatchCommand(cmd);
	}

	protected final Image render(Graphics g)
	{
		// Draws only when needsRedraw is set. Otherwise the previously drawn canvas image is
		// returned unchanged.
		if (this.needsRedraw) {
			if (this.pageRange == null) {
				this.itemsPerRow = (screenWidth() / (cellWidth + this.spacing));

				// Rounds up. For example, 10 items at 4 per row gives 10 % 4 = 2, so 10 / 4 + 1 =
				// 3 rows.
				if (this.items.size() % this.itemsPerRow > 0)
					this.pageCount = (this.items.size() / this.itemsPerRow + 1);
				else {
					this.pageCount = (this.items.size() / this.itemsPerRow);
				}
				// The Pager gets the row count, the visible height below the header, and the rows
				// that fit in it. For example, (320 - 16 - 2) / (45 + 6) = 5.
				this.pageRange = new Pager(this.pageCount,
					screenHeight() - lineHeight - 2,
					(screenHeight() - lineHeight - 2) / (cellHeight + this.spacing / 2));
			}
			MainController.drawBackground(g);
			g.setColor(16777215);
			g.setFont(MainController.getInstance().getSmallFont());

			Fonts.current = Fonts.getTahomaBoldFont();
			Fonts.current.setLine(0);

			// For example, "Page 2 of 5".
			String input = new StringBuffer().append("Page ").append(Integer.toString(this.pageNumber)).append(" of ").append(this.totalPages).toString();

			// The header text is centred horizontally and vertically within a lineHeight band that
			// starts 6 pixels down.
			TextUtil.drawText(input, (screenWidth() - Fonts.current.measureText(input)) / 2, 6 + (lineHeight - Fonts.getTahomaBoldFont().getHeight2()) / 2, g);

			// The grid starts below the header band, after a further 10-pixel gap.
			drawItems(g, 6 + lineHeight + 1 + 9);

			// The scroll track is drawn 4 pixels from the right edge only when the Pager reports
			// the rows overflow.
			if (this.pageRange.scrollable)
				MainController.getInstance().drawTiledBackground(g, screenWidth() - 4, lineHeight + 4, this.pageRange.trackLength, this.pageRange.step, this.pageRange.thumbTop);
			this.needsRedraw = false;
		}
		return MainController.getInstance().canvas.screenImage;
	}

	public final void cancel()
	{
		// Does nothing while loadData is running. Otherwise it stops the owning RequestTask
		// through its running flag, clears pendingLoad and zeroes MainController.lastTimestamp.
		if (!this.loading) {
			if (this.owner != null) {
				this.owner.running = false;
				this.owner = null;
			}
			this.pendingLoad = false;
			MainController.getInstance().lastTimestamp = 0L;
			Runtime.getRuntime().gc();
			System.gc();
		}
	}

	private void drawItems(Graphics g, int top)
	{
		// Draws the rows from pageRange.firstIndex up to, but not including, lastIndex. Each
		// cell's flat index is row * itemsPerRow + column, so row 2, column 1 at 4 per row is item
		// 9. Slots past the end of the list are skipped.
		int left = this.spacing;
		top += 2;

		for (int i = this.pageRange.firstIndex;
			i < this.pageRange.lastIndex; i++) {
			for (int j = 0;
				j < this.itemsPerRow; j++) {
				if (i * this.itemsPerRow + j < this.items.size())
				{
					// currentItem is shared with loadData, which also writes it.
					this.currentItem = ((CellItem)this.items.get(i * this.itemsPerRow + j));

					if (i * this.itemsPerRow + j == this.selectedItem) {
						// The selected cell gets a filled box 2 pixels larger on every side and is
						// drawn in the bold font.
						g.setColor(16750082);
						g.fillRect(left - 2, top - 2, cellWidth + 4, cellHeight + 4);
						Fonts.current = Fonts.getTahomaBoldFont();
					}
					else {
						Fonts.current = Fonts.getTahomaFont();
					}
					Fonts.current.setLine(0);
					// Any exception while drawing the badge is swallowed, so the hint text below
					// is still drawn.
					try {
						if (this.currentItem.badge != null)
						{
							g.setClip(left, top, cellWidth, cellHeight);
							g.drawImage(this.currentItem.badge, left, top, 0);
							g.setClip(0, 0, screenWidth(), screenHeight());
						}
					}
					catch (Exception localException)
					{
					}
					// The hint text is clipped to one line just under the cell image. The clip is
					// reset to the full screen after each draw.
					g.setClip(left - 1, top + cellHeight + this.spacing - 1, cellWidth + 1, lineHeight);
					TextUtil.drawText(this.currentItem.hint, left, top + cellHeight + this.spacing, g);
					g.setClip(0, 0, screenWidth(), screenHeight());

					left += cellWidth + this.spacing;
				}
			}
			// Each row advances by the cell height, spacing, one text line and 6 pixels.
			// computePageSize and onPointerPressed use the same step.
			top += cellHeight + this.spacing + lineHeight + 6;
			left = this.spacing;
		}
	}

	public final void loadData(InputStream _in)
	{
		this.loading = true;

		MainController.getInstance().ticker.clear();
		this.selectedItem = 0;

		this.menuIndex = 0;

		DataReader dr = new DataReader();
		try
		{
			// The first int selects the reply kind. A value of 1 is an item list; anything else is
			// a message with a code, title and text.
			int n = dr.readInt(_in);
			if (n == 1) {
				this.items = null;
				this.items = new SplitResult();
				this.items.clear();

				this.pendingLoad = true;

				n = dr.readInt(_in);

				this.totalPages = dr.readInt(_in);

				if (this.totalPages > 1)
				{
					// With 3 pages, page 1 offers View and Next Page, page 2 offers all three, and
					// page 3 offers View and Prev. Page. handleMenuAction relies on this order.
					if ((this.pageNumber > 1) && (this.pageNumber != this.totalPages))
					{
						this.menuOptions = new String[] { "View", "Next Page", "Prev. Page" };
					}
					else if ((this.pageNumber == this.totalPages) && (this.totalPages > 1))
					{
						this.menuOptions = new String[] { "View", "Prev. Page" };
					}
					else if ((this.totalPages > this.pageNumber))
					{
						this.menuOptions = new String[] { "View", "Next Page" };
					}

				}

				for (int i = 0; i < n; i++) {
					// The cancel command clears pendingLoad, which ends parsing here before the
					// next item.
					if (!this.pendingLoad) {
						break;
					}
					this.currentItem = new CellItem(this);

					// Per item, the stream holds: int, hint, column, text (only when column is 2),
					// an ignored int, an image flag with an optional image, and tag.
					this.currentItem.row = dr.readInt(_in);

					this.currentItem.hint = dr.readString(_in);

					this.currentItem.column = dr.readInt(_in);

					if (this.currentItem.column == 2) {
						this.currentItem.text = dr.readString(_in);
					}
					// This int is read only to keep the stream position aligned.
					dr.readInt(_in);

					if (dr.readInt(_in) == 1) {
						this.currentItem.badge = dr.readImage(_in);
					}
					this.currentItem.tag = dr.readString(_in);

					if (this.currentItem.column == 1) {
						this.currentItem.tag = new StringBuffer().append("tel:").append(this.currentItem.tag).toString();
					} else if (this.currentItem.column == 2) {
						this.currentItem.tag = new StringBuffer().append("sms://").append(this.currentItem.tag).toString();
					}

					this.items.add(this.currentItem);

					this.itemsPerRow = (screenWidth() / (cellWidth + this.spacing));

					if (this.items.size() % this.itemsPerRow > 0) {
						this.pageCount = (this.items.size() / this.itemsPerRow + 1);
					}
					else {
						this.pageCount = (this.items.size() / this.itemsPerRow);
					}
					// The first parsed item shows this screen, so the grid appears while the rest
					// are still loading. Later items rebuild the Pager and repaint only while an
					// owner task is set.
					if (this.firstLoad)
					{
						this.firstLoad = false;
						MainController.getInstance().canvas.showScreen(this, 0);
					}
					else if (this.owner != null)
					{
						this.pageRange = null;
						this.needsRedraw = true;
						MainController.getInstance().canvas.refresh();
					}
				}

				// If no items were parsed, no repaint is requested here.
				if (this.items.size() > 0)
				{
					this.pendingLoad = false;
					this.needsRedraw = true;
					MainController.getInstance().canvas.refresh();
				}
			}
			else {
				n = dr.readInt(_in);
				String title = dr.readString(_in);
				String message = dr.readString(_in);

				// Code 22 also carries a status string into canvas.statusText before the message
				// is shown.
				if (n == 22)
					MainController.getInstance().canvas.statusText = dr.readString(_in);
				MainController.getInstance().getSettingsState().showMessage(n, title, message, true);
			}
		}
		catch (Exception e) {
			// A read failure resets firstLoad, shows a fixed message, and returns to
			// currentScreen, or to the reset screen when there is none.
			this.firstLoad = true;

			MainController.getInstance().getSettingsState().showMessage(5, "Info", "Selected category is not available. Please retry later.", true);

			if (MainController.getInstance().currentScreen != null)
				MainController.getInstance().canvas.showScreen(MainController.getInstance().currentScreen, 0);
			else
				MainController.getInstance().resetScreen();
		}
		finally {
			// Runs on success and failure alike: it clears both load flags and stops and drops the
			// owner task.
			this.pendingLoad = false;

			this.loading = false;

			if (this.owner != null) {
				this.owner.running = false;
				this.owner = null;
			}

			Runtime.getRuntime().gc();
			System.gc();
		}
	}

	public final void handleResult(RequestTask handler)
	{
		// Keeps the request task so that cancel and loadData can stop it through its running flag.
		this.owner = handler;
	}

	private void openItem()
	{
		CellItem item = (CellItem)this.items.get(this.selectedItem);
		// Column 2 items first show confirmation message 24, and the yes command then sends the
		// SMS. Other items pass their tag, such as a "tel:" link, to the platform request.
		if (item.column == 2)
			MainController.getInstance().getSettingsState().showMessage(24, "Info", "Application wants to send an SMS. Do you want to continue?", true);
		else
			MainMidlet.performPlatformRequest(item.tag);
	}

	public final void setCurrentIndex(int selectedIndex)
	{
		this.currentIndex = selectedIndex;
	}

	private void handleMenuAction()
	{
		MainController.getInstance().ticker.clear();
		// Maps menuIndex onto action 0 (open), 1 (next page) or 2 (previous page).
		int gameAction = this.menuIndex;
		// On the last page the menu has no "Next Page", so slot 1 means "Prev. Page"
		if ((this.pageNumber == this.totalPages) &&
			(this.totalPages > 1) &&
			(gameAction == 1)) {
			gameAction++;
		}
		switch (gameAction) {
			case 0:
				openItem();
				break;
			case 1:
				// Setting firstLoad makes the reply to this request re-show the screen. The page
				// size comes from computePageSize.
				this.pageNumber += 1;
				this.firstLoad = true;
				ApiRequests.requestSeriesTab(this, this.currentIndex, 19, "31_27", this.pageNumber, computePageSize());

				break;
			case 2:
				this.pageNumber -= 1;
				this.firstLoad = true;
				ApiRequests.requestSeriesTab(this, this.currentIndex, 19, "31_27", this.pageNumber, computePageSize());
		}
	}

	public final int computePageSize()
	{
		// Rows that fit below the header times cells per row. For example, on 240×320 with
		// lineHeight 16 and small cells: (320 - 30) / (45 + 12 + 16 + 6) = 3 rows, times 240 / 57
		// = 4, gives 12.
		this.pageSize = (((screenHeight() - (lineHeight + 14)) / (cellHeight + this.spacing + lineHeight + 6)) * (screenWidth() / (cellWidth + this.spacing)));
		return this.pageSize;
	}

	public static String getCellSizeKey() {
		// For example, "45_45" on narrow canvases or "65_63" otherwise.
		return new StringBuffer().append(cellWidth).append("_").append(cellHeight).toString();
	}

	static {
		// Static initialisers run in textual order, so this runs after cellWidth and cellHeight
		// are set.
		lineHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;
	}

	protected final void onPointerPressed(int x, int y)
	{
		// Taps are ignored while loading, while the system menu is open or while a repaint is
		// pending.
		if ((!this.loading) && (!MainController.getInstance().canvas.inMenu) && (!this.needsRedraw)) {
			if (MainController.getInstance().started) {
				// A tap above the menu panel or to the right of the menu width plus 10 closes the
				// popup.
				if ((y <= MainController.getInstance().getPanelTop()) || (x >= MainController.getInstance().getMenuWidth() + 10))
				{
					MainController.getInstance().started = false;
					MainController.getInstance().canvas.refresh();
				}
				else {
					int menuPosition = GameCanvas.scrollPosition(x, y - MainController.getInstance().getPanelTop(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuRowHeight(), MainController.getInstance().getMenuRowHeight(), this.menuIndex, true);

					// Tapping the already highlighted menu row runs it. Tapping another valid row
					// only highlights it.
					if (this.menuIndex == menuPosition) {
						MainController.getInstance().started = false;
						handleMenuAction();
						this.needsRedraw = true;
						MainController.getInstance().canvas.refresh();
					} else if (menuPosition < this.menuOptions.length) {
						this.menuIndex = menuPosition;
						MainController.getInstance().canvas.refresh();
					}
				}
			} else if (y > lineHeight + 17) {
				int posY = y - (lineHeight + 17);
				// Maps the tap to a grid cell counted from the top of the grid area. For example,
				// with lineHeight 16, a tap at (130, 120) gives posY 87, column 130 / 57 = 2, row
				// 87 / 79 = 1, so index 1 * 4 + 2 = 6.
				int column = x / (cellWidth + this.spacing);
				int row = posY / (cellHeight + this.spacing + lineHeight + 6);

				int index = row * this.itemsPerRow + column;

				// Tapping the selected cell opens it. Tapping any other existing cell selects it.
				if (index == this.selectedItem)
				{
					openItem();
				} else if (index < this.items.size())
				{
					this.selectedItem = index;
					this.needsRedraw = true;
					MainController.getInstance().canvas.refresh();
				}
			}
		}
	}

	protected final void onPointerDragged(int x, int y)
	{
	}
}
