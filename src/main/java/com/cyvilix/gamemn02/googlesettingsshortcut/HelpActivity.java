/*
 * Shows the app's help text with a banner ad. onCreate sets up a toolbar with an up arrow and
 * renders the help string resource as HTML into a TextView. onResume asks the shared
 * SettingsAdManager to show the help banner, passing setupBanner as the callback. That callback
 * loads the banner named help_banner into the container view. onHelpSourceClick opens the help
 * link through GoogleServicesUtils, and the up arrow finishes the activity.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyvilix.gamemn02.googlesettingsshortcut.ads.SettingsAdManager;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.GoogleServicesUtils;

public class HelpActivity extends AppCompatActivity {

    private final SettingsAdManager controller = SettingsAdManager.getInstance();

    /**
     * Passed to showHelpBanner as the callback, so the banner loads only when the ad manager calls
     * it.
     */
    private void setupBanner() {
        FrameLayout adContainerView = findViewById(R.id.main_banner_container);
        controller.loadBanner(adContainerView, "help_banner");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        Toolbar toolbar = findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView tvHelp = findViewById(R.id.tv_help);
        Spanned helpText;
        // The overload of Html.fromHtml that takes flags exists from API 24. Older devices use the
        // one-argument form, which newer APIs deprecate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            helpText = Html.fromHtml(getString(R.string.help),
                    Html.FROM_HTML_MODE_COMPACT);
            tvHelp.setText(helpText);
        } else {
            helpText = Html.fromHtml(getString(R.string.help));
            tvHelp.setText(helpText);
        }
    }

    public void onHelpSourceClick(View view) {
        GoogleServicesUtils.openHelpUrl(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home finishes the activity, and the event still goes to super afterwards.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the banner request repeats each time the screen returns to the
        // foreground.
        super.onResume();
        if (controller != null) {
            controller.showHelpBanner(this::setupBanner);
        }
    }
}
