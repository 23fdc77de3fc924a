// Stand-in for the myTarget SDK's NativeAd: loads a native ad for one slot id from AdInventory
// (looked up by the slot id's decimal string) and binds it to the app's views.
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdInventory;
import com.my.target.common.models.ImageData;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.my.target.nativeads.views.IconAdView;
import com.my.target.nativeads.views.MediaAdView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {

    private static final String TAG = "MyTargetNativeAd";

    private final int slotId;
    private final Context context;
    private final List<View> registeredViews = new ArrayList<>();
    private NativeAdListener listener;
    private int cachePolicy;
    private NativePromoBanner banner;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    public void setListener(NativeAdListener listener) {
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
                banner = new NativePromoBanner(entry);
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
    public NativePromoBanner getBanner() {
        return banner;
    }

    /**
     * Shows the banner's image in the media view and its icon in an IconAdView found in the
     * container. There is no ad server, so a click on a clickable view is only logged before
     * onClick is called.
     */
    public void registerView(View container, List<View> clickableViews, MediaAdView mediaView) {
        unregisterView();
        if (banner == null) {
            return;
        }
        if (mediaView != null) {
            ImageData image = banner.getImage();
            mediaView.showImage(image != null ? image.getBitmap() : null);
        }
        IconAdView iconView = findIconView(container);
        if (iconView != null && banner.getIcon() != null) {
            iconView.setImageBitmap(banner.getIcon().getBitmap());
        }
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                Log.d(TAG, "Ad clicked in slot " + slotId + ": " + banner.getTitle());
                if (listener != null) {
                    listener.onClick(this);
                }
            });
            registeredViews.add(view);
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    private static IconAdView findIconView(View view) {
        if (view instanceof IconAdView) {
            return (IconAdView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                IconAdView found = findIconView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public interface NativeAdListener {
        void onLoad(NativePromoBanner banner, NativeAd ad);

        void onNoAd(String reason, NativeAd ad);

        void onClick(NativeAd ad);

        void onShow(NativeAd ad);

        void onVideoPlay(NativeAd ad);

        void onVideoPause(NativeAd ad);

        void onVideoComplete(NativeAd ad);
    }
}
