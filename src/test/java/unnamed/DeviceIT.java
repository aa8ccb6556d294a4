/*
 * Checks the device-facing features through the emulated phone: start-up alarms, settings kept in
 * storage, SMS, key setup, analytics across pause and resume, restoring an account and the exit.
 * The tests share one phone and run in a fixed order, and each checks the effect in more than one
 * place: the stored string table, the request the DataServer received, the alarms, the sent SMS
 * list or the record stores. analyticsState reads back the record the analytics agent saves, so
 * the pause tests can see which pages it kept.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import org.microemu.MIDletBridge;

import com.rennevan.autumn.main.MainController;

import stubs.DataServer;

/** Settings, key setup, match alarms, SMS, analytics, restoring an account, and the exit with its cleanup. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceIT extends FromTheMainMenu {
    @Test
    @Order(1)
    void theStartUpsMatchesAreKeptAndTheFirstOnesAlarmIsSet() throws Exception {
        // The time is taken before waiting so the alarm can be compared with now plus 48 hours.
        long now = System.currentTimeMillis();
        phone.waitFor("the alarm", () -> Phone.alarms().size() == 2);
        // Two alarm calls are expected: the first, with time 0, clears the old alarm before the
        // second sets the new one.
        assertEquals("com.rennevan.autumn.main.MainMidlet\t0", Phone.alarms().get(0), "the old alarm is cleared first");
        long at = Long.parseLong(Phone.alarms().get(1).split("\t")[1]);
        // The alarm must land within 10 minutes (600000 ms) of 48 hours ahead, 172800000 ms after
        // now.
        assertTrue(Math.abs(at - (now + 48 * 3600000L)) < 600000, "48 hours ahead, when the first match starts");
        // The start-up's matches are kept as three records in the FavoriteMatches store.
        assertEquals(3, MainController.getInstance().getRecordStorage().getRecordIds("FavoriteMatches").length);
    }

    @Test
    @Order(2)
    void settingsAreSavedAndInForce() throws Exception {
        phone.menu(1);
        phone.waitFor("the settings", () -> phone.screen() instanceof ScoreSummary);
        phone.press(Phone.FIRE);
        // DOWN then FIRE picks the second time zone choice, which is saved as "1" in slot 15 and
        // checked below as GMT.
        phone.waitFor("the time zone", () -> phone.screen() instanceof TimeZoneSettings);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("saved", () -> phone.screen() instanceof ScoreSummary && phone.dialog() == 5);
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitFor("the alert settings", () -> phone.screen() instanceof SeriesScreen);
        // Two DOWN presses and FIRE tick the flash option, saved as "1" in slot 18.
        phone.press(Phone.DOWN, 2);
        phone.press(Phone.FIRE);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("saved", () -> phone.dialog() == 5);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the settings", () -> phone.screen() instanceof ScoreSummary);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitFor("the schedule settings", () -> phone.screen() instanceof ScheduleSettingsScreen);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("saved", () -> phone.dialog() == 5);
        phone.home();
        phone.menu(1);
        phone.waitFor("the settings", () -> phone.screen() instanceof ScoreSummary);
        // Three UP presses then three DOWN presses put the focus on the refresh time item whatever
        // was focused before.
        phone.press(Phone.UP, 3);
        phone.press(Phone.DOWN, 3);
        phone.press(Phone.FIRE);
        phone.waitFor("the refresh time", () -> phone.screen() instanceof VideoScreen);
        phone.press(Phone.FIRE);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("saved", () -> phone.dialog() == 5);

        // The saved values are read back through a new StringTable rather than the app's live one.
        StringTable stored = new StringTable();
        assertEquals("1", stored.getValue(15), "GMT");
        assertEquals("1", stored.getValue(18), "flash checked");
        assertEquals("1", stored.getValue(20), "date-wise schedule");
        assertEquals("10", stored.getValue(29), "10 seconds");

        phone.home();
        // Only requests after this point count, so the match list asked with the new settings is
        // picked out.
        int asked = phone.stub.requests().size();
        phone.press(Phone.FIRE);
        phone.waitFor("the current matches", () -> phone.screen() instanceof MatchesScreen);
        DataServer.Request first = phone.request("/live/live-matches.action", r -> phone.stub.requests().indexOf(r) >= asked);
        // With GMT chosen, the tz parameter is empty.
        assertEquals("", first.param("tz"), "no local time zone is sent for GMT");
        long start = System.currentTimeMillis();
        // The second list request must come within 15 seconds, so the refresh time of 10 seconds
        // is in force.
        phone.stub.await(r -> r.path.endsWith("/live/live-matches.action") && r != first, 20000);
        assertTrue(System.currentTimeMillis() - start < 15000, "polled again after 10 s");
        phone.home();
        phone.section(4);
        // listMode 0 is the date-wise schedule that slot 20 stores.
        phone.waitFor("the schedule, date-wise", () -> phone.screen() instanceof CalendarScreen
                && ((CalendarScreen) phone.screen()).listMode == 0);
    }

    @Test
    @Order(3)
    void tellYourFriendsSendsTheTextBySmsOnceANumberIsGiven() throws Exception {
        phone.menu(5);
        phone.waitFor("Tell Your Friends", () -> phone.screen() instanceof ImageHolder);
        phone.press(Phone.SOFT_LEFT);
        // Sending with no number only raises dialog 6, and the check after it finds no SMS sent.
        phone.waitFor("the missing number", () -> phone.dialog() == 6);
        assertEquals(List.of(), phone.sentSms());
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.FIRE);
        phone.waitFor("the number's box", () -> phone.current() instanceof TextBox);
        phone.answer("5551234", "OK");
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitFor("the message's box", () -> phone.current() instanceof TextBox);
        phone.answer("Scores on the go", "OK");
        phone.press(Phone.SOFT_LEFT);
        // Each sent SMS is recorded as its sms URL, a tab, then its text.
        phone.waitFor("the SMS", () -> phone.sentSms().contains("sms://5551234\tScores on the go"));
        phone.waitFor("sent", () -> phone.dialog() == 5);
    }

    @Test
    @Order(4)
    void sendMatchStatusSendsTheServersStatusBySms() throws Exception {
        phone.liveScorecard();
        phone.menu(6);
        phone.waitFor("Send Match Status", () -> phone.screen() instanceof ImageHolder);
        phone.press(Phone.FIRE);
        phone.waitFor("the number's box", () -> phone.current() instanceof TextBox);
        phone.answer("5559876", "OK");
        phone.press(Phone.SOFT_LEFT);
        // The status request names the match the scorecard shows, and the server's status text,
        // which holds " ov) ", is sent by SMS.
        assertEquals(String.valueOf(MatchesScreen.selectedMatchId), phone.request("/live/send-match-status.action").param("mi"));
        phone.waitFor("the SMS", () -> phone.sentSms().stream().anyMatch(line -> line.startsWith("sms://5559876\t")
                && line.contains(" ov) ")));
    }

    @Test
    @Order(5)
    void keySetupStoresTheSoftKeysThatTheCanvasUsesAfter() throws Exception {
        phone.menu(8);
        phone.waitFor("the key wizard", () -> phone.current() instanceof KeySetupCanvas);
        // The wizard takes three key presses: -21 is stored as the left soft key in slot 4, and
        // the -22 pair sets the right.
        phone.press(-21);
        phone.press(-22);
        phone.press(-22);
        phone.waitFor("the main menu", () -> phone.screen() instanceof MainMenu);
        assertEquals("-21", MainController.getInstance().stringTable.get(4));
        phone.press(-21);
        // The new left key opens the options menu, which sets started.
        phone.waitFor("the options menu on the new left key", () -> MainController.getInstance().started);
        phone.press(Phone.DOWN, 8);
        phone.press(Phone.FIRE);
        phone.waitFor("the key wizard", () -> phone.current() instanceof KeySetupCanvas);
        // The wizard is run again with the phone's own soft keys, and the canvas then uses
        // SOFT_RIGHT as its right key.
        phone.press(Phone.SOFT_LEFT);
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the main menu", () -> phone.screen() instanceof MainMenu);
        assertEquals(Phone.SOFT_RIGHT, MainController.getInstance().canvas.rightSoftKey);
    }

    private static String analyticsState() throws Exception {
        // The store is opened without creating it, and record 1 is decoded as ISO-8859-1, one
        // character per byte; it is closed even when the read fails.
        RecordStore store = RecordStore.openRecordStore("flurry.sdk.agent", false);
        try {
            return new String(store.getRecord(1), StandardCharsets.ISO_8859_1);
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    @Order(6)
    void analyticsUploadsAtStartAndKeepsThePagesAcrossAPauseAndResume() throws Exception {
        DataServer.Request upload = phone.request("/aap.do", r -> r.host.equals("data.flurry.com"));
        // The upload body must hold a device id made of BT and twelve hex digits, from the
        // Bluetooth address.
        assertTrue(Pattern.compile("BT[0-9A-F]{12}").matcher(new String(upload.body, StandardCharsets.ISO_8859_1)).find(),
                "the device id from the Bluetooth address");
        phone.press(Phone.FIRE);
        phone.waitFor("the current matches", () -> phone.screen() instanceof MatchesScreen);
        phone.home();
        MIDletBridge.getMIDletAccess().pauseApp();
        // A pause saves the session's pages, and the second pause shows that pages seen after the
        // resume are added too.
        assertTrue(analyticsState().contains("/CurrentMatches"), "the session's pages are saved at a pause");
        MIDletBridge.getMIDletAccess().startApp();
        phone.section(6);
        phone.waitFor("the news", () -> phone.screen() instanceof NoticeScreen);
        phone.home();
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(analyticsState().contains("/NewsList"), "the session goes on after a resume");
        MIDletBridge.getMIDletAccess().startApp();
    }

    @Test
    @Order(7)
    void signUpWithATakenNameAndItsEmailOffersToRestoreTheAccount() throws Exception {
        phone.menu(3);
        phone.waitFor("the gateway", () -> phone.screen() instanceof LoginScreen);
        phone.press(Phone.FIRE);
        phone.waitFor("the sign-up form", () -> phone.screen() instanceof ProfileScreen2);
        phone.signUp("Kapil Dev", "07700900456", "kapil@example.com", "kapil");
        assertEquals("kapil", phone.request("/user/user-reg.action").param("uname"));
        // The name kapil is taken by an account with the same email, so dialog 27 offers to
        // restore it over the names to choose from.
        phone.waitFor("the account to restore, over the names to choose from", () -> phone.dialog() == 27);
        phone.press(Phone.SOFT_LEFT);
        // SOFT_LEFT restores by loading profile 900, and the account's user code U900 is then kept
        // in slot 0.
        assertEquals("900", phone.request("/user/load-user-profile.action").param("uid"));
        phone.waitFor("restored", () -> phone.dialog() == 5);
        assertEquals("U900", MainController.getInstance().stringTable.getValue(0), "the account's user code");
    }

    @Test
    @Order(8)
    void exitAsksThenClearsTheAdAndNewsStoresAndEndsTheSession() throws Exception {
        phone.section(5);
        phone.waitFor("the results", () -> phone.screen() instanceof ResultsCanvas);
        phone.home();
        // The results page and the ads leave the Tricastmedia and 1 stores behind, which the exit
        // must remove.
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).containsAll(List.of("Tricastmedia", "1")));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the exit question", () -> phone.dialog() == 6);
        // SOFT_RIGHT declines the question and leaves the main menu with no dialog; SOFT_LEFT on
        // the second question confirms the exit.
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the main menu again", () -> phone.screen() instanceof MainMenu && phone.dialog() == -1);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the exit question", () -> phone.dialog() == 6);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the app to end", () -> !(phone.current() instanceof GameCanvas));
        List<String> stores = Arrays.asList(RecordStore.listRecordStores());
        // The exit deletes the ad and news stores but keeps config, and the analytics record ends
        // with the results page.
        assertTrue(!stores.contains("Tricastmedia") && !stores.contains("1") && stores.contains("config"), stores.toString());
        assertTrue(analyticsState().contains("/Results"), "the session is ended and saved");
    }
}
