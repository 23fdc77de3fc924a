/*
 * Shows the privacy policy in a WebView under a toolbar with an up arrow. The page URL comes from
 * the privacy_policy_url string resource, and the up arrow finishes the activity.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        WebView wb_privacy_policy = findViewById(R.id.wb_privacy_policy);
        // The page loads as soon as the activity is created, using the string resource's URL as
        // is.
        wb_privacy_policy.loadUrl(getString(R.string.privacy_policy_url));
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
}
