/*
 * Shows the terms and conditions page in a WebView, loading a URL taken from a string resource,
 * under a toolbar whose up arrow closes the screen.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class TermsAndConditionsActivity extends AppCompatActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);

        androidx.appcompat.widget.Toolbar mToolbar = findViewById(R.id.mToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        WebView web = findViewById(R.id.wb_terms_and_conditions);
        // The address comes from R.string.terms_and_conditions_url, so changing the page only
        // needs the resource to change.
        web.loadUrl(getString(R.string.terms_and_conditions_url));
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up finishes the activity, and super still receives the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
