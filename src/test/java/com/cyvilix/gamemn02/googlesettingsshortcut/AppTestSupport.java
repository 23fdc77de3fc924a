/*
 * Lets the tests start the application again with the remote config values of their choice. reset
 * sets the process-wide singletons and consent task sources back by reflection and empties the
 * fake remote config and ad inventory. startApp then seeds the server values and runs onCreate
 * again. The other helpers idle the main looper, poll for conditions that other threads complete,
 * build inventory ads, install a Play services package and search the captured logs.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.cyvilix.adsmanager.AdsHelper;
import com.cyvilix.adsmanager.AdsLoader;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.AppAnalytics;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.RemoteConfigManager;
import com.google.android.gms.ads.AdInventory;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.function.BooleanSupplier;

/**
 * Starts the app afresh for each test: the process-wide singletons are dropped, the remote config
 * "server" gets the test's values and MainApplication.onCreate runs again.
 */
public final class AppTestSupport {
    /**
     * The activity the tests install as exported and then expect the settings shortcut to start.
     */
    static final String GOOGLE_SETTINGS_CLASS = "com.google.android.gms.app.settings.GoogleSettingsLink";

    private AppTestSupport() {
    }

    /**
     * keyValues: remote config keys and values, in pairs.
     */
    static MainApplication startApp(String... keyValues) {
        // Resets before seeding, so values from an earlier test never mix with this one's.
        reset();
        // Reads keys and values in pairs; an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            FirebaseRemoteConfig.setServerValue(keyValues[i], keyValues[i + 1]);
        }
        // Clears the captured logs, so logged sees only what this start writes.
        ShadowLog.clear();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // onCreate runs again on the application Robolectric has already created, this time with
        // the seeded values.
        app.onCreate();
        idle();
        return app;
    }

    /**
     * Drops what the last start left, so that the next one (Robolectric's own included) starts
     * clean.
     */
    public static void reset() {
        // Activities left by earlier tests would be recreated by the next night mode change.
        ((Collection<?>) getStatic(AppCompatDelegate.class, "sActivityDelegates")).clear();
        // Fields are found by name, so renaming any of them makes reset throw an AssertionError.
        setStatic(AdsLoader.class, "instance", null);
        setStatic(AdsLoader.class, "adapter", null);
        setStatic(AppAnalytics.class, "instance", null);
        setStatic(RemoteConfigManager.class, "instance", null);
        setStatic(NativeAdLoader.class, "instance", null);
        // A completed task source cannot be reset, so fresh ones replace those an earlier consent
        // flow finished.
        setStatic(AdsHelper.class, "consentStatus", new TaskCompletionSource<Boolean>());
        setStatic(AdsHelper.class, "consentFlow", new TaskCompletionSource<Boolean>());
        setStatic(UserMessagingPlatform.class, "consentInformation", null);
        setStatic(FirebaseDatabase.class, "instance", null);
        FirebaseRemoteConfig.reset();
        FirebaseRemoteConfig.clearServerValues();
        AdInventory.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, for work that other threads post to it.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries at most 100 times, 50 ms apart, so about 5 seconds. It returns quietly if the
        // condition never holds, so the caller still has to assert.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static AdInventory.Ad ad(String headline) {
        AdInventory.Ad ad = new AdInventory.Ad(headline, headline + " body", "Open");
        ad.advertiser = "Advertiser";
        // Every ad built here carries an image, so the renderers have media to show unless the
        // review hides it.
        ad.image = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        ad.image.eraseColor(Color.rgb(30, 120, 200));
        return ad;
    }

    /**
     * Installs Google Play services with the given exported activities.
     */
    static void installPlayServices(String... activityNames) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.versionName = "24.1.0";
        info.activities = new ActivityInfo[activityNames.length];
        for (int i = 0; i < activityNames.length; i++) {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = info.packageName;
            activity.name = activityNames[i];
            // Exported and enabled, so intents that name this activity resolve to it.
            activity.exported = true;
            activity.enabled = true;
            activity.nonLocalizedLabel = activityNames[i];
            info.activities[i] = activity;
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches DEBUG and every higher level, so VERBOSE lines are ignored.
            if (item.msg.contains(text) && item.type >= Log.DEBUG) {
                return true;
            }
        }
        return false;
    }

    private static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once rather than leaving stale state behind.
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
