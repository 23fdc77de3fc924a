// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics).
// Nothing is sent or stored: each event and user id is written to the log under "FirebaseAnalytics".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * One instance per process. The context is not used, so an Activity that is not attached yet
     * may be passed.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Logs "event NAME {key=value, ...}" with the parameters sorted by key; null params log "{}".
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + describe(params));
    }

    /**
     * Logs "userId ID"; null clears the id on the real SDK and logs "userId null" here.
     */
    public void setUserId(String id) {
        Log.i(TAG, "userId " + id);
    }

    @SuppressWarnings("deprecation")
    private static String describe(Bundle params) {
        if (params == null) {
            return "{}";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : new TreeSet<>(params.keySet())) {
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(key).append('=').append(params.get(key));
        }
        return text.append('}').toString();
    }
}
