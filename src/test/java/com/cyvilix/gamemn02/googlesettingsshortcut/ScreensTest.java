/*
 * Robolectric tests for the secondary screens: help, settings with its web pages, feedback and
 * about entries, privacy options, and the survey. Settings preferences are found through the
 * PreferenceFragmentCompat in the settings container and clicked by calling their click listener
 * directly. Each test starts the app with startApp, then builds the screen under test and checks
 * started intents, loaded URLs, dialogs, stored answers and logged events. tearDown resets the
 * shared test support after every test.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut;

import static com.cyvilix.gamemn02.googlesettingsshortcut.AppTestSupport.ad;
import static com.cyvilix.gamemn02.googlesettingsshortcut.AppTestSupport.idle;
import static com.cyvilix.gamemn02.googlesettingsshortcut.AppTestSupport.logged;
import static com.cyvilix.gamemn02.googlesettingsshortcut.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.ads.AdInventory;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    /**
     * Assumes the settings fragment sits in R.id.settings_container; a key with no matching
     * preference gives null.
     */
    private static Preference preference(SettingsActivity activity, int keyRes) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        return fragment.findPreference(activity.getString(keyRes));
    }

    /**
     * Calls the listener directly instead of performClick, so a preference without a click
     * listener throws NullPointerException.
     */
    private static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void helpShowsItsTextOpensItsSourceShowsItsBannerAndGoesUp() {
        startApp();
        // MainActivity is set up first, with an ad registered under the help-banner key, before
        // the help screen opens.
        AdInventory.register("admob-help-banner", ad("Help banner"));
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        idle();
        String text = ((TextView) help.findViewById(R.id.tv_help)).getText().toString();
        assertTrue(text.contains("How to use"));
        // No '<' in the shown text proves the help markup was rendered rather than shown raw.
        assertFalse(text.contains("<"));
        // Exactly one child in the banner container means the help banner was attached.
        assertEquals(1, ((FrameLayout) help.findViewById(R.id.main_banner_container)).getChildCount());

        help.onHelpSourceClick(null);
        Intent browse = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(help.getString(R.string.help_source_url), browse.getDataString());

        help.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(help.isFinishing());
    }

    @Test
    public void settingsOpenThePagesFeedbackAndAbout() {
        startApp();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // Without a consent requirement the privacy options entry stays hidden.
        assertFalse(preference(settings, R.string.settings_key_privacy_options).isVisible());

        click(preference(settings, R.string.settings_key_privacy_policy));
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        // Each page intent from settings is fed to its own activity, whose WebView must load the
        // configured URL.
        WebView page = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get()
                .findViewById(R.id.wb_privacy_policy);
        assertEquals(settings.getString(R.string.privacy_policy_url), shadowOf(page).getLastLoadedUrl());

        click(preference(settings, R.string.settings_key_terms_and_conditions));
        Intent terms = shadowOf(settings).getNextStartedActivity();
        page = Robolectric.buildActivity(TermsAndConditionsActivity.class, terms).setup().get()
                .findViewById(R.id.wb_terms_and_conditions);
        assertEquals(settings.getString(R.string.terms_and_conditions_url), shadowOf(page).getLastLoadedUrl());

        click(preference(settings, R.string.settings_key_feedback));
        // Feedback is sent through a chooser; the email intent is carried in EXTRA_INTENT and
        // addressed to the developer email.
        Intent feedback = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.developer_email), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(preference(settings, R.string.settings_key_about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void privacyOptionsShowWhenRequiredAndOpenTheirForm() {
        startApp();
        // The consent requirement is set before the settings screen is built, because the entry's
        // visibility is checked right after setup.
        UserMessagingPlatform.setConsentRequired(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference privacyOptions = preference(settings, R.string.settings_key_privacy_options);
        assertTrue(privacyOptions.isVisible());

        click(privacyOptions);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void surveySubmitsTheAnswersGivenAndThanks() {
        startApp();
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        View submit = survey.findViewById(R.id.btn_submit);
        // Submit starts disabled and turns enabled once the usage answer has text.
        assertFalse(submit.isEnabled());

        ((EditText) survey.findViewById(R.id.ti_usage)).setText("Settings");
        assertTrue(submit.isEnabled());
        submit.performClick();

        // One answer appears under the usage node with the typed text, and nothing is written for
        // the unanswered install-source question.
        Map<?, ?> answers = (Map<?, ?>) FirebaseDatabase.getInstance().getValueAt("survey-responses-usage");
        assertEquals(1, answers.size());
        assertEquals("Settings", ((Map<?, ?>) answers.values().iterator().next()).get("text"));
        assertEquals(null, FirebaseDatabase.getInstance().getValueAt("survey-responses-install-source"));
        assertTrue(logged("FirebaseAnalytics", "event surveySubmit"));
        assertEquals(View.VISIBLE, survey.findViewById(R.id.thanks_surface).getVisibility());

        // While the thanks surface is shown, back does not finish the survey; only the continue
        // button does.
        survey.onBackPressed();
        assertFalse(survey.isFinishing());
        survey.findViewById(R.id.btn_continue).performClick();
        assertTrue(survey.isFinishing());
    }
}
