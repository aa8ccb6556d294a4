/*
 * Shows a list of entries received from the network and opens the chosen one in the text screen.
 * loadData parses a status-prefixed stream into MessageEntry items, each holding a code, text and
 * type. If the request task stored by handleResult is still running, loadData then shows this
 * screen. render draws only the rows inside the Pager's window and marks the highlighted row. The
 * key and pointer handlers move selectedIndex and request a redraw, and openSelectedItem issues a
 * follow-up request for the entry. The needsRedraw flag gates input as well as drawing: presses
 * are ignored until render has cleared it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class CommentListScreen extends BaseScreen
  implements DataListener
{
  /**
   * Entries parsed by loadData; null until a load succeeds, and replaced by a new SplitResult on
   * each successful load.
   */
  private SplitResult items = null;
  /**
   * Request task passed in by handleResult; its running flag decides whether loadData shows the
   * screen, and cancel or a failed load clears it.
   */
  private RequestTask loader = null;

  /**
   * Index into items of the highlighted row; the UP and DOWN handlers keep it between 0 and
   * items.size() - 1.
   */
  private int selectedIndex = 0;

  /**
   * These statics are written by render for the highlighted row, and by openSelectedItem for the
   * entry it opens.
   */
  public static int selectedItemId = -1;
  public static int selectedItemType = -1;
  /**
   * Scratch reference to the entry being parsed by loadData or drawn by render.
   */
  private MessageEntry currentItem = null;
  /**
   * Created once by render from the item count; rows from firstIndex up to, but not including,
   * lastIndex are drawn.
   */
  public Pager scroller = null;

  /**
   * Full row pitch is this height plus the separator image height plus 6 pixels; render,
   * onPointerPressed and the Pager all use that same pitch.
   */
  private static final int rowHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;

  public CommentListScreen()
  {
    this.title = "Downloads";
  }

  /**
   * While the shared network task is busy, only Cancel is offered; otherwise Select and Back.
   */
  public final void refreshCommands()
  {
    if (MainController.getInstance().getNetworkTask().busy) {
      MainController.getInstance().canvas.setCommands(null, MainController.getInstance().cancelCommand, true);
      return;
    }
    MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
  }

  public final void paint(Graphics paramGraphics) {
  }

  protected final void onPointerDragged(int paramInt1, int paramInt2) {
  }

  protected final void onPointerPressed(int paramInt1, int paramInt2)
  {
    // Taps are ignored while a menu is open, and until the last selection change has been drawn.
    if ((MainController.getInstance().canvas.inMenu) || (this.needsRedraw)) {
      return;
    }

    // Maps the tap to a row index using the row pitch, measured from the 5-pixel top margin; the
    // current selectedIndex is passed in as well.
    int i = GameCanvas.scrollPosition(paramInt1, paramInt2 - 5, screenWidth(), screenHeight() - 5, rowHeight + MainController.getInstance().getImageCache().getListingSeparator().getHeight() + 6, rowHeight + MainController.getInstance().getImageCache().getListingSeparator().getHeight() + 6, this.selectedIndex, true);
    // tapping the already selected row opens it
    if (this.selectedIndex == i)
      openSelectedItem();

    else if (i < this.items.size()) {
      // A tap past the last entry yields an index that fails the size check and is ignored.
      this.selectedIndex = i;
      this.needsRedraw = true;
      getHost().refresh();
    }
  }

  protected final void onKeyPressed(int paramInt)
  {
    // Keys are ignored while a menu is open, while a request is in flight, and until the previous
    // move has been drawn.
    if ((MainController.getInstance().canvas.inMenu) || (MainController.getInstance().getNetworkTask().busy)) {
      return;
    }
    if (this.needsRedraw) {
      return;
    }
    switch (MainController.getInstance().canvas.getGameAction(paramInt))
    {
    case Canvas.UP:
      // UP stops at the first row and DOWN at the last; each move sets needsRedraw and asks the
      // host to refresh.
      if (this.selectedIndex <= 0)
        break;
      this.selectedIndex -= 1;
      this.needsRedraw = true;
      getHost().refresh();
      break;
    case Canvas.DOWN:
      if (this.selectedIndex >= this.items.size() - 1)
        break;
      this.selectedIndex += 1;
      this.needsRedraw = true;
      getHost().refresh();
      break;
    // FIRE opens the highlighted entry, just as the Select command does.
    case Canvas.FIRE:
      openSelectedItem();
    }
  }

  protected final void onKeyRepeated(int paramInt) {
  }

  protected final void onCommand(AppCommand paramCommand) {
    // Back resets the screen, drops the list, loader and pager, clears the controller's reference
    // to this screen, then requests garbage collection.
    if (paramCommand == MainController.getInstance().backCommand) {
      MainController.getInstance().resetScreen();
      this.items = null;
      this.loader = null;
      this.currentItem = null;
      this.scroller = null;
      MainController.getInstance().commentListScreen = null;

      System.gc();
      Runtime.getRuntime().gc();
    }
    else if (paramCommand == MainController.getInstance().cancelCommand) {
      // Stops this screen's own request first, which also zeroes lastTimestamp, then cancels the
      // shared network task.
      cancel();
      MainController.getInstance().getNetworkTask().cancel();
    }
    else if (paramCommand == MainController.getInstance().selectCommand) {
      openSelectedItem();
    }
    else {
      // Any other command goes to the canvas dispatcher.
      MainController.getInstance().canvas.dispatchCommand(paramCommand);
    }
  }

  protected final Image render(Graphics paramGraphics)
  {
    if (this.needsRedraw) {
      MainController.getInstance().ticker.reset();

      // y coordinate of the next row, starting 5 pixels below the top.
      int i = 5;
      MainController.drawBackground(paramGraphics);
      ImageCache localImageCache = MainController.getInstance().getImageCache();
      Fonts.current = Fonts.getTahomaBoldFont();
      Fonts.current.setLine(Graphics.TOP);

      // Rows per page is (screenHeight - 5) / pitch. For example, with a bold font 14 high
      // (rowHeight 16) and a separator 2 high, the pitch is 24, so a 325-pixel screen gets 320 /
      // 24 = 13 rows.
      if (this.scroller == null) {
        this.scroller = new Pager(this.items.size(), screenHeight() - 5, (screenHeight() - 5) / (rowHeight + localImageCache.getListingSeparator().getHeight() + 6));
      }
      for (int j = this.scroller.firstIndex; j < this.scroller.lastIndex; j++) {
        this.currentItem = ((MessageEntry)this.items.get(j));

        if (j == this.selectedIndex) {
          Fonts.current = Fonts.getTahomaBoldFont();

          // Drawing the selected row also gives these statics their values.
          selectedItemId = this.currentItem.code;
          selectedItemType = this.currentItem.type;
        } else {
          Fonts.current = Fonts.getTahomaFont();
        }
        Fonts.current.setLine(Graphics.TOP);
        // Centres the text in rowHeight. For bold text 14 high, (16 - 14) / 2 = 1, so the text
        // starts 1 pixel below the row top.
        TextUtil.drawText(this.currentItem.text, 5, i + (rowHeight - Fonts.current.getHeight2()) / 2, paramGraphics);

        // The separator is centred horizontally, 1 pixel below the text row.
        paramGraphics.drawImage(localImageCache.getListingSeparator(), (screenWidth() - localImageCache.getListingSeparator().getWidth()) / 2, i + rowHeight + 1, 0);

        // Advances by rowHeight + 1 + separator height + 5, the same pitch used for taps and the
        // Pager.
        i = i + rowHeight + 1 + localImageCache.getListingSeparator().getHeight() + 5;
      }
      // Clearing the flag re-enables key and pointer input.
      this.needsRedraw = false;
    }
    // The shared canvas image is returned whether or not anything was drawn this call.
    return MainController.getInstance().canvas.screenImage;
  }

  /**
   * Clearing running makes a later loadData parse the data but skip showing the screen.
   */
  public final void cancel() {
    if (this.loader != null) {
      this.loader.running = false;
      this.loader = null;
    }
    MainController.getInstance().lastTimestamp = 0L;
  }

  private void openSelectedItem()
  {
    // An empty list has nothing to open.
    if (this.items.size() == 0)
      return;
    // The category, id and title all come from the list at selectedIndex.
    MessageEntry entry = (MessageEntry) this.items.get(this.selectedIndex);
    selectedItemId = entry.code;
    selectedItemType = entry.type;
    // The text screen receives the entry's type as its category and the entry's text as its title
    // before the request is sent.
    MainController.getInstance().getTextScreen().setCategory(selectedItemType);
    MainController.getInstance().getTextScreen().title =((MessageEntry) this.items.get(this.selectedIndex)).text;
       // The text screen is the request's listener; the request also carries the screen's current
       // page, its page size for this type, and its size key.
       ApiRequests.requestDownloadsItemList(MainController.getInstance().getTextScreen(), selectedItemId, MainController.getInstance().getTextScreen().currentPage, MainController.getInstance().getTextScreen().computePageSize(selectedItemType), MainController.getInstance().getTextScreen().getSizeKey());
  }

  public final void loadData(InputStream paramInputStream) {
    try {
      DataReader localDataReader = new DataReader();
      // Status 1 means a list follows: a count, then each entry's code, text and type in that
      // order.
      if (localDataReader.readInt(paramInputStream) == 1) {
        this.items = null;
        this.items = new SplitResult();
        this.items.clear();
        int i = localDataReader.readInt(paramInputStream);
        for (int m = 0; m < i; m++) {
          this.currentItem = new MessageEntry(this);
          this.currentItem.code = localDataReader.readInt(paramInputStream);
          this.currentItem.text = localDataReader.readString(paramInputStream);
          this.currentItem.type = localDataReader.readInt(paramInputStream);
         
          this.items.add(this.currentItem);
        }
        System.gc();
        Runtime.getRuntime().gc();

    	  // Data that arrives after cancel is kept but not displayed.
    	  if ((this.loader != null) && (this.loader.running)) {
    		  MainController.getInstance().canvas.showScreen(this, 0);
    	  }
      }
      else {
        // Any other status is an error record: a code and two strings for showMessage. Code 22
        // carries one more string, which becomes the canvas status text. The reads must stay in
        // this order to match the stream.
        int j = localDataReader.readInt(paramInputStream);
        String str1 = localDataReader.readString(paramInputStream);
        String str2 = localDataReader.readString(paramInputStream);
        if (j == 22) {
          MainController.getInstance().canvas.statusText = localDataReader.readString(paramInputStream);
        }
        MainController.getInstance().getSettingsState().showMessage(j, str1, str2, true);
        if (this.loader != null)
        {
          this.loader.running = false;
          this.loader = null;
        }
        MainController.getInstance().resetScreen();
        System.gc();
        Runtime.getRuntime().gc();
      }
    } catch (Exception localException) {
      // Any exception while reading shows a fixed message, resets the screen and stops the loader.
      MainController.getInstance().getSettingsState().showMessage(5, "Info", "Categories are not available.", true);
      MainController.getInstance().resetScreen();
      if (this.loader != null) {
        this.loader.running = false;
        this.loader = null;
      }
      System.gc();
      Runtime.getRuntime().gc();
    }
  }

  /**
   * Must run before the data arrives, or loadData never shows the screen.
   */
  public final void handleResult(RequestTask paramRequestTask) {
    this.loader = paramRequestTask;
  }
}
