/*
 * Draws a loaded promo ad into a FrameLayout as an animated card. render checks readiness and
 * hands the ad to renderAd, which picks a wide or compact layout from the icon's aspect ratio,
 * fills in text, rating and visibility, and tints the card from the icon bitmap's colour palette.
 * The content view starts offset and its image transparent. A LayoutRevealListener attached before
 * the card is added runs the entrance animation on the first layout pass. Finally, the clickable
 * views are registered with the SDK and the card replaces the container's contents.
 */
package com.cyvilix.adsmanager.mytarget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.DisplayMetrics;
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

import com.google.android.material.shape.MaterialShapeDrawable;
import com.my.target.common.models.ImageData;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.views.IconAdView;
import com.my.target.nativeads.views.MediaAdView;
import com.my.target.nativeads.views.NativeAdContainer;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.cyvilix.adsmanager.NativeAdRenderer;
import com.cyvilix.adsmanager.R;

import java.util.ArrayList;

public class NativeCardRenderer implements NativeAdRenderer {

    private final MyTargetNativeAd adSource;
    private final FrameLayout container;
    /**
     * Becomes true once renderAd picks the compact layout and stays true for later renders on this
     * instance.
     */
    private boolean compactLayout = false;

    public NativeCardRenderer(MyTargetNativeAd source, FrameLayout container) {
        this.adSource = source;
        this.container = container;
    }

    private void renderAd(NativeAd nativeAd, boolean noMedia, boolean noIcon, float aspectRatio) {
        final NativeAdContainer nativeAdLayout;
        final LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Images narrower than 1.35:1 use the centered horizontal card
        if (adSource.getAspectRatio() < 1.35) {
            compactLayout = true;
            // With attachToRoot false, the card joins the container only at the end, after its
            // views are filled and registered.
            nativeAdLayout = (NativeAdContainer) inflater.inflate(R.layout.native_ad_card_horizontal_center, container, false);
        } else {
            nativeAdLayout = (NativeAdContainer) inflater.inflate(R.layout.native_ad_card, container, false);
        }

        final NativePromoBanner mainData = nativeAd.getBanner();

        final String titleText = mainData.getTitle();
        final String description = mainData.getDescription();
        final String disclaimer = mainData.getDisclaimer();
        final String domain = mainData.getDomain();
        final String category = mainData.getAgeRestrictions();
        final String cta = mainData.getCtaText();
        // This is the banner's main image, not its icon. A null value hides the ad icon below and
        // skips the icon reveal in RevealAnimatorListener.
        final ImageData iconData = mainData.getImage();

        final ViewGroup contentView = nativeAdLayout.findViewById(R.id.content);
        final ConstraintLayout gradientBg = nativeAdLayout.findViewById(R.id.bg);
        final ImageView icon = nativeAdLayout.findViewById(R.id.image);
        final IconAdView adIcon = nativeAdLayout.findViewById(R.id.ad_icon);
        final Button ctaButton = nativeAdLayout.findViewById(R.id.description);

        // The image and the content view start hidden and 200px low; LayoutRevealListener and
        // RevealAnimatorListener bring them back after layout.
        icon.setAlpha(0f);
        contentView.setTranslationY(200f);

        // The listener is added before the card is attached, so it fires on the first layout after
        // the container.addView call at the end.
        contentView.addOnLayoutChangeListener(new LayoutRevealListener(this, iconData, noIcon, adIcon, ctaButton, icon));

        final TextView title = nativeAdLayout.findViewById(R.id.title);
        final TextView descriptionTextView = nativeAdLayout.findViewById(R.id.age);
        final TextView category_sub_category = nativeAdLayout.findViewById(R.id.category_sub_category);

        final TextView disclaimerTextView = nativeAdLayout.findViewById(R.id.domain);

        final TextView websiteTextView = nativeAdLayout.findViewById(R.id.category);
        final TextView ratingTextView = nativeAdLayout.findViewById(R.id.rating);

        TextView votesTextView = nativeAdLayout.findViewById(R.id.votes);
        RatingBar ratingBar = nativeAdLayout.findViewById(R.id.ratingStars);
        MediaAdView mediaAdView = nativeAdLayout.findViewById(R.id.media_view);
        View mediaBg = nativeAdLayout.findViewById(R.id.media_bg);

        mediaAdView.setAlpha(0f);
        mediaAdView.setTranslationY(-50f);

        // Fades the media view in and moves it back the 50px into place, starting 400ms after this
        // call alongside the card's reveal.
        mediaAdView.animate().alpha(1f).translationY(0f).setStartDelay(400).setDuration(600).start();

        // Assumes the banner has an icon, since a null getIcon would throw here. The palette is
        // applied only when the icon has a bitmap.
        if (mainData.getIcon().getBitmap() != null) {

            BitmapDrawable bmp = new BitmapDrawable(container.getContext().getResources(), mainData.getIcon().getBitmap());

            applyPaletteTheme(bmp, gradientBg, mediaBg, contentView, descriptionTextView, category_sub_category, disclaimerTextView, ctaButton);

        }


        title.setText(titleText);
        descriptionTextView.setText(description);
        disclaimerTextView.setText(disclaimer);

        ctaButton.setText(cta);


        if (domain != null) {
            websiteTextView.setText(domain);
        } else {
            websiteTextView.setVisibility(View.GONE);
        }

        if (category != null) {
            ratingTextView.setText(category);
        } else {
            ratingTextView.setVisibility(View.GONE);
        }

        // getNavigationType must be non-null here. For any type other than store or web, the
        // rating bar and category text keep their layout defaults.
        if (mainData.getNavigationType().equals("store")) {
            float rating = mainData.getRating();
            int votesCount = mainData.getVotes();
            String categoryText = mainData.getCategory();
            String subCategory = mainData.getSubCategory();
            // A zero rating counts as no rating and hides the stars. The bar is disabled so the
            // user cannot change it.
            if (rating != 0) {

                ratingBar.setEnabled(false);
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setMax(5);
                ratingBar.setRating(rating);

            } else {
                ratingBar.setVisibility(View.GONE);
            }
            // The vote count is shown only together with a non-zero rating.
            if (votesCount != 0 && rating != 0) {
                votesTextView.setText(Integer.toString(votesCount));
            }
            // For example, "Games" and "Puzzle" give "Games, Puzzle". If either is null, the text
            // keeps its layout default.
            if (categoryText != null && subCategory != null) {
                category_sub_category.setText(categoryText + ", " + subCategory);
            }
        } else if (mainData.getNavigationType().equals("web")) {
            category_sub_category.setText(mainData.getAdvertisingLabel());
            ratingBar.setVisibility(View.GONE);
        }

        // The icon is hidden when the caller asks for no icon or when there is no main image data.
        adIcon.setVisibility(noIcon ? View.GONE : View.VISIBLE);
        if (iconData == null) {
            adIcon.setVisibility(View.GONE);
        }
        mediaAdView.setVisibility(noMedia ? View.GONE : View.VISIBLE);

        ArrayList<View> clickables = new ArrayList<>();

        clickables.add(descriptionTextView);
        clickables.add(adIcon);
        clickables.add(ctaButton);
        clickables.add(disclaimerTextView);
        // Clears any views registered with this ad before, so re-rendering the same ad does not
        // leave an old layout bound.
        nativeAd.unregisterView();
        // Only these four views trigger the ad click; mediaAdView is passed separately as the
        // media view.
        nativeAd.registerView(nativeAdLayout, clickables, mediaAdView);
        container.removeAllViews();
        container.addView(nativeAdLayout);
        container.setVisibility(View.VISIBLE);
    }

    // Colors the card from swatches extracted from the ad image
    private void applyPaletteTheme(BitmapDrawable icon, View gradientBg, View mediaBg, View contentView, TextView descriptionText, TextView category, TextView disclaimerText, Button ctaButton) {
        // generate() runs synchronously on the calling thread. A swatch can be null when the
        // bitmap lacks that colour profile, and the matching views then keep their layout styling.
        Palette palette = Palette.from(icon.getBitmap()).generate();
        Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
        Palette.Swatch darkMutedSwatch = palette.getDarkMutedSwatch();
        Palette.Swatch dominantSwatch = palette.getDominantSwatch();
        if (dominantSwatch != null) {
            GradientDrawable bgGradient = new GradientDrawable();
            bgGradient.setColor(dominantSwatch.getRgb());
            bgGradient.setCornerRadius(10f);
            gradientBg.setBackground(bgGradient);
            // mutate() gives mediaBg its own drawable state, so recolouring it does not change
            // other views that share the background resource. The cast requires the layout's
            // background to be a GradientDrawable.
            bgGradient = (GradientDrawable) mediaBg.getBackground().mutate();
            bgGradient.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            // The top two thirds stay transparent and the bottom fades into the dominant colour,
            // blending the media into the card behind it.
            bgGradient.setColors(new int[]{Color.TRANSPARENT, Color.TRANSPARENT, dominantSwatch.getRgb()});
        }
        if (darkMutedSwatch != null) {
            GradientDrawable bgGradient = new GradientDrawable();
            bgGradient.setShape(GradientDrawable.RECTANGLE);
            // Converts 14dp to pixels: at 480 dpi, 480 / 160 * 14 = 42px.
            float radius = contentView.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * 14;
            bgGradient.setCornerRadius(Math.round(radius));
            bgGradient.setColor(darkMutedSwatch.getRgb());
            contentView.setBackground(bgGradient);
            descriptionText.setTextColor(darkMutedSwatch.getTitleTextColor());
            category.setTextColor(darkMutedSwatch.getBodyTextColor());
            disclaimerText.setTextColor(darkMutedSwatch.getBodyTextColor());
        }
        if (vibrantSwatch != null) {
            MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable();
            shapeDrawable.setFillColor(ColorStateList.valueOf(vibrantSwatch.getRgb()));
            shapeDrawable.setCornerSize(80);

            // A white ripple at alpha 20 of 255 over the vibrant pill shape. The shape also serves
            // as the mask, so the ripple stays inside the rounded corners.
            RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(Color.argb(20, 255, 255, 255)), shapeDrawable, shapeDrawable);
            ctaButton.setBackground(rippleDrawable);
            ctaButton.setTextColor(vibrantSwatch.getTitleTextColor());
        }
    }

    @Override
    public void render() {
        if (adSource.isReady()) {
            renderAd(adSource.getAd(), !adSource.shouldShowMedia(), !adSource.shouldShowIcon(), adSource.getAspectRatio());
        }
    }
}
