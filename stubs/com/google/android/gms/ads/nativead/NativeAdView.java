// Stand-in for the Google Mobile Ads SDK's NativeAdView: the layout that holds a native ad and
// its registered asset views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class NativeAdView extends FrameLayout {

    private static final String TAG = "NativeAdView";

    private final Map<String, View> assetViews = new LinkedHashMap<>();
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        assetViews.put("headline", view);
    }

    public void setBodyView(View view) {
        assetViews.put("body", view);
    }

    public void setCallToActionView(View view) {
        assetViews.put("callToAction", view);
    }

    public void setIconView(View view) {
        assetViews.put("icon", view);
    }

    public void setStoreView(View view) {
        assetViews.put("store", view);
    }

    public void setAdvertiserView(View view) {
        assetViews.put("advertiser", view);
    }

    public void setStarRatingView(View view) {
        assetViews.put("starRating", view);
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
        assetViews.put("media", view);
    }

    /**
     * Hands the media view the ad's media content and makes the asset views clickable. There is no
     * ad server, so a click is only logged.
     */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        if (mediaView != null) {
            mediaView.setMediaContent(ad.getMediaContent());
        }
        for (Map.Entry<String, View> asset : assetViews.entrySet()) {
            if (asset.getValue() != null) {
                String name = asset.getKey();
                asset.getValue().setOnClickListener(v -> Log.d(TAG, "Ad clicked on " + name + ": " + ad.getHeadline()));
            }
        }
    }
}
