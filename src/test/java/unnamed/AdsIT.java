/*
 * Checks each ad the app shows, driving the phone and reading what the DataServer received and
 * what the app keeps. The tests share one phone and run in a fixed order. Some need a request that
 * only goes on some visits to the current matches, so openCurrentMatchesUntil reopens that list
 * until the request appears or the tries run out. pressGotoOnTheLoadingScreensAd holds the match
 * list's reply back so the loading screen stays up long enough to press its ad's Goto.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.rennevan.autumn.main.MainController;

/** The ads, all from the ad stand-in: the bottom promotion, the loading screen's ad, the live banner, the alerts' pictures. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdsIT extends FromTheMainMenu {
    /** Opens the current matches from the main menu until the request that path names has gone. */
    private static void openCurrentMatchesUntil(String path) throws Exception {
        // Allows four tries and stops as soon as any request so far ends with the given path.
        openCurrentMatchesUntil(4, () -> phone.stub.requests().stream().anyMatch(r -> r.path.endsWith(path)));
    }

    private static void openCurrentMatchesUntil(int times, java.util.function.BooleanSupplier done) throws Exception {
        // The check comes before each try, so no reopening happens once the wanted request or
        // state is there.
        for (int i = 0; i < times && !done.getAsBoolean(); i++) {
            phone.home();
            phone.press(Phone.FIRE);
            phone.waitFor("the current matches", () -> phone.screen() instanceof MatchesScreen);
        }
    }

    /** Opens the current matches with a slow reply, waits for the loading screen's ad of that title and presses its Goto. */
    private static void pressGotoOnTheLoadingScreensAd(String title) throws Exception {
        phone.home();
        // The match list's reply is held back 10 seconds so the loading screen, and its ad, stay
        // up while the test waits for the title.
        phone.stub.delay("/live/live-matches.action", 10000);
        phone.press(Phone.FIRE);
        phone.waitFor("the loading screen's ad " + title, () -> phone.screen() instanceof SplashScreen
                && title.equals(Phone.field(phone.screen(), "title")));
        phone.key(Phone.SOFT_LEFT);
    }

    @Test
    @Order(1)
    void theScoringAlertsShowTheEventAdsPictures() throws Exception {
        phone.press(Phone.FIRE);
        phone.waitFor("the current matches", () -> phone.screen() instanceof MatchesScreen);
        phone.press(Phone.FIRE);
        phone.waitFor("the FOUR! alert", () -> phone.dialog() == 2);
        // The event ads request must have gone by the first alert before the next alert can use
        // its pictures.
        phone.request("/adds/events-ad-request.action");
        phone.home();
        // The server announces a SIX! alert of kind 3 for match 501, and the next visit shows it
        // as dialog 3.
        phone.stub.alert("501", 3, "SIX!", "MS Dhoni%85%75%8%3%113.33%");
        phone.press(Phone.FIRE);
        phone.waitFor("the current matches", () -> phone.screen() instanceof MatchesScreen);
        phone.press(Phone.FIRE);
        phone.waitFor("the SIX! alert", () -> phone.dialog() == 3);
        Image picture = (Image) Phone.field(MainController.getInstance().getSettingsState(), "image");
        // The alert's picture is 182 pixels wide, which the test takes to be the event ads'
        // picture.
        assertEquals(182, picture.getWidth(), "the event ads' SIX picture");
    }

    @Test
    @Order(2)
    void theBottomPromotionOpensItsPageWithGoto() throws Exception {
        openCurrentMatchesUntil("/adsServer/pAdsAction");
        phone.request("/adsServer/pAdsAction");
        // The promotion is shown as the canvas overlay image, and closing it sets the overlay back
        // to null.
        phone.waitFor("the promotion", () -> MainController.getInstance().canvas.overlayImage != null);
        // the promotion takes the soft keys: Goto on the left
        phone.key(Phone.SOFT_LEFT);
        phone.waitFor("its page", () -> phone.platformRequests.contains("http://www.example.com/ad/promo"));
        phone.waitFor("the promotion closed", () -> MainController.getInstance().canvas.overlayImage == null);
    }

    @Test
    @Order(3)
    void theLoadingScreenShowsTheAdAndGotoOpensIt() throws Exception {
        openCurrentMatchesUntil("/adsServer/betaAdsReqAction");
        // The display ad request that carries sp_id 33 must have gone, and then the ad is kept by
        // AdManager.
        phone.request("/adsServer/betaAdsReqAction", r -> "33".equals(r.param("sp_id")));
        phone.waitFor("the ad kept", () -> AdManager.getInstance().getCachedDisplayAd() != null);
        pressGotoOnTheLoadingScreensAd("Cricket on your phone");
        phone.waitFor("its page", () -> phone.platformRequests.contains("http://www.example.com/ad/display"));
    }

    @Test
    @Order(4)
    void theLiveBannerOpensItsPage() throws Exception {
        phone.liveScorecard();
        phone.request("/adsServer/liveAdAction");
        // The banner is set on LiveMatchScreen itself, and FIRE on the scorecard opens its page.
        phone.waitFor("the banner", () -> LiveMatchScreen.adBanner != null);
        phone.press(Phone.FIRE);
        phone.waitFor("its page", () -> phone.platformRequests.contains("http://www.example.com/ad/banner"));
    }

    @Test
    @Order(5)
    void theLoadingScreensSmsAdSendsItsTextOnceConfirmed() throws Exception {
        // the ad shown its number of times, the next one the ad server sends is its SMS ad
        openCurrentMatchesUntil(8, () -> AdManager.getInstance().getCachedDisplayAd() != null
                && AdManager.getInstance().getCachedDisplayAd().getKind() == 2);
        // Up to eight visits, until the kept ad is of kind 2, the SMS ad.
        pressGotoOnTheLoadingScreensAd("Scores by SMS");
        phone.waitFor("the question", () -> phone.dialog() == 24);
        phone.key(Phone.SOFT_LEFT);
        // Confirming the question sends the ad's text as an SMS to its number.
        phone.waitFor("the SMS", () -> phone.sentSms().contains("sms://5550100\tCRICKET"));
        assertEquals(-1, phone.dialog(), "the question closed");
    }
}
