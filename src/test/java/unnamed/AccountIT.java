/*
 * Drives the running app through its account features in a fixed test order, pressing keys on the
 * emulated phone and then checking the requests the DataServer received and the screens and
 * dialogs that follow. All tests share one phone, and the server and string table keep state
 * between them, so the order matters. For example, order 3 signs in with the name ali_2 that order
 * 2 signed up with, and later tests open screens whose data earlier steps left behind. The helpers
 * wrap repeated steps: login edits one row of the sign-in form, nextPoll waits for the
 * notification poll, and polls and updates count requests by path.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.rennevan.autumn.main.MainController;

import stubs.DataServer;

/** Sign-up, profile, sign-in and forgot password, comments, notifications, feedback, sharing. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AccountIT extends FromTheMainMenu {
    /**
     * Reads a slot of the app's live string table. Order 2 checks slot 3 against the user name and
     * slot 2 against the email, and order 3 expects slot 35 to hold the Facebook token after a
     * share.
     */
    private static String config(int slot) {
        return MainController.getInstance().stringTable.getValue(slot);
    }

    /** Edits a row of the sign-in form with FIRE and answers the text box. */
    private static void login(int row, String text) throws Exception {
        // Two UP presses put the focus on the top row whatever row was focused before, so the DOWN
        // count that follows is counted from row 0.
        phone.press(Phone.UP, 2);
        phone.press(Phone.DOWN, row);
        phone.press(Phone.FIRE);
        phone.waitFor("the text box of row " + row, () -> phone.current() instanceof javax.microedition.lcdui.TextBox);
        // The helper waits for the form again before it returns, so a second call starts from the
        // form and not from the closing text box.
        phone.answer(text, "OK");
        phone.waitFor("the login form", () -> phone.screen() instanceof SignInScreen);
    }

    @Test
    @Order(1)
    void signInAsksForBothFieldsAndForgotPasswordLooksTheNameUp() throws Exception {
        // Main menu item 3 opens the gateway, and DOWN then FIRE picks the sign-in entry rather
        // than sign-up, which is the gateway's first entry.
        phone.menu(3);
        phone.waitFor("the gateway", () -> phone.screen() instanceof LoginScreen);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitFor("the login form", () -> phone.screen() instanceof SignInScreen && !SignInScreen.facebookMode);
        phone.menu(0);
        // Submitting both fields empty must only show the note; the next assertion checks that no
        // sign-in request reached the server.
        phone.waitFor("the note that both fields are needed", () -> phone.dialog() == 5);
        assertTrue(phone.stub.requests().stream().noneMatch(r -> r.path.endsWith("/user/user-signin.action")));
        phone.press(Phone.SOFT_RIGHT);
        // Row 0 holds the user name and row 1 the password.
        login(0, "nobody");
        login(1, "secret");
        phone.menu(0);
        assertEquals("nobody", phone.request("/user/user-signin.action").param("uname"));
        // The server rejects this name and password, and the reply shows the same dialog 5 that
        // the empty-fields note used.
        phone.waitFor("the wrong password note", () -> phone.dialog() == 5);
        phone.press(Phone.SOFT_RIGHT);
        // Options item 1 opens forgot password; it is a ShareScreen, and FIRE on its field opens
        // the text box for the name.
        phone.menu(1);
        phone.waitFor("forgot password", () -> phone.screen() instanceof ShareScreen);
        phone.press(Phone.FIRE);
        phone.answer("nobody", "OK");
        phone.waitFor("the form", () -> phone.screen() instanceof ShareScreen);
        phone.press(Phone.SOFT_LEFT);
        // The name typed into forgot password is sent as svalue.
        assertEquals("nobody", phone.request("/user/user-forgot-password.action").param("svalue"));
        phone.waitFor("the answer", () -> phone.dialog() == 5);
    }

    @Test
    @Order(2)
    void signUpWithASuggestedNameThenUpdateTheProfile() throws Exception {
        phone.menu(3);
        phone.waitFor("the gateway", () -> phone.screen() instanceof LoginScreen);
        phone.press(Phone.FIRE);
        phone.waitFor("the sign-up form", () -> phone.screen() instanceof ProfileScreen2);
        // An empty sign-up form raises the required-fields note without a request; SOFT_RIGHT
        // closes the note before the form is filled.
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the required fields note", () -> phone.dialog() == 5);
        phone.press(Phone.SOFT_RIGHT);
        phone.signUp("Ali Khan", "07700900123", "ali@example.com", "ali");
        assertEquals("ali", phone.request("/user/user-reg.action").param("uname"));
        // The server turns the name ali down and dialog 29 offers other names.
        phone.waitFor("the suggested names", () -> phone.dialog() == 29);
        // a tap on the second name, in the middle of its row
        AlertScreen names = MainController.getInstance().getSettingsState();
        int row = (Integer) Phone.field(names, "lineHeight");
        // Rows are taken to begin 5 pixels below contentBottom, so adding row plus row/2 lands
        // half-way down the second row. With lineHeight 20 and contentBottom 100 the tap hits y =
        // 100 + 5 + 20 + 10 = 135. x = 120 is the middle of the 240-pixel-wide screen.
        phone.tap(120, (Integer) Phone.field(names, "contentBottom") + 5 + row + row / 2);
        // FIRE takes the tapped name and the two SOFT_LEFT presses submit again, so a second
        // registration request carries ali_2.
        phone.press(Phone.FIRE);
        phone.press(Phone.SOFT_LEFT);
        phone.press(Phone.SOFT_LEFT);
        phone.request("/user/user-reg.action", r -> "ali_2".equals(r.param("uname")));
        phone.waitFor("the welcome note", () -> phone.dialog() == 5);
        // After sign-up the name and the email are kept in the string table.
        assertEquals("ali_2", config(3));
        assertEquals("ali@example.com", config(2));
        phone.home();
        phone.menu(3);
        phone.waitFor("the gateway", () -> phone.screen() instanceof LoginScreen);
        phone.press(Phone.FIRE);
        // With an account stored, the same gateway entry now opens the profile in update mode.
        phone.waitFor("my profile", () -> phone.screen() instanceof ProfileScreen2 && ProfileScreen2.isUpdate);
        // Form row 4 is the email field, so the update sends the new email under the stored name
        // ali_2.
        phone.fill(4, "ali.khan@example.com");
        phone.press(Phone.SOFT_LEFT);
        assertEquals("ali_2", phone.request("/user/user-pro-update.action").param("uname"));
        phone.waitFor("the saved note", () -> phone.dialog() == 5);
        assertEquals("ali.khan@example.com", config(2));
        phone.home();
        phone.menu(3);
        phone.press(Phone.FIRE);
        phone.waitFor("my profile", () -> phone.screen() instanceof ProfileScreen2);
        // RIGHT moves to the extended profile, loaded as page 1; the screen's pageCount then reads
        // 3 on that first page.
        phone.press(Phone.RIGHT);
        assertEquals("1", phone.request("/user/load-user-extended-profile.action").param("pn"));
        phone.waitFor("the first page's fields", () -> (Integer) Phone.field(phone.screen(), "pageCount") == 3);
        phone.press(Phone.FIRE);
        phone.waitFor("the city's text box", () -> phone.current() instanceof javax.microedition.lcdui.TextBox);
        phone.answer("Mumbai", "OK");
        // Options item 1 is Next, which sends the typed city with the request for page 2; the test
        // checks that Next saves the page.
        phone.menu(1);
        assertEquals("Mumbai", phone.request("/user/load-user-extended-profile.action", r -> "2".equals(r.param("pn"))).param("city"),
                "Next saves the page");
        phone.waitFor("the second page's fields", () -> (Integer) Phone.field(phone.screen(), "pageCount") == 2);
    }

    @Test
    @Order(3)
    void sharingAnAlertSignsInOnFacebookThenShares() throws Exception {
        // FIRE on the first main menu item opens the current matches, and DOWN then FIRE opens the
        // second match, whose HUNDRED! alert is dialog 4.
        phone.press(Phone.FIRE);
        phone.waitFor("the current matches", () -> phone.screen() instanceof MatchesScreen);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitFor("the HUNDRED! alert", () -> phone.dialog() == 4);
        // SOFT_LEFT on the alert shares it; with no Facebook session the app shows the sign-in
        // form in its Facebook mode first.
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the Facebook login", () -> phone.screen() instanceof SignInScreen && SignInScreen.facebookMode);
        login(0, "ali_2");
        // A wrong password is tried first so that the rejection note is seen before the right one
        // is given.
        login(1, "wrong");
        phone.press(Phone.SOFT_LEFT);
        phone.request("/user/user-signin.action", r -> "wrong".equals(r.param("pass")));
        phone.waitFor("the wrong password note", () -> phone.dialog() == 5);
        phone.press(Phone.SOFT_RIGHT);
        login(1, "secret");
        phone.press(Phone.SOFT_LEFT);
        // The successful sign-in carries fb=Y, and only then is the waiting share request for
        // match 502 sent.
        assertEquals("Y", phone.request("/user/user-signin.action", r -> "ali_2".equals(r.param("uname")) && "secret".equals(r.param("pass"))).param("fb"));
        assertEquals("502", phone.request("/fb/share-match-alert-image.action").param("mi"), "the waiting share runs");
        // The scorecard's data object is captured before the note closes, so a new object after
        // SOFT_RIGHT shows that the scorecard reloaded.
        Object shown = Phone.field(MainController.getInstance().getMatchScreen(), "matchData");
        phone.waitFor("the shared note", () -> phone.dialog() == 5);
        assertTrue(!config(35).isEmpty(), "the Facebook token is kept");
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the scorecard's refresh after the share", () -> Phone.field(MainController.getInstance().getMatchScreen(), "matchData") != shown);
        // Options item 8 on the scorecard opens the match's comments, asked for with stype 2 and
        // the match id as cid.
        phone.menu(8);
        assertEquals("502", phone.request("/user/view-user-comments.action", r -> "2".equals(r.param("stype"))).param("cid"));
        phone.waitFor("the match's comments", () -> phone.screen() instanceof CommentScreen);
    }

    @Test
    @Order(4)
    void commentsOnANewsItemAddAndReply() throws Exception {
        phone.section(6);
        // The wait also needs all three items and loading false, so the FIRE that follows opens
        // the first item of a loaded list.
        phone.waitFor("the news", () -> phone.screen() instanceof NoticeScreen
                && ((java.util.Vector<?>) Phone.field(phone.screen(), "newsItems")).size() == 3
                && !(Boolean) Phone.field(phone.screen(), "loading"));
phone.press(Phone.FIRE);
        phone.waitFor("the item", () -> phone.screen() instanceof ReplyScreen);
        // FIRE on the item opens its comments, asked for with stype 3 and the item id 1 as cid;
        // the server gives two comments.
        phone.press(Phone.FIRE);
        phone.waitFor("the comments", () -> phone.screen() instanceof CommentScreen);
        CommentScreen comments = (CommentScreen) phone.screen();
        assertEquals("1", phone.request("/user/view-user-comments.action", r -> "3".equals(r.param("stype"))).param("cid"), "the news item's comments");
        assertEquals(2, ((java.util.Vector<?>) Phone.field(comments, "comments")).size());
        phone.menu(1);
        phone.waitFor("the comment form", () -> phone.screen() instanceof CurrentScreen);
        // Posting with no text only raises the empty-comment note; SOFT_RIGHT closes it before the
        // text is typed.
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the note that the comment is empty", () -> phone.dialog() == 5);
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.FIRE);
        phone.answer("Great final", "OK");
        phone.press(Phone.SOFT_LEFT);
        assertEquals("1", phone.request("/user/user-suggestion.action").param("cid"));
        // The same CommentScreen instance comes back with three comments, so a new comment reloads
        // the list rather than building a new screen.
        phone.waitFor("the list with the new comment", () -> phone.screen() == comments
                && ((java.util.Vector<?>) Phone.field(comments, "comments")).size() == 3);
        phone.press(Phone.SOFT_RIGHT);
        phone.menu(2);
        phone.waitFor("the thread", () -> phone.screen() instanceof CommentsReplyScreen);
        CommentsReplyScreen thread = (CommentsReplyScreen) phone.screen();
        // The new comment's thread opens with no replies and shows a note; SOFT_RIGHT closes it
        // before the reply form is opened.
        phone.waitFor("the note that nobody replied yet", () -> phone.dialog() == 5);
        phone.press(Phone.SOFT_RIGHT);
        phone.menu(1);
        phone.waitFor("the reply form", () -> phone.screen() instanceof CurrentScreen);
        phone.press(Phone.FIRE);
        phone.answer("Thanks", "OK");
        phone.press(Phone.SOFT_LEFT);
        // A reply goes through the same suggestion request as a comment, with its text in
        // suggdesc; the thread then holds one reply.
        phone.request("/user/user-suggestion.action", r -> "Thanks".equals(r.param("suggdesc")));
        phone.waitFor("the thread with the reply", () -> phone.screen() == thread
                && ((java.util.Vector<?>) Phone.field(thread, "comments")).size() == 1);
    }

    /** Waits for the app's next 30-second poll of the notification count, and for its count. */
    private static void nextPoll() throws Exception {
        // The count is taken before waiting so only a poll sent after this call counts; the
        // 45-second timeout leaves room for the 30-second interval, and await gives null when it
        // runs out.
        long polls = polls();
        assertTrue(phone.stub.await(r -> polls() > polls, 45000) != null, "the poll every 30 s");
        // The poll's count reaches the app as the image store's result, and the server answers 3.
        phone.waitFor("the poll's count", () -> "3".equals(MainController.getInstance().getImageStore().getResult()));
    }

    private static long polls() {
        // Counts every notification poll so far by the end of its path.
        return phone.stub.requests().stream().filter(r -> r.path.endsWith("/user/comments-notification.action")).count();
    }

    private static long updates() {
        // Counts every live scorecard update so far, for order 8's check that the timed refresh
        // goes on.
        return phone.stub.requests().stream().filter(r -> r.path.endsWith("/live/live-update.action")).count();
    }

    private static int[] pixels(java.awt.image.BufferedImage picture) {
        // Reads the whole 240 by 320 screen into one array with a scan width of 240, so two
        // captures can be compared with Arrays.equals.
        return picture.getRGB(0, 0, 240, 320, null, 0, 240);
    }

    @Test
    @Order(5)
    void notificationsPageOpenAndTheirMessages() throws Exception {
        // Waits for the first poll before the badge can show its count of 3.
        phone.request("/user/comments-notification.action");
        phone.waitFor("the badge of the 30-second poll", () -> "3".equals(MainController.getInstance().getImageStore().getResult()));
        // Item 3 of the main menu opens the notifications, whose first page holds two.
        phone.press(Phone.DOWN, 3);
        phone.press(Phone.FIRE);
        phone.waitFor("the first page", () -> phone.screen() instanceof NotificationsScreen
                && ((java.util.Vector<?>) Phone.field(phone.screen(), "notifications")).size() == 2);
        // the page clears the count, and so does Back; the main menu shows the next poll's count at once
        nextPoll();
        phone.press(Phone.SOFT_RIGHT);
        // The main menu is captured right after Back clears the count, and the wait below passes
        // once the next poll's count changes the picture.
        int[] cleared = pixels(phone.picture());
        nextPoll();
        phone.waitFor("the count on the main menu", () -> !java.util.Arrays.equals(cleared, pixels(phone.picture())));
        phone.press(Phone.DOWN, 3);
        phone.press(Phone.FIRE);
        phone.waitFor("the page opened again", () -> phone.screen() instanceof NotificationsScreen
                && ((java.util.Vector<?>) Phone.field(phone.screen(), "notifications")).size() == 2);
        NotificationsScreen notifications = (NotificationsScreen) phone.screen();
        // Options item 2 asks for page 2 with pn=2, which holds one notification; pressing it
        // again goes back to the first page of two.
        phone.menu(2);
        assertEquals("2", phone.request("/user/user-comments-notification.action", r -> "2".equals(r.param("pn"))).param("pn"));
        phone.waitFor("the second page", () -> ((java.util.Vector<?>) Phone.field(notifications, "notifications")).size() == 1);
        phone.menu(2);
        phone.waitFor("the first page again", () -> ((java.util.Vector<?>) Phone.field(notifications, "notifications")).size() == 2);
        // Options item 0 opens the thread of the selected notification, with two comments; Back
        // returns to the same notifications screen.
        phone.menu(0);
        phone.waitFor("the thread", () -> phone.screen() instanceof CommentsReplyScreen
                && ((java.util.Vector<?>) Phone.field(phone.screen(), "comments")).size() == 2);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the notifications", () -> phone.screen() == notifications);
        // Options item 1 lists the messages, two of them, and FIRE opens the first.
        phone.menu(1);
        phone.waitFor("the messages", () -> phone.screen() instanceof DeviceUtil
                && ((java.util.Vector<?>) Phone.field(phone.screen(), "items")).size() == 2);
        phone.press(Phone.FIRE);
        phone.waitFor("a message", () -> phone.screen() instanceof MessageScreen);
    }

    @Test
    @Order(6)
    void feedbackNeedsASubjectThenIsSent() throws Exception {
        // Options item 2 opens the feedback form.
        phone.menu(2);
        phone.waitFor("the feedback form", () -> phone.screen() instanceof CurrentScreen);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the note that both fields are needed", () -> phone.dialog() == 5);
        // Feedback is sent as a suggestion with cid -1, and an empty form must not send it.
        assertTrue(phone.stub.requests().stream().noneMatch(r -> r.path.endsWith("/user/user-suggestion.action") && "-1".equals(r.param("cid"))));
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.FIRE);
        phone.answer("Schedule", "OK");
        // The subject row comes first, and DOWN moves to the text row.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.answer("Please show the venue's local time too.", "OK");
        phone.press(Phone.SOFT_LEFT);
        DataServer.Request sent = phone.request("/user/user-suggestion.action", r -> "-1".equals(r.param("cid")));
        assertEquals("Schedule", sent.param("suggsub"));
        assertEquals("Please show the venue's local time too.", sent.param("suggdesc"));
        // After sending, the app returns to the main menu and shows the thanks over it.
        phone.waitFor("the thanks, over the main menu", () -> phone.screen() instanceof MainMenu && phone.dialog() == 5);
    }

    private static int rows(String field) {
        // Counts the rows in the named Vector field of the current screen.
        return ((java.util.Vector<?>) Phone.field(phone.screen(), field)).size();
    }

    @Test
    @Order(7)
    void cricketGeniusBoardPagesCountriesPointsSeasonsQuizAndRules() throws Exception {
        phone.section(7);
        // The intro shows on the first visit only; the visit at the end of this test reaches the
        // game's menu without it.
        phone.waitFor("the intro of the first visit", () -> phone.screen() instanceof ProgressScreen);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the game's menu", () -> phone.screen() instanceof CountryWiseScreen);
        // The game's menu is kept to check by identity that the later Back presses return to this
        // same screen.
        BaseScreen game = phone.screen();
        phone.press(Phone.FIRE);
        phone.waitFor("the leader board", () -> phone.screen() instanceof LeaderBoardScreen && rows("entries") == 6);
        phone.menu(2);
        // Options item 2 asks for page 2 of the board, which holds three entries against six on
        // the first.
        assertEquals("2", phone.request("/leader-board.action", r -> "2".equals(r.param("pn"))).param("pn"));
        phone.waitFor("its second page", () -> rows("entries") == 3);
        phone.menu(0);
        phone.waitFor("the countries", () -> phone.screen() instanceof Callbacks);
        phone.press(Phone.FIRE);
        // The filter skips board requests whose cName is the text null and finds the one for the
        // country picked, India.
        assertEquals("India", phone.request("/leader-board.action", r -> !"null".equals(r.param("cName"))).param("cName"));
        phone.waitFor("India's board", () -> phone.screen() instanceof LeaderBoardScreen && rows("entries") == 2);
        phone.menu(1);
        phone.waitFor("the game's comments", () -> phone.screen() instanceof CommentScreen && rows("comments") == 2);
        // The game's comments use stype 4.
        assertEquals("4", phone.request("/user/view-user-comments.action", r -> "4".equals(r.param("stype"))).param("stype"));
        // Four Back presses unwind India's board, the countries, the board and then reach the
        // game's menu.
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("India's board", () -> phone.screen() instanceof LeaderBoardScreen);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the countries", () -> phone.screen() instanceof Callbacks);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the board", () -> phone.screen() instanceof LeaderBoardScreen);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the game's menu", () -> phone.screen() == game);
        // Two DOWN presses reach the quiz, which comes as dialog 11.
        phone.press(Phone.DOWN, 2);
        phone.press(Phone.FIRE);
        phone.request("/quiz/quiz.action");
        phone.waitFor("the quiz", () -> phone.dialog() == 11);
        phone.press(Phone.SOFT_LEFT);
        // SOFT_LEFT sends the reply without moving the choice, so the first answer goes as ua=1.
        assertEquals("1", phone.request("/quiz/quiz-reply.action").param("ua"), "the first answer is ticked");
        phone.waitFor("the answer's note", () -> phone.dialog() == 14);
        phone.press(Phone.SOFT_RIGHT);
        // After the answer's note closes no dialog is left, which dialog -1 shows.
        phone.waitFor("the game's menu", () -> phone.screen() == game && phone.dialog() == -1);
        // UP from the quiz entry reaches my points, a list of one item.
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.waitFor("my points", () -> phone.screen() instanceof OverScreen && rows("items") == 1);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the game's menu", () -> phone.screen() == game);
        phone.press(Phone.DOWN, 2);
        phone.press(Phone.FIRE);
        phone.waitFor("the seasons", () -> phone.screen() instanceof ResourceLoader && rows("items") == 2);
        phone.press(Phone.FIRE);
        // FIRE on the first season asks for its board with sid 7, which holds six rows.
        assertEquals("7", phone.request("/leader-board.action", r -> "7".equals(r.param("sid"))).param("sid"));
        phone.waitFor("the season's board", () -> phone.screen() instanceof ProfileScreen && rows("items") == 6);
        phone.home();
        // Seven DOWN presses reach the game's item on the main menu, the same item section 7
        // opened.
        phone.press(Phone.DOWN, 7);
        phone.press(Phone.FIRE);
        phone.waitFor("the game's menu without the intro", () -> phone.screen() instanceof CountryWiseScreen);
        phone.press(Phone.DOWN, 4);
        phone.press(Phone.FIRE);
        // The rules open as a platform request for a page rather than as a screen.
        phone.waitFor("the rules", () -> phone.platformRequests.stream().anyMatch(u -> u.endsWith("/genius-rules.php")));
    }

    @Test
    @Order(8)
    void popupsThatARepliesHeaderAnnounces() throws Exception {
        phone.press(Phone.FIRE);
        phone.waitFor("the current matches", () -> phone.screen() instanceof MatchesScreen);
        phone.press(Phone.FIRE);
        // The FOUR! alert can take up to 45 seconds, as it comes with a live update.
        phone.waitFor("the live scorecard with its FOUR! alert", 45000, () -> phone.screen() instanceof LiveMatchScreen && phone.dialog() == 2);
        phone.press(Phone.SOFT_RIGHT);
        // The server's next replies carry newReq P, which calls for the poll; options item 0
        // refreshes the scorecard.
        phone.stub.announce("newReq", "P");
        phone.menu(0);
        // a reply to another request in that second clears the app's newReq; the next live update brings it again
        assertTrue(phone.stub.await(r -> r.path.endsWith("/pool/pool.action"), 45000) != null, "the refresh asks for the poll");
        // The wait is for the poll dialog after the refresh has asked for it.
        phone.waitFor("the poll", () -> phone.dialog() == AlertScreen.POOL);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.SOFT_LEFT);
        // DOWN moves the choice to the second answer before it is sent, so ua is 2.
        assertEquals("2", phone.request("/pool/pool-reply.action").param("ua"), "the second answer is ticked");
        phone.waitFor("the thanks", () -> phone.dialog() == 14);
        // The update count is taken before the thanks close, so only an update after the close
        // shows that the timed refresh goes on.
        long updates = updates();
        phone.press(Phone.SOFT_RIGHT);
        assertTrue(phone.stub.await(r -> updates() > updates, 45000) != null, "the scorecard's timed refresh goes on");
        phone.stub.announce("newReq", "Q");
        // the timed refresh, going on, brings the quiz to a user who waits
        assertTrue(phone.stub.await(r -> r.path.endsWith("/quiz/quiz.action") && "1".equals(r.param("fl")), 45000) != null, "the refresh asks for the quiz");
        phone.waitFor("the quiz", () -> phone.dialog() == 11);
        phone.press(Phone.SOFT_RIGHT);
        phone.stub.announce("newReq", "M");
        // the quiz's Cancel left the timed refresh off, so a user who sees no message refreshes again
        DataServer.Request message = null;
        // Up to three manual refreshes, each waiting 15 seconds, until a message request arrives.
        for (int i = 0; i < 3 && message == null; i++) {
            phone.menu(0);
            message = phone.stub.await(r -> r.path.endsWith("/message/message.action"), 15000);
        }
        assertTrue(message != null, "the refresh asks for the message");
        phone.waitFor("the message", () -> phone.dialog() == 13);
        phone.press(Phone.SOFT_RIGHT);
        // newGIQReq Y calls for the profile question, which the app asks for at least 30 seconds
        // later, hence the 45-second wait.
        phone.stub.announce("newGIQReq", "Y");
        phone.menu(0);
        assertTrue(phone.stub.await(r -> r.path.endsWith("/quiz/general-info-quiz.action"), 45000) != null, "asked after 30 s");
        phone.waitFor("the profile question", () -> phone.dialog() == 26);
        phone.press(Phone.FIRE);
        phone.waitFor("its choices", () -> phone.current() instanceof javax.microedition.lcdui.List);
        // FIRE opens the question's List, and answering index 1 with Send reports the team
        // Australia.
        phone.answer(1, "Send");
        assertEquals("Australia", phone.request("/quiz/general-info-quiz-reply.action").param("team"));
    }
}
