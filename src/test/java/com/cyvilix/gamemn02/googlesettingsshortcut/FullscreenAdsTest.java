/*
 * Drives MainActivity through the fullscreen ads around its shortcuts, the reviewer and consent,
 * with the fake inventory supplying the ads. The tests read started activities through Robolectric
 * and answer them with result codes. They check the blur layer by reflection, the analytics events
 * through the captured logs, and the reviewer's requests through a local mock server. Each test
 * starts the app with its own remote config values, and tearDown resets the shared state
 * afterwards.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut;

import static com.cyvilix.gamemn02.googlesettingsshortcut.AppTestSupport.GOOGLE_SETTINGS_CLASS;
import static com.cyvilix.gamemn02.googlesettingsshortcut.AppTestSupport.ad;
import static com.cyvilix.gamemn02.googlesettingsshortcut.AppTestSupport.idle;
import static com.cyvilix.gamemn02.googlesettingsshortcut.AppTestSupport.installPlayServices;
import static com.cyvilix.gamemn02.googlesettingsshortcut.AppTestSupport.logged;
import static com.cyvilix.gamemn02.googlesettingsshortcut.AppTestSupport.startApp;
import static com.cyvilix.gamemn02.googlesettingsshortcut.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvilix.gamemn02.googlesettingsshortcut.utils.CustomFrameLayout;
import com.google.android.gms.ads.AdInventory;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The fullscreen ads around the shortcuts, the reviewer and consent, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenAdsTest {

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    private static MainActivity launch() {
        // setup runs the activity through create, start and resume, and the looper is then idled
        // so posted ad work completes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static ShadowActivity.IntentForResult nextStarted(MainActivity activity) {
        // Returns the next recorded start-for-result, or null when none is left; the refusal tests
        // rely on that null.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Read by reflection, because only the field shows whether the blur layer is on.
     */
    private static Object blurOf(MainActivity activity) throws ReflectiveOperationException {
        Field field = CustomFrameLayout.class.getDeclaredField("blurDrawable");
        field.setAccessible(true);
        return field.get(activity.findViewById(R.id.blur_container));
    }

    @Test
    public void beforeAdShowsAndItsCloseOpensTheSettingsThenTheAfterAdFollows() throws Exception {
        installPlayServices(GOOGLE_SETTINGS_CLASS);
        // An interval of 0 keeps the minimum interval from refusing the after-ad that follows
        // right away.
        startApp("ad_fullscreen_show_interval", "0");
        // Unit ids the app maps to the before and after placements of the settings shortcut.
        AdInventory.register("admob-before-google-settings", ad("Before ad"));
        AdInventory.register("admob-after-google-settings", ad("After ad"));
        MainActivity activity = launch();

        activity.onGoogleSettingsClicked(null);
        ShadowActivity.IntentForResult adScreen = nextStarted(activity);
        assertEquals(NativeInterstitialActivity.class.getName(), adScreen.intent.getComponent().getClassName());
        assertNotNull(blurOf(activity));
        assertTrue(logged("FirebaseAnalytics", "event adFullscreenShow {placement=before_google_settings_fullscreen}"));

        // 345 is the result code the fullscreen screen sets when it closes.
        shadowOf(activity).receiveResult(adScreen.intent, 345, null);
        // Lets delayed work run for one second, so the blur is removed and the settings start
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(blurOf(activity));
        ShadowActivity.IntentForResult settings = nextStarted(activity);
        assertEquals(GOOGLE_SETTINGS_CLASS, settings.intent.getComponent().getClassName());
        idle();

        // Coming back from the settings with result 0 asks for the after-ad.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        idle();
        ShadowActivity.IntentForResult afterAd = nextStarted(activity);
        assertEquals(NativeInterstitialActivity.class.getName(), afterAd.intent.getComponent().getClassName());
        // 345 is also the request code requestFullscreen uses when it is given no launcher.
        assertEquals(345, afterAd.requestCode);
    }

    @Test
    public void theFullscreenScreenShowsTheHandedAdAndAnswers345() {
        startApp();
        AdInventory.Ad rated = ad("Help ad");
        rated.starRating = 4.0;
        AdInventory.register("admob-before-help", rated);
        MainActivity main = launch();
        // Hands the help ad to the shared holder, which the screen built next reads.
        main.onHelpClick(null);

        ActivityController<NativeInterstitialActivity> screen =
                Robolectric.buildActivity(NativeInterstitialActivity.class).setup();
        NativeInterstitialActivity activity = screen.get();
        assertEquals("Help ad", ((TextView) activity.findViewById(R.id.primary)).getText().toString());
        assertEquals(1, ((MediaView) activity.findViewById(R.id.media_view)).getChildCount());
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.rating_bar)).getRating(), 0f);

        activity.onCloseClick(null);
        assertTrue(activity.isFinishing());
        assertEquals(345, shadowOf(activity).getResultCode());
        // Destroying the screen drops the handed ad, so the holder returns null afterwards.
        screen.pause().stop().destroy();
        assertNull(NativeAdLoader.getInstance().getNativeAd());
    }

    /**
     * Shows the before-ad of the Google settings shortcut, closes it and comes back from the
     * settings, where the after-ad is asked for.
     */
    private static MainActivity returnFromSettingsAfterABeforeAd(String... config) {
        installPlayServices(GOOGLE_SETTINGS_CLASS);
        startApp(config);
        AdInventory.register("admob-before-google-settings", ad("Before ad"));
        AdInventory.register("admob-after-google-settings", ad("After ad"));
        MainActivity activity = launch();
        activity.onGoogleSettingsClicked(null);
        // Answers the before-ad screen and then the settings activity in turn, just as the first
        // test does step by step.
        shadowOf(activity).receiveResult(nextStarted(activity).intent, 345, null);
        shadowOf(activity).receiveResult(nextStarted(activity).intent, 0, null);
        idle();
        return activity;
    }

    @Test
    public void theMinimumIntervalRefusesTheNextFullscreen() {
        // The after-ad comes well within 60000 ms of the before-ad, so it is refused.
        MainActivity activity = returnFromSettingsAfterABeforeAd("ad_fullscreen_show_interval", "60000");

        assertNull(nextStarted(activity));
    }

    @Test
    public void theShowCapRefusesTheNextFullscreen() {
        // A cap of 1 is used up by the before-ad, so the after-ad is refused even with no
        // interval.
        MainActivity activity = returnFromSettingsAfterABeforeAd(
                "ad_fullscreen_show_interval", "0", "ad_fullscreen_show_times", "1");

        assertNull(nextStarted(activity));
    }

    /**
     * Loads the main banner's ad, which has an image and an icon, through a reviewer that gives
     * the answer.
     */
    private static FrameLayout bannerReviewedBy(MockWebServer reviewer, String answer) throws Exception {
        // Only one response is queued, so the test expects exactly one review request.
        reviewer.enqueue(new MockResponse().setBody(answer));
        // Port 0 makes the server pick a free port on the loopback address.
        reviewer.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        startApp("ad_reviewer_enabled", "true",
                "ad_reviewer_api_uri", reviewer.url("/api/").toString(),
                "ad_placements_unit_ids", "{\"main_banner\": \"admob-main-banner\"}");
        AdInventory.Ad ad = ad("Reviewed ad");
        // Gives the ad an icon as well, so only the review decides whether media and icon show.
        ad.icon = ad.image;
        AdInventory.register("admob-main-banner", ad);
        FrameLayout banner = launch().findViewById(R.id.main_banner_container);
        // The review reply arrives on another thread and is posted to the main looper, so the test
        // polls instead of idling once.
        waitFor(() -> banner.getChildCount() > 0);
        return banner;
    }

    @Test
    public void theReviewersAnswerSetsWhatTheBannerShows() throws Exception {
        try (MockWebServer reviewer = new MockWebServer()) {
            FrameLayout banner = bannerReviewedBy(reviewer,
                    "{\"ad-state\": \"allowed\", \"img-state\": \"blocked\", \"icn-state\": \"allowed\"}");

            RecordedRequest request = reviewer.takeRequest(1, TimeUnit.SECONDS);
            // The review path is the configured base URI with review appended.
            assertEquals("/api/review", request.getPath());
            // The ad's headline is sent under the key hdl.
            assertTrue(request.getBody().readUtf8().contains("\"hdl\":\"Reviewed ad\""));
            assertTrue(logged("FirebaseAnalytics", "event adAllowed"));
            // The image was blocked, so no image event is logged and the media view is gone.
            assertFalse(logged("FirebaseAnalytics", "event imageAllowed"));
            assertEquals(View.GONE, banner.findViewById(R.id.media).getVisibility());
            assertEquals(View.VISIBLE, banner.findViewById(R.id.icon).getVisibility());
        }
    }

    @Test
    public void aStateMissingFromTheAnswerCountsAsNotAllowed() throws Exception {
        try (MockWebServer reviewer = new MockWebServer()) {
            // The answer has no icon state, so the icon stays hidden.
            FrameLayout banner = bannerReviewedBy(reviewer, "{\"ad-state\": \"allowed\", \"img-state\": \"allowed\"}");

            assertEquals(View.VISIBLE, banner.findViewById(R.id.media).getVisibility());
            assertEquals(View.GONE, banner.findViewById(R.id.icon).getVisibility());
        }
    }

    @Test
    public void requiredConsentHoldsTheAdsUntilTheFlowEnds() {
        startApp();
        // Set before launch, so the consent dialog shows and no ad load is requested until it is
        // answered.
        UserMessagingPlatform.setConsentRequired(true);
        AdInventory.register("admob-main-banner", ad("Consented ad"));
        MainActivity activity = launch();
        FrameLayout banner = activity.findViewById(R.id.main_banner_container);
        assertEquals(0, banner.getChildCount());
        assertFalse(logged("FirebaseAnalytics", "event adLoad "));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, banner.getChildCount());
        assertTrue(logged("FirebaseAnalytics", "event userConsentGiven"));
    }
}
