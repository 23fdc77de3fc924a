/*
 * Adapts the Google Mobile Ads SDK to the AdNetworkAdapter contract. initialize starts the SDK,
 * and when the SDK calls back, logInitStatus reports each mediation adapter to the listener and
 * marks this adapter initialized. createAd returns an AdMobNativeAd for any placement. The
 * personalization flag is static, so every instance shares it. The child-directed setting goes to
 * the base class and also to the myTarget privacy API.
 */
package com.cyvilix.adsmanager.adapters;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.cyvilix.adsmanager.AdInstance;
import com.cyvilix.adsmanager.AdNetworkAdapter;

import java.util.Map;

public class AdMobAdsProvider extends AdNetworkAdapter {

    /**
     * Static, so one value holds for every instance. It is false until setPersonalized is called.
     */
    private static boolean personalized;


    public static void setPersonalized(boolean newPersonalized) {
        personalized = newPersonalized;
    }

    public static boolean isPersonalized() {
        return personalized;
    }

    /**
     * Each mediation adapter is reported to the listener by name. States other than READY and
     * NOT_READY are only logged. markInitialized runs once after the whole map, even if every
     * adapter failed.
     */
    private void logInitStatus(AdapterListener listener, InitializationStatus initializationStatus) {
        Map<String, AdapterStatus> statuses = initializationStatus.getAdapterStatusMap();
        for (String key : statuses.keySet()) {
            AdapterStatus status = statuses.get(key);
            Log.d("Ad-Network-Adapters", String.format(
                    "Adapter name: %s, Description: %s, Latency: %d",
                    key, status.getDescription(), status.getLatency()));
            if (status.getInitializationState() == AdapterStatus.State.READY) listener.onAdapterReady(key);
            if (status.getInitializationState() == AdapterStatus.State.NOT_READY) listener.onAdapterFailed(key);
        }
        this.markInitialized();
    }

    @Override
    public void setChildDirected(boolean value) {
        super.setChildDirected(value);
        // The same flag also sets myTarget's user age restriction, so both stay in step.
        com.my.target.common.MyTargetPrivacy.setUserAgeRestricted(value);
    }

    @Override
    public AdInstance createAd(Context context, String placementId, String sourceName) {
        // sourceName is not used here, so every placement yields the same ad type, built from the
        // context and placement id.
        return new AdMobNativeAd(context, placementId);
    }

    @Override
    public void initialize(Context context, AdNetworkAdapter.AdapterListener listener) {
        try {
            // The lambda may run later, when the SDK finishes. Only exceptions thrown while making
            // this call reach the catch below.
            MobileAds.initialize(context, status -> logInitStatus(listener, status));
        } catch (RuntimeException e) {
            // The exception message is passed where an adapter name is expected, so the listener
            // receives null if the exception has no message.
            listener.onAdapterFailed(e.getMessage());
        }
    }
}
