/*
 * Drives the running app from its main menu through the series, recent matches, results and
 * schedule sections, and checks what each screen holds, read with Phone.field, and what the app
 * asked the stub, read with Phone.request. The tests run in their @Order order on one shared
 * phone, so each one starts wherever the screens and caches were left by the ones before it. Keys
 * go through Phone.press, which waits for loading and redrawing to end first, and each waitFor
 * adds a pause after its condition holds.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;
import java.util.function.Supplier;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.rennevan.autumn.main.MainController;

/** Series (with the layouts its items open), recent matches, results and the schedule. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SeriesIT extends FromTheMainMenu {
    /** SERIES, then its first entry: the World Cup's menu of nine items. */
    private static void worldCupMenu() throws Exception {
        // section(1) presses DOWN once and then FIRE, so the second main menu row opens; the
        // series list shows as an ErrorScreen.
        phone.section(1);
        phone.waitFor("the series list", () -> phone.screen() instanceof ErrorScreen);
        phone.press(Phone.FIRE);
        phone.waitFor("the World Cup menu", () -> "ICC World Cup 2011".equals(phone.screen().title));
    }

    /** Opens the World Cup menu's item at index and waits for the screen its layout shows. */
    private static BaseScreen item(int index, Class<?> layout) throws Exception {
        // Nine UP presses come before the DOWN count, so index is counted from the menu's first
        // row whichever item was opened last.
        phone.press(Phone.UP, 9);
        phone.press(Phone.DOWN, index);
        phone.press(Phone.FIRE);
        // The layout's simple name is the timeout message, and the screen returned is the one that
        // passed the instance check.
        phone.waitFor(layout.getSimpleName(), () -> layout.isInstance(phone.screen()));
        return phone.screen();
    }

    /**
     * Goes back with the right soft key and waits until the given check holds; to::get adapts the
     * Supplier to the BooleanSupplier that waitFor takes.
     */
    private static void back(Supplier<Boolean> to) throws Exception {
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the screen before", to::get);
    }

    @Test
    @Order(1)
    void seriesMenuOpensEachLayout() throws Exception {
        worldCupMenu();
        BaseScreen menu = phone.screen();
        // This is an identity check, so back() only passes when the very same menu object is shown
        // again, not a newly built one.
        Supplier<Boolean> atMenu = () -> phone.screen() == menu;
        assertEquals(2, ((Vector<?>) Phone.field(item(0, LoginScreen2.class), "items")).size());
        back(atMenu);
        assertEquals(2, ((ImageSlot[]) Phone.field(item(1, SearchScreen.class), "entries")).length);
        phone.tap(120, 250); // twice below the two rows, which selects none
        phone.tap(120, 250);
        // With no row selected after the two taps, FIRE opens the team's facts.
        phone.press(Phone.FIRE);
        phone.waitFor("the team's facts", () -> phone.screen() instanceof HelpScreen);
        assertTrue(Phone.field(phone.screen(), "lines").toString().contains("Captain"));
        back(() -> phone.screen() instanceof SearchScreen);
        back(atMenu);
        assertTrue(String.join(" ", (String[]) Phone.field(item(2, TeamScreen.class), "lines")).contains("14 teams"));
        back(atMenu);
        assertEquals(2, ((Vector<?>) Phone.field(item(3, ResultListScreen.class), "entries")).size());
        back(atMenu);
        assertTrue(Phone.field(item(4, HelpScreen.class), "lines").toString().contains("Yuvraj Singh"));
        back(atMenu);
        assertEquals(6, ((Vector<?>) Phone.field(item(5, PlayerScreen.class), "rows")).size());
        back(atMenu);
        assertEquals(1, ((Vector<?>) Phone.field(item(6, TournamentResultsScreen.class), "entries")).size());
        back(atMenu);
        item(7, ScorecardScreen.class);
        // The final's scorecard is asked for with mi=401.
        assertEquals("401", phone.request("/recentmatches/recent-match-data.action").param("mi"),
                "the final's scorecard is asked for");
    }

    @Test
    @Order(2)
    void actionGridCellsCallOpenAndTextBySms() throws Exception {
        worldCupMenu();
        item(8, ChartScreen.class);
        // Phone's until retries whenever the check throws, so a loading field that is not yet set
        // is simply checked again.
        phone.waitFor("the grid's items all read", () -> !(Boolean) Phone.field(phone.screen(), "loading"));
        assertEquals(3, ((SplitResult) Phone.field(phone.screen(), "items")).size());
        phone.press(Phone.FIRE);
        // The app's tel: URL reaches platformRequests through the message listener that
        // Phone.start registers.
        phone.waitFor("the call", () -> phone.platformRequests.contains("tel:+441234567890"));
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        // 24 is the dialog type the SMS question shows with; SOFT_LEFT below accepts it.
        phone.waitFor("the SMS question", () -> phone.dialog() == 24);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the SMS", () -> phone.sentSms().contains("sms://5555\tVOTE IND"));
        phone.waitFor("the message sent note", () -> phone.dialog() == 5);
        // SOFT_RIGHT closes the sent note, and then RIGHT moves on to the third cell, whose FIRE
        // opens a web page.
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        phone.waitFor("the web page", () -> phone.platformRequests.contains("http://www.example.com/cup"));
    }

    @Test
    @Order(3)
    void recentMatchesAndAFinishedMatchsFullScorecard() throws Exception {
        // section(2) presses DOWN twice from the top row before FIRE.
        phone.section(2);
        phone.waitFor("the recent matches", () -> phone.screen() instanceof RecentMatchesScreen);
        Vector<?> matches = (Vector<?>) Phone.field(phone.screen(), "matches");
        assertEquals(3, matches.size());
        assertEquals("Sri Lanka won by 5 wickets", ((MatchData) matches.elementAt(0)).description);
        phone.press(Phone.FIRE);
        phone.waitFor("the full scorecard", () -> phone.screen() instanceof ScorecardScreen);
        assertEquals("401", phone.request("/recentmatches/recent-match-data.action").param("mi"));
        SplitResult innings = (SplitResult) Phone.field(phone.screen(), "inningsList");
        assertEquals(2, innings.size());
        // Index 1 is the second innings, labelled SL.
        assertEquals("SL", ((Innings) innings.get(1)).label);
    }

    @Test
    @Order(4)
    void resultsOfASeriesItsTypesAndPointsTable() throws Exception {
        // The results are the sixth main menu row.
        phone.section(5);
        phone.waitFor("the results", () -> phone.screen() instanceof ResultsCanvas);
        BaseScreen results = phone.screen();
        assertEquals(3, ((SplitResult) Phone.field(results, "results")).size());
        phone.press(Phone.FIRE);
        phone.waitFor("the World Cup's results", () -> phone.screen() instanceof TournamentResultsScreen);
        // The first series in the results is asked for with tid=1.
        assertEquals("1", phone.request("/recentmatches/recent-series-data.action").param("tid"));
        assertEquals(2, ((SplitResult) Phone.field(phone.screen(), "groups")).size(), "the points table's groups");
        // Going back must return to the same results object, where the highlight is still on the
        // first row, so one DOWN reaches the Ashes.
        back(() -> phone.screen() == results);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitFor("the Ashes' result types", () -> phone.screen() instanceof InningsScreen);
        assertEquals(2, ((SplitResult) Phone.field(phone.screen(), "results")).size());
        phone.press(Phone.DOWN);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.waitFor("the Ashes' results", () -> phone.screen() instanceof TournamentResultsScreen);
        // Matching on tid=2 skips the World Cup request made earlier, which used tid=1.
        assertEquals("1", phone.request("/recentmatches/recent-series-data.action", r -> "2".equals(r.param("tid"))).param("type"),
                "all results, the first type, picked again with UP");
    }

    @Test
    @Order(5)
    void scheduleSeriesWiseDateWiseAndByCountryThenFromCache() throws Exception {
        // section(4) opens the fifth row, the schedule.
        phone.section(4);
        phone.waitFor("the schedule", () -> phone.screen() instanceof CalendarScreen);
        // The tz parameter must equal the time zone the app holds, the one set on the first run.
        assertEquals(MainController.getTimeZoneId(), phone.request("/calendar.action").param("tz"), "local time, as set");
        CalendarScreen calendar = (CalendarScreen) phone.screen();
        assertEquals(3, calendar.keys.size(), "one row per series");
        phone.press(Phone.FIRE);
        phone.waitFor("the series' matches", () -> phone.screen() instanceof MenuListScreen);
        back(() -> phone.screen() == calendar);
        phone.menu(2);
        // listMode 0 is the date-wise list that the options menu's third item picks.
        phone.waitFor("the date-wise list", () -> calendar.listMode == 0);
        assertEquals(3, calendar.items.size());
        phone.press(Phone.DOWN, 5);
        // Five DOWN presses over three items leave the selection at index 2, as DOWN does not
        // wrap.
        assertEquals(2, Phone.field(calendar, "selectedIndex"), "DOWN stops on the last match");
        phone.press(Phone.SOFT_LEFT);
        phone.press(Phone.UP, 2); // the popup keeps the highlight of its last use
        phone.press(Phone.FIRE);
        phone.waitFor("the countries", () -> phone.screen() instanceof Callbacks);
        phone.press(Phone.FIRE);
        phone.waitFor("India's matches", () -> phone.screen() instanceof MenuListScreen);
        // The country request is told apart from the plain schedule requests by its tId parameter.
        assertEquals("1", phone.request("/calendar.action", r -> r.param("tId") != null).param("tId"));
        assertEquals(1, ((Vector<?>) Phone.field(phone.screen(), "matches")).size());
        phone.home();
        // The number of requests so far is kept, so that only the requests made during the second
        // visit are checked.
        int asked = phone.stub.requests().size();
        phone.section(4);
        // The same calendar object is shown again, since no new one is built on the way back.
        phone.waitFor("the schedule again", () -> phone.screen() == calendar);
        assertTrue(phone.stub.requests().stream().skip(asked).noneMatch(r -> r.path.endsWith("/calendar.action")),
                "the second visit shows the schedule from the cache");
    }

    @Test
    @Order(6)
    void aKeptServerSectionOnTheFirstRowLeavesSeriesOnItsOwnRow() throws Exception {
        MainMenu menu = (MainMenu) phone.screen();
        // a section that an earlier start-up reply put on row 0, kept as the menu keeps it
        MainController.getInstance().stringTable.put("LIVE_TV_0_1_255_", 37);
        menu.needsRedraw = true;
        phone.press(Phone.DOWN, 2);
        // Two DOWN presses now land on the notificationSection row, which reads LIVE_TV.
        assertEquals("LIVE_TV", menu.notificationSection.text);
        // FIRE on this row still opens the series list, so series keeps a row of its own.
        phone.press(Phone.FIRE);
        phone.waitFor("the series list", () -> phone.screen() instanceof ErrorScreen);
        phone.home();
        // The finger goes down at y 250, moves to 100 and is lifted at 5.
        phone.drag(120, 250, 100, 5); // lifted on the header, which takes no tap
        assertEquals(1, menu.pager.firstIndex, "the ten rows scrolled, and none is selected");
        phone.press(Phone.FIRE);
        // The selection is back on row 0.
        assertEquals(0, Phone.field(menu, "selectedIndex"), "FIRE opened nothing and went back to the top row");
    }
}
