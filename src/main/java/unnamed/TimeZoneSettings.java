/*
 * Lets the user choose local time or GMT from a two-row radio list, and stores the choice as "0"
 * or "1" in entry 15 of the controller's string table. The constructor reads that entry to
 * preselect a row, keys and taps move cursor and set selections, and saveSettings writes
 * selectedValue back. Entry 21 decides the flow: while it is empty the screen offers Next and
 * Skip, and afterwards it offers Save and Back.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TimeZoneSettings extends BaseScreen {
    /**
     * cursor is the highlighted row; selections holds 1 for the chosen row and 0 for the other,
     * and the handlers keep exactly one set.
     */
    private String[] options   = {"Local Time", "GMT"};
    private int cursor = 0;
    private int[] selections = {0, 0};

    /**
     * The chosen row's index as text, which is written to entry 15 on save; pendingSave tells the
     * OK handler to go on to the series screen.
     */
    private String selectedValue = null;
    private boolean pendingSave = false;
    /**
     * Row height is the bold font height plus 2, computed once for the class.
     */
    private static final int rowHeight = Fonts.getTahomaBoldFont().getHeight() + 2;

    public TimeZoneSettings() {
        title = "TimeZone Settings";

        String view = MainController.getInstance().stringTable.get(15);
        // A missing value defaults to local time and is written back straight away.
        if( TextUtil.isEmpty(view) == true ) {
            selections[0] = 1;
            MainController.getInstance().stringTable.put("0", 15);
            selectedValue = "0";
        } else {
            if( view.equals("0") == true ) {
                selections[0] = 1;
                selectedValue = "0";
            } else {
                selections[1] = 1;
                selectedValue = "1";
            }
        }
    }

    public void refreshCommands(){
        String first = MainController.getInstance().stringTable.get(21);
        // An empty entry 21 means the first-run flow, which offers Next and Skip instead of Save
        // and Back.
        if( TextUtil.isEmpty(first) == true ) {
            MainController.getInstance().canvas.setCommands(MainController.getInstance().nextCommand,
                        MainController.getInstance().skipCommand, true);
        } else {
            MainController.getInstance().canvas.setCommands(MainController.getInstance().saveCommand,
                        MainController.getInstance().backCommand, true);
        }
    }
    
    public void paint(Graphics g) {}
    
    protected void onKeyPressed(int keyCode) {
        if( MainController.getInstance().canvas.inMenu == true || MainController.getInstance().getNetworkTask().busy == true || needsRedraw == true ) return;
        // Handle menu events
        switch (getCanvas().getGameAction(keyCode)) {
        case Canvas.UP:
            // At either end the key returns early, so no redraw is requested.
            if( cursor > 0 ) {
                cursor--;
            } else {
                return;
            }
            break;
        case Canvas.DOWN:
            if( cursor < options.length -1 ) {
                cursor++;
            } else {
                return;
            }
            break;
        case Canvas.FIRE:
            // FIRE makes the highlighted row the only selection; on the row that is already
            // selected it changes nothing but still redraws.
            if( selections[cursor] != 1 ) {
                selections[0] = 0;
                selections[1] = 0;
                selections[cursor] = 1;
                selectedValue = Integer.toString(cursor);
            }
            break;
        default:
            return;
        }

        needsRedraw = true;
        getCanvas().refresh();
    }
    
    protected void onKeyRepeated(int keyCode) {
    }
    
    protected void onCommand(AppCommand command) {
        if (command == MainController.getInstance().saveCommand) {
            // Save writes the choice, confirms it to the user and returns to the score summary.
            saveSettings();
            MainController.getInstance().getSettingsState().showMessage(5, "Success", "Your preferences have been saved.", true);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreSummary(), 0);
        } else if (command == MainController.getInstance().backCommand) {
            MainController.getInstance().listScreen = null;
            MainController.getInstance().display.setCurrent(MainController.getInstance().canvas);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreSummary(), 0);
        } else if (command == MainController.getInstance().okCommand) {
            MainController.getInstance().canvas.inMenu = false;
            if( pendingSave == true ) {
                pendingSave = false;
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getSeriesScreen(), 0);
            }
            needsRedraw = true;
            getCanvas().refresh();
            
        } else if (command == MainController.getInstance().skipCommand) {
            // Skip sets entry 21 so later visits offer Save and Back; it does not write
            // selectedValue.
            MainController.getInstance().stringTable.put("1", 21);
            MainController.getInstance().showMainMenu();
        } else if (command == MainController.getInstance().nextCommand) {
            // Next saves and goes straight to the series screen; pendingSave is set and cleared in
            // the same step.
            saveSettings();
            pendingSave = true;
            if( pendingSave == true ) {
                pendingSave = false;
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getSeriesScreen(), 0);
            }
        } else {
            // Commands this screen does not handle are passed to the canvas.
            MainController.getInstance().canvas.dispatchCommand(command);
        }
    }
    
    protected Image render(Graphics g) {
        if (needsRedraw) {
            MainController.getInstance().ticker.reset();
            int top = 8;
            MainController.drawBackground(g);
            ImageCache images = MainController.getInstance().getImageCache();
            
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setStyle(0);
            for (int index = 0; index < options.length; ++index) {
                Fonts.current = (index == cursor) ? Fonts.getTahomaBoldFont() : Fonts.getTahomaFont();
                Fonts.current.setStyle(0);
                TextUtil.drawText(options[index], 14 + images.getCheckBox().getWidth(), top + (rowHeight
                        - Fonts.current.getHeight()) / 2, g);
                
                // The clip is 12 pixels wide at x 14. Drawing the image at x 14 shows its first 12
                // columns for the selected row, and drawing it at x 2 shows columns 12 to 23 for
                // the other row.
                if( selections[index] == 1 ) {
                    g.setClip(2 + 12, top, 12, images.getCheckBox().getHeight() + 2);
                    g.drawImage(images.getCheckBox(), 2 + 12, top, 0);
                    g.setClip(0, 0, getWidth(), getHeight());
                } else {
                    g.setClip(2 + 12, top, 12, images.getCheckBox().getHeight() + 2);
                    g.drawImage(images.getCheckBox(), 2, top, 0);
                    g.setClip(0, 0, getWidth(), getHeight());
                }
                
                top += rowHeight + 1;
                // If drawing the separator fails, only that separator and its spacing are skipped
                // for the row.
                try {
                    g.drawImage(images.getListingSeparator(), (getWidth()
                            - images.getListingSeparator().getWidth()) / 2, top, 0);
                    top += images.getListingSeparator().getHeight() + 5;
                }catch(Exception e) {}
            }
            needsRedraw = false;
        }
        return MainController.getInstance().canvas.screenImage;
    }
    
    /**
     * Stores the choice, then discards the warn screen's items and keys and the controller's
     * reference to that screen.
     */
    private void saveSettings() {
        MainController.getInstance().stringTable.put(selectedValue, 15);
        MainController.getInstance().getWarnScreen().items = null;
        MainController.getInstance().getWarnScreen().keys = null;
        MainController.getInstance().warnScreen = null;
    }

    protected final void onPointerPressed(int x, int y) {
        if( MainController.getInstance().canvas.inMenu == true || MainController.getInstance().getNetworkTask().busy == true || needsRedraw == true ) return;
        ImageCache images = MainController.getInstance().getImageCache();
        // The tapped row is found from a row pitch of row height plus separator height plus 5.
        int index = GameCanvas.scrollPosition(x, y - 3, getWidth(), getHeight() - 3, rowHeight + images.getListingSeparator().getHeight() + 5, rowHeight + images.getListingSeparator().getHeight() + 5, cursor, true);
        if( index < options.length ) {
            // Tapping the highlighted row selects it, as FIRE does; tapping another row only moves
            // the highlight.
            if( index == cursor ) {
                if( selections[cursor] != 1 ) {
                    selections[0] = 0;
                    selections[1] = 0;
                    selections[cursor] = 1;
                    selectedValue = Integer.toString(cursor);
                }
            } else if( index < options.length ) {
                cursor = index;
            } else {
                return;
            }
            needsRedraw = true;
            getCanvas().refresh();
        }
    }
    
    protected final void onPointerDragged(int x, int y) {}
}
