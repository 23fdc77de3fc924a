// Stand-in for the User Messaging Platform consent form (com.google.android.ump.ConsentForm).
// Only its dismissal listener is used; the form itself is shown by UserMessagingPlatform.
package com.google.android.ump;

public final class ConsentForm {

    private ConsentForm() {
    }

    public interface OnConsentFormDismissedListener {
        /** formError is null when the form closed normally. */
        void onConsentFormDismissed(FormError formError);
    }
}
