/*
 * Shows the app's settings screen. onCreate installs SettingsFragment, which inflates the
 * preference XML and wires each entry to a privacy, legal, feedback or about action, and it also
 * sets up the toolbar's up arrow. The shared SettingsAdManager is fetched after the layout is
 * built. Each onResume asks the manager to show the preference banner and passes loadBannerAd as
 * the callback that fills the banner container.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.cyvilix.adsmanager.AdsHelper;
import com.cyvilix.gamemn02.googlesettingsshortcut.ads.SettingsAdManager;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.GoogleServicesUtils;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Null when SettingsAdManager.getInstance finds no SettingsAdManager singleton, which is why
     * onResume checks it before use.
     */
    SettingsAdManager adManager;
    
    /**
     * Only reached as the callback handed to showPrefBanner, so adManager is always set when this
     * runs. loadPrefBanner does nothing while the pref banner is disabled in config.
     */
    private void loadBannerAd() {
        FrameLayout bannerContainer = findViewById(R.id.pref_banner_container);
        adManager.loadPrefBanner(bannerContainer);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        
        // This runs on every onCreate, including after recreation. replace swaps out any restored
        // fragment, so the container ends up holding a single SettingsFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment()).commit();
        
        Toolbar mToolbar = findViewById(R.id.mToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        adManager = SettingsAdManager.getInstance();
    }
    
    public static class SettingsFragment extends PreferenceFragmentCompat {
    
        /**
         * Opens the consent privacy-options form and ignores its result. Returning true tells the
         * preference system the click was handled.
         */
        private boolean onPrivacyOptionsClick(Preference preference) {
            AdsHelper.showPrivacyOptionsForm(requireActivity(), result -> {});
            return true;
        }
    
        private boolean onPrivacyPolicyClick(Preference preference) {
            GoogleServicesUtils.openPrivacyPolicy(requireContext());
            return true;
        }
        
        private boolean onTermsClick(Preference preference) {
            GoogleServicesUtils.openTermsAndConditions(requireContext());
            return true;
        }
        
        private boolean onFeedbackClick(Preference preference) {
            GoogleServicesUtils.sendFeedbackEmail(requireContext());
            return true;
        }
        
        private boolean onAboutClick(Preference preference) {
            GoogleServicesUtils.showAboutDialog(requireContext());
            return true;
        }
        
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings, rootKey);

            // Privacy options are only shown when the consent form requires them
            if (new AdsHelper(requireActivity()).isPrivacyOptionsRequired()) {
                // Both lookups use the same key. findPreference returns null for a key that is
                // absent from R.xml.settings, so this key must exist there.
                findPreference(getString(R.string.settings_key_privacy_options)).setVisible(true);
                findPreference(getString(R.string.settings_key_privacy_options)).setOnPreferenceClickListener(this::onPrivacyOptionsClick);
            }

            // These four entries are wired unconditionally. Every handler returns true, so each
            // click counts as consumed.
            findPreference(getString(R.string.settings_key_privacy_policy)).setOnPreferenceClickListener(this::onPrivacyPolicyClick);
            findPreference(getString(R.string.settings_key_terms_and_conditions)).setOnPreferenceClickListener(this::onTermsClick);
            findPreference(getString(R.string.settings_key_feedback)).setOnPreferenceClickListener(this::onFeedbackClick);
            findPreference(getString(R.string.settings_key_about)).setOnPreferenceClickListener(this::onAboutClick);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up arrow closes this screen. The item is still passed to super, and super's
        // result is what gets returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Covers getInstance having returned null. The banner is requested on every resume, not
        // only the first one.
        if (adManager != null) {
            adManager.showPrefBanner(this::loadBannerAd);
        }
    }
}
