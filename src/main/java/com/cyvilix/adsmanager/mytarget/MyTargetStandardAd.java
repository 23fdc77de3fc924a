package com.cyvilix.adsmanager.mytarget;

import android.content.Context;
import android.util.Log;

import com.my.target.u6.f_2;
import com.cyvilix.adsmanager.AdInstance;

/**
 * Same contract as the native wrapper but with no icon. getIconUrl is always null and hasIcon
 * always false, so isAvailable depends only on isReady.
 */
public class MyTargetStandardAd extends AdInstance {

    private final Context context;
    private final String slotId;
    private f_2 ad;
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
        return false;
    }

    @Override
    public boolean isLoaded() {
        return ad != null;
    }

    @Override
    public boolean isAvailable() {
        return isReady();
    }

    @Override
    public void load(SuccessCallback onSuccess, ErrorCallback onError) {
        // slotId must be a decimal integer string. Otherwise NumberFormatException is thrown
        // before loading starts.
        final f_2 standardAd = new f_2(Integer.parseInt(slotId), context);
        standardAd.q(new f_2.c_2() {
            @Override
            public void d(com.my.target.u6.g.a banner, f_2 loadedAd) {
                // Stores the instance created here, not the callback's argument.
                setAd(standardAd);
                Log.d("Ad-Loads", "MyTarget Ad loaded");
                onSuccess.run();
            }

            @Override
            public void g(String error, f_2 loadedAd) {
                onError.run();
                Log.d("Ad-Loads", "MyTarget Ad failed to load because: " + error);
            }

            @Override
            public void a(f_2 loadedAd) {
            }

            @Override
            public void f(f_2 loadedAd) {
            }
        });
        standardAd.o(2);
        standardAd.k();
    }

    public void setAd(f_2 ad) {
        this.ad = ad;
    }
}
