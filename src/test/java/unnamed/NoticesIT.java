package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The server's notices on any reply: go to a page (22), and update the app (12), which ends it. */
class NoticesIT {

    @Test
    void goToOpensThePageAndUpdateOpensTheNewSuiteThenEnds() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.stub.notice("/live/live-matches.action", 22, "Final", "Watch the final's highlights.", "http://www.example.com/final");
        // FIRE on the main menu's first row asks for live matches, whose reply carries the notice.
        phone.press(Phone.FIRE);
        phone.waitFor("the go-to notice", () -> phone.dialog() == 22);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the page", () -> phone.platformRequests.contains("http://www.example.com/final"));
        phone.home();
        phone.stub.notice("/live/live-matches.action", 12, "Update", "A new version is ready.", "http://www.example.com/cricket.jad");
        phone.press(Phone.FIRE);
        phone.waitFor("the update notice", () -> phone.dialog() == 12);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the new suite", () -> phone.platformRequests.contains("http://www.example.com/cricket.jad"));
        phone.waitFor("the app to end", () -> !(phone.current() instanceof GameCanvas));
        assertTrue(phone.stub.requests().stream().filter(r -> r.path.endsWith("/live/live-matches.action")).count() == 2);
    }
}
