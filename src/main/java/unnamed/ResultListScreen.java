/*
 * Reads either a result list or a message from an input stream, and shows the list as scrollable
 * label and value rows. loadData reads a leading flag: 1 brings a counted list of entries, each
 * with a label and an optional image, and any other value brings a typed message, after which
 * control returns to the controller's current screen. When needsRedraw is set, render builds a
 * Pager on first use and splits each entry at '=' into text labels queued on the controller's
 * ticker. Keys and drags move the pager and request a repaint, while back and cancel drop the
 * pager and the tracked request task.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class ResultListScreen
extends BaseScreen
implements DataListener {
	
    /**
     * Request task given by handleResult. Its running flag is cleared on cancel, on a message
     * reply and on a load failure, and loadData shows this screen only while that flag is still
     * true.
     */
    private RequestTask listener = null;
    /**
     * Null until the first redraw builds it from the entry count; setting it back to null makes
     * the next redraw build a new one.
     */
    private Pager scroller = null;
	/**
	 * LabelledIcon entries filled by loadData; render reads their count when it builds the pager,
	 * so data has to be loaded before the first redraw.
	 */
	private Vector entries;
    static {
        // Calls the label font getter once, when the class loads, before any instance draws.
        Fonts.getLabelFont();
    }

    public final void refreshCommands() {
        // The command bar gets only the back command, with null in the other slot.
        MainController.getInstance().canvas.setCommands(null,
        		MainController.getInstance().backCommand, true);
    }

    // ============================================================
    // PAINTING / DRAWING
    // ============================================================
    public final void paint(final Graphics g) {
    }

    // ============================================================
    // INPUT HANDLING
    // ============================================================
    protected final void onKeyPressed(final int key) {
        // While the menu is open, keys go to the settings state instead of scrolling, and a
        // repaint shows the menu change.
        if (MainController.getInstance().canvas.inMenu) {
            MainController.getInstance().getSettingsState().handleKey(key);
            MainController.getInstance().canvas.repaint();
            return;
        }
        switch (MainController.getInstance().canvas.getGameAction(key)) {
            case Canvas.UP:
                // Scrolling up stops once the first visible index reaches zero.
                if (this.scroller != null && this.scroller.firstIndex > 0) {
                    this.scroller.scrollUp();
                    super.needsRedraw = true;
                    MainController.getInstance().canvas.repaint();
                }
                break;
            case Canvas.DOWN:
                // lastIndex is exclusive, as render's loop shows, so scrolling down stops once it
                // reaches the total entry count.
                if (this.scroller != null && this.scroller.lastIndex < this.scroller.total) {
                    this.scroller.scrollDown();
                    super.needsRedraw = true;
                    MainController.getInstance().canvas.repaint();
                }
                break;
        }
    }

    protected final void onKeyRepeated(final int key) {
        // Repeated keys act like presses, so holding up or down keeps scrolling.
        this.onKeyPressed(key);
    }

    // ============================================================
    // COMMAND HANDLING
    // ============================================================
    protected final void onCommand(final AppCommand cmd) {
        // Back drops the pager so the list is laid out again next time, resets the ticker and
        // returns to the controller's current screen.
        if (cmd == MainController.getInstance().backCommand) {
            this.scroller = null;
            if (MainController.getInstance().ticker != null) {
                MainController.getInstance().ticker.reset();
            }
            MainController.getInstance().canvas.showScreen(MainController.getInstance().currentScreen, 0);
        } else if (cmd == MainController.getInstance().cancelCommand) {
            // Cancel first closes an open menu; only when no menu is open does it cancel this
            // screen and the network task.
            if (MainController.getInstance().canvas.inMenu) {
                MainController.getInstance().canvas.inMenu = false;
            } else {
                this.cancel();
                MainController.getInstance().getNetworkTask().cancel();
            }
            if (MainController.getInstance().ticker != null) {
                MainController.getInstance().ticker.reset();
            }
            // In both cancel cases the network task is reset, and the tracked request is marked
            // not running and dropped.
            MainController.getInstance().getNetworkTask().reset();
            if (this.listener != null) {
                this.listener.running = false;
                this.listener = null;
            }
        } else {
            MainController.getInstance().canvas.dispatchCommand(cmd);
        }
    }

    protected final Image render(final Graphics g) {
        // Drawing happens only when needsRedraw is set; otherwise the screen image from the last
        // redraw is returned as it is.
        if (super.needsRedraw) {
            Fonts vf = Fonts.getTahomaFont();
            Fonts lf = Fonts.getLabelFont();
            // Running y position: it starts 15 pixels down and grows with each drawn line and gap.
            int rowlen = 15;
            MainController.getInstance().ticker.reset();
            MainController.drawBackground(g);
            if (this.scroller == null) {
                // The pager gets the entry count, the height less 15, and the rows per page; for
                // example, a height of 320 with fonts 14 and 12 high gives 305 / 44 = 6 rows.
                this.scroller = new Pager(this.entries.size(), super.getHeight() - 15, (super.getHeight() - 15) / (vf.getHeight() + lf.getHeight() + 18));
            }

            for (int i = this.scroller.firstIndex; i < this.scroller.lastIndex; ++i) {
                LabelledIcon entry;
                String text = (entry = (LabelledIcon) this.entries.elementAt(i)).label;
                // Width kept free on the right: 15 pixels, or the icon's width plus 10 when an
                // icon is drawn 4 pixels from the right edge.
                int textwidth = 15;
                if (entry.icon != null) {
                    g.drawImage(entry.icon, super.getWidth() - entry.icon.getWidth() - 4,
                            rowlen, 0);
                    textwidth = entry.icon.getWidth() + 10;
                }

                String ts;
                int index;
                String ss;
                Fonts.current = lf;
                // Each entry's text is assumed to contain '='; the part before the first '='
                // becomes the label line, and it is skipped when blank.
                if (TextUtil.nullIfBlank(ss = text.substring(0, (index = text.indexOf("="))))
                        != null) {
                    Fonts.current.setStyle(0);
                    TextLabel txt;
                    MainController.getInstance().ticker.add(txt = new TextLabel(ss, 5, rowlen + MainController.yOffset,
                            super.getWidth() - textwidth, lf.getHeight() + 2, lf, 0, (byte) 0));
                    // Each label line moves the y position down by the font height plus 2.
                    rowlen += Fonts.current.getHeight() + 2;
                }

                // The part after '=' is the value; for example, "Price=12" gives the label "Price"
                // and the value "12".
                ts = text.substring(index + 1);
                Fonts.current = vf;
                // The value is skipped when it is blank or contains "null" anywhere in it.
                if (TextUtil.nullIfBlank(ts) != null && ts.indexOf("null") == -1) {
                    Fonts.current.setStyle(0);
                    TextLabel val;
                    MainController.getInstance().ticker.add(val = new TextLabel(ts, 5, rowlen + MainController.yOffset,
                            super.getWidth() - textwidth, vf.getHeight() + 2, vf, 0, (byte) 0));
                    // A value line adds its font height plus 8, and then every entry adds another
                    // 8 before the next one.
                    rowlen = rowlen + Fonts.current.getHeight() + 8;
                }

                rowlen += 8;
            }

            // Flushed only after every visible entry's labels have been queued.
            MainController.getInstance().ticker.flush();

            // The scrollbar is drawn in the rightmost 4 pixels only when the pager reports more
            // rows than fit.
            if (this.scroller != null && this.scroller.scrollable) {
                MainController.getInstance().drawTiledBackground(g, super.getWidth() - 4, 0,
                        this.scroller.trackLength, this.scroller.step, this.scroller.thumbTop);
            }

            // Cleared so that later calls reuse the image until a scroll or a cancel sets the flag
            // again.
            super.needsRedraw = false;
        }

        return MainController.getInstance().canvas.screenImage;
    }

    public final void loadData(InputStream in) {
        try {
            DataReader tl;
            // A first int of 1 means a list follows; any other value means a typed message
            // follows.
            int split = (tl = new DataReader()).readInt(in);

            if (split == 1) {
                int count = tl.readInt(in);
                this.entries = new Vector();

                for (int i = 0; i < count; ++i) {
                    LabelledIcon m;
                    (m = new LabelledIcon(this)).label = tl.readString(in);
                    // An entry flag of 1 means an image follows; if reading it fails, the error is
                    // ignored and the entry is kept without an icon.
                    if (tl.readInt(in) == 1) {
                        try {
                            m.icon = tl.readImage(in);
                        } catch (Exception e) {
                        }
                    }
                    this.entries.addElement(m);
                }

                // Shown only while the request is still running, so a request cancelled meanwhile
                // does not bring this screen back.
                if (this.listener != null && this.listener.running) {
                	MainController.getInstance().canvas.showScreen(this, 0);
                }

            } else {
                // A message holds a type, a title and a text; type 12 adds a string kept as
                // pendingUrl, and type 22 adds the status text.
                int type = tl.readInt(in);
                String title = tl.readString(in);
                String message = tl.readString(in);
                if (type == 12) {
                	MainController.pendingUrl = tl.readString(in);
                } else if (type == 22) {
                	MainController.getInstance().canvas.statusText = tl.readString(in);
                }
                // A message ends the request, and its timestamp is zeroed along with it.
                if (this.listener != null) {
                    this.listener.running = false;
                    MainController.getInstance().lastTimestamp = 0L;
                    this.listener = null;
                }

                MainController.getInstance().getSettingsState().showMessage(type, title, message, true);

                // Control returns to the current screen, or the controller resets its screen when
                // there is none.
                if (MainController.getInstance().currentScreen != null) {
                	MainController.getInstance().canvas.showScreen(MainController.getInstance().currentScreen, 0);
                } else {
                	MainController.getInstance().resetScreen();
                }
            }

            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
        	// Any failure while reading marks the data as not loaded, drops the request, cancels
        	// the network task, shows a type 5 info message and leaves this screen.
        	MainController.isDataLoaded = false;

            if (this.listener != null) {
                this.listener.running = false;
                this.listener = null;
            }

            System.gc();
            Runtime.getRuntime().gc();
            MainController.getInstance().getNetworkTask().cancel();
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Data is not available. Please retry later.", true);

            if (MainController.getInstance().currentScreen != null) {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().currentScreen, 0);
            } else {
            	MainController.getInstance().resetScreen();
            }
        }
    }

    public final void cancel() {
        if (this.listener != null) {
            this.listener.running = false;
            this.listener = null;
        }

        // Dropping the pager makes the next redraw build a new one from the entries.
        this.scroller = null;
        MainController.getInstance().lastTimestamp = 0L;
        System.gc();
        Runtime.getRuntime().gc();
    }

    public final void handleResult(final RequestTask rt) {
        // Only stores the task; loadData and cancel later read and clear its running flag.
        this.listener = rt;
    }

    protected final void onPointerPressed(int tx, int ty) {
    }

    protected final void onPointerDragged(int prevY, int currY) {
        // Drags are ignored while the controller's started flag is set.
        if (!MainController.getInstance().started) {
            // Moving the pointer upward scrolls toward earlier rows, with the same limits as the
            // up and down keys.
            if (currY < prevY) {
                if (!MainController.getInstance().started && this.scroller != null && this.scroller.firstIndex > 0) {
                    this.scroller.scrollUp();
                    // The ticker is reset before the repaint, so only the labels from the next
                    // redraw are queued.
                    MainController.getInstance().ticker.reset();
                    super.needsRedraw = true;
                    MainController.getInstance().canvas.repaint();
                }
            } else if (currY > prevY && !MainController.getInstance().started
                    && this.scroller != null && this.scroller.lastIndex < this.scroller.total) {
                this.scroller.scrollDown();
                MainController.getInstance().ticker.reset();
                super.needsRedraw = true;
                MainController.getInstance().canvas.repaint();
            }
        }
    }
}
