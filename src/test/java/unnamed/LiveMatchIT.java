/*
 * Drives the app against a stub data server, opening the current matches and then each screen
 * reachable from a live scorecard, and checks both the fields those screens hold and the requests
 * the stub records. The tests run in the order fixed by @Order and share one phone and its stub,
 * so the recorded requests build up across tests. Each test starts with key presses or phone
 * helpers that reach its screen, and waits on a condition instead of assuming a screen switch is
 * instant. Several tests measure real time to show that a screen asks for its data again on a
 * timer while it stays open.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.rennevan.autumn.main.MainController;

import stubs.DataServer;

/** Current matches and everything under a live match (India v Australia, match 501, in the data). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LiveMatchIT extends FromTheMainMenu {
    @Test
    @Order(1)
    void currentMatchesListTheLiveMatchesAndRefreshOnTheTimer() throws Exception {
        phone.press(Phone.FIRE);
        phone.waitFor("the current matches", () -> phone.screen() instanceof MatchesScreen);
        // The matches screen's field is read by name, and its first element must be the India v
        // Australia match.
        Vector<?> matches = (Vector<?>) Phone.field(phone.screen(), "matches");
        assertEquals(2, matches.size());
        assertEquals("India v Australia", ((MatchData) matches.elementAt(0)).result);
        long first = System.currentTimeMillis();
        // Waits for the first list request, so the clock below starts only after the list has been
        // fetched once.
        phone.request("/live/live-matches.action");
        // Blocks for up to 40 seconds until a list request arrives more than 25 seconds after that
        // first one; a refresh at 30 seconds passes, while an extra fetch at 10 seconds fails the
        // next count of exactly two.
        phone.stub.await(r -> r.path.endsWith("/live/live-matches.action") && System.currentTimeMillis() - first > 25000, 40000);
        assertEquals(2, phone.stub.requests().stream().filter(r -> r.path.endsWith("/live/live-matches.action")).count());
    }

    @Test
    @Order(2)
    void aLiveScorecardShowsTheMatchAndItsOptionsMenu() throws Exception {
        LiveMatchScreen card = phone.liveScorecard();
        DataServer.Request update = phone.request("/live/live-update.action");
        // The scorecard's update request carries the match number 501 as its mi parameter.
        assertEquals("501", update.param("mi"));
        MatchData match = (MatchData) Phone.field(card, "matchData");
        assertEquals("Ind: 215/4", match.battingSummary);
        assertEquals("RR: 5.06", match.runRate);
        assertEquals(4, match.batters.length);
        assertEquals("MS Dhoni", match.batters[3].name);
        assertEquals(3, match.bowlers.length);
        assertEquals(6, match.recentBalls.length);
        // Soft left opens the options menu, which MainController reports through started; soft
        // right closes it again.
        phone.press(Phone.SOFT_LEFT);
        assertTrue(MainController.getInstance().started, "the options menu is open");
        phone.press(Phone.SOFT_RIGHT);
        assertTrue(!MainController.getInstance().started);
    }

    @Test
    @Order(3)
    void aScoringAlertPopsUpAsTheSettingsSay() throws Exception {
        phone.press(Phone.FIRE);
        phone.waitFor("the current matches", () -> phone.screen() instanceof MatchesScreen);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        // The second match has a hundred in the data, so opening its scorecard raises the alert
        // dialog.
        phone.waitFor("the HUNDRED! alert of the second match", () -> phone.dialog() == 4);
        // Filtering on mi 502 shows that the update for the second match was sent, not just the
        // first match's update.
        assertEquals("502", phone.request("/live/live-update.action", r -> "502".equals(r.param("mi"))).param("mi"));
        assertEquals("1", MainController.getInstance().stringTable.getValue(16), "sound is on");
        assertNotNull(AlertScreen.class.getResourceAsStream("/hurrah.wav"), "the milestone sound is in the suite");
        phone.press(Phone.SOFT_RIGHT);
        // Waits for the dialog value -1, which this wait names as the alert closing.
        phone.waitFor("the alert to close", () -> phone.dialog() == -1);
    }

    @Test
    @Order(4)
    void theFullScorecardShowsBothInnings() throws Exception {
        phone.liveScorecard();
        phone.menu(1);
        phone.waitFor("the full scorecard", () -> phone.screen() instanceof ScorecardScreen);
        // The innings list has Australia first at index 0 and India's 215 second at index 1.
        SplitResult innings = (SplitResult) Phone.field(phone.screen(), "inningsList");
        assertEquals(2, innings.size());
        assertEquals("Aus", ((Innings) innings.get(0)).label);
        assertEquals("215", ((Innings) innings.get(1)).runs);
        assertEquals(5, ((Innings) innings.get(1)).batters.size());
        // the fall of wickets at the bottom scrolls beside its label, never over it
        SplitResult labels = Animator.getQueue(MainController.getInstance().ticker);
        TextLabel falls = (TextLabel) labels.get(0);
        // Keeps the label lowest on screen; with y values 40, 120 and 300 it ends on the one at
        // 300.
        for (int i = 1; i < labels.size(); i++) {
            falls = ((TextLabel) labels.get(i)).y > falls.y ? (TextLabel) labels.get(i) : falls;
        }
        int[] label;
        int[] later;
        do {
            // An overlay over the strip would spoil the comparison, so it is dismissed and both
            // pictures are taken again.
            if (MainController.getInstance().canvas.overlayImage != null) {
                phone.key(Phone.SOFT_RIGHT);
            }
            // Takes a strip 90 pixels wide at the label's rows twice, five seconds apart; equal
            // pixels mean the label stayed put while the text beside it moved.
            label = phone.picture().getRGB(0, falls.y, 90, falls.height, null, 0, 90);
            Thread.sleep(5000);
            later = phone.picture().getRGB(0, falls.y, 90, falls.height, null, 0, 90);
        } while (MainController.getInstance().canvas.overlayImage != null);
        assertArrayEquals(label, later, "the label of the fall of wickets");
        // a tap on an innings tab, in the band above the list, shows that innings
        BaseScreen card = phone.screen();
        // Aims 12 pixels above the list's top, offset by the screen's yOffset; with yOffset 20 and
        // listTop 80 the tap lands at y 88.
        int tabs = MainController.yOffset + (Integer) Phone.field(card, "listTop") - 12;
        // A tap on the right half picks India, innings 1, and a tap on the left half picks
        // Australia, innings 0.
        phone.tap(180, tabs);
        phone.waitFor("India's innings", () -> (Integer) Phone.field(card, "selectedInnings") == 1);
        phone.tap(60, tabs);
        phone.waitFor("Australia's innings", () -> (Integer) Phone.field(card, "selectedInnings") == 0);
    }

    @Test
    @Order(5)
    void commentaryShowsTheBallsAndRefreshesWhileOpen() throws Exception {
        phone.liveScorecard();
        phone.menu(4);
        phone.waitFor("the commentary", () -> phone.screen() instanceof CommentaryScreen);
        SplitResult lines = (SplitResult) Phone.field(phone.screen(), "lines");
        assertTrue(lines.size() >= 6);
        long opened = System.currentTimeMillis();
        // As with the matches list, a commentary request more than 20 seconds after opening, seen
        // within 40 seconds, shows a timed refresh.
        assertNotNull(phone.stub.await(r -> r.path.endsWith("/live/commentry.action") && System.currentTimeMillis() - opened > 20000, 40000),
                "the commentary is asked for again while it is open");
    }

    @Test
    @Order(6)
    void matchInfoListsTheVenueAndToss() throws Exception {
        phone.liveScorecard();
        phone.press(Phone.SOFT_LEFT);
        // Walks the options menu to match info: five steps down, right into the submenu, then
        // fire.
        phone.press(Phone.DOWN, 5);
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        phone.waitFor("the match info", () -> phone.screen() instanceof ChoiceScreen);
        // The update request asks for match info by setting minfo to 1.
        assertEquals("1", phone.request("/live/live-update.action", r -> "1".equals(r.param("minfo"))).param("minfo"));
        String lines = Phone.field(phone.screen(), "lines").toString();
        assertTrue(lines.contains("Venue") && lines.contains("Toss"), lines);
    }

    @Test
    @Order(7)
    void squadsOfBothTeamsAndAPlayersProfile() throws Exception {
        phone.liveScorecard();
        phone.menu(2);
        phone.waitFor("the squads list", () -> phone.screen() instanceof SquadScreen);
        phone.press(Phone.FIRE);
        phone.waitFor("the squad", () -> phone.screen() instanceof ArchiveScreen);
        // The first squad in the list is India's, so tn carries India; the first player in it has
        // pid 101.
        assertEquals("India", phone.request("/live/squad.action").param("tn"));
        assertEquals(5, ((SplitResult) Phone.field(phone.screen(), "items")).size());
        phone.press(Phone.FIRE);
        phone.waitFor("the player profile", () -> phone.screen() instanceof PlayerProfileScreen);
        assertEquals("101", phone.request("/live/player-profile.action").param("pid"));
        ProfileData profile = (ProfileData) Phone.field(phone.screen(), "profileData");
        assertEquals("Sachin Tendulkar", profile.name);
        assertEquals("18111", profile.runs);
    }

    @Test
    @Order(8)
    void graphsAndTheWagonWheelAreDrawnByTheServer() throws Exception {
        phone.liveScorecard();
        phone.menu(3);
        phone.waitFor("the graphs list", () -> phone.screen() instanceof StatsScreen);
        phone.press(Phone.FIRE);
        phone.waitFor("the first innings graph", () -> phone.screen() instanceof TeamStatsScreen);
        // The first graph is requested with gc 1, and the screen holds the image the server
        // returned.
        assertEquals("1", phone.request("/live/overs-graph-data.action").param("gc"));
        assertNotNull(Phone.field(phone.screen(), "graphImage"));
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the graphs list", () -> phone.screen() instanceof StatsScreen);
        phone.press(Phone.DOWN, 3);
        phone.press(Phone.FIRE);
        phone.waitFor("the squads to pick a batter from", () -> phone.screen() instanceof SquadScreen);
        phone.press(Phone.FIRE);
        phone.waitFor("the squad", () -> phone.screen() instanceof ArchiveScreen);
        // Two steps down picks the third batter, whose wagon wheel is requested with pid 103.
        phone.press(Phone.DOWN, 2);
        phone.press(Phone.FIRE);
        phone.waitFor("the wagon wheel", () -> phone.screen() instanceof ResultScreen);
        assertEquals("103", phone.request("/live/wagon-graph.action").param("pid"));
    }

    @Test
    @Order(9)
    void highlightsAndMatchPulse() throws Exception {
        phone.liveScorecard();
        phone.press(Phone.SOFT_LEFT);
        phone.press(Phone.DOWN, 5);
        phone.press(Phone.RIGHT);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitFor("the highlights from Info", () -> phone.screen() instanceof HighlightsScreen);
        // Only requests after this count are searched, so the update already sent for the
        // scorecard cannot satisfy the wait.
        int shown = phone.stub.requests().size();
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the live scorecard asked for again", () -> phone.screen() instanceof LiveMatchScreen
                && phone.stub.requests().stream().skip(shown).anyMatch(r -> r.path.endsWith("/live/live-update.action")));
        phone.menu(7);
        phone.waitFor("the match pulse", () -> phone.screen() instanceof MatchPulseScreen);
        assertEquals(3, ((SplitResult) Phone.field(phone.screen(), "items")).size());
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the live scorecard", () -> phone.screen() instanceof LiveMatchScreen);
        // Here the highlights are opened from the commentary, so soft right must go back to the
        // commentary and fetch it again, not to the scorecard.
        phone.menu(4);
        phone.waitFor("the commentary", () -> phone.screen() instanceof CommentaryScreen);
        phone.menu(7);
        phone.waitFor("the highlights", () -> phone.screen() instanceof HighlightsScreen);
        // The highlights request carries pn 1.
        assertEquals("1", phone.request("/live/match-high-light.action").param("pn"));
        int asked = phone.stub.requests().size();
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the commentary asked for again", () -> phone.screen() instanceof CommentaryScreen
                && phone.stub.requests().stream().skip(asked).anyMatch(r -> r.path.endsWith("/live/commentry.action")));
    }
}
