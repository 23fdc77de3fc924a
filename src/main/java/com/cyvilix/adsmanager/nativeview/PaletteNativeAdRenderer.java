/*
 * Draws an AdMobNativeAd into a FrameLayout like the basic renderer, but picks a narrow or
 * standard layout from the media aspect ratio, colours the card from the media image and plays an
 * entrance animation. bindAd sets the content view 200 px down and the overlay transparent, then
 * attaches a RevealLayoutListener that, on the first layout, reveals and slides the content in
 * and, through RevealAnimatorListener, brings in the icon, call-to-action and overlay. Colouring
 * waits until the MediaView receives an ImageView child, when a Palette is built from its bitmap.
 * The narrowLayout field is written by each bind and read later in the same bind to size the empty
 * rating slot.
 */
package com.cyvilix.adsmanager.nativeview;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.palette.graphics.Palette;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.cyvilix.adsmanager.IdRes;
import com.cyvilix.adsmanager.LayoutRes;
import com.cyvilix.adsmanager.NativeAdRenderer;
import com.cyvilix.adsmanager.utils.RoundedImageView;

import d.a.a.e.d0.g_2;

public class PaletteNativeAdRenderer implements NativeAdRenderer {

    /**
     * Set by each bind to whether it chose the narrow layout.
     */
    private boolean narrowLayout = false;
    private final AdMobNativeAd nativeAd;
    private final FrameLayout container;

    public PaletteNativeAdRenderer(AdMobNativeAd nativeAd, FrameLayout container) {
        this.nativeAd = nativeAd;
        this.container = container;
    }

    /**
     * Same rule as in the basic renderer: store text present and advertiser text empty.
     */
    private static boolean isStoreAd(NativeAd nativeAd) {
        String store = nativeAd.l();
        String advertiser = nativeAd.b();
        return TextUtils.isEmpty(store) == false && TextUtils.isEmpty(advertiser);
    }

    private void bindAd(NativeAd nativeAd, boolean mediaContentPlaceholderVisible, boolean iconPlaceholderVisible) {

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        FrameLayout adView;

        // Media narrower than 1.35:1 uses the narrow layout
        if (nativeAd.h() != null && nativeAd.h().getAspectRatio() < 1.35) {
            // For example square media (1.0) takes the narrow layout, 16:9 media (about 1.78) the
            // standard one, and an ad with no media content the standard one.
            narrowLayout = true;
            adView = (NativeAdView) inflater.inflate(LayoutRes.native_ad_palette_narrow, container, /* attachToRoot= */ false);
        } else {
            narrowLayout = false;
            adView = (NativeAdView) inflater.inflate(LayoutRes.native_ad_palette, container, /* attachToRoot= */ false);
        }

        String store = nativeAd.l();
        String advertiser = nativeAd.b();
        String headline = nativeAd.e();
        String body = nativeAd.c();
        String cta = nativeAd.d();
        Double starRating = nativeAd.k();
        NativeAd.Image icon = nativeAd.f();

        ViewGroup contentView = adView.findViewById(IdRes.content);
        ConstraintLayout headerView = adView.findViewById(IdRes.card);
        RoundedImageView iconView = adView.findViewById(IdRes.icon);
        Button ctaButton = adView.findViewById(IdRes.call_to_action);
        ImageView overlayView = adView.findViewById(IdRes.overlay);

        // Start state for the entrance: RevealLayoutListener animates this translation back to 0
        // and RevealAnimatorListener fades the overlay in.
        overlayView.setAlpha(0);
        contentView.setTranslationY(200);
        // The listener gets the icon and iconPlaceholderVisible as its hide flag, and removes
        // itself after its first call, so the reveal runs once per bind.
        contentView.addOnLayoutChangeListener(new RevealLayoutListener(this, icon, iconPlaceholderVisible, iconView, ctaButton, overlayView));

        NativeAdView nativeAdView = adView.findViewById(IdRes.native_ad_view);
        TextView headlineView = adView.findViewById(IdRes.headline);
        TextView storeView = adView.findViewById(IdRes.secondary);
        TextView bodyView = adView.findViewById(IdRes.body);
        RatingBar ratingBar = adView.findViewById(IdRes.rating_bar);
        MediaView mediaViewView = adView.findViewById(IdRes.media_view);
        View background = adView.findViewById(IdRes.gradient);

        // Runs when the MediaView adds a child; only ImageView children are animated and coloured,
        // so other media content keeps the layout's default colours.
        mediaViewView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    imageView.setAdjustViewBounds(true);

                    // The image fades in while sliding down 50 px into place, starting 700 ms
                    // later and lasting 600 ms.
                    imageView.setAlpha(0f);
                    imageView.setTranslationY(-50f);
                    imageView.animate().alpha(1f).translationY(0f).setStartDelay(700).setDuration(600).start();

                    // Colour the card from the media image
                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    Palette p = Palette.from(bitmap).a();
                    // Any of these three swatches may be null, and a null swatch leaves its part
                    // of the card with the layout's colours.
                    Palette.Swatch actionBtnSwatch = p.j();
                    Palette.Swatch primarySwatch = p.h();
                    Palette.Swatch headerSwatch = p.f();

                    if (primarySwatch != null) {
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setColor(primarySwatch.e());

                        headerView.setBackground(drawable);

                        // mutate() keeps this gradient change from reaching other views that share
                        // the drawable; the stops run transparent, transparent, swatch colour from
                        // top to bottom, so only the lower part takes the colour.
                        GradientDrawable gradientDrawable = (GradientDrawable) background.getBackground().mutate();
                        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                        gradientDrawable.setColors(new int[]{Color.TRANSPARENT, Color.TRANSPARENT, primarySwatch.e()});
                    }

                    if (headerSwatch != null) {
                        // The content panel gets a rounded rectangle of radius 60 px in the swatch
                        // colour, and its text colours come from the same swatch.
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setShape(GradientDrawable.RECTANGLE);
                        drawable.setCornerRadius(60);
                        drawable.setColor(headerSwatch.e());

                        contentView.setBackground(drawable);

                        headlineView.setTextColor(headerSwatch.f());
                        storeView.setTextColor(headerSwatch.b());
                        bodyView.setTextColor(headerSwatch.b());
                    }

                    if (actionBtnSwatch != null) {
                        g_2 cb = new g_2();
                        cb.Y(ColorStateList.valueOf(actionBtnSwatch.e()));
                        cb.V(80);

                        // The ripple is white at alpha 20 of 255, and the g_2 drawable serves as
                        // both content and mask.
                        RippleDrawable backgroundDrawable = new RippleDrawable(ColorStateList.valueOf(Color.argb(20, 255, 255, 255)), cb, cb);

                        ctaButton.setBackground(backgroundDrawable);
                        ctaButton.setTextColor(actionBtnSwatch.f());
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        // Set views.
        nativeAdView.setCallToActionView(ctaButton);
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setMediaView(mediaViewView);

        // The secondary line shows the store, else the advertiser, else nothing.
        storeView.setVisibility(View.VISIBLE);
        if (isStoreAd(nativeAd)) {
            nativeAdView.setStoreView(storeView);
        } else if (TextUtils.isEmpty(advertiser) == false) {
            nativeAdView.setAdvertiserView(storeView);
            store = advertiser;
        } else {
            store = "";
        }

        headlineView.setText(headline);
        ctaButton.setText(cta);
        bodyView.setText(body);
        ratingBar.setEnabled(false);

        if (starRating != null && starRating > 0) {
            storeView.setVisibility(View.INVISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setMax(5);
            ratingBar.setRating(starRating.floatValue());
            nativeAdView.setStarRatingView(ratingBar);
        } else {
            storeView.setText(store);
            storeView.setVisibility(View.VISIBLE);
            // In the narrow layout the empty rating bar keeps its space with INVISIBLE; in the
            // standard layout GONE removes it.
            ratingBar.setVisibility(narrowLayout ? View.INVISIBLE : View.GONE);
        }

        // True when hasMediaContent() is false, as passed by render().
        mediaViewView.setVisibility(mediaContentPlaceholderVisible ? View.GONE : View.VISIBLE);

        nativeAdView.setNativeAd(nativeAd);
        mediaViewView.setClickable(false);

        // Clearing first keeps only the newly bound ad in the container.
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void render() {
        // An ad that is not ready leaves the container unchanged.
        if (nativeAd.isReady() == false) {
            return;
        }
        bindAd(nativeAd.getNativeAd(), nativeAd.hasMediaContent() == false, nativeAd.hasIconImage() == false);
    }

}
