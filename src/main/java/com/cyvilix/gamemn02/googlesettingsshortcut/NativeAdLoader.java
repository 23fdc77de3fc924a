package com.cyvilix.gamemn02.googlesettingsshortcut;

import com.cyvilix.adsmanager.adapters.AdMobNativeAd;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Holds the ad that the fullscreen request hands to NativeInterstitialActivity.
 */
public class NativeAdLoader {
    private static NativeAdLoader instance;
    private AdMobNativeAd ad;

    public static synchronized NativeAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeAdLoader();
        }
        return instance;
    }

    public void setAd(AdMobNativeAd ad) {
        this.ad = ad;
    }

    public NativeAd getNativeAd() {
        return ad != null ? ad.getNativeAd() : null;
    }

    /**
     * Resets the shown ad, so its placement loads a new one.
     */
    public void destroyAd() {
        if (ad != null) {
            ad.reset();
            ad = null;
        }
    }
}
