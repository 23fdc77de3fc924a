// Stand-in for the myTarget SDK's NativeBannerAd: loads a native banner ad for one slot id from
// AdInventory (looked up by the slot id's decimal string).
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdInventory;
import com.my.target.nativeads.banners.NativeBanner;

public class NativeBannerAd {

    private final int slotId;
    private final Context context;
    private NativeBannerAdListener listener;
    private int cachePolicy;
    private NativeBanner banner;

    public NativeBannerAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    public void setListener(NativeBannerAdListener listener) {
        this.listener = listener;
    }

    public void setCachePolicy(int cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    /**
     * The inventory is read now; onLoad or onNoAd is posted to the main looper.
     */
    public void load() {
        AdInventory.Ad entry = AdInventory.find(String.valueOf(slotId));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (entry != null) {
                banner = new NativeBanner(entry);
                if (listener != null) {
                    listener.onLoad(banner, this);
                }
            } else if (listener != null) {
                listener.onNoAd("No ad", this);
            }
        });
    }

    /**
     * Null until a load succeeds.
     */
    public NativeBanner getBanner() {
        return banner;
    }

    public interface NativeBannerAdListener {
        void onLoad(NativeBanner banner, NativeBannerAd ad);

        void onNoAd(String reason, NativeBannerAd ad);

        void onClick(NativeBannerAd ad);

        void onShow(NativeBannerAd ad);
    }
}
