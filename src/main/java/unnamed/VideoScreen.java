/*
 * Refresh-interval settings screen with four check-box rows for 10, 20 and 30 seconds and 1
 * minute. The constructor checks the row that matches string table entry 29. Keys and taps move
 * the selection and check the selected row. saveSettings maps the checked row back to seconds,
 * stores it in the controller and in entry 29, and sets entry 21 to "1". Entry 21 also picks the
 * soft commands: while it is blank they are next and skip, otherwise save and back. Back and OK
 * return to target, and for a live match screen the live scorecard is requested again.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class VideoScreen extends BaseScreen {

    /**
     * Index-aligned with checked and with the seconds strings "10", "20", "30" and "60" used by
     * the constructor and saveSettings.
     */
    private String[] itemLabels = {"10 Sec", "20 Sec", "30 Sec", "1 Min"};
    private int selectedIndex = 0;
    /**
     * 1 marks a checked row; if entry 29 matches none of the four values, every row starts
     * unchecked.
     */
    private int[] checked = {0, 0, 0, 0};
    /**
     * Screen to return to on back or OK; it must be set before either command runs, since the
     * final branch casts it.
     */
    public BaseScreen target;

    private static final int rowHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;

    public VideoScreen() {
        title = "Refresh Settings";
        String refreshSeconds = MainController.getInstance().stringTable.getValue(29);
        if (refreshSeconds.equals("30")) {
            checked[2] = 1;
        } else if (refreshSeconds.equals("10")) {
            checked[0] = 1;
        } else if (refreshSeconds.equals("20")) {
            checked[1] = 1;
        } else if (refreshSeconds.equals("60")) {
            checked[3] = 1;
        }
    }

    public final void refreshCommands() {
        String flag = MainController.getInstance().stringTable.getValue(21);
        // Both skip and saveSettings set entry 21 to "1", after which save and back are offered.
        if (TextUtil.isBlank(flag)) {
            MainController.getInstance().canvas.setCommands(
                    MainController.getInstance().nextCommand,
                    MainController.getInstance().skipCommand, true);
        } else {
            MainController.getInstance().canvas.setCommands(
                    MainController.getInstance().saveCommand,
                    MainController.getInstance().backCommand, true);
        }
    }

    public final void paint(Graphics g) {
    }

    protected final void onKeyPressed(int key) {
        if (MainController.getInstance().canvas.inMenu) {
            return;
        }
        switch (getHost().getGameAction(key)) {
            case Canvas.UP:
                if (selectedIndex > 0) {
                    selectedIndex--;
                    needsRedraw = true;
                    getHost().refresh();
                }
                break;

            case Canvas.DOWN:
                if (selectedIndex < itemLabels.length - 1) {
                    selectedIndex++;
                    needsRedraw = true;
                    getHost().refresh();
                }
                break;

            case Canvas.FIRE:
                // only one interval can be checked at a time
                checked = new int[4];
                if (checked[selectedIndex] == 1) {
                    checked[selectedIndex] = 0;
                } else {
                    checked[selectedIndex] = 1;
                }
                needsRedraw = true;
                getHost().refresh();
                break;
        }
    }

    protected final void onKeyRepeated(int key) {
    }

    protected final void onCommand(AppCommand command) {
        if (command == MainController.getInstance().saveCommand) {
            // saveSettings shows its own success message, so save does not leave the screen.
            saveSettings();
        } else if (command == MainController.getInstance().skipCommand) {
            // Skip marks entry 21 without storing an interval and goes to the main menu.
            MainController.getInstance().stringTable.setValue("1", 21);
            MainController.getInstance().showMainMenu();

        } else if (command == MainController.getInstance().nextCommand) {
            // Next saves and then repaints this screen in place.
            saveSettings();
            MainController.getInstance().getSettingsState().showMessage(5, "Success", "Your preferences have been saved.", true);
            needsRedraw = true;
            getHost().refresh();
        } else if (command == MainController.getInstance().backCommand) {
            // target must be a ScheduleSettingsScreen, a ScoreSummary or, otherwise, a
            // LiveMatchScreen that is also a DataListener. The cast fails for anything else.
            // The live scorecard is requested again for the selected match.
            if (target instanceof ScheduleSettingsScreen) {
                MainController.getInstance().showMainMenu();
            } else if (target instanceof ScoreSummary) {
                getHost().showScreen(target, 0);
            } else {
                MainController.isDataLoaded = true;
                ((LiveMatchScreen) target).active = true;
                getHost().showScreen(target, 0);
                ApiRequests.requestLiveScoreCard(((DataListener) target), MatchesScreen.selectedMatchId, (long) 3000);
            }
            // Drops the controller's reference to this screen once it has handed control back.
            MainController.getInstance().videoScreen = null;

        } else if (command == MainController.getInstance().okCommand) {
            // Same routing as back, but it also closes the menu and refreshes the host.
            getHost().inMenu = false;
            if (target instanceof ScheduleSettingsScreen) {
                MainController.getInstance().showMainMenu();
            } else if (target instanceof ScoreSummary) {
                getHost().showScreen(target, 0);
            } else {
                MainController.isDataLoaded = true;
                ((LiveMatchScreen) target).active = true;
                getHost().showScreen(target, 0);
                ApiRequests.requestLiveScoreCard(((DataListener) target), MatchesScreen.selectedMatchId, (long) 3000);

            }
            MainController.getInstance().canvas.inMenu = false;
            MainController.getInstance().videoScreen = null;
            getHost().refresh();

        } else {
            MainController.getInstance().canvas.dispatchCommand(command);
        }
    }

    private void saveSettings() {
        // The fallback "60" is kept when none of the first three rows is checked, including when
        // no row is checked; e.g. checked {0, 1, 0, 0} gives "20".
        String refreshSeconds = "60";

        if (checked[0] == 1) {
            refreshSeconds = "10";
        } else if (checked[1] == 1) {
            refreshSeconds = "20";
        } else if (checked[2] == 1) {
            refreshSeconds = "30";
        }
        // The interval goes to the controller and is also stored as text in entry 29, which the
        // constructor reads back next time.
        MainController.getInstance().setRefreshSeconds(refreshSeconds);
        MainController.getInstance().stringTable.setValue(refreshSeconds, 29);
        MainController.getInstance().getSettingsState().showMessage(5, "Success", "Your preferences have been saved.", true);
        MainController.getInstance().stringTable.setValue("1", 21);
    }

    protected final Image render(Graphics g) {
        // Without a pending redraw the previously drawn screen image is returned unchanged.
        if (needsRedraw) {
            MainController.getInstance().ticker.reset();
            int startY = 8;
            MainController.drawBackground(g);

            ImageCache images = MainController.getInstance().getImageCache();
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);

            for (int i = 0; i < itemLabels.length; i++) {

                if (i == selectedIndex) {
                    Fonts.current = Fonts.getTahomaBoldFont();
                    Fonts.current.setLine(0);

                    // The label starts 14 pixels plus one check-box width in, so it sits to the
                    // right of the box.
                    TextUtil.drawText(itemLabels[i], 14 + images.getCheckBox().getWidth(), startY + (rowHeight - Fonts.current.getHeight2()) / 2, g);
                } else {
                    Fonts.current = Fonts.getTahomaFont();
                    Fonts.current.setLine(0);

                    TextUtil.drawText(itemLabels[i], 14 + images.getCheckBox().getWidth(), startY + (rowHeight - Fonts.current.getHeight2()) / 2, g);
                }

                // the check box image holds both states side by side; the clip shows one of them
                if (checked[i] == 1) {
                    g.setClip(14, startY, 12, images.getCheckBox().getHeight() + 2);
                    g.drawImage(images.getCheckBox(), 14, startY, 0);
                    g.setClip(0, 0, screenWidth(), screenHeight());
                } else {
                    // The unchecked state moves the image to x 2, so the 12-pixel clip starting at
                    // x 14 shows image columns 12 to 23 instead of 0 to 11.
                    g.setClip(14, startY, 12, images.getCheckBox().getHeight() + 2);
                    g.drawImage(images.getCheckBox(), 2, startY, 0);
                    g.setClip(0, 0, screenWidth(), screenHeight());
                }
                // Row pitch is rowHeight + 1, then the separator height + 5.
                startY += rowHeight + 1;
                g.drawImage(images.getListingSeparator(), (screenWidth() - images.getListingSeparator().getWidth()) / 2, startY, 0);
                startY = startY + images.getListingSeparator().getHeight() + 5;

            }
            needsRedraw = false;
        }

        return MainController.getInstance().canvas.screenImage;
    }

    protected final void onPointerPressed(int x, int y) {
        // Taps are ignored while the menu is open, a request is running or a redraw is pending.
        if (MainController.getInstance().canvas.inMenu || MainController.getInstance().getNetworkTask().busy || needsRedraw) {
            return;
        }
        ImageCache images = MainController.getInstance().getImageCache();
        // scrollPosition turns the tap into a row index; tapping the selected row checks it the
        // same way FIRE does, and tapping another row within the four only selects it.
        int position = GameCanvas.scrollPosition(x, y - 3, screenWidth(), screenHeight() - 3, rowHeight + images.getListingSeparator().getHeight() + 5, rowHeight + images.getListingSeparator().getHeight() + 5, selectedIndex, true);
        if (position != selectedIndex) {
            if (position < itemLabels.length) {
                this.selectedIndex = position;
                needsRedraw = true;
                getHost().refresh();
            }
        } else {
            checked = new int[4];
            if (checked[selectedIndex] == 1) {
                checked[selectedIndex] = 0;
            } else {
                checked[selectedIndex] = 1;
            }
            needsRedraw = true;
            getHost().refresh();
        }
    }

    protected final void onPointerDragged(int x, int y) {

    }
}
