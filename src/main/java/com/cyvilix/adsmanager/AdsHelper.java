/*
 * Runs the User Messaging Platform consent check and publishes its two outcomes through
 * process-wide task sources, so listeners may attach before or after either one completes.
 * requestConsent refreshes the consent info first. When the refresh succeeds, it completes the
 * status task with whether consent is required and then lets the platform show the form if it is
 * needed. The flow task completes when that form flow ends, or at once when the refresh itself
 * fails. Since the sources are static, only the first outcome of each counts until they are
 * replaced.
 */
package com.cyvilix.adsmanager;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Consent through the User Messaging Platform. The status listeners learn whether consent is
 * required; the flow listeners hear when the consent flow has ended, with whether ads may load.
 */
public class AdsHelper {
    /**
     * Created once per process, so a later requestConsent cannot change a result that is already
     * set; the tests put fresh sources here to run the flow again.
     */
    private static TaskCompletionSource<Boolean> consentStatus = new TaskCompletionSource<>();
    private static TaskCompletionSource<Boolean> consentFlow = new TaskCompletionSource<>();

    private final Activity activity;
    private final ConsentInformation consentInformation;

    public AdsHelper(Activity activity) {
        this.activity = activity;
        this.consentInformation = UserMessagingPlatform.getConsentInformation(activity);
    }

    public static void addConsentStatusListener(OnCompleteListener<Boolean> listener) {
        consentStatus.getTask().addOnCompleteListener(listener);
    }

    public static void addConsentFlowListener(OnCompleteListener<Boolean> listener) {
        consentFlow.getTask().addOnCompleteListener(listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }

    /**
     * Updates the consent information and shows the consent form when it is required.
     */
    public void requestConsent() {
        consentInformation.requestConsentInfoUpdate(activity,
                new ConsentRequestParameters.Builder().build(),
                () -> {
                    // trySetResult rather than setResult, so a second helper or a repeated request
                    // does not throw on a task that is already complete.
                    consentStatus.trySetResult(
                            consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED);
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, this::onConsentFlowEnded);
                },
                this::onConsentFlowEnded);
    }

    private void onConsentFlowEnded(FormError formError) {
        if (formError != null) {
            // An error completes the flow task with an exception instead of a Boolean, so a flow
            // listener must check whether the task succeeded before it reads the result.
            consentFlow.trySetException(new Exception(formError.getMessage()));
        } else {
            consentFlow.trySetResult(consentInformation.canRequestAds());
        }
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
