/*
 * Draws an AdMobNativeAd into a FrameLayout. render() returns early unless isReady() holds, then
 * bindAd inflates a fresh native_ad_basic layout, copies headline, body, call-to-action, secondary
 * line, star rating and icon into its views, registers those views with the NativeAdView and swaps
 * the result into the container. The two flags passed to bindAd are the negations of
 * hasMediaContent() and hasIconImage(), and true hides the media or icon view.
 */
package com.cyvilix.adsmanager.nativeview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.cyvilix.adsmanager.IdRes;
import com.cyvilix.adsmanager.LayoutRes;
import com.cyvilix.adsmanager.NativeAdRenderer;

public class BasicNativeAdRenderer implements NativeAdRenderer {

    private final AdMobNativeAd nativeAd;
    private final FrameLayout container;

    public BasicNativeAdRenderer(AdMobNativeAd nativeAd, FrameLayout container) {
        this.nativeAd = nativeAd;
        this.container = container;
    }

    /**
     * A store ad has store text and no advertiser text; with store and advertiser both set this is
     * false and the advertiser branch below is used.
     */
    private static boolean isStoreAd(NativeAd nativeAd) {
        String store = nativeAd.l();
        String advertiser = nativeAd.b();
        return TextUtils.isEmpty(store) == false && TextUtils.isEmpty(advertiser);
    }

    private void bindAd(NativeAd nativeAd, boolean mediaContentPlaceholderVisible, boolean iconPlaceholderVisible) {

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // The container is passed only for layout parameters; the view is attached later, after
        // binding.
        FrameLayout adView =
                (NativeAdView) inflater.inflate(LayoutRes.native_ad_basic, container, /* attachToRoot= */ false);

        String store = nativeAd.l();
        String advertiser = nativeAd.b();
        String headline = nativeAd.e();
        String body = nativeAd.c();
        String cta = nativeAd.d();
        Double starRating = nativeAd.k();
        NativeAd.Image icon = nativeAd.f();

        NativeAdView nativeAdView = adView.findViewById(IdRes.native_ad_view);
        TextView headlineView = adView.findViewById(IdRes.headline);
        TextView storeView = adView.findViewById(IdRes.secondary);
        TextView bodyView = adView.findViewById(IdRes.body);
        RatingBar ratingBar = adView.findViewById(IdRes.rating_bar);
        TextView ctaView = adView.findViewById(IdRes.call_to_action);
        ImageView iconView = adView.findViewById(IdRes.icon);
        MediaView mediaViewView = adView.findViewById(IdRes.media_view);

        // Set views.
        nativeAdView.setCallToActionView(ctaView);
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setMediaView(mediaViewView);

        // The secondary line shows the store, else the advertiser, else nothing.
        storeView.setVisibility(View.VISIBLE);
        // When store and advertiser are both empty, the view is registered as neither asset and
        // shows empty text.
        if (isStoreAd(nativeAd)) {
            nativeAdView.setStoreView(storeView);
        } else if (TextUtils.isEmpty(advertiser) == false) {
            nativeAdView.setAdvertiserView(storeView);
            store = advertiser;
        } else {
            store = "";
        }

        headlineView.setText(headline);
        ctaView.setText(cta);
        bodyView.setText(body);
        // Disabled so the user cannot change the displayed rating.
        ratingBar.setEnabled(false);

        // A positive rating replaces the text: the store view becomes INVISIBLE, keeping its
        // space, and 4.5 shows four and a half of five stars; a null or zero rating shows the text
        // and removes the bar with GONE.
        if (starRating != null && starRating > 0) {
            storeView.setVisibility(View.INVISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setMax(5);
            ratingBar.setRating(starRating.floatValue());
            nativeAdView.setStarRatingView(ratingBar);
        } else {
            storeView.setText(store);
            storeView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        }

        if (icon != null) {
            iconView.setImageDrawable(icon.a());
        } else {
            iconView.setVisibility(View.GONE);
        }

        // Custom logic for hiding certain UI elements.
        iconView.setVisibility(iconPlaceholderVisible ? View.GONE : View.VISIBLE);
        mediaViewView.setVisibility(mediaContentPlaceholderVisible ? View.GONE : View.VISIBLE);

        nativeAdView.setNativeAd(nativeAd);

        // Posted so it runs after layout, when the card's height is known; the ad view's height is
        // then set to that card height.
        adView.findViewById(IdRes.card).post(() -> {
            // Match the ad view's height to the card once it has been laid out
            ViewGroup.LayoutParams params = nativeAdView.getLayoutParams();
            params.height = nativeAdView.findViewById(IdRes.card).getHeight();
            nativeAdView.setLayoutParams(params);
        });

        // Clearing first keeps only the newly bound ad in the container.
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void render() {
        if (nativeAd.isReady() == false) {
            return;
        }
        bindAd(nativeAd.getNativeAd(), nativeAd.hasMediaContent() == false, nativeAd.hasIconImage() == false);
    }

}
