/*
 * Robolectric tests that drive MainActivity through its lifecycle and check the screen, the
 * shortcuts to Play services screens, the options menu, theme switching, the back-press rating and
 * review flows, in-app updates and banner ads. Each test first prepares the app with startApp,
 * optionally installing fake Play services screens, writing preferences or registering ads, then
 * launches through launch() and checks started intents, visible texts, stored values and logged
 * analytics events. Private fields and one private method are reached by reflection to swap in
 * Play Core fakes. tearDown resets the system property and the shared test support after every
 * test.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.cyvilix.gamemn02.googlesettingsshortcut.utils.AdsPreferences;
import com.google.android.gms.ads.AdInventory;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept in a field so tests can drive later lifecycle steps such as pause, stop, destroy or
     * resume after launch.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Cleared after each test so a probe port set by one test cannot reach the next.
        System.clearProperty("internet.probe.port");
        AppTestSupport.reset();
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, then
     * idle() runs before any assertion looks at the result.
     */
    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Pops the next intent started for a result, or returns null when none was started, which the
     * missing-screen test relies on.
     */
    private static ShadowActivity.IntentForResult nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string; only the view's
     * own visibility is checked, not its parents'.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks only at fields declared on MainActivity itself, so a field inherited from a superclass
     * would throw NoSuchFieldException.
     */
    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void startShowsTheMainScreenCountsTheLaunchAndTimesTheSession() {
        startApp();
        MainActivity activity = launch();

        TextView title = activity.findViewById(R.id.main_title);
        TextView collapsedTitle = activity.findViewById(R.id.toolbar_title);
        // While the app bar is expanded the large title is opaque and the toolbar title
        // transparent; collapsing it without animation and letting a second pass swaps the two
        // alphas.
        assertEquals(1f, title.getAlpha(), 0.01f);
        assertEquals(0f, collapsedTitle.getAlpha(), 0.01f);
        AppBarLayout appBar = activity.findViewById(R.id.app_bar_layout);
        appBar.setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0f, title.getAlpha(), 0.01f);
        assertEquals(1f, collapsedTitle.getAlpha(), 0.01f);

        // On a first start the stored session number reads "0".
        assertEquals("0", AdsPreferences.getSessionNumber(activity));
        // The default passed here is true, so reading false proves the start wrote the dark-mode
        // preference as false rather than leaving it unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("prefs_dark_mode_enabled", true));
        // A value of 1 under this device's uuid shows the launch was counted exactly once.
        assertEquals(1, FirebaseDatabase.getInstance()
                .getValueAt("uuids/" + AdsPreferences.getOrCreateUuid(activity)));

        // Destroying the activity must log the event that closes the ad session.
        controller.pause().stop().destroy();
        assertTrue(logged("FirebaseAnalytics", "event adSessionFinished"));
    }

    @Test
    public void startUpFactsAreLoggedAndTheConfigIsApplied() throws Exception {
        // Installs the settings screen plus one extra Play services screen, whose name is checked
        // in the database below.
        installPlayServices(GOOGLE_SETTINGS_CLASS, "com.google.android.gms.Hidden$Screen");
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        // Port 0 lets the OS pick a free port; the socket stays open for the whole try block while
        // the test waits for the withInternet event.
        try (ServerSocket probe = new ServerSocket(0)) {
            System.setProperty("internet.probe.port", String.valueOf(probe.getLocalPort()));
            // With this pair passed to startApp the app bar is expected to start collapsed, which
            // the negative top below confirms.
            startApp("app_bar_expanded", "false");
            MainActivity activity = launch();
            waitFor(() -> logged("FirebaseAnalytics", "event withInternet"));

            assertTrue(logged("FirebaseAnalytics", "event withInternet"));
            assertTrue(logged("FirebaseAnalytics", "event developerOptionsEnabled"));
            assertTrue(logged("FirebaseAnalytics", "event gPServicesVersion {version=24.1.0}"));
            assertTrue(logged("FirebaseAnalytics", "event gPStoreNotInstalled"));
            assertTrue(logged("FirebaseAnalytics", "userId " + AdsPreferences.getOrCreateUuid(activity)));
            // The database key is the class name with '.' and '$' replaced by '-', so
            // com.google.android.gms.Hidden$Screen becomes com-google-android-gms-Hidden-Screen,
            // while the entry keeps the original name under "cls".
            Map<?, ?> entry = (Map<?, ?>) FirebaseDatabase.getInstance()
                    .getValueAt("google_play_services_activities/com-google-android-gms-Hidden-Screen");
            assertEquals("com.google.android.gms.Hidden$Screen", entry.get("cls"));
            AppBarLayout appBar = activity.findViewById(R.id.app_bar_layout);
            assertTrue(appBar.getTop() < 0);
        }
    }

    @Test
    public void googleSettingsShortcutOpensTheSettingsScreen() {
        installPlayServices(GOOGLE_SETTINGS_CLASS);
        startApp();
        MainActivity activity = launch();

        activity.onGoogleSettingsClicked(null);

        ShadowActivity.IntentForResult started = nextStarted(activity);
        assertEquals(GOOGLE_SETTINGS_CLASS, started.intent.getComponent().getClassName());
        // The request code must be 4569 for the Google settings shortcut; the ads and help
        // shortcuts below use 4570 and 4571.
        assertEquals(4569, started.requestCode);
        assertTrue(logged("FirebaseAnalytics", "status=succeed"));
    }

    @Test
    public void adsSettingsShortcutFallsBackToTheSecondScreen() {
        String second = RuntimeEnvironment.getApplication().getString(R.string.ads_settings_class_name2);
        // Only the second ads settings screen is installed, so the click must fall back to it.
        installPlayServices(second);
        startApp();
        MainActivity activity = launch();

        activity.onAdsSettingsClicked(null);

        ShadowActivity.IntentForResult started = nextStarted(activity);
        assertEquals(second, started.intent.getComponent().getClassName());
        assertEquals(4570, started.requestCode);
    }

    @Test
    public void aMissingSettingsScreenShowsAnIndefiniteSnackbar() {
        // No Play services screen is installed here, so the shortcut has nothing to start.
        startApp();
        MainActivity activity = launch();

        activity.onGoogleSettingsClicked(null);
        idle();

        String message = activity.getString(R.string.error_launch_activity_3);
        // The error must appear as a visible text in the window, be logged as the status and start
        // no activity.
        assertTrue(showsText(activity.getWindow().getDecorView(), message));
        assertTrue(logged("FirebaseAnalytics", "status=" + message));
        assertNull(nextStarted(activity));
    }

    @Test
    public void helpShortcutOpensTheHelpScreen() {
        startApp();
        MainActivity activity = launch();

        activity.onHelpClick(null);

        ShadowActivity.IntentForResult started = nextStarted(activity);
        assertEquals(HelpActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(4571, started.requestCode);
    }

    @Test
    public void optionsMenuSharesOpensSettingsAndSwitchesTheTheme() {
        startApp();
        MainActivity activity = launch();

        // RoboMenuItem builds a menu item with just an id, enough for onOptionsItemSelected to
        // pick the branch.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // Sharing goes through a chooser intent instead of a direct share target.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_toggle_dark));
        idle();
        // The dark toggle must switch the process-wide night mode and also store the choice so the
        // next start can restore it.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("prefs_dark_mode_enabled", false));
        // Reads the activity from the controller again instead of reusing the local variable after
        // the theme change.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_toggle_light));
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void theSavedDarkThemeIsAppliedAtTheNextStart() {
        // The preference is committed before startApp so the saved theme is present when the app
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefs_dark_mode_enabled", true).commit();
        startApp();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is static AppCompatDelegate state, so it is set back to
        // MODE_NIGHT_NO to keep it from reaching later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void backShowsTheRateDialogAndLeavesOnlyOnNo() {
        startApp();
        MainActivity activity = launch();
        // A launch count of 3 is written so that the back press shows the rate dialog.
        activity.getSharedPreferences("RateThisApp", 0).edit().putInt("rta_launch_times", 3).commit();

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button must keep the activity open.
        assertFalse(activity.isFinishing());

        // Opt-out is cleared and the launch count restored so that the second back press shows the
        // dialog again.
        activity.getSharedPreferences("RateThisApp", 0).edit()
                .putBoolean("rta_opt_out", false).putInt("rta_launch_times", 3).commit();
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Only the negative button lets the activity finish.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithReviewInfoRunsTheReviewFlowThenLeaves() throws Exception {
        startApp();
        MainActivity activity = launch();
        activity.getSharedPreferences("RateThisApp", 0).edit().putInt("rta_launch_times", 3).commit();
        // A fake review manager and a ReviewInfo taken from it are placed into MainActivity's
        // private fields, so the back press runs the review flow instead of the dialog.
        FakeReviewManager reviewManager = new FakeReviewManager(activity);
        set(activity, "reviewManager", reviewManager);
        set(activity, "reviewInfo", reviewManager.requestReviewFlow().getResult());

        activity.onBackPressed();
        idle();

        assertTrue(activity.isFinishing());
        // After the review flow the rating prompt is opted out as well as the activity finishing.
        assertTrue(activity.getSharedPreferences("RateThisApp", 0).getBoolean("rta_opt_out", false));
    }

    @Test
    public void updateFlowIsAskedForAndTheDownloadedUpdateRestarts() throws Exception {
        startApp();
        // Only create and start run here, so resume can be triggered later, after the fake
        // download completes.
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity activity = controller.get();
        FakeAppUpdateManager updates = new FakeAppUpdateManager(activity);
        set(activity, "appUpdateManager", updates);

        // FakeAppUpdateManager takes the available version code here.
        updates.setUpdateAvailable(2);
        // onUpdateAvailable is private, so it is reached by reflection with the fake's
        // AppUpdateInfo.
        Method onUpdateAvailable = MainActivity.class.getDeclaredMethod("onUpdateAvailable",
                com.google.android.play.core.appupdate.AppUpdateInfo.class);
        onUpdateAvailable.setAccessible(true);
        onUpdateAvailable.invoke(activity, updates.getAppUpdateInfo().getResult());
        assertTrue(updates.isConfirmationDialogVisible());

        updates.userAcceptsUpdate();
        updates.downloadStarts();
        updates.downloadCompletes();
        // Resuming after the download completes must bring up the snackbar offering the restart.
        controller.resume();
        idle();
        View snackbar = activity.findViewById(R.id.snackbar);
        assertTrue(showsText(snackbar, activity.getString(R.string.update_downloaded_label)));
        activity.findViewById(R.id.snackbar_action).performClick();
        // The snackbar action must complete the update, which the fake shows as its install splash
        // screen.
        assertTrue(updates.isInstallSplashScreenVisible());
    }

    @Test
    public void admobMainBannerShowsTheRegisteredAd() {
        startApp();
        // The ad is registered under the AdMob main-banner key before launch so the banner has
        // content to load.
        AdInventory.register("admob-main-banner", ad("Main banner ad"));
        MainActivity activity = launch();

        FrameLayout banner = activity.findViewById(R.id.main_banner_container);
        assertTrue(showsText(banner, "Main banner ad"));
        assertTrue(logged("FirebaseAnalytics", "event adBannerShow {placement=main_banner}"));
        assertTrue(logged("FirebaseAnalytics",
                "event adAdapterReady {adapterClass=com.google.ads.mediation.admob.AdMobAdapter}"));
    }

    @Test
    public void theAdsDisabledPreferenceKeepsEveryAdOff() {
        // The ads-disabled preference is committed before startApp and before any ad is
        // registered.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefs_ads_disabled", true).commit();
        startApp();
        AdInventory.register("admob-main-banner", ad("Main banner ad"));
        MainActivity activity = launch();

        assertTrue(logged("FirebaseAnalytics", "event adsDisabled"));
        // Besides logging adsDisabled, no adLoad event may be logged and the banner container must
        // stay empty.
        assertFalse(logged("FirebaseAnalytics", "event adLoad "));
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.main_banner_container)).getChildCount());
    }

    @Test
    public void myTargetMainBannerShowsTheRegisteredAd() {
        // The pairs select myTarget as the ad setup and map the main_banner placement to the unit
        // id "1001", which is the key the ad is registered under.
        startApp("ad_setup", "mytarget", "ad_placements_unit_ids", "{\"main_banner\": \"1001\"}");
        AdInventory.register("1001", ad("Slot ad"));
        MainActivity activity = launch();

        assertEquals("mytarget", AdsPreferences.getAdsSetup(activity));
        assertTrue(showsText(activity.findViewById(R.id.main_banner_container), "Slot ad"));
    }
}
