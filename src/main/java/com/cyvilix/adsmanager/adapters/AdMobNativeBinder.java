/*
 * Renders an AdMobNativeAd into a caller-supplied FrameLayout. render checks that the ad is
 * available, then builds a NativeAdView holding a scroll view with inflated content plus an
 * overlay layout. It fills and registers the headline, body, CTA, icon, rating, store or
 * advertiser and media views, then swaps the result into the container. Afterwards it hands the
 * container to the ad, which canShow consults. The age and warning labels stay visible only for
 * Yandex fills, whose request carries those view ids.
 */
package com.cyvilix.adsmanager.adapters;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.cyvilix.adsmanager.NativeAdRenderer;
import com.cyvilix.adsmanager.R;
import com.cyvilix.adsmanager.utils.RoundedImageView;

public class AdMobNativeBinder implements NativeAdRenderer {
    private final AdMobNativeAd ad;
    private final FrameLayout container;

    public AdMobNativeBinder(AdMobNativeAd ad, FrameLayout container) {
        this.ad = ad;
        this.container = container;
    }

    /**
     * True only with a non-empty store and an empty advertiser. Any store name with no advertiser
     * gives true, and any non-empty advertiser gives false.
     */
    private static boolean isStoreListing(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    private void renderNativeAd(NativeAd nativeAd, boolean hideMedia, boolean hideIcon, float aspectRatio) {
        NativeAdView nativeAdView = new NativeAdView(container.getContext());
        container.removeAllViews();
        // The container's own layout params are reused here for the ad view and again for the
        // scroll view. The container is emptied once more before the final addView.
        container.addView(nativeAdView, container.getLayoutParams());

        // Scrollable holder for the ad content
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        NestedScrollView nestedScrollView = new NestedScrollView(container.getContext());
        nestedScrollView.setVerticalScrollBarEnabled(true);
        nestedScrollView.setScrollBarFadeDuration(300);
        nestedScrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        nestedScrollView.setSmoothScrollingEnabled(true);
        nativeAdView.addView(nestedScrollView, container.getLayoutParams());

        // Inflate the layout placed on top of the scroll view
        View sponsoredView = inflater.inflate(R.layout.native_ad_overlay, nativeAdView, false);
        // Added after the scroll view, so inside the NativeAdView, which is a FrameLayout, it
        // draws above the scrolling content.
        nativeAdView.addView(sponsoredView);

        // Inflate the content view and add it to the ScrollView
        View contentView = inflater.inflate(R.layout.native_ad_content, nestedScrollView, false);
        nestedScrollView.addView(contentView);
        // Scroll the NestedScrollView down after a delay
        nestedScrollView.postDelayed(() -> {
            nestedScrollView.fullScroll(View.FOCUS_DOWN);
        }, 2000);
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image icon = nativeAd.getIcon();
        // Converts 16 dp to pixels. For example, densityDpi 480 gives 480 / 160 * 16 = 48 px.
        int margin = Math.round(nestedScrollView.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * 16.0f);

        ConstraintLayout adCard = nativeAdView.findViewById(R.id.adCard);
        if (nativeAd.getMediaContent() != null) {
            // Only wide media reflows the card. A ratio of 1.91 gives full width, wrap height,
            // centering and 16 dp margins on all sides. A ratio of 1.0 keeps the inflated layout
            // params.
            if (aspectRatio >= 1.35) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.setMargins(margin, margin, margin, margin);
                adCard.setLayoutParams(params);
            }
        }

        RoundedImageView iconView = nativeAdView.findViewById(R.id.adIcon);
        Button ctaButton = nativeAdView.findViewById(R.id.adCallToAction);

        // With no icon, the view keeps its inflated visibility and gets no drawable, because
        // hideIcon is applied only when an icon exists.
        if (icon != null) {
            iconView.setVisibility(hideIcon ? View.GONE : View.VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        }

        TextView headlineTextView = nativeAdView.findViewById(R.id.adHeadline);
        TextView storeTextView = nativeAdView.findViewById(R.id.adStore);
        TextView bodyTextView = nativeAdView.findViewById(R.id.adBody);
        MediaView mediaView = nativeAdView.findViewById(R.id.adMedia);
        TextView starRatingTextView = nativeAdView.findViewById(R.id.adStarRating);
        TextView ageTextView = nativeAdView.findViewById(R.id.ageLabel);
        TextView warningTextView = nativeAdView.findViewById(R.id.warningLabel);

        // applyCardStyle styles views[0] as the card and views[4] as the button, so this argument
        // order must stay as it is.
        applyCardStyle(adCard, headlineTextView, storeTextView, bodyTextView, ctaButton);

        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Image children added by the SDK get adjustViewBounds, so they keep their
                // proportions inside the height set below.
                if (child instanceof ImageView) {
                    ((ImageView) child).setAdjustViewBounds(true);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });

        mediaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the height is set once, on the first layout,
                // when the width is known. Width 1080 with ratio 2.0 gives 540. A ratio of 0 makes
                // the division Infinity, which the int cast turns into Integer.MAX_VALUE.
                mediaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams params = mediaView.getLayoutParams();
                params.height = (int) (mediaView.getWidth() / aspectRatio);
                mediaView.setLayoutParams(params);
            }
        });

        nativeAdView.setCallToActionView(ctaButton);
        nativeAdView.setHeadlineView(headlineTextView);
        nativeAdView.setBodyView(bodyTextView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setMediaView(mediaView);
        storeTextView.setVisibility(View.VISIBLE);

        // The one store text view serves three cases. It is registered as the store view for store
        // listings. Otherwise it becomes the advertiser view showing the advertiser. If neither
        // applies it stays visible but empty.
        if (isStoreListing(nativeAd)) {
            nativeAdView.setStoreView(storeTextView);
        } else if (!TextUtils.isEmpty(advertiser)) {
            nativeAdView.setAdvertiserView(storeTextView);
            store = advertiser;
        } else {
            store = "";
        }

        headlineTextView.setText(headline);
        ctaButton.setText(cta);
        bodyTextView.setText(body);

        // Null, zero or negative ratings hide the view. %.1f follows the default locale, so 4.5
        // may appear as 4,5.
        if (starRating != null && starRating > 0.0) {
            starRatingTextView.setText(String.format("%.1f", starRating));
        } else {
            starRatingTextView.setVisibility(View.GONE);
        }

        storeTextView.setText(store);
        mediaView.setVisibility(hideMedia ? View.GONE : View.VISIBLE);
        // Called only after every asset view has been registered and filled, so the ad is bound
        // with the full set of views.
        nativeAdView.setNativeAd(nativeAd);
        mediaView.setClickable(false);
        if (!ad.getSourceName().equals("admob-med-yandex-source")) {
            ageTextView.setVisibility(View.GONE);
            warningTextView.setVisibility(View.GONE);
        }
        // Removes the NativeAdView added above and adds it back, this time without the container's
        // layout params.
        container.removeAllViews();
        container.addView(nativeAdView);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * The card gets a 20 px rounded background, dark grey in night mode and light grey otherwise.
     * The button gets a cta_color shape whose radii array rounds only the bottom-right and
     * bottom-left corners. That shape serves as both the ripple's content and its mask.
     */
    private void applyCardStyle(View... views) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(20);
        int uiMode = container.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            background.setColor(Color.parseColor("#4f4f4f"));
        } else {
            background.setColor(Color.parseColor("#e6e6e6"));
        }
        views[0].setBackground(background);

        float radius = 20.0f;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(views[0].getResources().getColor(R.color.cta_color));
        shape.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, radius, radius, radius, radius});

        // An alpha of 20 out of 255 gives a white ripple at roughly 8% opacity.
        ColorStateList rippleColor = ColorStateList.valueOf(Color.argb(20, 255, 255, 255));
        RippleDrawable rippledBackground = new RippleDrawable(rippleColor, shape, shape);

        views[4].setBackground(rippledBackground);
    }

    @Override
    public void render() {
        // When the ad is unavailable nothing is drawn, and the container is not handed to the ad.
        if (ad.isAvailable()) {
            renderNativeAd(ad.getNativeAd(), !ad.shouldShowMedia(), !ad.shouldShowIcon(), ad.getAspectRatio());
            // This is set after rendering, so isContainerAttached refers to the view now showing
            // this ad.
            ad.setContainer(container);
        }
    }
}
