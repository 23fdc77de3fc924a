/*
 * Renders a loaded native ad into a container, using a fixed compact or full layout and a named
 * button colour scheme. populate binds the assets to a NativeAdView and, after layout, pins the
 * view's height to its content. It then swaps the view into the container and animates the
 * container up and in on the container's next layout change. The click overlay keeps its clickable
 * state until 500 ms after that animation ends. render checks that the ad is loaded, then tells
 * the ad data which container holds it.
 */
package com.cyvilix.adsmanager.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.cyvilix.adsmanager.NativeAdRenderer;
import com.cyvilix.adsmanager.R;

public class NativeAdViewRenderer implements NativeAdRenderer {

    private final AdMobNativeAd adData;
    private final FrameLayout container;
    private final boolean compact;
    /**
     * Only red, orange, green and blue change the button. Any other value, including null, keeps
     * the layout's style.
     */
    private final String colorScheme;

    public NativeAdViewRenderer(AdMobNativeAd adData, FrameLayout container, boolean compact, String colorScheme) {
        this.adData = adData;
        this.container = container;
        this.compact = compact;
        this.colorScheme = colorScheme;
    }

    /**
     * Same test as in the template renderer: a store is present and the advertiser is null or
     * empty.
     */
    private static boolean isStoreListing(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    private void populate(NativeAd nativeAd, boolean hideMedia, boolean hideIcon) {
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        // The cast requires each layout root to be a NativeAdView.
        NativeAdView adView = (NativeAdView) layoutInflater.inflate(compact ? R.layout.native_ad_compact : R.layout.native_ad, container, false);
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image icon = nativeAd.getIcon();

        NativeAdView nativeAdView = adView.findViewById(R.id.native_ad_view);
        TextView headlineView = adView.findViewById(R.id.headline);
        TextView advertiserView = adView.findViewById(R.id.advertiser);
        TextView bodyView = adView.findViewById(R.id.body);
        RatingBar ratingBar = adView.findViewById(R.id.rating);
        Button ctaView = adView.findViewById(R.id.call_to_action);
        ImageView iconView = adView.findViewById(R.id.icon);
        MediaView mediaView = adView.findViewById(R.id.media);
        TextView priceView = adView.findViewById(R.id.price);
        TextView ageView = adView.findViewById(R.id.age);

        // Stays as the layout set it until 500 ms after the entrance animation ends. After that it
        // no longer takes clicks.
        final View clickableView = adView.findViewById(R.id.click_overlay);

        nativeAdView.setCallToActionView(ctaView);
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setMediaView(mediaView);

        advertiserView.setVisibility(View.VISIBLE);
        if (isStoreListing(nativeAd)) {
            advertiser = store;
            nativeAdView.setStoreView(advertiserView);
        } else if (!TextUtils.isEmpty(advertiser)) {
            nativeAdView.setAdvertiserView(advertiserView);
        } else {
            advertiser = "";
        }

        headlineView.setText(headline);
        ctaView.setText(cta);
        bodyView.setText(body);
        ratingBar.setEnabled(false);

        // Unlike the template renderer, a missing or zero rating always makes the bar GONE here.
        if (starRating != null && starRating > 0) {
            advertiserView.setVisibility(View.INVISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setMax(5);
            ratingBar.setRating(starRating.floatValue());
            nativeAdView.setStarRatingView(ratingBar);
        } else {
            advertiserView.setText(advertiser);
            advertiserView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        }

        // The icon shows only when hideIcon is false and the ad has an icon. A null icon hides the
        // view either way.
        iconView.setVisibility(hideIcon ? View.GONE : View.VISIBLE);
        if (icon != null) {
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(View.GONE);
        }
        mediaView.setVisibility(hideMedia ? View.GONE : View.VISIBLE);

        // Red and green change only the background. Orange and blue also set the text colour.
        if ("red".equals(colorScheme)) {
            ctaView.setBackgroundResource(R.drawable.button_red);
        } else if ("orange".equals(colorScheme)) {
            ctaView.setBackgroundResource(R.drawable.button_orange);
            ctaView.setTextColor(container.getResources().getColor(R.color.orange_button_text));
        } else if ("green".equals(colorScheme)) {
            ctaView.setBackgroundResource(R.drawable.button_green);
        } else if ("blue".equals(colorScheme)) {
            ctaView.setBackgroundResource(R.drawable.button_blue);
            ctaView.setTextColor(container.getResources().getColor(R.color.blue_button_text));
        }

        // Price and age stay visible only for the admob-med-yandex-source source. A null source
        // name throws here.
        if (!adData.getSourceName().equals("admob-med-yandex-source")) {
            priceView.setVisibility(View.GONE);
            ageView.setVisibility(View.GONE);
        }

        nativeAdView.setNativeAd(nativeAd);

        // Posted so it runs after layout, when ad_content has a height. The NativeAdView is then
        // fixed to that height, so content 280 px tall gives a 280 px view.
        adView.findViewById(R.id.ad_content).post(() -> {
            ViewGroup.LayoutParams layoutParams = nativeAdView.getLayoutParams();
            layoutParams.height = nativeAdView.findViewById(R.id.ad_content).getHeight();
            nativeAdView.setLayoutParams(layoutParams);
        });

        // The container starts 100 px low and transparent. It is made VISIBLE only when the
        // animation starts.
        container.setTranslationY(100);
        container.setAlpha(0f);
        container.removeAllViews();
        container.addView(adView);

        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing the listener first makes the 800 ms entrance play once, on the layout
                // that follows addView.
                container.removeOnLayoutChangeListener(this);
                container.animate().setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The Handler uses the looper of the thread running this callback, and
                        // turns the overlay's clicks off 500 ms after the animation ends.
                        new Handler().postDelayed(() -> clickableView.setClickable(false), 500);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        container.setVisibility(View.VISIBLE);
                    }
                }).translationY(0).alpha(1).setDuration(800).setInterpolator(new FastOutSlowInInterpolator()).start();
            }
        });
    }

    @Override
    public void render() {
        // Nothing is drawn or passed to adData until the ad is loaded.
        if (!adData.isLoaded()) return;
        populate(adData.getNativeAd(), !adData.shouldShowMedia(), !adData.shouldShowIcon());
        adData.setContainer(container);
    }
}
