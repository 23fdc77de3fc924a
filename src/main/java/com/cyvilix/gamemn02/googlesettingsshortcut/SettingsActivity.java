package com.cyvilix.gamemn02.googlesettingsshortcut;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.h;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.g_2;

import com.cyvilix.adsmanager.AdsHelper;
import com.cyvilix.gamemn02.googlesettingsshortcut.ads.SettingsAdManager;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.GoogleServicesUtils;

/**
 * Preferences screen that hosts SettingsFragment, with an optional preferences banner below it.
 */
public class SettingsActivity extends h {
    SettingsAdManager adManager;
    
    /**
     * Handed to showPrefBanner as its onLoad callback. Both calls do nothing while the pref banner
     * is disabled in the config.
     */
    private void loadBannerAd() {
        FrameLayout bannerContainer = findViewById(R.id.pref_banner_container);
        adManager.loadPrefBanner(bannerContainer);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        
        // The fragment goes into settings_container, which must exist in activity_settings, so
        // setContentView has to run first.
        C().l().o(R.id.settings_container, new SettingsFragment()).h();
        
        Toolbar mToolbar = findViewById(R.id.mToolbar);
        U(mToolbar);
        L().t(true);
        L().v(true);

        // Null when init was never called or the shared instance is another AdsLoader subclass,
        // hence the check in onResume.
        adManager = SettingsAdManager.getInstance();
    }
    
    public static class SettingsFragment extends g_2 {
    
        /**
         * Returning true from these handlers marks the click as consumed. The consent result is
         * ignored.
         */
        private boolean onPrivacyOptionsClick(Preference $) {
            AdsHelper.j(s(), result -> {});
            return true;
        }
    
        private boolean onPrivacyPolicyClick(Preference $) {
            GoogleServicesUtils.openPrivacyPolicy(z());
            return true;
        }
        
        private boolean onTermsClick(Preference $) {
            GoogleServicesUtils.openTermsAndConditions(z());
            return true;
        }
        
        private boolean onFeedbackClick(Preference $) {
            GoogleServicesUtils.sendFeedbackEmail(z());
            return true;
        }
        
        private boolean onAboutClick(Preference $) {
            GoogleServicesUtils.showAboutDialog(z());
            return true;
        }
        
        @Override
        public void c2(Bundle savedInstanceState, String rootKey) {
            // Every key looked up below must name a preference in R.xml.settings.
            k2(R.xml.settings, rootKey);

            // Privacy options are only shown when the consent form requires them
            if (new AdsHelper(s()).b()) {
                d(Z(R.string.settings_key_privacy_options)).I0(true);
                d(Z(R.string.settings_key_privacy_options)).C0(this::onPrivacyOptionsClick);
            }

            d(Z(R.string.settings_key_privacy_policy)).C0(this::onPrivacyPolicyClick);
            d(Z(R.string.settings_key_terms_and_conditions)).C0(this::onTermsClick);
            d(Z(R.string.settings_key_feedback)).C0(this::onFeedbackClick);
            d(Z(R.string.settings_key_about)).C0(this::onAboutClick);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up finishes the screen, but the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again each time the screen returns.
        if (adManager != null) {
            adManager.showPrefBanner(this::loadBannerAd);
        }
    }
}
