/*
 * Shows a paged, scrollable news list and keeps each item in record store "1". loadData parses a
 * list response into ImageEntry items in newsItems and writes one record per item. addNewsItem
 * rebuilds the list from those stored records. render draws the visible Pager window and records
 * the selected row's read flag and id in selectedStatusCode and selectedId. openSelected marks
 * that item read in its record and requests its detail, so a render must run after the selection
 * changes. MainController.started switches key and touch input between the list and a two-entry
 * command popup (Open, Update).
 */
package unnamed;

import com.rennevan.autumn.main.MainController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NoticeScreen extends BaseScreen implements DataListener {
   /**
    * ImageEntry items in display order; null until loadData or addNewsItem creates it, and null
    * again after Back or a failed load.
    */
   private Vector	newsItems = null;
   /**
    * Scratch reference reused by render for every row drawn, so afterwards it holds the last
    * visible row rather than the selected one; openSelected reassigns it before use.
    */
   private ImageEntry	selectedItem = null;
   private TextLabel	detailView = null;
   /**
    * Built lazily by render from the current item count; set to null wherever the list or screen
    * changes so the next render rebuilds it.
    */
   private Pager	pager = null;
   /**
    * Request task handed in by handleResult; stopping it means setting running to false and
    * dropping the reference.
    */
   private RequestTask	loader = null;
   /**
    * Popup entries drawn by paint; the position of each entry is the case number in
    * executeCommand.
    */
   private String[]	commands = new String[]{"Open", "Update"};
   /**
    * Highest itemId seen so far, or -1 when none; static so it outlives this screen's list, and
    * passed to requestNewsList on Update.
    */
   public static int	maxItemId = -1;
   /**
    * Top y of the row being drawn; render resets it to 1 and adds rowHeight per row, and the
    * selection rectangle is placed from it.
    */
   private int	listTop = 5;
   /**
    * X where a row's text starts: 10 with no image, otherwise 13 plus the image width.
    */
   private int	textX = 0;
   /**
    * Absolute index into newsItems, not into the visible page; -1 after a drag scroll, meaning
    * nothing is selected.
    */
   private int	selectedIndex;
   private int	pageCount = 0;
   /**
    * itemId of the selected row, captured during render and sent with the detail request by
    * openSelected.
    */
   public static int	selectedId = 0;
   private int	selectedStatus = -1;
   /**
    * Read flag of the selected row as of the last render; 0 makes openSelected rewrite the stored
    * record as read.
    */
   private int	selectedStatusCode = -1;
   private int	commandCount = this.commands.length;
   private int	commandIndex = 0;
   /**
    * True until the first item of a load arrives; that item shows this screen, and later items
    * only trigger redraws.
    */
   private boolean	firstLoad = true;
   /**
    * Checked per item by both loops in loadData, so cancel stops further parsing; handleResult
    * clears it for the next request.
    */
   private boolean	cancelled = false;
   /**
    * True while loadData parses items; it blocks FIRE and taps and leaves the soft keys empty.
    */
   private boolean	loading = false;
   /**
    * False only between renders, so loadData forces a mid-load pager rebuild only when no render
    * is in progress.
    */
   private boolean	painted = true;
   /**
    * Pixel height of one list row; used for layout, rows per page and touch hit tests.
    */
   private static int	rowHeight = 50;

   public NoticeScreen() {
      this.title = "News";
   }

   /**
    * Keys are ignored while an alert or menu is up or the network task is busy. With the popup
    * open, UP/DOWN move commandIndex within 0..commandCount-1. Otherwise they move the list
    * selection and scroll the pager.
    */
   protected final void onKeyPressed(int keyCode) {
      if(!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy) {
         switch(this.getHost().getGameAction(keyCode)) {
         case Canvas.UP:
            if(MainController.getInstance().started) {
               if(this.commandIndex > 0) {
                  --this.commandIndex;
                  this.getHost().refresh();
               }
            } else if(this.selectedIndex > 0) {
               --this.selectedIndex;
               // Scroll back when the selection moves above the first visible row.
               if(this.pager != null && this.selectedIndex < this.pager.firstIndex) {
                  this.pager.scrollUp();
               }

               this.needsRedraw = true;
               this.getHost().refresh();
            }
            break;
         case Canvas.DOWN:
            if(MainController.getInstance().started) {
               if(this.commandIndex < this.commandCount - 1) {
                  ++this.commandIndex;
                  this.getHost().refresh();
               }
            } else if(this.pager != null && this.selectedIndex < this.pager.total - 1) {
               ++this.selectedIndex;
               // lastIndex is exclusive (render draws firstIndex..lastIndex-1), and the condition
               // reduces to selectedIndex >= lastIndex. Example: rows 0-4 visible with lastIndex
               // 5; moving to 5 scrolls down, but only if the pager is scrollable.
               if(this.selectedIndex >= this.pager.lastIndex - 1 && this.pager.scrollable && this.selectedIndex >= this.pager.lastIndex) {
                  this.pager.scrollDown();
               }

               this.needsRedraw = true;
               this.getHost().refresh();
            }
            break;
         case Canvas.FIRE:
            if(!this.loading) {
               if(MainController.getInstance().started) {
                  this.needsRedraw = true;
                  MainController.getInstance().started = false;
                  this.executeCommand();
               } else {
                  this.openSelected();
               }
            }
         }

      }
   }

   protected final void onKeyRepeated(int keyCode) {
   }

   /**
    * Soft keys are chosen by precedence: loading shows none; open popup shows select/cancel; busy
    * network shows only cancel; otherwise menu/back.
    */
   public final void refreshCommands() {
      if(this.loading) {
         MainController.getInstance().canvas.setCommands(null, null, true);
      } else if(MainController.getInstance().started) {
         MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().cancelCommand, true);
      } else if(MainController.getInstance().getNetworkTask().busy) {
         MainController.getInstance().canvas.setCommands(null, MainController.getInstance().cancelCommand, true);
      } else {
         MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController.getInstance().backCommand, true);
      }
   }

   protected final void onCommand(AppCommand command) {
      // Menu opens the popup; the checks below still run for the same command.
      if(command == MainController.getInstance().menuCommand) {
         this.needsRedraw = true;
         MainController.getInstance().started = true;
         this.getHost().refresh();
      }

      if(command == MainController.getInstance().selectCommand) {
         this.needsRedraw = true;
         MainController.getInstance().started = false;
         this.executeCommand();
      } else if(command == MainController.getInstance().backCommand) {
         this.cancelled = false;
         this.pager = null;
         this.painted = true;
         this.selectedIndex = 0;
         this.firstLoad = true;
         MainController.getInstance().menuModel.selectedIndex = 0;
         if(this.loader != null) {
            this.loader.running = false;
            this.loader = null;
         }

         MainController.getInstance().ticker.clear();
         this.newsItems.removeAllElements();
         this.newsItems = null;
         maxItemId = -1;
         MainController.getInstance().resetScreen();
      } else {
         // OK dismisses the current alert and clears loading so input works again.
         if(command == MainController.getInstance().okCommand) {
            MainController.getInstance().canvas.inMenu = false;
            this.loading = false;
            this.needsRedraw = true;
            this.getHost().refresh();
            return;
         }

         // Cancel is handled in priority order: close the popup, else dismiss an alert, else abort
         // the pending request.
         if(command == MainController.getInstance().cancelCommand) {
            if(MainController.getInstance().started) {
               this.needsRedraw = true;
               this.loading = false;
               MainController.getInstance().started = false;
               this.getHost().refresh();
               return;
            }

            if(MainController.getInstance().canvas.inMenu) {
               MainController.getInstance().canvas.inMenu = false;
               // Dismissing an alert of type 12 also sends requestApplicationHidden, but only when
               // fallbackUrl equals "vchecked".
               if(MainController.getInstance().getSettingsState().alertType == 12 && MainController.fallbackUrl.equals("vchecked")) {
                  ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel);
               }

               this.needsRedraw = true;
               return;
            }

            // Aborting stops the reply screen's detail loader and sets cancelled so loadData stops
            // reading items, then cancels the network task.
            if(MainController.getInstance().getReplyScreen().loader != null) {
               MainController.getInstance().getReplyScreen().loader.running = false;
               MainController.getInstance().getReplyScreen().loader = null;
            }

            this.cancelled = true;
            MainController.getInstance().getNetworkTask().cancel();
            return;
         }

         // Update exits the application.
         if(command == MainController.getInstance().updateCommand) {
            MainController.getInstance().canvas.inMenu = false;
            MainController.getInstance().exitApp();
            return;
         }
      }

   }

   /**
    * Draws only when needsRedraw is set; otherwise it returns the canvas image as it is. Rows per
    * page = (screenHeight - 1 - separator height) / rowHeight, e.g. (321 - 1 - 4) / 50 = 6.
    */
   protected final Image render(Graphics graphics) {
      if(this.needsRedraw) {
         this.painted = true;
         ImageCache images = MainController.getInstance().getImageCache();
         Fonts regularFont;
         (regularFont = Fonts.getTahomaFont()).setLine(0);
         Fonts boldFont;
         (boldFont = Fonts.getTahomaBoldFont()).setLine(0);
         if(this.pager == null) {
            this.pager = new Pager(this.newsItems.size(), this.screenHeight() - 1, (this.screenHeight() - 1 - images.getListingSeparator().getHeight()) / rowHeight);
         }

         MainController.drawBackground(graphics);
         this.needsRedraw = false;
         this.listTop = 1;
         // y places text and images and listTop places the selection rectangle; both start at 1
         // and advance together.
         int y = this.listTop;

         for(int index = this.pager.firstIndex; index < this.pager.lastIndex; ++index) {
            this.selectedItem = (ImageEntry)this.newsItems.elementAt(index);
            if(this.selectedItem.image == null) {
               // With an image, the image sits at x = 10 and the text follows a 3px gap, e.g. a
               // 40px image puts text at 53.
               this.textX = 10;
            } else {
               this.textX = 13 + this.selectedItem.image.getWidth();
            }

            // offsetX holds the read flag: 1 read, 0 unread as loadData sets it.
            this.selectedStatus = this.selectedItem.offsetX;
            if(index == this.selectedIndex) {
               // The selected row's flag and id are captured here for openSelected, which reads
               // them rather than the item itself.
               this.selectedStatusCode = this.selectedStatus;
               // items already read are drawn in the regular font, unread ones in bold
               Fonts.current = boldFont;
               if(this.selectedStatus == 1) {
                  Fonts.current = regularFont;
               }

               selectedId = this.selectedItem.itemId;
               if(this.selectedItem.image == null) {
                  this.screenWidth();
               } else {
                  this.screenWidth();
                  this.selectedItem.image.getWidth();
               }

               // The ticker is emptied and restarted on every redraw, so it only ever holds the
               // selected title, sized to screenWidth - textX - 14.
               MainController.getInstance().ticker.clear();
               this.detailView = new TextLabel(this.selectedItem.label, this.textX, y + MainController.yOffset + 12, this.screenWidth() - this.textX - 14, Fonts.current.getHeight2() + 2, Fonts.current, 0, (byte)0);
               MainController.getInstance().ticker.add(this.detailView);
               MainController.getInstance().ticker.start();
               Fonts.current = regularFont;
               regularFont.setLine(0);
               // The url field carries the posted-date text shown under the title.
               TextUtil.drawText("Posted Date: " + this.selectedItem.url, this.textX, y + boldFont.getHeight2() + 15, graphics);
               graphics.setColor(5425663);
               graphics.drawRect(6, this.listTop + 4, this.screenWidth() - 16, rowHeight - 10);
            } else {
               Fonts.current = boldFont;
               if(this.selectedStatus == 1) {
                  Fonts.current = regularFont;
               }

               // Clipping cuts long titles at the row's text area; the clip is restored to the
               // full screen right after.
               graphics.setClip(this.textX, y + 12, this.screenWidth() - 10 - this.textX, Fonts.current.getHeight2() + 2);
               TextUtil.drawText(this.selectedItem.label, this.textX, y + 12, graphics);
               graphics.setClip(0, 0, this.screenWidth(), this.screenHeight());
               Fonts.current = regularFont;
               TextUtil.drawText("Posted Date: " + this.selectedItem.url, this.textX, y + boldFont.getHeight2() + 15, graphics);
            }

            if(this.selectedItem.image != null) {
               // Centres the image vertically in the row, e.g. a 30px image in a 50px row is drawn
               // 10px down.
               graphics.drawImage(this.selectedItem.image, 10, y + (rowHeight - this.selectedItem.image.getHeight()) / 2, 0);
            }

            // The separator is centred horizontally 4px above the row's bottom edge.
            graphics.drawImage(images.getListingSeparator(), (this.screenWidth() - images.getListingSeparator().getWidth()) / 2, y + rowHeight - 4, 0);
            y += rowHeight;
            this.listTop += rowHeight;
         }

         // The 4px scroll bar at the right edge is drawn only when the pager reports more rows
         // than fit.
         if(this.pager.scrollable) {
            MainController.getInstance().drawTiledBackground(graphics, this.screenWidth() - 4, 0, this.pager.trackLength, this.pager.step, this.pager.thumbTop);
         }

         // Marks the pass finished so loadData may trigger a rebuild.
         this.painted = false;
      }

      return MainController.getInstance().canvas.screenImage;
   }

   /**
    * Stream layout: an int count. If count is 0, an alert type int, a title and a message follow
    * and are shown as an alert. Otherwise count headers follow (id, title, date), then count image
    * blocks (a flag int, plus an image when the flag is 1).
    */
   public final void loadData(InputStream stream) {
      try {
         DataReader reader;
         int count = (reader = new DataReader()).readInt(stream);
         int value;
         if(count == 0) {
            this.loading = false;
            value = reader.readInt(stream);
            String title = reader.readString(stream);
            String message = reader.readString(stream);
            MainController.getInstance().getSettingsState().showMessage(value, title, message, true);
            if(this.loader != null) {
               this.loader.running = false;
               this.loader = null;
            }

         } else {
            this.loading = true;
            this.newsItems = new Vector();

            int i;
            ImageEntry item;
            // If cancelled flips mid-loop, the remaining items are skipped and their bytes are
            // left unread.
            for(i = 0; i < count; ++i) {
               if(!this.cancelled) {
                  (item = new ImageEntry()).itemId = reader.readInt(stream);
                  if(maxItemId < item.itemId) {
                     maxItemId = item.itemId;
                  }

                  // Freshly received items always start unread.
                  item.offsetX = 0;
                  item.label = reader.readString(stream);
                  item.url = reader.readString(stream);
                  this.newsItems.addElement(item);
                  // The first item shows this screen. Later items rebuild the pager only when no
                  // render is running and a loader is set, so the list grows on screen as items
                  // arrive.
                  if(this.firstLoad) {
                     this.firstLoad = false;
                     MainController.getInstance().canvas.showScreen(MainController.getInstance().getNoticeScreen(), 0);
                  } else if(!this.painted && this.loader != null) {
                     this.pager = null;
                     this.needsRedraw = true;
                     this.getHost().refresh();
                  }
               }
            }

            // images follow the headers; each item is stored in record store "1"
            for(i = 0; i < count; ++i) {
               if(!this.cancelled) {
                  value = reader.readInt(stream);
                  ImageEntry entry = (ImageEntry)this.newsItems.elementAt(i);
                  // Each record is laid out as id, read flag, title and date, then the image flag
                  // 1 followed by writePending output, or the received flag value. openSelected
                  // and addNewsItem read the same layout.
                  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                  reader.writeInt(buffer, entry.itemId);
                  reader.writeInt(buffer, entry.offsetX);
                  reader.writeString(buffer, entry.label);
                  reader.writeString(buffer, entry.url);
                  if(value == 1) {
                     ((ImageEntry)this.newsItems.elementAt(i)).image = reader.readImage(stream);
                     reader.writeInt(buffer, 1);
                     reader.writePending(buffer);
                  } else {
                     reader.writeInt(buffer, value);
                  }

                  ((ImageEntry)this.newsItems.elementAt(i)).scale = RecordStoreHelper.addRecord2(buffer.toByteArray(), "1");
                  if(this.loader != null) {
                     this.needsRedraw = true;
                     this.getHost().refresh();
                  }
               }
            }

            this.newsItems.size();
            this.loading = false;
            if(this.loader != null) {
               this.needsRedraw = true;
               this.getHost().refresh();
            }

         }
      } catch (Exception e) {
         if(MainController.getInstance().ticker != null) {
            MainController.getInstance().ticker.clear();
         }

         MainController.getInstance().getSettingsState().showMessage(5, "Info", "News are not available. Please retry later.", true);
         MainController.getInstance().resetScreen();
         RecordStoreHelper.closeStore();
         RecordStoreHelper.deleteStore("1");
         maxItemId = -1;
         if(this.loader != null) {
            this.loader.running = false;
            this.loader = null;
         }

         this.newsItems = null;
      }
   }

   /**
    * If the screen height is not a multiple of the selected-menu image height, the count is height
    * / rowHeight + 1, minus one when it equals the item count. Otherwise it is height divided by
    * the image height. Example: height 300 with a 40px image gives 300 % 40 = 20, so 300 / 50 + 1
    * = 7, and 6 when there are 7 items. newsItems must already exist.
    */
   public final void calculatePages() {
      this.needsRedraw = true;
      ImageCache images = MainController.getInstance().getImageCache();
      if(this.screenHeight() % images.getSelectedMenu().getHeight() > 0) {
         this.pageCount = this.screenHeight() / rowHeight + 1;
         if(this.pageCount == this.newsItems.size()) {
            --this.pageCount;
         } else {
            images.getSelectedMenu().getHeight();
            this.screenHeight();
            images.getSelectedMenu().getHeight();
         }
      } else {
         this.pageCount = this.screenHeight() / images.getSelectedMenu().getHeight();
      }

      MainController.getInstance().canvas.showScreen(MainController.getInstance().getNoticeScreen(), 0);
   }

   /**
    * Stores the task and clears cancelled so a new load is read in full.
    */
   public final void handleResult(RequestTask loader) {
      this.loader = loader;
      this.cancelled = false;
   }

   /**
    * Returns at -1, which follows a drag scroll. Otherwise it always ends by requesting the detail
    * for selectedId, including after the store error path below.
    */
   private void openSelected() {
      if(this.selectedIndex < 0) {
         return;
      }

      // an unread item is marked as read in its stored record before the detail is requested
      if(this.selectedStatusCode == 0) {
         // When the record is missing, the item is marked read only in memory. Otherwise the full
         // record is reread into the item, the flag is forced to 1 and the record is rewritten
         // with the loadData layout.
         NoticeScreen screen = this;

         try {
            DataReader reader = new DataReader();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            screen.selectedItem = (ImageEntry)screen.newsItems.elementAt(screen.selectedIndex);
            int recordId = screen.selectedItem.scale;
            ByteArrayInputStream input;
            if((input = RecordStoreHelper.readRecord("1", recordId)) == null) {
               screen.selectedItem.offsetX = 1;
               screen.newsItems.setElementAt(screen.selectedItem, screen.selectedIndex);
            } else {
               screen.selectedItem.itemId = reader.readInt(input);
               // The stored flag is read only to advance the stream past it, then overwritten.
               screen.selectedItem.offsetX = reader.readInt(input);
               screen.selectedItem.offsetX = 1;
               screen.selectedItem.label = reader.readString(input);
               screen.selectedItem.url = reader.readString(input);
               if(reader.readInt(input) == 1) {
                  screen.selectedItem.image = reader.readImage(input);
               }

               reader.writeInt(buffer, screen.selectedItem.itemId);
               reader.writeInt(buffer, screen.selectedItem.offsetX);
               reader.writeString(buffer, screen.selectedItem.label);
               reader.writeString(buffer, screen.selectedItem.url);
               if(screen.selectedItem.image == null) {
                  reader.writeInt(buffer, 0);
               } else {
                  reader.writeInt(buffer, 1);
                  reader.writePending(buffer);
               }

               RecordStoreHelper.updateRecord("1", recordId, buffer.toByteArray());
            }
         } catch (Exception e) {
            RecordStoreHelper.deleteStore("1");
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "An unknown error occured while updating the news. Please retry later.", true);
            MainController.getInstance().resetScreen();
         }
      }

      ApiRequests.requestNewsDetail(MainController.getInstance().getReplyScreen(), selectedId, 37);
   }

   /**
    * Appends one item decoded from a stored record in the loadData layout. The record id comes
    * from RecordStoreHelper.currentRecordId, so the caller must have positioned it. The first call
    * after the list is dropped resets maxItemId and the pager.
    */
   public final void addNewsItem(ByteArrayInputStream stream) {
      try {
         if(this.newsItems == null) {
            maxItemId = -1;
            this.needsRedraw = true;
            this.pager = null;
            this.newsItems = new Vector();
            this.newsItems.removeAllElements();
         }

         DataReader reader = new DataReader();
         ImageEntry item;
         (item = new ImageEntry()).scale = RecordStoreHelper.currentRecordId;
         item.itemId = reader.readInt(stream);
         if(maxItemId < item.itemId) {
            maxItemId = item.itemId;
         }

         item.offsetX = reader.readInt(stream);
         item.label = reader.readString(stream);
         item.url = reader.readString(stream);
         int hasImage = reader.readInt(stream);
         if(hasImage == 1) {
            item.image = reader.readImage(stream);
         }

         // Adding comes last, so a record that fails to parse is silently left out instead of half
         // added.
         this.newsItems.addElement(item);
      } catch (Exception e) {
      }
   }

   /**
    * Index 0 opens the selected item. Index 1 sets firstLoad so the reply reshows this screen,
    * then re-requests the list with the highest id seen. Other indexes do nothing.
    */
   private void executeCommand() {
      switch(this.commandIndex) {
      case 0:
         this.openSelected();
         break;
      case 1:
         this.firstLoad = true;
         this.pager = null;
         ApiRequests.requestNewsList(this, 12, maxItemId);
      }

   }

   /**
    * Returns to the first popup entry and the first row, and forces a rebuild on the next render.
    */
   public final void reset() {
      this.commandIndex = 0;
      this.needsRedraw = true;
      this.pager = null;
      this.selectedIndex = 0;
   }

   /**
    * Overlays the command popup, highlighting commandIndex, only while it is open.
    */
   public final void paint(Graphics graphics) {
      if(MainController.getInstance().started) {
         MainController.getInstance().drawMenuBox(graphics, this.commands, this.getOffsetX(), this.commandIndex);
      }

   }

   /**
    * Stops the loader, sets cancelled so loadData stops reading, clears loading, forces a pager
    * rebuild and zeroes lastTimestamp.
    */
   public final void cancel() {
      if(this.loader != null) {
         this.loader.running = false;
         this.loader = null;
      }

      this.cancelled = true;
      this.loading = false;
      this.pager = null;
      MainController.getInstance().lastTimestamp = 0L;
   }

   /**
    * Taps are ignored while loading, while an alert or menu is up, or while a redraw is pending,
    * so hit tests match what is on screen.
    */
   protected final void onPointerPressed(int x, int y) {
      if(!this.loading && !MainController.getInstance().canvas.inMenu && !this.needsRedraw) {
         if(MainController.getInstance().started) {
            // Within the popup area (below the panel top and at most 10px past the menu width), a
            // tap on the highlighted entry runs it and a tap on another entry highlights it. A tap
            // anywhere else closes the popup.
            if(y > MainController.getInstance().getPanelTop() && x < MainController.getInstance().getMenuWidth() + 10) {
               int selected = GameCanvas.scrollPosition(x, y - MainController.getInstance().getPanelTop(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuRowHeight(), MainController.getInstance().getMenuRowHeight(), this.commandIndex, true);
               if(this.commandIndex == selected) {
                  if(!this.loading) {
                     if(MainController.getInstance().started) {
                        this.needsRedraw = true;
                        MainController.getInstance().started = false;
                        this.executeCommand();
                     } else {
                        this.openSelected();
                     }
                  }
               } else {
                  this.commandIndex = selected;
                  this.needsRedraw = true;
                  MainController.getInstance().canvas.refresh();
               }
            } else {
               MainController.getInstance().started = false;
               this.needsRedraw = true;
               this.getHost().refresh();
            }
         } else {
            int rowSize = rowHeight;
            // The row found on screen becomes a list index by adding firstIndex when the list
            // scrolls. Tapping the selected row opens it.
            int index = GameCanvas.scrollPosition(x, y - 1, this.screenWidth(), this.screenHeight() - 1, rowSize, rowSize, this.selectedIndex, true);
            if(this.pager != null && this.pager.scrollable) {
               index += this.pager.firstIndex;
            }

            if(index == this.selectedIndex) {
               this.openSelected();
               return;
            }

            // Taps below the last drawn row are ignored.
            if(index < this.pager.lastIndex) {
               this.selectedIndex = index;
               this.needsRedraw = true;
               this.getHost().refresh();
            }
         }

      }
   }

   /**
    * An upward drag (endY < startY) moves the pager up and a downward drag moves it down, within
    * firstIndex > 0 and lastIndex < total. Either way the ticker and selection are cleared, so
    * Open does nothing until a row is picked again.
    */
   protected final void onPointerDragged(int startY, int endY) {
      if(!MainController.getInstance().started) {
         if(endY < startY) {
            if(!MainController.getInstance().started && this.pager != null && this.pager.firstIndex > 0) {
               this.pager.scrollUp();
               MainController.getInstance().ticker.clear();
               this.selectedIndex = -1;
               this.needsRedraw = true;
               this.getHost().refresh();
            }
         } else if(endY > startY && !MainController.getInstance().started && this.pager != null && this.pager.lastIndex < this.pager.total) {
            this.pager.scrollDown();
            MainController.getInstance().ticker.clear();
            this.selectedIndex = -1;
            this.needsRedraw = true;
            this.getHost().refresh();
         }

      }
   }
}
