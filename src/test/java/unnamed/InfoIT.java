package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** News, downloads, ICC rankings, About and Help. */
class InfoIT extends FromTheMainMenu {
    @Test
    void newsListAndAnItemThenTheListFromTheRecordStore() throws Exception {
        // The news reply is held 3 s so the splash is still up when the right soft key goes; key()
        // sends at once, where press() would wait for the loading to end.
        phone.stub.delay("/news/news-item.action", 3000);
        phone.section(6);
        phone.waitFor("the news loading", () -> phone.screen() instanceof SplashScreen);
        phone.key(Phone.SOFT_RIGHT);
        phone.home();
        phone.section(6);
        phone.waitFor("the news", () -> phone.screen() instanceof NoticeScreen);
        // Three items and a cleared loading flag are needed before FIRE picks the first item,
        // whose id the detail request carries as 1.
        phone.waitFor("three items", () -> ((Vector<?>) Phone.field(phone.screen(), "newsItems")).size() == 3
                && !(Boolean) Phone.field(phone.screen(), "loading"));
        phone.press(Phone.FIRE);
        phone.waitFor("the item's text", () -> phone.screen() instanceof ReplyScreen);
        assertEquals("1", phone.request("/news/detail-news.action").param("newsItemId"));
        phone.home();
        // Requests up to here are counted so the check below sees only the second visit's, none of
        // which may be for the news list.
        int asked = phone.stub.requests().size();
        phone.section(6);
        phone.waitFor("the stored news", () -> phone.screen() instanceof NoticeScreen);
        assertEquals(3, ((Vector<?>) Phone.field(phone.screen(), "newsItems")).size());
        assertTrue(phone.stub.requests().stream().skip(asked).noneMatch(r -> r.path.endsWith("/news-item.action")),
                "the second visit reads the record store");
    }

    @Test
    void downloadCategoriesItemsAndTheDownloaderLink() throws Exception {
        // section(8) presses DOWN eight times, then FIRE; the next FIRE opens the first of two
        // categories, sent as cid 1.
        phone.section(8);
        phone.waitFor("the categories", () -> phone.screen() instanceof CommentListScreen);
        assertEquals(2, ((SplitResult) Phone.field(phone.screen(), "items")).size());
        phone.press(Phone.FIRE);
        phone.waitFor("the ringtones", () -> phone.screen() instanceof TextScreen);
        assertEquals("1", phone.request("/download/download-selected-cat-list.action").param("cid"));
        phone.waitFor("three ringtones", () -> ((SplitResult) Phone.field(phone.screen(), "items")).size() == 3);
        // The second ringtone's download is handed to platformRequest, so it is looked for there.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitFor("the download", () -> phone.platformRequests.stream()
                .anyMatch(u -> u.endsWith("/downloader.action?jc=41&fid=12&ivu=Y")));
    }

    @Test
    void rankingTypesTeamAndPlayerRankingsAndAProfile() throws Exception {
        // menu(4) picks the options menu's fifth item; request() below blocks until the first
        // format's rank-type request with prid 1 is seen.
        phone.menu(4);
        phone.waitFor("the formats", () -> phone.screen() instanceof ItemCache);
        assertEquals(3, ((SplitResult) Phone.field(phone.screen(), "items")).size());
        phone.press(Phone.FIRE);
        phone.request("/rank-type.action", r -> "1".equals(r.param("prid")));
        phone.waitFor("the Test ranking types", () -> ((SplitResult) Phone.field(phone.screen(), "items")).size() == 3);
        phone.press(Phone.FIRE);
        phone.waitFor("the team rankings", () -> phone.screen() instanceof TeamRankingCanvas);
        assertEquals(3, ((SplitResult) Phone.field(phone.screen(), "teams")).size());
        // Back from the team rankings, DOWN and FIRE pick the second ranking type, sent as rt 2
        // with the same prid.
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the ranking types", () -> phone.screen() instanceof ItemCache);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitFor("the batsmen", () -> phone.screen() instanceof ProfileView);
        assertEquals("1", phone.request("/icc-ranking.action", r -> "2".equals(r.param("rt"))).param("prid"), "Test batsmen");
        assertEquals(2, ((SplitResult) Phone.field(phone.screen(), "records")).size());
        phone.press(Phone.FIRE);
        phone.waitFor("the profile", () -> phone.screen() instanceof PlayerProfileScreen);
        phone.waitFor("Sangakkara's figures",
                () -> "Kumar Sangakkara".equals(((ProfileData) Phone.field(phone.screen(), "profileData")).name));
    }

    @Test
    void aboutAndHelp() throws Exception {
        phone.menu(6);
        phone.waitFor("About", () -> phone.screen() instanceof PlayerStatsScreen);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the main menu", () -> phone.screen() instanceof MainMenu);
        // Help is checked only by the URL it hands to platformRequest.
        phone.menu(7);
        phone.waitFor("the help page", () -> phone.platformRequests.stream().anyMatch(u -> u.contains("/help.php?ver=1.0")));
    }
}
