package com.cyvilix.adsmanager.mytarget;

import android.content.Context;
import android.util.Log;

import com.my.target.u6.e_2;
import com.my.target.u6.g.b_2;
import com.cyvilix.adsmanager.AdInstance;

/**
 * Wraps one native ad for the ads manager. The ad field is null until a load succeeds, and again
 * after clearAd or reset.
 */
public class MyTargetNativeAd extends AdInstance {

    private final Context context;
    private final String slotId;
    private e_2 ad;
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

    /**
     * These getters dereference the ad, so call them only while isLoaded() is true.
     */
    @Override
    public String getDescription() {
        return ad.f().k;
    }

    @Override
    public String getCtaText() {
        return ad.f().g;
    }

    @Override
    public String getDisclaimer() {
        return ad.f().e;
    }

    @Override
    public String getImageUrl() {
        if (hasImage()) {
            return ad.f().h().a;
        }
        return null;
    }

    @Override
    public String getIconUrl() {
        if (hasIcon()) {
            return ad.f().o().a;
        }
        return null;
    }

    @Override
    public String getSourceName() {
        return sourceName != null ? sourceName : "mytarget";
    }

    @Override
    public boolean hasImage() {
        return ad.f().h() != null;
    }

    @Override
    public boolean hasIcon() {
        return ad.f().o() != null;
    }

    @Override
    public boolean isLoaded() {
        return ad != null;
    }

    @Override
    public boolean isAvailable() {
        // Outside debug mode, an ad for which hasIcon() is true is never available.
        return (MyTargetAdsProvider.isDebugEnabled() || !hasIcon()) && isReady();
    }

    @Override
    public void load(SuccessCallback onSuccess, ErrorCallback onError) {
        // slotId must be a decimal integer string. Otherwise NumberFormatException is thrown
        // before any callback runs.
        final e_2 nativeAd = new e_2(Integer.parseInt(slotId), context);
        nativeAd.t(new e_2.c_2() {
            @Override
            public void h(b_2 promoBanner, e_2 loadedAd) {
                // Stores the instance created here, not the callback's argument.
                setAd(nativeAd);
                Log.d("Ad-Loads", "MyTarget Ad loaded");
                onSuccess.run();
            }

            @Override
            public void d(String error, e_2 loadedAd) {
                onError.run();
                Log.d("Ad-Loads", "MyTarget Ad failed to load because: " + error);
            }


            @Override
            public void a(e_2 loadedAd) {
            }

            @Override
            public void b(e_2 loadedAd) {
            }

            @Override
            public void c(e_2 loadedAd) {
            }

            @Override
            public void f(e_2 loadedAd) {
            }

            @Override
            public void g(e_2 loadedAd) {
            }
        });
        nativeAd.r(2);
        nativeAd.l();
    }

    public float getAspectRatio() {
        // Both values are cast to float before dividing, so 400 / 300 gives 1.33 rather than 1. A
        // zero height yields Infinity or NaN, and a null o() throws.
        return (float) ad.f().o().b / ad.f().o().c;
    }

    public e_2 getAd() {
        return ad;
    }

    public void setAd(e_2 ad) {
        this.ad = ad;
    }
}
