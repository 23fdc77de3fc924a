// Stand-in for the Google Mobile Ads SDK's MobileAds: initialization reports the stand-in's
// mediation adapters as ready.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.admob.mobileads.YandexNative;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.ads.mediation.mytarget.MyTargetNativeAdapter;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the SDK, initialization contacts nothing and reports a fixed set of four adapters as
 * READY with zero latency, calling the listener later through the main looper.
 */
public class MobileAds {

    private MobileAds() {
    }

    /**
     * The listener is called later, from the main looper.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> statuses = new LinkedHashMap<>();
        statuses.put(AdMobAdapter.class.getName(), new ReadyStatus());
        statuses.put(FacebookMediationAdapter.class.getName(), new ReadyStatus());
        statuses.put(MyTargetNativeAdapter.class.getName(), new ReadyStatus());
        statuses.put(YandexNative.class.getName(), new ReadyStatus());
        InitializationStatus status = () -> statuses;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
        }
    }

    private static final class ReadyStatus implements AdapterStatus {
        @Override
        public State getInitializationState() {
            return State.READY;
        }

        @Override
        public String getDescription() {
            return "Ready";
        }

        @Override
        public int getLatency() {
            return 0;
        }
    }
}
