/*
 * Gates the app's fullscreen and banner ads on top of AdsLoader. init stores one instance in
 * AdsLoader.instance, and getInstance reads it back. Each fullscreen placement has two methods.
 * Its request method turns a config flag into either an immediate false or a capped
 * requestFullscreen. Its show method calls showFullscreen with the same key when the flag is on.
 * requestFullscreen refuses once getMaxShows shows have succeeded, or while getMinIntervalMs has
 * not passed since the last success. Those counts live only in this instance's fields.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;

import com.cyvilix.adsmanager.AdsLoader;
import com.cyvilix.adsmanager.utils.BooleanCallback;

public class SettingsAdManager extends AdsLoader {
    /**
     * Every method here reads these values on each call rather than caching them, so a change in
     * what they return takes effect on the next request or show.
     */
    public interface SettingsAdConfig extends AdsConfig {
        long getMinIntervalMs();
        int getMaxShows();

        boolean isMainBannerEnabled();
        boolean isHelpBannerEnabled();
        boolean isPrefBannerEnabled();

        boolean isBeforeAdsSettingsEnabled();
        boolean isBeforeGoogleSettingsEnabled();
        boolean isBeforeHelpEnabled();
        boolean isAfterAdsSettingsEnabled();
        boolean isAfterGoogleSettingsEnabled();
        boolean isAfterHelpEnabled();
    }

    private final SettingsAdConfig config;
    /**
     * Counts only requests whose callback reported true, through recordResult.
     */
    private int shownCount = 0;
    /**
     * Zero means no show has happened yet. The first interval check then measures from the epoch
     * and passes for any interval shorter than the current time in milliseconds.
     */
    private long lastShownTime;

    public SettingsAdManager(Context context, SettingsAdConfig config, AnalyticsListener listener) {
        super(context, config, listener);
        this.config = config;
        this.lastShownTime = 0;
    }

    /**
     * Creates the instance only when AdsLoader.instance is empty, so a later call with other
     * arguments keeps the first instance. Returns null if the slot already holds a different
     * AdsLoader subclass.
     */
    public static SettingsAdManager init(Context context, SettingsAdConfig config, AnalyticsListener listener) {
        if (AdsLoader.instance == null)
            AdsLoader.instance = new SettingsAdManager(context, config, listener);
        return getInstance();
    }

    public static SettingsAdManager getInstance() {
        // Returns null when init has not run or when another AdsLoader type holds the slot, so
        // callers must check the result.
        if (AdsLoader.instance instanceof SettingsAdManager) {
            return (SettingsAdManager) AdsLoader.instance;
        }
        return null;
    }

    /**
     * Wraps the caller's callback so that a successful show updates the count and timestamp before
     * the caller hears the result.
     */
    private void recordResult(BooleanCallback callback, boolean result) {
        if (result) {
            shownCount++;
            lastShownTime = System.currentTimeMillis();
        }
        callback.onResult(result);
    }

    // Refuses the ad once the show limit is reached or the minimum interval has not yet passed
    @Override
    public void requestFullscreen(Activity activity, String key, BooleanCallback callback, ActivityResultLauncher<Intent> launcher) {
        // Example with getMaxShows 3 and getMinIntervalMs 60000. After a success at time t, a
        // request at t+30000 gets false without reaching AdsLoader, while one at t+70000 goes
        // through. After the third success every later request gets false. A max of 0 refuses
        // every request.
        if (shownCount >= config.getMaxShows())
            callback.onResult(false);
        else if (System.currentTimeMillis() - lastShownTime < config.getMinIntervalMs())
            callback.onResult(false);
        else
            super.requestFullscreen(activity, key, (boolean result) -> recordResult(callback, result), launcher);
    }

    public void requestBeforeAdsSettingsFullscreen(Activity activity, BooleanCallback callback, ActivityResultLauncher<Intent> launcher) {
        // When the flag is off the callback still fires with false, so callers can carry on
        // without waiting.
        if (config.isBeforeAdsSettingsEnabled())
            requestFullscreen(activity, "before_ads_settings_fullscreen", callback, launcher);
        else
            callback.onResult(false);
    }

    /**
     * No cap check happens here, because the caps apply only in requestFullscreen. The key is the
     * same one requestBeforeAdsSettingsFullscreen passes.
     */
    public void showBeforeAdsSettingsFullscreen() {
        if (config.isBeforeAdsSettingsEnabled())
            showFullscreen("before_ads_settings_fullscreen");
    }

    public void requestAfterAdsSettingsFullscreen(Activity activity, BooleanCallback callback) {
        // The after-placements pass a null launcher to requestFullscreen.
        if (config.isAfterAdsSettingsEnabled())
            requestFullscreen(activity, "after_ads_settings_fullscreen", callback, null);
        else
            callback.onResult(false);
    }

    public void showAfterAdsSettingsFullscreen() {
        if (config.isAfterAdsSettingsEnabled())
            showFullscreen("after_ads_settings_fullscreen");
    }

    public void requestBeforeGoogleSettingsFullscreen(Activity activity, BooleanCallback callback, ActivityResultLauncher<Intent> launcher) {
        if (config.isBeforeGoogleSettingsEnabled())
            requestFullscreen(activity, "before_google_settings_fullscreen", callback, launcher);
        else
            callback.onResult(false);
    }

    public void showBeforeGoogleSettingsFullscreen() {
        if (config.isBeforeGoogleSettingsEnabled())
            showFullscreen("before_google_settings_fullscreen");
    }

    public void requestAfterGoogleSettingsFullscreen(Activity activity, BooleanCallback callback) {
        if (config.isAfterGoogleSettingsEnabled())
            requestFullscreen(activity, "after_google_settings_fullscreen", callback, null);
        else
            callback.onResult(false);
    }

    public void showAfterGoogleSettingsFullscreen() {
        if (config.isAfterGoogleSettingsEnabled())
            showFullscreen("after_google_settings_fullscreen");
    }

    public void requestBeforeHelpFullscreen(Activity activity, BooleanCallback callback, ActivityResultLauncher<Intent> launcher) {
        if (config.isBeforeHelpEnabled())
            requestFullscreen(activity, "before_help_fullscreen", callback, launcher);
        else
            callback.onResult(false);
    }

    public void showBeforeHelpFullscreen() {
        if (config.isBeforeHelpEnabled())
            showFullscreen("before_help_fullscreen");
    }

    public void requestAfterHelpFullscreen(Activity activity, BooleanCallback callback) {
        if (config.isAfterHelpEnabled())
            requestFullscreen(activity, "after_help_fullscreen", callback, null);
        else
            callback.onResult(false);
    }

    public void showAfterHelpFullscreen() {
        if (config.isAfterHelpEnabled())
            showFullscreen("after_help_fullscreen");
    }

    /**
     * Banners bypass the fullscreen caps and are gated only by their config flag. Each show and
     * load pair uses the same key.
     */
    public void showMainBanner(Runnable onLoad) {
        if (config.isMainBannerEnabled())
            showBanner("main_banner", onLoad);
    }

    public void loadMainBanner(FrameLayout container) {
        if (config.isMainBannerEnabled())
            loadBanner(container, "main_banner");
    }

    public void showHelpBanner(Runnable onLoad) {
        if (config.isHelpBannerEnabled())
            showBanner("help_banner", onLoad);
    }

    public void showPrefBanner(Runnable onLoad) {
        if (config.isPrefBannerEnabled())
            showBanner("pref_banner", onLoad);
    }

    public void loadPrefBanner(FrameLayout container) {
        if (config.isPrefBannerEnabled())
            loadBanner(container, "pref_banner");
    }
}
