// Stand-in for the User Messaging Platform entry point (com.google.android.ump.UserMessagingPlatform).
// The consent and privacy options forms are a plain AlertDialog with "Consent" / "Do not consent";
// either choice makes the consent status OBTAINED and dismisses the form without error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public final class UserMessagingPlatform {

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    /**
     * One ConsentInformation per process; the context is not used.
     */
    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation();
    }

    /**
     * Stand-in only, not in the real API: true makes the consent status and the privacy options
     * requirement REQUIRED (forgetting an earlier choice); false makes both NOT_REQUIRED.
     */
    public static void setConsentRequired(boolean required) {
        consentInformation().setRequired(required);
    }

    /**
     * Shows the consent form while the status is REQUIRED; otherwise calls the listener at once
     * with null.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        if (consentInformation().getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            listener.onConsentFormDismissed(null);
            return;
        }
        showForm(activity, "This app and its partners use your data to show personalised ads. "
                + "Do you consent?", listener);
    }

    /**
     * Shows the same choice again while privacy options are REQUIRED; otherwise the listener gets
     * an INVALID_OPERATION error at once.
     */
    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        if (consentInformation().getPrivacyOptionsRequirementStatus()
                != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            listener.onConsentFormDismissed(new FormError(FormError.INVALID_OPERATION,
                    "Privacy options form is not required."));
            return;
        }
        showForm(activity, "You can change your consent to the use of your data for "
                + "personalised ads.", listener);
    }

    private static synchronized ConsentInformation consentInformation() {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    private static void showForm(Activity activity, String message,
            ConsentForm.OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> onChoice(listener))
                .setNegativeButton("Do not consent", (dialog, which) -> onChoice(listener))
                .show();
    }

    private static void onChoice(ConsentForm.OnConsentFormDismissedListener listener) {
        consentInformation().setObtained();
        listener.onConsentFormDismissed(null);
    }
}
