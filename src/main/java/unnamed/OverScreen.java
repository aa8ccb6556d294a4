/*
 * Shows the user's points history ("My Points") one server page at a time, with a rank and total
 * header, a "Page n of m" line and a scrollable list of entries. loadData parses a page into
 * TextFields entries. render draws the header and the rows, with the selected row as two ticker
 * labels, plus a scroll bar. The controller's started flag marks an open menu box offering Next or
 * Previous. changePage saves the current page and items before requesting another page through
 * ApiRequests. cancel restores that saved state if the request is dropped or fails. handleResult
 * stores the RequestTask whose presence decides whether loadData shows the screen.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.rennevan.autumn.main.MainController;

public final class OverScreen extends BaseScreen
  implements DataListener
{
  /**
   * -1 until a page has been loaded.
   */
  private int totalPoints = -1;
  private Vector items = null;
  private int margin;
  /**
   * Running y position, advanced as render lays out the header and each row.
   */
  private int cursorY = 2;
  private Pager paginator = null;
  private RequestTask panel;
  /**
   * pageCount and itemCount come from the last successful loadData. currentPage counts from 1.
   */
  private int pageCount = 0;
  private int itemCount = 0;
  private int currentPage = 1;
  /**
   * Snapshot taken by changePage, which cancel puts back if the new page never arrives.
   */
  private Vector previousItems = null;
  private String rank = null;
  /**
   * Built by refreshCommands for the menu box. focusedOption is an index into this array.
   */
  private String[] softKeyLabels = null;
  private int previousPage = -1;
  private int focusedOption = 0;
  private String pageLabel = null;
  private TextFields currentEntry = null;
  private int selectedIndex = 0;
  private String entryText = null;
  private static final int rowHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;
  /**
   * Room for two bold lines with 4 pixels of padding each. With height2 of 12 this is 2 * 16 = 32.
   */
  private static final int selectedRowHeight = 2 * (Fonts.getTahomaBoldFont().getHeight2() + 4);
  /**
   * Static y where the list starts, recorded by render and used by the tap hit test to turn screen
   * y into a row position.
   */
  private static int listTop;

  public OverScreen()
  {
    this.margin = 5;
    this.panel = null;
    this.title = "My Points";
  }

  public final void refreshCommands()
  {
    // The menu offers only the directions that exist. With pageCount 3, page 1 gives {Next}, page
    // 3 gives {Previous} and page 2 gives {Next, Previous}.
    if (this.pageCount > 1) {
      if (this.currentPage == 1)
        this.softKeyLabels = new String[] { "Next" };
      else if (this.currentPage == this.pageCount)
        this.softKeyLabels = new String[] { "Previous" };
      else {
        this.softKeyLabels = new String[] { "Next", "Previous" };
      }
      // While the menu box is open the soft keys become select and cancel; otherwise they are menu
      // and back.
      if (MainController.getInstance().started)
        MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().cancelCommand, true);
      else MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController.getInstance().backCommand, true);
    }
    else MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
  }

  public final void paint(Graphics graphics)
  {
    // The menu box is drawn on top of the rendered list only while it is open.
    if (MainController.getInstance().started)
      MainController.getInstance().drawMenuBox(graphics, this.softKeyLabels, this.getOffsetX(), this.focusedOption);
  }

  protected final void onKeyPressed(int keyCode)
  {
    switch (MainController.getInstance().canvas.getGameAction(keyCode))
    {
      case Canvas.UP:
        // While the menu is open, up and down move focusedOption through softKeyLabels. Otherwise
        // they move the list selection and scroll the Pager's window when the selection leaves it.
        if (MainController.getInstance().started && (this.focusedOption > 0)) {
          --this.focusedOption;
          this.getHost().refresh();
          return;
        }
        if (!MainController.getInstance().started && (this.selectedIndex > 0)) {
          --this.selectedIndex;
          if ((this.paginator != null) && (this.selectedIndex < this.paginator.firstIndex))
            this.paginator.scrollUp();
          this.needsRedraw = true;
          this.getHost().refresh();
          return;
        }
        break;
      case Canvas.DOWN:
        if (MainController.getInstance().started && (this.focusedOption < this.softKeyLabels.length - 1)) {
          ++this.focusedOption;
          this.getHost().refresh();
          return;
        }
        if (!MainController.getInstance().started) {
          if ((this.paginator != null) && (this.selectedIndex < this.paginator.total - 1)) {
            ++this.selectedIndex;
            // The window only scrolls down when the Pager reports the list as scrollable.
            if ((this.selectedIndex >= this.paginator.lastIndex) && (this.paginator.scrollable)) {
              this.paginator.scrollDown();
            }
          }
          // The redraw happens even when the selection is already on the last entry.
          this.needsRedraw = true;
          this.getHost().refresh();
          return;
        }
        break;
      // Fire only acts in the menu, where it runs the focused Next or Previous. It does nothing on
      // the list itself.
      case Canvas.FIRE:
        if (MainController.getInstance().started)
          this.changePage();
        break;
      default:
        break;
    }
  }

  protected final void onKeyRepeated(int keyCode)
  {
  }

  protected final void onCommand(AppCommand command)
  {
    // Back returns to the match list and resets paging, the load flag, the menu state and the
    // controller's screen references, so the points list starts again from page 1.
    if (command == MainController.getInstance().backCommand) {
      if (MainController.getInstance().ticker != null)
        MainController.getInstance().ticker.clear();
      MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchListScreen(), 0);

      this.currentPage = 1;

      MainController.isDataLoaded = false;
      MainController.getInstance().started = false;

      MainController.getInstance().newsScreen = null;
      this.selectedIndex = 0;
      this.paginator = null;
      MainController.getInstance().overScreen = null;
      return;
    }
    if (command == MainController.getInstance().okCommand)
    {
      // When isSimulator is false, OK just closes the canvas menu and repaints. When it is true,
      // the flag is cleared, the fixture screen is shown and any pending request is stopped.
      if (!MainController.isSimulator) {
        this.getHost().inMenu = false;
        this.needsRedraw = true;
        this.getHost().refresh();
        return;
      }
      MainController.isSimulator = false;
      MainController.getInstance().canvas.showScreen(MainController.getInstance().getFixtureScreen(), 0);
      if (this.panel != null) {
        this.panel.running = false;
        this.panel = null;
        return;
      }
    }
    else {
      if (command == MainController.getInstance().updateCommand) {
        // The update command closes the canvas menu and then exits the application.
        MainController.getInstance().canvas.inMenu = false;
        MainController.getInstance().exitApp();
        return;
      }
      if (command == MainController.getInstance().selectCommand)
      {
        // Select closes the menu box and runs the focused paging option.
        MainController.getInstance().started = false;
        this.changePage();
        return;
      }
      if (command == MainController.getInstance().menuCommand) {
        // Opening the menu focuses its first option and cancels a busy network task, so a page
        // load does not replace the list while the menu is shown.
        this.focusedOption = 0;

        MainController.getInstance().started = true;

        if (MainController.getInstance().getNetworkTask().busy) {
          MainController.getInstance().getNetworkTask().cancel();
          if (this.panel != null) {
            this.panel.running = false;
            this.panel = null;
          }
        }
        this.getHost().refresh();
        return;
      }
      if (command == MainController.getInstance().cancelCommand) {
        // Cancel acts on the innermost open state: first the menu box, then a pending network task
        // when no canvas menu is open, and otherwise the canvas menu. In every case any stored
        // request task is stopped.
        if (MainController.getInstance().started) {
          MainController.getInstance().started = false;
          this.needsRedraw = true;
        } else if (!MainController.getInstance().canvas.inMenu) {
          MainController.getInstance().getNetworkTask().cancel();
        } else if (MainController.getInstance().canvas.inMenu) {
          MainController.getInstance().canvas.inMenu = false;
          this.needsRedraw = true;
        }
        if (this.panel != null) {
          this.panel.running = false;
          this.panel = null;
        }
        this.getHost().refresh();
        return;
      }

      MainController.getInstance().canvas.dispatchCommand(command);
    }
  }

  protected final Image render(Graphics graphics)
  {
    // Everything up to the scroll bar is drawn only when a redraw is pending. The scroll bar below
    // is drawn on every call.
    if (this.needsRedraw) {
      MainController.drawBackground(graphics);
      this.cursorY = 5;

      if ((this.items != null) && (!this.items.isEmpty())) {
        Fonts.current = Fonts.getImpactFont();
        Fonts.current.setLine(0);
        String pointsLabel = "My Points: ";
        // With a rank, points are right-aligned against the margin. With an empty rank, "My Rank:
        // 0" is shown and the points are centred instead.
        if (!this.rank.equals("")) {
          TextUtil.drawText("My Rank: " + this.rank, this.margin, this.cursorY, graphics);

          TextUtil.drawText(pointsLabel + this.totalPoints, this.screenWidth() - this.margin - Fonts.current.measureText(new StringBuffer().append(pointsLabel).append(this.totalPoints).toString()), this.cursorY, graphics);
        }
        else
        {
          TextUtil.drawText("My Rank: 0", this.margin, this.cursorY, graphics);

          TextUtil.drawText(pointsLabel + this.totalPoints, (this.screenWidth() - Fonts.current.measureText(new StringBuffer().append(pointsLabel).append(this.totalPoints).toString())) / 2, this.cursorY, graphics);
        }

        this.cursorY += Fonts.current.getHeight2() + 1;

        ImageCache imageCache = MainController.getInstance().getImageCache();
        Fonts.current = Fonts.getTahomaBoldFont();
        Fonts.current.setLine(0);
        this.pageLabel = new StringBuffer().append("Page ").append(this.currentPage).append(" of ").append(this.pageCount).toString();
        TextUtil.drawText(this.pageLabel, (this.screenWidth() - Fonts.current.measureText(this.pageLabel)) / 2, this.cursorY, graphics);

        this.cursorY += Fonts.current.getHeight2() + 2;

        this.cursorY += 10;
        // The list top is recorded after the header lines and a 10-pixel gap, so taps can be
        // mapped onto rows.
        listTop = this.cursorY;

        // The ticker is emptied so that only the labels of the newly selected row are added below.
        if (MainController.getInstance().ticker != null) {
          MainController.getInstance().ticker.clear();
        }
        if (this.paginator == null) {
          // The Pager's row count reserves space for one selected row. For example, screenHeight
          // 273, cursorY 60, selectedRowHeight 32, rowHeight 14 and a separator height of 2 give
          // (273 - 60 - 32) / 21 = 181 / 21 = 8 rows.
          this.paginator = new Pager(this.items.size(), this.screenHeight() - this.cursorY, (this.screenHeight() - this.cursorY - selectedRowHeight) / (rowHeight + imageCache.getListingSeparator().getHeight() + 5));
        }

        for (int index = this.paginator.firstIndex; index < this.paginator.lastIndex; index++) {
          this.currentEntry = ((TextFields)this.items.elementAt(index));

          if (index == this.selectedIndex) {
            // the selected entry is shown as two scrolling lines
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);
            // The first line joins the entry's first and second fields. The second line, built
            // next, shows the third and fourth fields as quiz type and result.
            this.entryText = (this.currentEntry.first + "    " + this.currentEntry.second);

            int rowTop = this.cursorY;
            TextLabel firstLine = new TextLabel(this.entryText, this.margin, rowTop + 2 + MainController.yOffset, this.screenWidth() - 5 - this.margin, Fonts.current.getHeight2() + 2, Fonts.current, 0, (byte) 0);
            int secondLineTop = rowTop + Fonts.current.getHeight2() + 2;

            MainController.getInstance().ticker.add(firstLine);
            this.entryText = ("Quiz type: " + this.currentEntry.third + "     " + "Result: " + this.currentEntry.fourth);

            TextLabel secondLine = new TextLabel(this.entryText, this.margin, secondLineTop + 1 + MainController.yOffset, this.screenWidth() - 5 - this.margin, Fonts.current.getHeight2() + 2, Fonts.current, 0, (byte) 0);

            MainController.getInstance().ticker.add(secondLine);

            MainController.getInstance().ticker.start();
            this.cursorY += selectedRowHeight;
          }
          else {
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);
            // The clip starts slightly below the row's top and stops 5 pixels short of the right
            // edge, keeping long text inside its row. It is reset to the full screen after
            // drawing.
            graphics.setClip(this.margin, this.cursorY + (rowHeight - 1 - Fonts.current.getHeight2()) / 2, this.screenWidth() - 5 - this.margin, rowHeight);

            this.entryText = (this.currentEntry.first + "    " + this.currentEntry.second);
            TextUtil.drawText(this.entryText, this.margin, this.cursorY + (rowHeight - Fonts.current.getHeight2()) / 2, graphics);

            graphics.setClip(0, 0, this.screenWidth(), this.screenHeight());

            this.cursorY += rowHeight;
          }

          // The separator is centred under each row, and the next row starts 5 pixels below it.
          graphics.drawImage(imageCache.getListingSeparator(), (this.screenWidth() - imageCache.getListingSeparator().getWidth()) / 2, this.cursorY, 0);

          this.cursorY += (imageCache.getListingSeparator().getHeight() + 5);
        }
      }
      else
      {
        this.cursorY = 10;
        TextUtil.drawText("No data", 5, this.cursorY, graphics);
      }

      this.needsRedraw = false;
    }

    if ((this.paginator != null) && (this.paginator.scrollable)) {
      // The bar sits 4 pixels from the right edge. It starts below a bold line plus an Impact
      // line, and its track, step and thumb position come from the Pager.
      MainController.getInstance().drawTiledBackground(graphics, this.screenWidth() - 4, MainController.getInstance().getBoldFont().getHeight() + 3 + Fonts.getImpactFont().getHeight2() + 1, this.paginator.trackLength, this.paginator.step, this.paginator.thumbTop);
    }

    return MainController.getInstance().canvas.screenImage;
  }

  /**
   * The stream starts with a status int. Any value other than 1 is followed by an alert code,
   * title and text, plus one more string for code 12 (into pendingUrl) or code 22 (into the canvas
   * statusText). A status of 1 is followed by the page count, then an entry count only if pages >
   * 0, then that many entries of four strings, then the total points and the rank text.
   */
  public final void loadData(InputStream stream)
  {
    DataReader reader = new DataReader();
    try
    {
      if (reader.readInt(stream) != 1) {
        int code = reader.readInt(stream);

        String alertTitle = reader.readString(stream);
        String alertText = reader.readString(stream);

        if (code == 12)
          MainController.pendingUrl = reader.readString(stream);
        else if (code == 22) {
          MainController.getInstance().canvas.statusText = reader.readString(stream);
        }

        // A failed status stops the pending request and zeroes the timestamp before showing the
        // alert and returning to the match list.
        if (this.panel != null) {
          this.panel.running = false;
          MainController.getInstance().lastTimestamp = 0L;
          this.panel = null;
        }

        MainController.getInstance().getSettingsState().showAlert(code, alertTitle, alertText, true);

        MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchListScreen(), 0);

        return;
      }
      int pages = reader.readInt(stream);
      // When pages is 0 or less, no count is sent and the previous itemCount is reused as the
      // number of entries to read.
      int count = this.itemCount;

      if (pages > 0) {
        count = reader.readInt(stream);
      }
      Vector entries = new Vector();
      for (int index = 0; index < count; ++index) {
        this.currentEntry = new TextFields();
        // The second field comes before the first field in the stream.
        this.currentEntry.second = reader.readString(stream);
        this.currentEntry.first = reader.readString(stream);
        this.currentEntry.third = reader.readString(stream);
        this.currentEntry.fourth = reader.readString(stream);
        entries.addElement(this.currentEntry);
      }

      int points = reader.readInt(stream);
      String rankText = reader.readString(stream);
      // The screen's fields are assigned only after the whole payload has been read, so an
      // exception midway leaves the previous page's data in place.
      this.pageCount = pages;
      this.itemCount = count;
      this.items = entries;
      this.totalPoints = points;
      this.rank = rankText;
      // With no request task (it was cancelled or never set), the data is stored but the screen is
      // not switched to.
      if (this.panel == null) {
        return;
      }
      this.needsRedraw = true;
      MainController.getInstance().canvas.showScreen(MainController.getInstance().getOverScreen(), 0);
    } catch (Exception e) {
      // On failure, cancel restores the previous page number and items before the message is shown
      // and the screen returns to the match list.
      this.cancel();
      this.needsRedraw = true;
      MainController.getInstance().getSettingsState().showMessage(5, "Info", "Data is not available. Please retry later.", true);
      MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchListScreen(), 0);
    }
  }

  public final void cancel()
  {
    if (this.panel != null)
    {
      // The selection goes back to the first row only when a request was actually pending.
      this.selectedIndex = 0;
      this.panel.running = false;
      MainController.getInstance().lastTimestamp = 0L;
      this.panel = null;
    }

    // The page and items saved by changePage are restored, so the page label and list match the
    // data shown before the request.
    if (this.previousPage != -1) {
      this.currentPage = this.previousPage;
    }
    if (this.previousItems != null)
      this.items = this.previousItems;
  }

  public final void handleResult(RequestTask panel)
  {
    this.panel = panel;
  }

  private void changePage() {
    // Clearing the Pager makes render build a new one sized for the new page's entry count.
    this.paginator = null;
    this.previousPage = this.currentPage;
    this.previousItems = this.items;
    this.selectedIndex = 0;

    MainController.getInstance().started = false;

    // focusedOption indexes the labels from refreshCommands. On the last page option 0 is
    // "Previous", so it steps back. Otherwise option 0 is "Next" and option 1 is "Previous". For
    // example, with pageCount 3 on page 3, option 0 requests page 2.
    switch (this.focusedOption)
    {
    case 0:
      if (this.currentPage == this.pageCount)
        this.currentPage -= 1;
      else {
        this.currentPage += 1;
      }
      ApiRequests.requestMyPoints(this, this.currentPage, visibleRowCount());
      return;
    case 1:
      this.currentPage -= 1;
      ApiRequests.requestMyPoints(this, this.currentPage, visibleRowCount());
      break;
    default:
      break;
    }
  }

  /**
   * Page size sent with each request: 7 entries when the controller's screenWidth is 240,
   * otherwise 5.
   */
  public static int visibleRowCount()
  {
    if (MainController.screenWidth == 240) {
      return 7;
    }
    return 5;
  }

  protected final void onPointerDragged(int x, int y)
  {
  }

  protected final void onPointerPressed(int x, int y)
  {
    // While the menu box is open, a tap on an option focuses it, a tap on the option that is
    // already focused runs it, and a tap outside the box closes the box.
    if ((MainController.getInstance().started) && (!MainController.getInstance().canvas.inMenu) && (!this.needsRedraw)) {
      // a tap outside the menu box closes it
      if ((y <= MainController.getInstance().getPanelTop()) || (x >= MainController.getInstance().getMenuWidth() + 10)) {
        MainController.getInstance().started = false;
        this.getHost().refresh();
        return;
      }
      // The tap's y is made relative to the panel top, and menu rows use a single fixed height for
      // both the focused and the other options.
      int option = GameCanvas.scrollPosition(x, y - MainController.getInstance().getPanelTop(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuRowHeight(), MainController.getInstance().getMenuRowHeight(), this.focusedOption, true);

      if (this.focusedOption != option) {
        // An option index past the end of softKeyLabels is ignored, so taps below the last option
        // do nothing.
        if (option < this.softKeyLabels.length) {
          this.focusedOption = option;
          this.getHost().refresh();
        }
        return;
      }
      this.changePage();
    }
    else {
      int index;
      // In the list, scrollPosition works on rows relative to the window's first index, which is
      // added back to give the absolute entry. Only indexes inside the items vector change the
      // selection.
      int first = (this.paginator != null) ? this.paginator.firstIndex : 0;
      if ((!MainController.getInstance().started) && (!MainController.getInstance().canvas.inMenu) && (!this.needsRedraw)
          && ((index = GameCanvas.scrollPosition(x, y - listTop - 4, this.screenWidth(), this.screenHeight() - listTop - 4, selectedRowHeight + MainController.getInstance().getImageCache().getListingSeparator().getHeight() + 5, rowHeight + MainController.getInstance().getImageCache().getListingSeparator().getHeight() + 5, this.selectedIndex - first, false) + first) < this.items.size())) {
        this.selectedIndex = index;
        this.needsRedraw = true;
        this.getHost().refresh();
      }
    }
  }
}
