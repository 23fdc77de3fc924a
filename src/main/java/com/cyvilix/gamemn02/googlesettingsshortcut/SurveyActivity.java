/*
 * Runs a survey screen with three free-text answers. One TextWatcher enables the submit button
 * while any field has text. Submitting sends a Firebase Analytics event and each non-empty answer
 * to the realtime database through AppAnalytics, then swaps the form for a thank-you panel. Back
 * presses are ignored, so the screen closes only through its close or continue buttons.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvilix.gamemn02.googlesettingsshortcut.utils.AppAnalytics;

public class SurveyActivity extends AppCompatActivity {
    /**
     * Built when the activity object is constructed, before onCreate. getInstance returns the
     * shared AppAnalytics, so this context is used only if no instance existed yet.
     */
    private final AppAnalytics analytics = AppAnalytics.getInstance(this);
    
    /**
     * Submit can only be pressed with at least one field filled, but blank fields are still passed
     * along; logSurveyResponses skips the empty ones.
     */
    private void onSubmit(View view) {
        String usage = usageInput.getText().toString();
        String installSource = installSourceInput.getText().toString();
        String referralSource = referralSourceInput.getText().toString();
        
        analytics.logSurveySubmit();
        analytics.logSurveyResponses(usage, installSource, referralSource);
        
        // INVISIBLE keeps the form's layout space reserved while the thanks surface is showing.
        findViewById(R.id.details_surface).setVisibility(View.INVISIBLE);
        findViewById(R.id.thanks_surface).setVisibility(View.VISIBLE);
    }
    
    private void onClose(View view) {
        finish();
    }
    
    private void onContinue(View view) {
        finish();
    }
    
    /**
     * The empty body swallows the back press, so it never finishes the activity.
     */
    @Override
    public void onBackPressed() {}

    private EditText usageInput;
    private EditText installSourceInput;
    private EditText referralSourceInput;
    
    /**
     * The button is disabled only when all three fields are empty. Whitespace counts as text, so a
     * single space is enough to enable submit.
     */
    private void updateSubmitEnabled() {
        String usage = this.usageInput.getText().toString();
        String installSource = this.installSourceInput.getText().toString();
        String referralSource = this.referralSourceInput.getText().toString();
        
        if (usage.isEmpty() && installSource.isEmpty() && referralSource.isEmpty()) {
            findViewById(R.id.btn_submit).setEnabled(false);
        } else {
            findViewById(R.id.btn_submit).setEnabled(true);
        }
    }
    
    /**
     * A single watcher serves all three fields, because the enable rule rechecks every field on
     * each change.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitEnabled();
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
    
        usageInput = findViewById(R.id.ti_usage);
        installSourceInput = findViewById(R.id.ti_install_source);
        referralSourceInput = findViewById(R.id.ti_referral_source);
        
        // The watchers are attached only after all three fields are assigned, because
        // updateSubmitEnabled reads every one of them.
        usageInput.addTextChangedListener(textWatcher);
        installSourceInput.addTextChangedListener(textWatcher);
        referralSourceInput.addTextChangedListener(textWatcher);
        
        findViewById(R.id.btn_submit).setOnClickListener(this::onSubmit);
        findViewById(R.id.btn_close).setOnClickListener(this::onClose);
        findViewById(R.id.btn_continue).setOnClickListener(this::onContinue);
    }
}
