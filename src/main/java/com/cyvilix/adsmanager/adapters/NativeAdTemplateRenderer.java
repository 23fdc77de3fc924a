/*
 * Renders a loaded native ad into a container, using a template whose colours come from the ad's
 * image. render checks that the ad is loaded. populate then picks a tall or standard layout by
 * media aspect ratio, binds the ad's assets to a NativeAdView and swaps it into the container. The
 * media view fades in here. LayoutRevealListener and RevealAnimatorListener reveal the
 * call-to-action area, icon, button and overlay after the first layout. applyPalette colours the
 * views when the MediaView adds its image child. The media height is fixed from width and aspect
 * ratio on the first global layout.
 */
package com.cyvilix.adsmanager.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.palette.graphics.Palette;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.cyvilix.adsmanager.NativeAdRenderer;
import com.cyvilix.adsmanager.R;
import com.cyvilix.adsmanager.utils.RoundedImageView;

public class NativeAdTemplateRenderer implements NativeAdRenderer {

    /**
     * Supplies the loaded NativeAd and the show flags, and is given the container after each
     * render.
     */
    private final AdMobNativeAd adData;
    private final FrameLayout container;
    /**
     * Set by each render to whether it chose the tall template.
     */
    private boolean tallLayout = false;

    public NativeAdTemplateRenderer(AdMobNativeAd adData, FrameLayout container) {
        this.adData = adData;
        this.container = container;
    }

    /**
     * True when the ad has a store name but a null or empty advertiser. In that case the store is
     * shown in the advertiser slot.
     */
    private static boolean isStoreListing(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    /**
     * aspectRatio is media width over height. For example, 1.0 picks the tall template and
     * 1.78 the standard one.
     */
    private void populate(NativeAd nativeAd, boolean hideMedia, boolean hideIcon, float aspectRatio) {
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        // With no media content, the standard template is used whatever aspectRatio is. Both
        // layouts are cast to NativeAdView, so each layout root must be one.
        FrameLayout adView;
        // Media narrower than 1.35:1 gets the tall template
        if (nativeAd.getMediaContent() != null && aspectRatio < 1.35) {
            tallLayout = true;
            adView = (NativeAdView) layoutInflater.inflate(R.layout.native_ad_template_tall, container, false);
        } else {
            tallLayout = false;
            adView = (NativeAdView) layoutInflater.inflate(R.layout.native_ad_template, container, false);
        }

        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image icon = nativeAd.getIcon();

        ViewGroup callToActionContainer = adView.findViewById(R.id.call_to_action_container);
        ConstraintLayout adContent = adView.findViewById(R.id.ad_content);
        RoundedImageView iconView = adView.findViewById(R.id.icon);
        Button ctaView = adView.findViewById(R.id.call_to_action);
        TextView priceView = adView.findViewById(R.id.price);
        TextView ageView = adView.findViewById(R.id.age);
        ImageView gradientView = adView.findViewById(R.id.overlay_image);
        // The overlay starts transparent and the container starts 200 px below its place.
        // RevealAnimatorListener fades the overlay in, and LayoutRevealListener slides the
        // container back.
        gradientView.setAlpha(0f);
        callToActionContainer.setTranslationY(200);
        // The icon is not set on iconView here. It is drawn only when the reveal ends, so hideIcon
        // takes effect only through this listener.
        callToActionContainer.addOnLayoutChangeListener(new LayoutRevealListener(this, icon, hideIcon, iconView, ctaView, gradientView));

        NativeAdView nativeAdView = adView.findViewById(R.id.native_ad_view);
        TextView headlineView = adView.findViewById(R.id.headline);
        TextView advertiserView = adView.findViewById(R.id.advertiser);
        TextView bodyView = adView.findViewById(R.id.body);
        RatingBar ratingBar = adView.findViewById(R.id.rating);
        MediaView mediaView = adView.findViewById(R.id.media);
        View gradient = adView.findViewById(R.id.gradient);

        // The media fades in from alpha 0 and rises 50 px over 600 ms, starting after 400 ms. This
        // runs on its own, apart from the call-to-action reveal.
        mediaView.setAlpha(0f);
        mediaView.setTranslationY(-50);
        mediaView.animate().alpha(1f).translationY(0).setStartDelay(400).setDuration(600).start();

        // An ImageView child added to the MediaView starts the colouring from the ad image.
        // adjustViewBounds lets that image keep its proportions.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ((ImageView) child).setAdjustViewBounds(true);
                    applyPalette(nativeAd, adContent, gradient, callToActionContainer, headlineView, advertiserView, bodyView, ctaView);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        mediaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first because the height change below causes another layout, which would
                // otherwise run this again.
                mediaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
                // Height is width over aspect ratio, so 360 px wide at 1.78 gives 202 px.
                layoutParams.height = (int) (mediaView.getWidth() / aspectRatio);
                mediaView.setLayoutParams(layoutParams);
            }
        });

        // Asset views are registered before setNativeAd below binds the ad to the view.
        nativeAdView.setCallToActionView(ctaView);
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setMediaView(mediaView);

        advertiserView.setVisibility(View.VISIBLE);
        // A store listing puts the store name in the advertiser slot and registers it as the store
        // view. If there is neither a store nor an advertiser, the slot gets empty text.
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

        // A positive rating replaces the advertiser line with a disabled 5-star bar. The
        // advertiser stays INVISIBLE, so it keeps its space. Otherwise the bar is INVISIBLE in the
        // tall template and GONE in the standard one.
        if (starRating != null && starRating > 0) {
            advertiserView.setVisibility(View.INVISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setMax(5);
            ratingBar.setRating(starRating.floatValue());
            nativeAdView.setStarRatingView(ratingBar);
        } else {
            advertiserView.setText(advertiser);
            advertiserView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(tallLayout ? View.INVISIBLE : View.GONE);
        }

        // Hiding the media view leaves its palette and height listeners in place.
        mediaView.setVisibility(hideMedia ? View.GONE : View.VISIBLE);

        nativeAdView.setNativeAd(nativeAd);
        mediaView.setClickable(false);

        // Price and age stay visible only for the source named admob-med-yandex-source.
        // getSourceName must not return null, or equals throws.
        if (!adData.getSourceName().equals("admob-med-yandex-source")) {
            priceView.setVisibility(View.GONE);
            ageView.setVisibility(View.GONE);
        }

        // The previous ad view is removed first, so the container holds only this one.
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only if the ad has a main image, and the cast requires that image to be a
     * BitmapDrawable. The dominant swatch colours the content background and the gradient. The
     * dark muted swatch colours the container and text, and the vibrant swatch colours the button.
     * Each swatch that is missing leaves its views as the layout set them.
     */
    private void applyPalette(NativeAd nativeAd, View adContent, View gradient, View callToActionContainer, TextView headlineView, TextView advertiserView, TextView bodyView, Button ctaView) {
        if (nativeAd.getMediaContent() != null && nativeAd.getMediaContent().getMainImage() != null) {
            Palette palette = Palette.from(((BitmapDrawable) nativeAd.getMediaContent().getMainImage()).getBitmap()).generate();
            Palette.Swatch callToActionSwatch = palette.getVibrantSwatch();
            Palette.Swatch darkMutedSwatch = palette.getDarkMutedSwatch();
            Palette.Swatch dominantSwatch = palette.getDominantSwatch();

            if (dominantSwatch != null) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(dominantSwatch.getRgb());
                gradientDrawable.setCornerRadius(10f);
                adContent.setBackground(gradientDrawable);

                // mutate gives this view its own drawable state, so the recolouring does not reach
                // other views that share the background. The three evenly spaced stops keep the
                // top half clear and fade the bottom half into the dominant colour.
                GradientDrawable gradientBackground = (GradientDrawable) gradient.getBackground().mutate();
                gradientBackground.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                gradientBackground.setColors(new int[]{Color.TRANSPARENT, Color.TRANSPARENT, dominantSwatch.getRgb()});
            }

            if (darkMutedSwatch != null) {
                GradientDrawable callToActionBackground = new GradientDrawable();
                callToActionBackground.setShape(GradientDrawable.RECTANGLE);
                // density is densityDpi / 160, so at 420 dpi 14 dp becomes 14 × 2.625 = 36.75,
                // rounded to 37 px.
                float density = callToActionContainer.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
                callToActionBackground.setCornerRadius(Math.round(14 * density));
                callToActionBackground.setColor(darkMutedSwatch.getRgb());
                callToActionContainer.setBackground(callToActionBackground);

                headlineView.setTextColor(darkMutedSwatch.getTitleTextColor());
                advertiserView.setTextColor(darkMutedSwatch.getBodyTextColor());
                bodyView.setTextColor(darkMutedSwatch.getBodyTextColor());
            }

            if (callToActionSwatch != null) {
                MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable();
                shapeDrawable.setFillColor(ColorStateList.valueOf(callToActionSwatch.getRgb()));
                shapeDrawable.setCornerSize(80f);

                // A faint white ripple (alpha 20 of 255) uses the pill shape as its mask, so it
                // stays inside the rounded button.
                RippleDrawable rippleDrawable = new RippleDrawable(
                        ColorStateList.valueOf(Color.argb(20, 255, 255, 255)),
                        shapeDrawable,
                        shapeDrawable
                );

                ctaView.setBackground(rippleDrawable);
                ctaView.setTextColor(callToActionSwatch.getTitleTextColor());
            }
        }
    }

    @Override
    public void render() {
        // Nothing is drawn or passed to adData until the ad is loaded.
        if (!adData.isLoaded()) return;
        // The show flags are inverted into hide flags for populate.
        populate(adData.getNativeAd(), !adData.shouldShowMedia(), !adData.shouldShowIcon(), adData.getAspectRatio());
        adData.setContainer(container);
    }
}
