/*
 * Adapts an SDK NativeBannerAd to AdInstance with the same load-then-read pattern as the promo
 * native ad, but without an icon: hasIcon is always false and getIconUrl always null. load creates
 * the banner ad for the numeric slot id and stores it only when the SDK reports a load. The text
 * and image getters dereference it, so they require isLoaded.
 */
package com.cyvilix.adsmanager.mytarget;

import android.content.Context;
import android.util.Log;

import com.my.target.nativeads.NativeBannerAd;
import com.my.target.nativeads.banners.NativeBanner;
import com.cyvilix.adsmanager.AdInstance;

public class MyTargetStandardAd extends AdInstance {

    private final Context context;
    private final String slotId;
    private NativeBannerAd ad;
    private String sourceName;

    public MyTargetStandardAd(Context context, String slotId) {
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
        // Throws NullPointerException if called before a successful load or after reset; the other
        // banner getters below share this precondition.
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
        return null;
    }

    @Override
    public String getSourceName() {
        return sourceName != null ? sourceName : "mytarget";
    }

    @Override
    public boolean hasImage() {
        return ad.getBanner().getImage() != null;
    }

    @Override
    public boolean hasIcon() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return ad != null;
    }

    @Override
    public boolean isAvailable() {
        // Since no icon is ever reported, readiness alone decides availability, unlike in the
        // promo ad variant.
        return isReady();
    }

    @Override
    public void load(SuccessCallback onSuccess, ErrorCallback onError) {
        // A non-numeric slot id makes parseInt throw here, before the listener is set, so neither
        // callback is called.
        final NativeBannerAd standardAd = new NativeBannerAd(Integer.parseInt(slotId), context);
        standardAd.setListener(new NativeBannerAd.NativeBannerAdListener() {
            @Override
            public void onLoad(NativeBanner banner, NativeBannerAd loadedAd) {
                setAd(standardAd);
                Log.d("Ad-Loads", "MyTarget Ad loaded");
                onSuccess.run();
            }

            @Override
            public void onNoAd(String error, NativeBannerAd loadedAd) {
                // The callback fires before the error is logged, and any previously stored ad
                // stays in place.
                onError.run();
                Log.d("Ad-Loads", "MyTarget Ad failed to load because: " + error);
            }

            @Override
            public void onClick(NativeBannerAd loadedAd) {
            }

            @Override
            public void onShow(NativeBannerAd loadedAd) {
            }
        });
        standardAd.setCachePolicy(2);
        standardAd.load();
    }

    public void setAd(NativeBannerAd ad) {
        this.ad = ad;
    }
}
