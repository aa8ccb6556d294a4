/*
 * Shows a paged list of series results, where each record has a title, a url and an index, and
 * lets the user open one of them. loadData parses a server stream into a SplitResult; setResults
 * supplies a list directly instead. render draws one window of rows from a Pager, and draws the
 * selected row as two TextLabels in the controller's ticker. Keys and taps move selectedIndex.
 * Opening a row calls ApiRequests with seriesId and resultId, and render copies resultId from the
 * selected record. The RequestTask passed to handleResult decides whether loadData switches to
 * this screen, and back, cancel and load failures all stop it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.rennevan.autumn.main.MainController;

public final class InningsScreen extends BaseScreen
  implements DataListener
{
  /**
   * Request task given through handleResult. loadData switches to this screen only while this task
   * is non-null and still running.
   */
  private RequestTask panel = null;

  /**
   * Absolute index into results, not relative to the visible window. A drag sets it to -1 so that
   * no row is highlighted.
   */
  private int selectedIndex = 0;
  private int resultCount = 0;
  private SplitResult results = null;
  private int seriesId = 0;
  /**
   * Set by render from the selected record's index, so a request uses whatever row was last drawn
   * as selected.
   */
  private int resultId = 0;
  private static BaseScreen returnScreen;
  private static final int rowHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;
  /**
   * The + is evaluated before the shift, so this is (height2 + 2) * 2. With height2 of 12 that is
   * 28, twice rowHeight.
   */
  private static final int tallRowHeight = Fonts.getTahomaBoldFont().getHeight2() + 2 << 1;
  private Pager paginator = null;

  public InningsScreen()
  {
    this.title = "Series Results";
  }

  public final void refreshCommands() {
    MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
  }

  public final void paint(Graphics graphics)
  {
  }

  protected final void onKeyPressed(int keyCode)
  {
    switch (MainController.getInstance().canvas.getGameAction(keyCode))
    {
    case Canvas.UP:
      if ((this.selectedIndex > 0) && (this.paginator != null)) {
        --this.selectedIndex;
        // Moving above the first visible row scrolls the window up one step so the selection stays
        // visible.
        if (this.selectedIndex < this.paginator.firstIndex) {
          this.paginator.scrollUp();
        }

        this.needsRedraw = true;
        this.getHost().refresh();
        return;
      }
      break;
    case Canvas.DOWN:
      // Stops at the last record (total - 1). When the selection reaches lastIndex, which the
      // render loop treats as exclusive, the window scrolls down.
      if ((this.paginator != null) && (this.selectedIndex < this.paginator.total - 1)) {
        ++this.selectedIndex;
        if (this.selectedIndex >= this.paginator.lastIndex) {
          this.paginator.scrollDown();
        }

        this.needsRedraw = true;
        this.getHost().refresh();

        return;
      }
      break;
    case Canvas.FIRE:
      this.openDetail();
      break;
    default:
      break;
    }
  }

  private void openDetail() {
    // After a drag has cleared the selection (-1), there is no record to open.
    if (this.selectedIndex < 0) {
      return;
    }
    // The ticker is paused and emptied before the request so that the old row labels stop
    // scrolling while the result loads.
    MainController.getInstance().ticker.paused = true;

    MainController.getInstance().ticker.clear();

    // resultId was set during the last render, so this opens the row currently highlighted.
    ApiRequests.requestTournamentResult(MainController.getInstance().getTaskRunner(), this.seriesId, this.resultId);
  }

  protected final void onKeyRepeated(int keyCode)
  {
  }

  protected final void onCommand(AppCommand command)
  {
    // Back clears the ticker, stops any pending request, returns to the score card screen, drops
    // the loaded results and clears the controller's inningsScreen reference.
    if (command == MainController.getInstance().backCommand) {
      if (MainController.getInstance().ticker != null) {
        MainController.getInstance().ticker.clear();
      }
      this.selectedIndex = 0;

      if (this.panel != null) {
        this.panel.running = false;
        this.panel = null;
      }

      MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreCardScreen(), 0);

      if (this.panel != null) {
        this.panel.running = false;
        this.panel = null;
      }
      returnScreen = null;

      this.results = null;

      MainController.getInstance().inningsScreen = null;
      return;
    }

    // Select resets the highlight to the first row but requests the resultId from the previous
    // render, before that reset is drawn.
    if (command == MainController.getInstance().selectCommand) {
      if (MainController.getInstance().ticker != null) {
        MainController.getInstance().ticker.clear();
      }
      this.selectedIndex = 0;
      ApiRequests.requestTournamentResult(MainController.getInstance().getTaskRunner(), this.seriesId, this.resultId);
      return;
    }

    // Any other command is passed on to the canvas.
    MainController.getInstance().canvas.dispatchCommand(command);
  }

  protected final Image render(Graphics graphics)
  {
    // When no redraw is pending, the canvas image is returned unchanged.
    if (this.needsRedraw) {
      try {
        int y = 6;

        MainController.drawBackground(graphics);

        ImageCache imageCache = MainController.getInstance().getImageCache();

        if (this.paginator == null)
        {
          // The Pager is built only once, from the record count, the height left after one tall
          // row, and the number of plain rows that fit. For example, screenHeight 273,
          // tallRowHeight 28, rowHeight 14 and a separator height of 2 give (273 - 28) / (14 + 2 +
          // 5) = 245 / 21 = 11 rows.
          this.paginator = new Pager(this.resultCount, this.screenHeight() - tallRowHeight, (this.screenHeight() - tallRowHeight) / (rowHeight + imageCache.getListingSeparator().getHeight() + 5));
        }

        for (int index = this.paginator.firstIndex; index < this.paginator.lastIndex; index++) {
          int top = y;
          PageRecord record = (PageRecord)this.results.get(index);

          Fonts.current = Fonts.getTahomaFont();
          Fonts.current.setLine(0);

          int nextY;
          if (index == this.selectedIndex) {
            // Copying the record's index here is what ties resultId to the highlighted row.
            this.resultId = record.index;

            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);

            // The ticker is emptied on every redraw, so it only ever holds the two labels of the
            // current selection.
            MainController.getInstance().ticker.clear();

            // Unlike plain rows, the label's y includes MainController.yOffset. The row takes
            // tallRowHeight to fit a bold title line over the url line.
            TextLabel titleLabel = new TextLabel(record.title, this.getOffsetX() + 5, top + 2 + MainController.yOffset, this.screenWidth() - 10, Fonts.getTahomaBoldFont().getHeight2() + 2, Fonts.current, 0, (byte) 1);

            MainController.getInstance().ticker.add(titleLabel);

            int secondLineTop = top + Fonts.current.getHeight2() + 3;
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);

            TextLabel urlLabel = new TextLabel(record.url, this.getOffsetX() + 5, secondLineTop + MainController.yOffset, this.screenWidth() - 10, Fonts.getTahomaBoldFont().getHeight2() + 2, Fonts.current, 0, (byte) 1);

            nextY = y + tallRowHeight;

            MainController.getInstance().ticker.add(urlLabel);

            MainController.getInstance().ticker.start();
          }
          else {
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);

            // The clip keeps a long title inside its row and 10 pixels short of the right edge. It
            // is then reset to the full screen area so the separator is not cut off.
            graphics.setClip(this.getOffsetX(), top, this.screenWidth() - 10, rowHeight);

            TextUtil.drawText(record.title, this.getOffsetX() + 5, top + (rowHeight - Fonts.current.getHeight2()) / 2, graphics);

            graphics.setClip(0, 0, this.screenWidth(), this.screenHeight());

            nextY = y + rowHeight;
          }

          graphics.drawImage(imageCache.getListingSeparator(), (this.screenWidth() - imageCache.getListingSeparator().getWidth()) / 2, nextY, 0);

          // The next row starts below the separator image plus a 5-pixel gap, matching the per-row
          // step used to size the Pager.
          y = nextY + imageCache.getListingSeparator().getHeight() + 5;
        }
      } catch (Exception e) {
      }

      this.needsRedraw = false;
    }

    return MainController.getInstance().canvas.screenImage;
  }

  /**
   * The stream holds resultCount and seriesId. If the count is zero or less, an alert code, title
   * and text follow. Otherwise resultCount records follow, each read as title, url and index.
   */
  public final void loadData(InputStream stream) {
    try {
      MainController.getInstance().ticker.clear();

      MainController.getInstance().getImageCache().recycle();

      DataReader reader = new DataReader();

      this.resultCount = reader.readInt(stream);
      this.seriesId = reader.readInt(stream);
      // An empty result shows the server's alert, stops the request and resets the controller's
      // screen instead of building a list.
      if (this.resultCount <= 0) {
        int code = reader.readInt(stream);

        String alertTitle = reader.readString(stream);
        String alertText = reader.readString(stream);

        MainController.getInstance().getSettingsState().showAlert(code, alertTitle, alertText, true);

        MainController.getInstance().scoreScreen = null;

        if (this.panel != null) {
          this.panel.running = false;
          this.panel = null;
        }
        MainController.getInstance().resetScreen();

        System.gc();
        Runtime.getRuntime().gc();

        return;
      }
      this.results = new SplitResult();

      for (int index = 0; index < this.resultCount; ++index) {
        PageRecord record = new PageRecord();

        record.title = reader.readString(stream);
        record.url = reader.readString(stream);
        record.index = reader.readInt(stream);

        this.results.add(record);
      }

      // If the request was cancelled in the meantime (no task, or not running), the parsed results
      // are kept but the screen is not shown.
      if ((this.panel == null) || (!this.panel.running)) {
        return;
      }
      MainController.getInstance().canvas.showScreen(MainController.getInstance().getInningsScreen(), 0);

      if (this.panel == null) {
        return;
      }
      // The task is stopped and released once the screen has been switched to.
      this.panel.running = false;
      this.panel = null;
    }
    catch (Exception e)
    {
      // Any read or parse failure shows a fixed alert with code 5 and resets the screen, the same
      // way the empty-result path does.
      MainController.getInstance().getSettingsState().showAlert(5, "Info", "Results info is not available. Please retry later.", true);

      MainController.getInstance().resetScreen();

      MainController.getInstance().scoreScreen = null;

      if (this.panel != null) {
        this.panel.running = false;
        this.panel = null;
      }
      System.gc();
      Runtime.getRuntime().gc();
    }
  }

  public final void cancel()
  {
    if (this.panel != null)
    {
      // The controller's timestamp is set to the cancel time, whereas OverScreen resets it to
      // zero.
      MainController.getInstance().lastTimestamp = System.currentTimeMillis();

      this.panel.running = false;
      this.panel = null;
    }
  }

  public final void handleResult(RequestTask panel)
  {
    this.panel = panel;
  }

  /**
   * Fills the list from an existing SplitResult without reading a stream; resultCount follows the
   * list's size.
   */
  public final void setResults(SplitResult results, int seriesId, int resultId) {
    this.results = results;

    this.resultCount = results.size();
    this.seriesId = seriesId;
    this.resultId = resultId;
  }

  protected final void onPointerDragged(int dragStart, int dragEnd)
  {
    // Drags only scroll while the controller's started flag is false. dragEnd less than dragStart
    // scrolls up and greater scrolls down, each only while there are rows beyond that end of the
    // window.
    if (!MainController.getInstance().started) {
      if (dragEnd < dragStart) {
        if ((!MainController.getInstance().started) && (this.paginator != null) && (this.paginator.firstIndex > 0)) {
          this.paginator.scrollUp();

          MainController.getInstance().ticker.clear();

          // The selection is cleared because the highlighted row may have scrolled out of the
          // window.
          this.selectedIndex = -1;
          this.needsRedraw = true;

          MainController.getInstance().canvas.refresh();

          return;
        }
      }
      else if ((dragEnd > dragStart) && (!MainController.getInstance().started) && (this.paginator.lastIndex < this.paginator.total)) {
        this.paginator.scrollDown();

        MainController.getInstance().ticker.clear();

        this.selectedIndex = -1;
        this.needsRedraw = true;

        MainController.getInstance().canvas.refresh();
      }
    }
  }

  protected final void onPointerPressed(int x, int y)
  {
    // Taps are ignored while a menu is open or a redraw is still pending, so hit testing always
    // uses the layout that was last drawn.
    if ((!MainController.getInstance().canvas.inMenu) && (!this.needsRedraw)) {
      ImageCache imageCache = MainController.getInstance().getImageCache();

      // The selected row is passed in relative to the window when the Pager scrolls, so
      // scrollPosition can allow for its taller height. The returned row is turned back into an
      // absolute index below.
      int index = GameCanvas.scrollPosition(x, y, this.screenWidth(), this.screenHeight(), tallRowHeight + imageCache.getListingSeparator().getHeight() + 5, rowHeight + imageCache.getListingSeparator().getHeight() + 5, ((this.paginator != null) && (this.paginator.scrollable)) ? (this.selectedIndex - this.paginator.firstIndex) : this.selectedIndex, false);

      if ((this.paginator != null) && (this.paginator.scrollable)) {
        index += this.paginator.firstIndex;
      }
      // A tap on the row that is already highlighted opens it; a tap on another visible row only
      // moves the highlight.
      if (index == this.selectedIndex) {
        this.openDetail();
        return;
      }
      if (index < this.paginator.lastIndex) {
        this.selectedIndex = index;
        this.needsRedraw = true;
        this.getHost().refresh();
      }
    }
  }
}
