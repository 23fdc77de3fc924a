/*
 * Sets up Firebase, remote config, analytics and the ad loader when the process starts. It also
 * sets the app-wide night mode from a stored preference. The ad provider is first chosen from the
 * setup stored in AdsPreferences, so ads can start before the remote config arrives. When remote
 * config reports a result, onProviderChanged reinitialises AdsLoader if the remote setup differs,
 * and stores the new setup for the next launch. After fetch and activation, a consent status
 * listener logs required consent.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.cyvilix.adsmanager.AdNetworkAdapter;
import com.cyvilix.adsmanager.AdsHelper;
import com.cyvilix.adsmanager.AdsLoader;
import com.cyvilix.adsmanager.adapters.AdMobAdsProvider;
import com.cyvilix.adsmanager.mytarget.MyTargetAdsProvider;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.AdsPreferences;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.AppAnalytics;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.RemoteConfigManager;

public class MainApplication extends MultiDexApplication {

    private RemoteConfigManager remoteConfig;
    private AppAnalytics analytics;

    /**
     * Only admob and mytarget map to a provider. Any other value returns null, which the callers
     * pass on to AdsLoader.initialize.
     */
    private AdNetworkAdapter createAdProvider(String adSetup) {
        switch (adSetup) {
            case "admob":
                return new AdMobAdsProvider();
            case "mytarget":
                return new MyTargetAdsProvider();
        }
        return null;
    }

    private void onProviderChanged(String adSetup, Task<?> task) {
        // Compares against the setup used at startup. For example, stored admob and remote
        // mytarget reinitialise with MyTargetAdsProvider and store mytarget; equal values change
        // nothing.
        if (!remoteConfig.getAdSetup().equals(adSetup)) {
            AdsLoader.initialize(
                    getApplicationContext(),
                    createAdProvider(remoteConfig.getAdSetup()),
                    analytics
            );
            AdsPreferences.setAdsSetup(this, remoteConfig.getAdSetup());
        }
    }

    private void onAdConsentFetched(Task<?> task) {
        // The task result is cast to Boolean, and consent is logged only when it is required.
        boolean isRequired = (Boolean) task.getResult();
        if (isRequired) {
            analytics.logUserConsent(true);
        }
    }

    private void onConfigActivated(Task<?> task) {
        analytics.logRemoteConfigFetched();

        // The consent listener is registered only after remote config was fetched and activated.
        AdsHelper.addConsentStatusListener(
                result -> onAdConsentFetched(result)
        );
    }

    public static void saveDarkModePref(Context context) {
        // Stores true when the current configuration's night bits equal UI_MODE_NIGHT_YES, and
        // false otherwise. apply writes the value asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(
                        "prefs_dark_mode_enabled",
                        (context.getResources().getConfiguration().uiMode
                                & Configuration.UI_MODE_NIGHT_MASK)
                                == Configuration.UI_MODE_NIGHT_YES)
                .apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Firebase is initialised before the config and analytics singletons are created.
        FirebaseApp.initializeApp(this);

        remoteConfig = RemoteConfigManager.getInstance(R.xml.remote_config_defaults);
        analytics = AppAnalytics.getInstance(this);

        boolean isAdsDisabled = AdsPreferences.isAdsDisabled(this);
        String adSetup = AdsPreferences.getAdsSetup(getApplicationContext());

        // With ads disabled, no provider is initialised and no provider listener is added; only
        // the disabled state is logged.
        if (!isAdsDisabled) {

            AdsLoader.initialize(
                    getApplicationContext(),
                    createAdProvider(adSetup),
                    analytics
            );

            remoteConfig.addResultListener(
                    task -> onProviderChanged(adSetup, task)
            );
        } else {
            analytics.logAdsDisabled();
        }

        remoteConfig.fetchAndActivateWithListener(task -> onConfigActivated(task));

        // Apply Dark mode preference
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "prefs_dark_mode_enabled", false
        )) {
            // The preference defaults to false, so a first launch starts with MODE_NIGHT_NO.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
