/*
 * Shows one page of a server-paged list of user rows (name, optional icon, point count), with an
 * options menu for a country filter, comments and page stepping. loadData parses a status-prefixed
 * stream into ItemInfo rows. render draws the rows that a lazily built Pager marks as visible.
 * While MainController's started flag is set, keys and taps move the menu selection; otherwise
 * they scroll the Pager. openSelected turns the chosen entry into a new request and first saves
 * the current page and rows, so cancel can put them back if the request is abandoned.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class ProfileScreen extends BaseScreen implements DataListener {
   private int marginX = 5;
   /**
    * Built in render from the current row count; set back to null whenever a new list is requested
    * or arrives, so the next render sizes it again.
    */
   private Pager scroller = null;
   /**
    * Request task handed over through handleResult; every abort, error and success path sets its
    * running flag false and drops the reference.
    */
   private RequestTask pendingDialog = null;
   private int pageCount = 0;
   private int recordCount = 0;
   private int currentPage = 1;
   private String[] menuItems = null;
   /**
    * Page and rows as they were before the last openSelected; -1 means nothing has been saved yet,
    * and cancel then leaves currentPage alone.
    */
   private int savedPage = -1;
   private Vector savedItems = null;
   /**
    * Computed once, when the screen is constructed, and sent as the page size in every page
    * request.
    */
   private int rowsPerPage = this.computeRowsPerPage();
   public BaseScreen previousScreen = null;
   private int selectedIndex = 0;
   public int itemId = 0;
   private Vector items = null;
   private String pageLabel = null;
   /**
    * True only while loadData is parsing a successful response; FIRE, tap-to-open and
    * refreshCommands do nothing during that time.
    */
   private boolean loading = false;

   /**
    * The entries are positional: with pageCount 3, currentPage 3 and a ResourceLoader as previous
    * screen the menu is {"Country Wise", "Comments", "Previous"}, so openSelected must read index
    * 2 as Previous on the last page.
    */
   public final void refreshCommands() {
      if (!this.loading) {
         if (this.pageCount > 1) {
            if (this.currentPage == 1) {
               if (this.previousScreen instanceof ResourceLoader) {
                  this.menuItems = new String[]{"Country Wise", "Comments", "Next"};
               } else {
                  this.menuItems = new String[]{"Comments", "Next"};
               }
            } else if (this.currentPage == this.pageCount) {
               if (this.previousScreen instanceof ResourceLoader) {
                  this.menuItems = new String[]{"Country Wise", "Comments", "Previous"};
               } else {
                  this.menuItems = new String[]{"Comments", "Previous"};
               }
            } else if (this.previousScreen instanceof ResourceLoader) {
               this.menuItems = new String[]{"Country Wise", "Comments", "Next", "Previous"};
            } else {
               this.menuItems = new String[]{"Comments", "Next", "Previous"};
            }

            // Open menu gets select/cancel soft keys; closed menu gets menu/back.
            if (MainController.getInstance().started) {
               MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().cancelCommand, true);
            } else {
               MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController.getInstance().backCommand, true);
            }
         } else {
            if (this.previousScreen instanceof ResourceLoader) {
               this.menuItems = new String[]{"Country Wise", "Comments"};
            } else {
               this.menuItems = new String[]{"Comments"};
            }

            if (MainController.getInstance().started) {
               MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().cancelCommand, true);
            } else {
               MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController.getInstance().backCommand, true);
            }
         }

      }
   }

   /**
    * Only the menu overlay is drawn here; the list itself comes from render.
    */
   public final void paint(Graphics graphics) {
      if (MainController.getInstance().started) {
         MainController.getInstance().drawMenuBox(graphics, this.menuItems, this.getOffsetX(), this.selectedIndex);
      }

   }

   protected final void onKeyPressed(int keyCode) {
      switch(MainController.getInstance().canvas.getGameAction(keyCode)) {
         // With the menu open, UP moves the highlight; with it closed, the list scrolls up while
         // rows are hidden above firstIndex.
         case Canvas.UP:
            if (MainController.getInstance().started && this.selectedIndex > 0) {
               --this.selectedIndex;
               this.getHost().refresh();
            } else if (!MainController.getInstance().started && this.scroller != null && this.scroller.firstIndex > 0) {
               this.scroller.scrollUp();
               this.needsRedraw = true;
               this.getHost().refresh();
            }
            break;
         case Canvas.DOWN:
            if (MainController.getInstance().started && this.selectedIndex < this.menuItems.length - 1) {
               ++this.selectedIndex;
               this.getHost().refresh();
            } else if (this.scroller != null && this.scroller.lastIndex < this.scroller.total) {
               this.scroller.scrollDown();
               this.needsRedraw = true;
               this.getHost().refresh();
            }
            break;
         case Canvas.FIRE:
            if (!this.loading) {
               this.openSelected();
            }
      }

   }

   protected final void onKeyRepeated(int keyCode) {
   }

   protected final void onCommand(AppCommand command) {
      // Back picks its target from the type of previousScreen and resets the shared navigation
      // state, including clearing MainController.profileScreen.
      if (command == MainController.getInstance().backCommand) {
         if (this.previousScreen instanceof Callbacks) {
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getScreenCache(), 0);
         } else {
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getResourceLoader(), 0);
         }

         MainController.isDataLoaded = false;
         MainController.getInstance().started = false;
         MainController.getInstance().selectedIndex = -1;
         MainController.getInstance().pageIndex = 1;
         MainController.getInstance().profileScreen = null;
      } else {
         if (command == MainController.getInstance().okCommand) {
            if (this.pendingDialog != null) {
               this.pendingDialog.running = false;
               this.pendingDialog = null;
            }
            return;
         }

         // The menu is closed before openSelected runs, so the request starts from the plain list
         // view.
         if (command == MainController.getInstance().selectCommand) {
            MainController.getInstance().started = false;
            this.getHost().refresh();
            this.openSelected();
            return;
         }

         // Opening the menu aborts any busy network task and its request task, so a response
         // cannot arrive while the menu is showing.
         if (command == MainController.getInstance().menuCommand) {
            this.selectedIndex = 0;
            MainController.getInstance().started = true;
            if (MainController.getInstance().getNetworkTask().busy) {
               MainController.getInstance().getNetworkTask().cancel();
               if (this.pendingDialog != null) {
                  this.pendingDialog.running = false;
                  this.pendingDialog = null;
               }
            }

            this.getHost().refresh();
            return;
         }

         // Cancel closes the menu if it is open, else aborts the network task when no canvas menu
         // is shown, else closes the canvas menu; every branch then stops the pending request
         // task.
         if (command == MainController.getInstance().cancelCommand) {
            if (MainController.getInstance().started) {
               MainController.getInstance().started = false;
               this.needsRedraw = true;
            } else if (!MainController.getInstance().canvas.inMenu) {
               MainController.getInstance().getNetworkTask().cancel();
            } else if (MainController.getInstance().canvas.inMenu) {
               MainController.getInstance().canvas.inMenu = false;
               int messageType = MainController.getInstance().getSettingsState().alertType;
               // Only for alert type 12 combined with that exact fallbackUrl value is the extra
               // hidden-application request sent.
               if (messageType == 12 && MainController.fallbackUrl.equals("vchecked")) {
                  ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel);
               }

               this.needsRedraw = true;
            }

            if (this.pendingDialog != null) {
               this.pendingDialog.running = false;
               this.pendingDialog = null;
            }

            this.getHost().refresh();
            return;
         }

         // Commands not handled above go to the canvas.
         MainController.getInstance().canvas.dispatchCommand(command);
      }

   }

   /**
    * Drawing happens only when needsRedraw is set; otherwise the canvas image from the last pass
    * is returned unchanged.
    */
   protected final Image render(Graphics graphics) {
      if (this.needsRedraw) {
         MainController.drawBackground(graphics);
         if (this.scroller == null && this.items != null) {
            // Available height is the screen minus two header lines; with screenHeight 320 and
            // fontHeight 16 this is 320 - 40 = 280 pixels, and 280 / 18 gives 15 rows per view.
            this.scroller = new Pager(this.items.size(), this.screenHeight() - (MainController.fontHeight + 5 + MainController.fontHeight + 3), (this.screenHeight() - (MainController.fontHeight + 5 + MainController.fontHeight + 3)) / (MainController.fontHeight + 2));
         }

         graphics.setColor(3889560);
         int rowY;
         if (this.items != null && !this.items.isEmpty()) {
            graphics.setFont(MainController.getInstance().getBoldFont());
            this.pageLabel = new StringBuffer().append("Page ").append(this.currentPage).append(" of ").append(this.pageCount).toString();
            graphics.drawString(this.pageLabel, (this.screenWidth() - graphics.getFont().stringWidth(this.pageLabel)) / 2, 2, 0);
            rowY = 1 + graphics.getFont().getHeight() + 1;
            graphics.drawString("User", this.marginX, rowY, 0);
            String pointsLabel = "Points";
            graphics.drawString(pointsLabel, this.screenWidth() - graphics.getFont().stringWidth(pointsLabel) - 15, rowY, 0);
            rowY += MainController.getInstance().getBoldFont().getHeight() + 2;
            graphics.setFont(MainController.getInstance().getSmallFont());
            ItemInfo item = new ItemInfo(this);

            int index;
            // Draws rows firstIndex up to but not including lastIndex, each 35 pixels tall with a
            // 36-pixel step.
            for(index = this.scroller.firstIndex; index < this.scroller.lastIndex; ++index) {
               item = (ItemInfo)this.items.elementAt(index);
               // Odd rows get a filled band and a different text colour, so the list alternates.
               if (index % 2 == 1) {
                  graphics.setColor(3889560);
                  graphics.fillRect(this.marginX - 2, rowY - 1, this.screenWidth() - 10, 35);
                  graphics.setColor(15396341);
               } else {
                  graphics.setColor(3889560);
               }

               graphics.setFont(MainController.getInstance().getSmallFont());
               // The clip keeps the icon and name left of the points column; it is reset before
               // the count is drawn.
               graphics.setClip(this.marginX, rowY - 1, this.screenWidth() - graphics.getFont().stringWidth(pointsLabel) - 30, 35);
               int textOffset = 0;
               if (item.icon != null) {
                  // If drawing the icon throws, textOffset stays 0 and the name starts at the
                  // margin.
                  try {
                     graphics.drawImage(item.icon, this.marginX, rowY + (35 - item.icon.getHeight()) / 2, 0);
                     textOffset = item.icon.getWidth() + 5;
                  } catch (Exception e) {
                  }
               }

               graphics.drawString(item.text, this.marginX + textOffset, rowY + (35 - graphics.getFont().getHeight()) / 2, 0);
               graphics.setClip(0, 0, this.screenWidth(), this.screenHeight());
               graphics.drawString(Integer.toString(item.count), this.screenWidth() - Fonts.getTahomaBoldFont().measureText("Points"), rowY + (35 - graphics.getFont().getHeight()) / 2, 0);
               rowY += 36;
            }
         } else {
            (Fonts.current = Fonts.getTahomaFont()).setLine(1);
            TextUtil.drawText("No data", this.marginX, 1, graphics);
         }

         if (this.scroller != null && this.scroller.scrollable) {
            // The scrollbar starts below the two header lines, measured with the bold font.
            rowY = MainController.getInstance().getBoldFont().getHeight() + 5 + MainController.getInstance().getBoldFont().getHeight() + 3;
            MainController.getInstance().drawTiledBackground(graphics, this.screenWidth() - 4, rowY, this.scroller.trackLength, this.scroller.step, this.scroller.thumbTop);
         }

         this.needsRedraw = false;
      }

      return MainController.getInstance().canvas.screenImage;
   }

   /**
    * Success layout: int 1, page count, then if positive a record count and per record a string,
    * an int count, an int flag and an image when the flag is 1. Failure layout: any other int,
    * then type, title and message, plus one string for types 12 and 22.
    */
   public final void loadData(InputStream stream) {
      DataReader reader = new DataReader();

      try {
         int status;
         if ((status = reader.readInt(stream)) == 1) {
            this.loading = true;
            this.pageCount = reader.readInt(stream);
            if (this.pageCount > 0) {
               this.recordCount = reader.readInt(stream);
               // When the record count is 0, items keeps whatever list it already held.
               if (this.recordCount > 0) {
                  this.items = new Vector();
               }

               for(int index = 0; index < this.recordCount; ++index) {
                  ItemInfo item;
                  (item = new ItemInfo(this)).text = reader.readString(stream);
                  item.count = reader.readInt(stream);

                  // A failed image read is swallowed and the row is still added without an icon.
                  try {
                     if (reader.readInt(stream) == 1) {
                        item.icon = reader.readImage(stream);
                     }
                  } catch (Exception e) {
                  }

                  this.items.addElement(item);
               }

               // The screen is shown again only when a request task is pending; scroller is
               // cleared first so render rebuilds it for the new row count.
               if (this.pendingDialog != null) {
                  this.scroller = null;
                  MainController.getInstance().canvas.showScreen(MainController.getInstance().getProfileScreen(), 0);
               }
            }

            this.loading = false;
            this.needsRedraw = true;
            this.getHost().refresh();
         } else {
            int messageType = reader.readInt(stream);
            String title = reader.readString(stream);
            String message = reader.readString(stream);
            if (messageType == 12) {
               MainController.pendingUrl = reader.readString(stream);
            } else if (messageType == 22) {
               MainController.getInstance().canvas.statusText = reader.readString(stream);
            }

            // Error path: the request is stopped, lastTimestamp is reset to 0, the message is
            // shown and control returns to previousScreen.
            if (this.pendingDialog != null) {
               this.pendingDialog.running = false;
               MainController.getInstance().lastTimestamp = 0L;
               this.pendingDialog = null;
            }

            MainController.getInstance().getSettingsState().showMessage(messageType, title, message, true);
            MainController.getInstance().canvas.showScreen(this.previousScreen, 0);
         }
      } catch (IOException e) {
         // A read failure clears loading and stops the request but does not request a redraw.
         this.loading = false;
         e.printStackTrace();
         if (this.pendingDialog != null) {
            this.pendingDialog.running = false;
            this.pendingDialog = null;
         }
      }

   }

   /**
    * Restores the page and rows saved by openSelected, so an abandoned page request leaves the
    * previous page showing.
    */
   public final void cancel() {
      if (this.pendingDialog != null) {
         this.pendingDialog.running = false;
         this.pendingDialog = null;
      }

      if (this.savedPage != -1) {
         this.currentPage = this.savedPage;
      }

      if (this.savedItems != null) {
         this.items = this.savedItems;
      }

      System.gc();
      Runtime.getRuntime().gc();
   }

   /**
    * Screen height minus two header bands, divided by the 35-pixel row height; with height 320 and
    * a bold font of 16, (320 - 38) / 35 = 8 rows.
    */
   public final int computeRowsPerPage() {
      return (this.screenHeight() - 2 * (3 + MainController.getInstance().getBoldFont().getHeight())) / 35;
   }

   /**
    * Saves the current state for cancel, then maps selectedIndex onto the full menu order: 0
    * Country Wise, 1 Comments, 2 Next, 3 Previous.
    */
   private void openSelected() {
      this.scroller = null;
      this.savedPage = this.currentPage;
      this.savedItems = this.items;
      MainController.getInstance().started = false;
      // Without the "Country Wise" entry the indices are shifted to match the full menu.
      if (this.previousScreen instanceof Callbacks) {
         ++this.selectedIndex;
      }

      switch(this.selectedIndex) {
         case 0:
            // Callbacks.returnScreen is set before the request so the countries screen has this
            // screen to return to.
            Callbacks.returnScreen = this;
            ApiRequests.requestCountriesList(MainController.getInstance().getScreenCache(), "31_27", "led");
            return;
         case 1:
            // The home screen is given this screen as its return target and the item id as forumId
            // before the comments request is sent.
            MainController.getInstance().getHomeScreen().returnScreen = this;
            MainController.getInstance().selectedIndex = this.itemId;
            MainController.getInstance().pageIndex = 4;
            MainController.getInstance().getHomeScreen().forumId = this.itemId;
            MainController.getInstance().getHomeScreen().topicId = 4;
            ApiRequests.requestCommentsList(MainController.getInstance().getHomeScreen(), this.itemId, 4, (String)null, "-1", MainController.getInstance().getHomeScreen().getVisibleRowCount());
            break;
         case 2:
            // On the last page, position 2 holds "Previous", so the page steps back instead; with
            // pageCount 5 and currentPage 5 the request is for page 4.
            if (this.currentPage == this.pageCount) {
               --this.currentPage;
            } else {
               ++this.currentPage;
            }

            // Coming from a ResourceLoader the request has no country filter; otherwise it carries
            // the label of the country selected on the screen cache.
            if (this.previousScreen instanceof ResourceLoader) {
               ApiRequests.requestLeaderBoardSeasonsDetailSorted(MainController.getInstance().getProfileScreen(), this.currentPage, this.rowsPerPage, this.itemId, (String)null);
            } else {
               ApiRequests.requestLeaderBoardSeasonsDetailSorted(MainController.getInstance().getProfileScreen(), this.currentPage, this.rowsPerPage, this.itemId, MainController.getInstance().getScreenCache().getSelectedCountry().label);
            }

            return;
         case 3:
            --this.currentPage;
            if (this.previousScreen instanceof ResourceLoader) {
               ApiRequests.requestLeaderBoardSeasonsDetailSorted(MainController.getInstance().getProfileScreen(), this.currentPage, this.rowsPerPage, this.itemId, (String)null);
            } else {
               ApiRequests.requestLeaderBoardSeasonsDetailSorted(MainController.getInstance().getProfileScreen(), this.currentPage, this.rowsPerPage, this.itemId, MainController.getInstance().getScreenCache().getSelectedCountry().label);
            }
      }

   }

   /**
    * Keeps the request task so abort, error and completion paths can stop it later.
    */
   public final void handleResult(RequestTask dialog) {
      this.pendingDialog = dialog;
   }

   protected final void onPointerPressed(int x, int y) {
      // An open canvas menu takes every tap before this screen's own menu does.
      if (MainController.getInstance().canvas.inMenu) {
         MainController.getInstance().getSettingsState().handlePointer(x, y);
         this.getHost().refresh();
      } else if (MainController.getInstance().started) {
         if (y > MainController.getInstance().getPanelTop() && x < MainController.getInstance().getMenuWidth() + 12) {
            // Converts the tap into a menu row index using the panel's width and row height.
            int touchedIndex = GameCanvas.scrollPosition(x, y - MainController.getInstance().getPanelTop(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuRowHeight(), MainController.getInstance().getMenuRowHeight(), this.selectedIndex, true);
            // A tap on a different row only moves the highlight, and indices past the menu length
            // are ignored; a tap on the highlighted row opens it.
            if (this.selectedIndex != touchedIndex) {
               if (touchedIndex < this.menuItems.length) {
                  this.selectedIndex = touchedIndex;
                  this.getHost().refresh();
               }

               return;
            }

            if (!this.loading) {
               this.openSelected();
            }

            MainController.getInstance().started = false;
         } else {
            // A tap outside the menu panel closes the menu and redraws the list.
            MainController.getInstance().started = false;
            this.needsRedraw = true;
            this.getHost().refresh();
         }
      }

   }

   protected final void onPointerDragged(int x, int y) {
   }
}
