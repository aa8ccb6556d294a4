/*
 * Drives a text-entry screen with two modes, chosen by the static pendingScreen. Comment mode
 * (CommentScreen or CommentsReplyScreen) has one details box and an optional publish-to-Facebook
 * checkbox; feedback mode has a subject box and a details box. Text is typed in native TextBox
 * editors that openEditor shows, and commandAction returns to the canvas so render can redraw the
 * boxes from their contents. Keys and taps move focusIndex between 0 and 1, and onCommand checks
 * the input and sends it through ApiRequests.sendSuggestion. pendingScreen must be set and
 * createTextBoxes run before rendering or sending, because the boxes it builds are read
 * everywhere.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.rennevan.autumn.main.MainController;

public final class CurrentScreen extends BaseScreen implements DataListener, CommandListener {

    /**
     * Running vertical draw position; render resets it to 8 on each redraw and moves it down past
     * each label, box and line.
     */
    private int cursorY = 0;
    /**
     * Left inset; boxes are screenWidth() - 20 wide, so the right inset is also 10.
     */
    private int marginX = 10;
    /**
     * 0 is the first box (details in comment mode, subject in feedback mode); 1 is the checkbox in
     * comment mode or the details box in feedback mode.
     */
    private int focusIndex = 0;
    public TextBox detailsBox = null;
    /**
     * Stays null in comment mode, because createTextBoxes only builds it for feedback.
     */
    public TextBox subjectBox = null;
    /**
     * Request task recorded by handleResult, so cancel and the failure path of loadData can stop
     * it.
     */
    private RequestTask listener = null;
    /**
     * Static screen that opened this one: it picks the mode and is where back and a finished
     * request return to.
     */
    public static BaseScreen pendingScreen = null;
    /**
     * Only changed while sortOrder is Y, the only case where the checkbox is drawn.
     */
    private boolean publishToFacebook;
    /**
     * Starts at eight regular lines high; a feedback-mode render overwrites it, and
     * onPointerPressed reads it for the details hit band.
     */
    private int boxHeight = 8 * (Fonts.getTahomaFont().getHeight2() + 2);

    /**
     * Details are limited to 140 characters for comments and 400 for feedback; the feedback
     * subject box holds 50. Each box gets an OK command that goes to commandAction.
     */
    public final void createTextBoxes() {
        int limit = 400;
        if (pendingScreen instanceof CommentScreen || pendingScreen instanceof CommentsReplyScreen) {
            title = "Add Comment";
            limit = 140;
        } else {
            title = "Feedback";
            subjectBox = new TextBox("Enter Subject*", "", 50, TextField.ANY);
            subjectBox.addCommand(new Command("OK", Command.OK, 1));
            subjectBox.setCommandListener(this);
        }
        detailsBox = new TextBox("Please enter details below*", "", limit, TextField.ANY);
        detailsBox.addCommand(new Command("OK", Command.OK, 1));
        detailsBox.setCommandListener(this);
    }

    /**
     * Sets the send and back soft keys on the shared canvas.
     */
    public final void refreshCommands() {
        MainController.getInstance().canvas.setCommands(MainController.getInstance().sendCommand, MainController.getInstance().backCommand, true);
    }

    /**
     * Empty because drawing happens in render, which returns the canvas image.
     */
    public final void paint(Graphics g) {
    }

    protected final void onKeyPressed(int k) {
        // Game actions are MIDP Canvas constants: 1 is UP, 6 is DOWN, 8 is FIRE.
        int gameAction = MainController.getInstance().canvas.getGameAction(k);
        // In both comment modes focus moves only when sortOrder is Y, because focus 1 is the
        // checkbox; feedback mode moves freely between subject and details.
        if (!(pendingScreen instanceof CommentScreen)) {
            if ((pendingScreen instanceof CommentsReplyScreen)) {
                switch (gameAction) {
                    case 1:
                        // Accepts Y or y, the same test that equalsIgnoreCaseSafe makes below.
                        if ((MainController.getInstance().sortOrder.equals("Y") || MainController.getInstance().sortOrder.equals("y")) && focusIndex > 0) {
                            focusIndex--;
                            needsRedraw = true;
                            MainController.getInstance().canvas.refresh();
                        }
                        break;
                    case 6:
                        // DOWN only works from 0, so focusIndex never goes above 1.
                        if (TextUtil.equalsIgnoreCaseSafe(MainController.getInstance().sortOrder, "Y")
                                && focusIndex <= 0) {
                            focusIndex++;
                            needsRedraw = true;
                            MainController.getInstance().canvas.refresh();
                        }
                        break;
                    case 8:
                        // FIRE on the text box opens the editor; on the checkbox it flips
                        // publishToFacebook.
                        if (focusIndex == 0) {
                            openEditor();
                        } else if (TextUtil.equalsIgnoreCaseSafe(MainController.getInstance().sortOrder, "Y")) {
                            publishToFacebook = !publishToFacebook;
                            needsRedraw = true;
                            MainController.getInstance().canvas.refresh();
                        }
                        break;
                }
            } else {
                switch (gameAction) {
                    case 1:
                        if (focusIndex > 0) {
                            focusIndex--;
                            needsRedraw = true;
                            MainController.getInstance().canvas.refresh();
                        }
                        break;
                    case 6:
                        if (focusIndex <= 0) {
                            focusIndex++;
                            needsRedraw = true;
                            MainController.getInstance().canvas.refresh();
                        }
                        break;
                    case 8:
                        // openEditor picks the subject or details box from focusIndex.
                        openEditor();
                        break;
                }
            }
        } else {
            switch (gameAction) {
                case 1:
                    if ((MainController.getInstance().sortOrder.equals("Y") || MainController.getInstance().sortOrder.equals("y")) && focusIndex > 0) {
                        focusIndex--;
                        needsRedraw = true;
                        MainController.getInstance().canvas.refresh();
                    }
                    break;
                case 6:
                    if (TextUtil.equalsIgnoreCaseSafe(MainController.getInstance().sortOrder, "Y")
                            && focusIndex <= 0) {
                        focusIndex++;
                        needsRedraw = true;
                        MainController.getInstance().canvas.refresh();
                    }
                    break;
                case 8:
                    if (focusIndex == 0) {
                        openEditor();
                    } else if (TextUtil.equalsIgnoreCaseSafe(MainController.getInstance().sortOrder, "Y")) {
                        publishToFacebook = !publishToFacebook;
                        needsRedraw = true;
                        MainController.getInstance().canvas.refresh();
                    }
            }
        }
    }

    protected final void onKeyRepeated(int k) {
    }

    protected final void onCommand(AppCommand c) {
        // Clears the typed text and returns to pendingScreen before resetState sets it to null.
        if (c == MainController.getInstance().backCommand) {
            if (subjectBox != null) {
                subjectBox.setString("");
            }
            detailsBox.setString("");
            MainController.getInstance().canvas.showScreen(pendingScreen, 0);
            resetState();
        } else if (c == MainController.getInstance().sendCommand) {
            // A MainMenu origin means feedback mode, so subjectBox exists here.
            if (pendingScreen instanceof MainMenu) {
                // Both subject and details are required.
                if (detailsBox.getString().equals("") || subjectBox.getString().equals("")) {
                    MainController.getInstance().getSettingsState().showMessage(5,
                            "Error",
                            "All fields are mandatory.",
                            true);
                } else {
                    // Sends with this screen as listener, page values "-1" and "1" and fb=N, if
                    // either stringTable entry 3 or 35 is non-blank; otherwise asks the user to
                    // register.
                    String prompt = MainController.getInstance().stringTable.getString(3);
                    String msg = MainController.getInstance().stringTable.getString(35);
                    // currentMenuId takes the settings alertType whichever branch follows.
                    MainController.getInstance().currentMenuId = MainController.getInstance().getSettingsState().alertType;
                    if (!TextUtil.isBlank(prompt) || !TextUtil.isBlank(msg)) {
                        ApiRequests.sendSuggestion(this,
                                subjectBox.getString(),
                                detailsBox.getString(),
                                "-1",
                                "1",
                                "&fb=N");
                    } else {
                        showRegistrationPrompt();
                    }
                }
            } else if (detailsBox.getString().equals("")) {
                // Comment modes reject an empty comment before any request is made.
                MainController.getInstance().getSettingsState().showMessage(5,
                        "Error",
                        "Please write your comment and then post it.",
                        true);
            } else if (!publishToFacebook) {
                // Without publishing, a blank loginEmail falls back to stringTable entry 2; if
                // both are blank the registration prompt is shown.
                String ownerName = MainController.getInstance().loginEmail;
                if (TextUtil.isBlank(ownerName)) {
                    String loginPrompt = MainController.getInstance().stringTable.getString(2);
                    MainController.getInstance().currentMenuId = MainController.getInstance().getSettingsState().alertType;
                    if (!TextUtil.isBlank(loginPrompt)) {
                        // The cast needs pendingScreen to implement DataListener; the originating
                        // screen is the listener, with selectedIndex and pageIndex sent as decimal
                        // strings.
                        ApiRequests.sendSuggestion((DataListener) pendingScreen,
                                null,
                                detailsBox.getString(),
                                MainController.getInstance().selectedIndex + "",
                                MainController.getInstance().pageIndex + "",
                                "&fb=N");
                    } else {
                        showRegistrationPrompt();
                    }
                } else {
                    ApiRequests.sendSuggestion((DataListener) pendingScreen,
                            null,
                            detailsBox.getString(),
                            MainController.getInstance().selectedIndex + "",
                            MainController.getInstance().pageIndex + "",
                            "&fb=N");
                }
            } else {
                // Publishing copies stringTable entries 36 and 35 into loginEmail and
                // errorMessage. A non-blank entry 35 sends with fb=Y; otherwise the Facebook login
                // form opens, filled with entry 36 and the stored loginPassword.
                String fbPrompt = MainController.getInstance().stringTable.getString(36);
                String message = MainController.getInstance().stringTable.getString(35);
                MainController.getInstance().errorMessage = message;
                MainController.getInstance().loginEmail = fbPrompt;
                if (!TextUtil.isBlank(message)) {
                    ApiRequests.sendSuggestion((DataListener) pendingScreen,
                            null,
                            detailsBox.getString(),
                            MainController.getInstance().selectedIndex + "",
                            MainController.getInstance().pageIndex + "",
                            "&fb=Y");
                } else {
                    MainController.getInstance().getFacebookLoginForm().setCredentials(fbPrompt,
                            MainController.getInstance().loginPassword);
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getFacebookLoginForm(), 0);
                }
            }
        } else if (c == MainController.getInstance().yesCommand) {
            // Leaves the menu, refreshes the fixture screen's options and shows it.
            MainController.getInstance().canvas.inMenu = false;
            MainController.getInstance().getFixtureScreen().refreshOptions();
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getFixtureScreen(), 0);
        } else if (c == MainController.getInstance().noCommand) {
            // Closes the menu and redraws this screen.
            MainController.getInstance().canvas.inMenu = false;
            needsRedraw = true;
            MainController.getInstance().canvas.refresh();
        } else if (c == MainController.getInstance().okCommand) {
            // Only acts while a menu is open: with any field empty it stays and redraws, and once
            // all are filled it shows menuModel.
            if (MainController.getInstance().canvas.inMenu) {
                MainController.getInstance().canvas.inMenu = false;
                if (detailsBox.getString().equals("") || (subjectBox != null && subjectBox.getString().equals(""))) {
                    needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                } else {
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().menuModel, 0);
                }
            }
        }
    }

    /**
     * Shows message type 24 asking the user to register; both send paths use it when the
     * stringTable entries they check are blank.
     */
    private static void showRegistrationPrompt() {
        MainController.getInstance().getSettingsState().showMessage(24,
                "Registration",
                "Dear user, you must register yourself with Cricket Companion in order to continue. Do you want to register now?",
                true);
    }

    /**
     * Draws only when needsRedraw is set; otherwise it returns canvas.screenImage as it is, so the
     * last frame is reused.
     */
    protected final Image render(Graphics g) {
        if (needsRedraw) {
            MainController.drawBackground(g);

            cursorY = 8;

            if ((pendingScreen instanceof CommentScreen) || (pendingScreen instanceof CommentsReplyScreen)) {
                Fonts.current = Fonts.getTahomaBoldFont();
                Fonts.current.setLine(0);
                TextUtil.drawText("Enter your text here:", marginX, cursorY, g);

                cursorY += Fonts.getTahomaBoldFont().getHeight2() + 3;
                // The comment box is half the screen high; the local boxHeight hides the field, so
                // this mode never changes the field.
                int screenHeight = screenHeight();
                int divHeight = (screenHeight / 2) + cursorY;

                int boxHeight = screenHeight / 2;

                g.setColor(0xFFFFFF);
                g.fillRect(marginX, cursorY, screenWidth() - 20, boxHeight);

                // The focused box gets the light blue border and the unfocused one the grey-blue
                // border.
                if (focusIndex == 0) {
                    g.setColor(0x52C9FF);
                } else {
                    g.setColor(0x8D9FC5);
                }
                g.drawRect(marginX, cursorY, screenWidth() - 20, boxHeight);

                Fonts.current = Fonts.getTahomaFont();
                Fonts.current.setLine(0);
                // Wrap width is screenWidth() - 58; for example, a 240-pixel screen wraps at 182
                // pixels.
                String bulletsData[] = TextUtil.wrapText(detailsBox.getString(), Fonts.current, screenWidth() - (marginX + 48));

                Fonts.current = Fonts.getTahomaFont();
                Fonts.current.setLine(0);
                int maxLines = 9;
                if (bulletsData != null) {
                    int startIndex = 0;
                    if (bulletsData.length - maxLines > 0) {
                        startIndex = bulletsData.length - maxLines;
                    }
                    for (int i = startIndex; i < bulletsData.length; i++) {
                        MainController.getInstance().drawLabel(g, marginX + 2, cursorY, marginX + 14, bulletsData[i], MainController.screenWidth);
                        cursorY += Fonts.getTahomaFont().getHeight2() + 2;
                    }
                }

                // The checkbox row is drawn only when sortOrder is Y, one regular line height plus
                // 1 below divHeight, which is the bottom edge of the box.
                if ((MainController.getInstance().sortOrder.equals("Y") || MainController.getInstance().sortOrder.equals("y"))) {
                    int y2 = divHeight + (Fonts.getTahomaFont().getHeight2() + 1);
                    Image facebookIcon = MainController.getInstance().getImageCache().getCheckBox();
                    // the image holds both toggle states side by side; the clip shows one half
                    g.setClip(marginX, y2, facebookIcon.getWidth() / 2, facebookIcon.getHeight());
                    if (publishToFacebook) {
                        g.drawImage(facebookIcon, marginX, y2, 0);
                    } else {
                        g.drawImage(facebookIcon, marginX - (facebookIcon.getWidth() / 2), y2, 0);
                    }
                    // Restores the full-screen clip so later drawing is not cut to the icon half.
                    g.setClip(0, 0, screenWidth(), screenHeight());
                    // The label turns bold when the checkbox has focus.
                    if (focusIndex == 0) {
                        Fonts.current = Fonts.getTahomaFont();
                    } else {
                        Fonts.current = Fonts.getTahomaBoldFont();
                    }
                    Fonts.current.setLine(0);
                    String strSplit[] = TextUtil.wrapText("Publish this comment on facebook", Fonts.current, screenWidth() - marginX - facebookIcon.getWidth());
                    for (int i = 0; i < strSplit.length; i++) {
                        // The text starts 5 pixels past the half of the icon that is visible.
                        TextUtil.drawText(strSplit[i], marginX + facebookIcon.getWidth() / 2 + 5, y2, g);
                        y2 += Fonts.current.getHeight2() + 2;
                    }
                }
            } else {
                // Feedback layout: a subject label, then a subject box one bold line plus 5 pixels
                // high.
                Fonts.current = Fonts.getTahomaBoldFont();
                Fonts.current.setLine(0);
                TextUtil.drawText("Subject*:", marginX, cursorY, g);
                cursorY += Fonts.getTahomaBoldFont().getHeight2() + 3;

                g.setColor(0xFFFFFF);
                g.fillRect(marginX, cursorY, screenWidth() - 20, Fonts.getTahomaBoldFont().getHeight2() + 5);

                if (focusIndex == 0) {
                    g.setColor(0x52C9FF);
                } else {
                    g.setColor(0x8D9FC5);
                }
                g.drawRect(marginX, cursorY, screenWidth() - 20, Fonts.getTahomaBoldFont().getHeight2() + 5);

                Fonts.current = Fonts.getTahomaFont();
                Fonts.current.setLine(0);
                MainController.getInstance().drawLabel(g, marginX + 2, cursorY + 1, marginX + 14, subjectBox.getString(), MainController.screenWidth);

                // Skips 30 pixels past the subject box; onPointerPressed uses the same 30 for the
                // subject tap band.
                cursorY += 30;

                Fonts.current = Fonts.getTahomaBoldFont();
                Fonts.current.setLine(0);
                TextUtil.drawText("Please enter details below*:", marginX, cursorY, g);

                cursorY += Fonts.getTahomaBoldFont().getHeight2() + 3;
                cursorY += 8;
                int screenHeight = screenHeight();
                // The details box reaches to 10 pixels above the bottom; the value is stored in
                // the field for the pointer hit test.
                boxHeight = screenHeight - cursorY - 10;
                g.setColor(0xFFFFFF);
                g.fillRect(marginX, cursorY, screenWidth() - 20, boxHeight + 5);

                Fonts.current = Fonts.getTahomaBoldFont();
                Fonts.current.setLine(0);
                // This test is the reverse of the subject box's, so the details box is highlighted
                // when focusIndex is 1.
                if (focusIndex != 0) {
                    g.setColor(0x52C9FF);
                } else {
                    g.setColor(0x8D9FC5);
                }
                g.drawRect(marginX, cursorY, screenWidth() - 20, boxHeight + 5);

                Fonts.current = Fonts.getTahomaFont();
                Fonts.current.setLine(0);
                String bulletsData[] = TextUtil.wrapText(detailsBox.getString(), Fonts.current, screenWidth() - (marginX + 48));

                // Visible line count comes from the box height; for example, boxHeight 195 with
                // 18-pixel lines gives 200 / 20 = 10 lines.
                int maxLines = ((boxHeight + 5) / (Fonts.getTahomaFont().getHeight2() + 2));
                if (bulletsData != null) {
                    int startIndex = 0;
                    if (bulletsData.length - maxLines > 0) {
                        startIndex = bulletsData.length - maxLines;
                    }
                    for (int i = startIndex; i < bulletsData.length; i++) {
                        MainController.getInstance().drawLabel(g, marginX + 2, cursorY, marginX + 14, bulletsData[i], MainController.screenWidth);
                        cursorY += Fonts.getTahomaFont().getHeight2() + 2;
                    }
                }
            }
        }

        // Cleared even when nothing was drawn, so the next frame reuses the image until something
        // sets the flag again.
        needsRedraw = false;
        return MainController.getInstance().canvas.screenImage;
    }

    /**
     * Shows a native TextBox in place of the canvas; its OK command later returns through
     * commandAction. Setting needsRedraw makes the canvas repaint with the new text when it comes
     * back.
     */
    private void openEditor() {
        if ((pendingScreen instanceof CommentScreen) || (pendingScreen instanceof CommentsReplyScreen)) {
            MainController.getInstance().display.setCurrent(detailsBox);
        } else if (focusIndex == 0) {
            MainController.getInstance().display.setCurrent(subjectBox);
        } else {
            MainController.getInstance().display.setCurrent(detailsBox);
        }
        needsRedraw = true;
        MainController.getInstance().canvas.refresh();
    }

    /**
     * Clears the text only while pendingScreen is still set, and clears subjectBox only in
     * feedback mode, where it exists. It then clears pendingScreen, focus and recentScreen.
     */
    private void resetState() {
        if (pendingScreen != null) {
            if (!(pendingScreen instanceof CommentScreen) && !(pendingScreen instanceof CommentsReplyScreen)) {
                subjectBox.setString("");
            }
            detailsBox.setString("");
        }
        pendingScreen = null;
        focusIndex = 0;
        MainController.getInstance().recentScreen = null;
    }

    @Override
    public final void loadData(InputStream is) {
        // Response layout: one int that is skipped, an int message type, a title string and a
        // message string. It is shown as a message, then the screen returns to pendingScreen.
        DataReader dr = new DataReader();
        try {
            // The ticker is stopped before the response is read.
            if (MainController.getInstance().ticker != null) {
                MainController.getInstance().ticker.stop();
            }
            // the leading value of the response is skipped
            dr.readInt(is);
            int messageType = dr.readInt(is);
            String msgTitle = dr.readString(is);
            String msg = dr.readString(is);

            MainController.getInstance().getSettingsState().showMessage(messageType,
                    msgTitle,
                    msg,
                    true);
            MainController.getInstance().canvas.showScreen(pendingScreen, 0);
            // Because pendingScreen is null before resetState runs, resetState leaves the box text
            // as it is and only resets focus and recentScreen.
            pendingScreen = null;
            resetState();
        } catch (IOException iException) {
            // On a read failure the recorded task is stopped and a retry notice is shown;
            // resetState is not called, so focusIndex stays as it was.
            if (listener != null) {
                listener.running = false;
                listener = null;
            }
            MainController.getInstance().canvas.showScreen(pendingScreen, 0);
            pendingScreen = null;
            MainController.getInstance().getSettingsState().showMessage(5,
                    "Info",
                    "Your feedback could not be submitted. Please retry later.",
                    true);
        }
    }

    @Override
    public final void cancel() {
        // Stops the recorded task by clearing its running flag, and resets lastTimestamp to 0.
        if (listener != null) {
            listener.running = false;
            listener = null;
        }
        MainController.getInstance().lastTimestamp = 0L;
    }

    @Override
    public final void handleResult(RequestTask thread) {
        // Records the running task so cancel and the failure path of loadData can stop it.
        listener = thread;
    }

    public final void commandAction(
            Command c,
            Displayable d) {
        // Any command from either TextBox returns the display to the canvas and forces a redraw
        // with the edited text.
        needsRedraw = true;
        MainController.getInstance().display.setCurrent(MainController.getInstance().canvas);
    }

    public final boolean isPublishToFacebook() {
        return publishToFacebook;
    }

    protected final void onPointerDragged(int x, int y) {
    }

    /**
     * Recomputes the render layout to hit-test taps. For example, with a 14-pixel bold line and a
     * 320-pixel screen, cursorY is 25 and ddivHeight is 200, so the text box band is 25 < y < 187
     * and the checkbox band is 200 < y < 224.
     */
    protected final void onPointerPressed(int x, int y) {
        if ((pendingScreen instanceof CommentScreen) || (pendingScreen instanceof CommentsReplyScreen)) {
            int cursorY = 8;
            cursorY += Fonts.getTahomaBoldFont().getHeight2() + 3;
            int ddivHeight = cursorY + (screenHeight() / 2) + Fonts.getTahomaBoldFont().getHeight2() + 1;

            if (y > cursorY && y < ddivHeight - Fonts.getTahomaBoldFont().getHeight2() + 1) {
                if (focusIndex == 0) {
                    openEditor();
                    return;
                } else {
                    focusIndex = 0;
                }
            } else if (y > ddivHeight && y < ddivHeight + Fonts.getTahomaBoldFont().getHeight2() + 10) {
                // The checkbox band responds only when sortOrder is Y: the first tap moves focus
                // to it, and a second tap flips it.
                if (MainController.getInstance().sortOrder.equals("Y") || MainController.getInstance().sortOrder.equals("y")) {
                    if (focusIndex == 1) {
                        publishToFacebook = !publishToFacebook;
                    } else {
                        focusIndex = 1;
                    }
                } else {
                    // Taps outside these bands return early without a redraw.
                    return;
                }
            } else {
                return;
            }
            needsRedraw = true;
            getHost().refresh();
        } else {
            // Feedback layout: with a 14-pixel bold line, the subject band is 25 < y < 55, and the
            // details band starts at 2 * 25 + 30 = 80, matching the top of the details box in
            // render.
            int cursorY = 8;
            cursorY += Fonts.getTahomaBoldFont().getHeight2() + 3;
            int ddivHeight = cursorY + 30;

            if (y > cursorY && y < ddivHeight) {
                if (focusIndex == 0) {
                    openEditor();
                } else {
                    focusIndex = 0;
                    needsRedraw = true;
                    getHost().refresh();
                }
                return;
            }

            // the details box starts one label height plus margins below the subject box
            if (y > cursorY * 2 + 30 && y < cursorY * 2 + 30 + boxHeight) {
                // The first tap on an unfocused box only moves focus; a tap on the focused box
                // opens its editor. boxHeight comes from the last feedback render.
                if (focusIndex == 1) {
                    openEditor();
                } else {
                    focusIndex = 1;
                    needsRedraw = true;
                    getHost().refresh();
                }
                return;
            }
        }
    }
}
