/*
 * Adapts an SDK native promo ad to the AdInstance interface. load builds a NativeAd for the
 * numeric slot id; on success it stores the ad through setAd and then runs the success callback.
 * The text, URL and icon getters then read the stored ad's banner. Every getter that touches the
 * banner assumes a loaded ad, so callers should check isLoaded first; reset and clearAd drop the
 * stored ad.
 */
package com.cyvilix.adsmanager.mytarget;

import android.content.Context;
import android.util.Log;

import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.cyvilix.adsmanager.AdInstance;

public class MyTargetNativeAd extends AdInstance {

    private final Context context;
    private final String slotId;
    private NativeAd ad;
    private String sourceName;

    public MyTargetNativeAd(Context context, String slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    @Override
    public void reset() {
        super.reset();
        clearAd();
        sourceName = null;
    }

    @Override
    public void clearAd() {
        ad = null;
    }

    @Override
    public String getDescription() {
        return ad.getBanner().getDescription();
    }

    @Override
    public String getCtaText() {
        return ad.getBanner().getCtaText();
    }

    @Override
    public String getDisclaimer() {
        return ad.getBanner().getDisclaimer();
    }

    @Override
    public String getImageUrl() {
        if (hasImage()) {
            return ad.getBanner().getImage().getUrl();
        }
        return null;
    }

    @Override
    public String getIconUrl() {
        if (hasIcon()) {
            return ad.getBanner().getIcon().getUrl();
        }
        return null;
    }

    @Override
    public String getSourceName() {
        // Falls back to "mytarget" while no source name is set, including after reset.
        return sourceName != null ? sourceName : "mytarget";
    }

    @Override
    public boolean hasImage() {
        return ad.getBanner().getImage() != null;
    }

    @Override
    public boolean hasIcon() {
        return ad.getBanner().getIcon() != null;
    }

    @Override
    public boolean isLoaded() {
        return ad != null;
    }

    @Override
    public boolean isAvailable() {
        // Outside debug mode, an ad whose banner has an icon counts as unavailable; in debug mode,
        // readiness alone decides.
        return isReady() && (MyTargetAdsProvider.isDebugEnabled() || !hasIcon());
    }

    @Override
    public void load(SuccessCallback onSuccess, ErrorCallback onError) {
        // parseInt throws NumberFormatException for a non-numeric slot id before any listener is
        // attached, so neither callback runs.
        final NativeAd nativeAd = new NativeAd(Integer.parseInt(slotId), context);
        nativeAd.setListener(new NativeAd.NativeAdListener() {
            @Override
            public void onLoad(NativePromoBanner promoBanner, NativeAd loadedAd) {
                // Stores the NativeAd created above. An earlier ad stays in place until this
                // point, since load does not clear it.
                setAd(nativeAd);
                Log.d("Ad-Loads", "MyTarget Ad loaded");
                onSuccess.run();
            }

            @Override
            public void onNoAd(String error, NativeAd loadedAd) {
                // On failure the stored ad is left as it was, and the callback runs before the
                // error is logged.
                onError.run();
                Log.d("Ad-Loads", "MyTarget Ad failed to load because: " + error);
            }


            @Override
            public void onClick(NativeAd loadedAd) {
            }

            @Override
            public void onShow(NativeAd loadedAd) {
            }

            @Override
            public void onVideoPlay(NativeAd loadedAd) {
            }

            @Override
            public void onVideoPause(NativeAd loadedAd) {
            }

            @Override
            public void onVideoComplete(NativeAd loadedAd) {
            }
        });
        nativeAd.setCachePolicy(2);
        nativeAd.load();
    }

    public float getAspectRatio() {
        // Both values are cast to float before dividing, so 400 / 300 gives 1.33 rather than 1. A
        // zero height yields Infinity or NaN, and a null icon throws.
        return (float) ad.getBanner().getIcon().getWidth() / ad.getBanner().getIcon().getHeight();
    }

    /**
     * Returns null until a load succeeds, and again after reset or clearAd. The renderers pass
     * this straight to renderAd.
     */
    public NativeAd getAd() {
        return ad;
    }

    public void setAd(NativeAd ad) {
        this.ad = ad;
    }
}
