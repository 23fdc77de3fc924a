/*
 * Renders a loaded promo ad inside a vertical scroll view that scrolls itself to the bottom after
 * two seconds. renderAd builds a NativeAdContainer holding a NestedScrollView and an overlay
 * layout, and inflates the ad content into the scroll view. It centres the card with margins for
 * wide icons and styles the card and CTA for light or dark mode. It then fills in the text and the
 * store or web details and registers the clickable views with the SDK. render calls renderAd only
 * when the ad source is ready.
 */
package com.cyvilix.adsmanager.mytarget;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.views.IconAdView;
import com.my.target.nativeads.views.MediaAdView;
import com.my.target.nativeads.views.NativeAdContainer;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.cyvilix.adsmanager.NativeAdRenderer;
import com.cyvilix.adsmanager.R;

import java.util.ArrayList;

public class NestedScrollNativeRenderer implements NativeAdRenderer {

    private final MyTargetNativeAd adSource;
    private final FrameLayout container;

    public NestedScrollNativeRenderer(MyTargetNativeAd source, FrameLayout container) {
        this.adSource = source;
        this.container = container;
    }

    private void renderAd(NativeAd nativeAd, boolean noMedia, boolean noIcon, float aspectRatio) {
        final NativeAdContainer adContainer = new NativeAdContainer(container.getContext());
        container.removeAllViews();
        // Attached straight away, using the container's own layout params, so the scroll view and
        // the layouts inflated below have a parent.
        container.addView(adContainer, container.getLayoutParams());

        final LayoutInflater inflater = LayoutInflater.from(container.getContext());
        final NestedScrollView scrollView = new NestedScrollView(container.getContext());
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setScrollBarFadeDuration(300);

        scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        scrollView.setSmoothScrollingEnabled(true);

        adContainer.addView(scrollView, container.getLayoutParams());
        // Two layouts are inflated. nested_scroll_ad_view sits directly in the ad container beside
        // the scroll view, while native_ad_nested_scroll becomes the scroll view's single child,
        // since NestedScrollView accepts only one.
        adContainer.addView(inflater.inflate(R.layout.nested_scroll_ad_view, adContainer, false));
        scrollView.addView(inflater.inflate(R.layout.native_ad_nested_scroll, scrollView, false));
        // Scrolls down after two seconds to reveal the rest of the ad
        scrollView.postDelayed(() -> scrollView.fullScroll(View.FOCUS_DOWN), 2000);

        // Searches the whole tree, including the content inside the scroll view.
        final NativeAdContainer childContainer = adContainer.findViewById(R.id.container);
        // Wide icons, with a ratio of 1.35 or more, get a centred card with equal margins;
        // narrower ones keep the layout's own params. For example, at 320 dpi the margin is
        // round(16 * 320 / 160) = 32px.
        if (adSource.getAspectRatio() >= 1.35) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int padding = Math.round(16 * (scrollView.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
            params.gravity = Gravity.CENTER;
            params.setMargins(padding, padding, padding, padding);
            childContainer.setLayoutParams(params);
        }

        final TextView titleTextView = adContainer.findViewById(R.id.title);
        final TextView descriptionTextView = adContainer.findViewById(R.id.age);
        final TextView disclaimerTextView = adContainer.findViewById(R.id.domain);
        final Button ctaButton = adContainer.findViewById(R.id.description);
        final TextView statusTextView = adContainer.findViewById(R.id.category);

        final TextView ratingTextView = adContainer.findViewById(R.id.rating);
        final TextView reviewsTextView = adContainer.findViewById(R.id.ratingStars);
        final TextView categorySubCategoryTextView = adContainer.findViewById(R.id.category_sub_category);

        final IconAdView iconAdView = adContainer.findViewById(R.id.ad_icon);
        final MediaAdView mediaAdView = adContainer.findViewById(R.id.media_view);

        // Argument order matters, because applyCardBackground styles index 0 as the card and index
        // 4 as the CTA button.
        applyCardBackground(childContainer, descriptionTextView, categorySubCategoryTextView, disclaimerTextView, ctaButton);

        final NativePromoBanner mainData = nativeAd.getBanner();

        final String titleText = mainData.getTitle();
        final String description = mainData.getDescription();
        final String disclaimer = mainData.getDisclaimer();
        final String domain = mainData.getDomain();
        final String category = mainData.getAgeRestrictions();
        final String cta = mainData.getCtaText();

        titleTextView.setText(titleText);
        descriptionTextView.setText(description);
        disclaimerTextView.setText(disclaimer);

        ctaButton.setText(cta);

        if (domain != null) {
            statusTextView.setText(domain);
        } else {
            statusTextView.setVisibility(View.GONE);
        }

        if (category != null) {
            ratingTextView.setText(category);
        } else {
            ratingTextView.setVisibility(View.GONE);
        }

        if (mainData.getNavigationType().equals("store")) {
            float rating = mainData.getRating();
            int votesCount = mainData.getVotes();
            String categoryText = mainData.getCategory();
            String subCategory = mainData.getSubCategory();
            if (rating != 0) {
                reviewsTextView.setVisibility(View.VISIBLE);
                // Formats with the default locale, so a rating of 4.5 shows as "4.5" or, in some
                // locales, "4,5".
                reviewsTextView.setText(String.format("%.1f", rating));
            } else {
                reviewsTextView.setVisibility(View.GONE);
            }
            // For example, 120 votes with rating 4.5, category "Games" and subcategory "Puzzle"
            // give "120    Games, Puzzle". Without votes or rating the text is "Games, Puzzle",
            // and with only a category it is just "Games".
            String category_sub_category = votesCount != 0 && rating != 0
                    ? votesCount + "    " : "";

            if (categoryText != null) {
                category_sub_category = category_sub_category + categoryText + (subCategory != null ? ", " : "");
            }
            if (subCategory != null) {
                category_sub_category += subCategory;
            }
            categorySubCategoryTextView.setText(category_sub_category);

        } else if (mainData.getNavigationType().equals("web")) {
            categorySubCategoryTextView.setText(mainData.getAdvertisingLabel());
            // Web ads show the advertising label in place of the category text and hide the
            // rating.
            reviewsTextView.setVisibility(View.GONE);
        }

        iconAdView.setVisibility(noIcon ? View.GONE : View.VISIBLE);
        mediaAdView.setVisibility(noMedia ? View.GONE : View.VISIBLE);

        final ArrayList<View> clickables = new ArrayList<>();

        clickables.add(descriptionTextView);
        clickables.add(iconAdView);
        // Unlike in the card renderer, the media view is clickable here too.
        clickables.add(mediaAdView);
        clickables.add(ctaButton);
        clickables.add(disclaimerTextView);
        // Drops any earlier registration for this ad before binding the new container.
        nativeAd.unregisterView();
        nativeAd.registerView(adContainer, clickables, mediaAdView);
        // Removes and re-adds adContainer, which has been the container's only child since the
        // clear above. This addView passes no layout params, so the container generates defaults.
        container.removeAllViews();
        container.addView(adContainer);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Requires at least five views. Only index 0, the card, and index 4, the CTA, are styled.
     */
    private void applyCardBackground(View... views) {
        GradientDrawable bgGradient = new GradientDrawable();
        bgGradient.setShape(GradientDrawable.RECTANGLE);
        float radius = 20f;
        bgGradient.setCornerRadius(radius);
        // Masks uiMode down to the night bits so that other mode flags do not affect the
        // comparison.
        int nightModeFlags =
                container.getContext().getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            bgGradient.setColor(Color.parseColor("#4f4f4f"));
        } else {
            bgGradient.setColor(Color.parseColor("#e6e6e6"));
        }
        views[0].setBackground(bgGradient);
        bgGradient = new GradientDrawable();
        bgGradient.setColor(views[0].getResources().getColor(R.color.cta_color));
        // Radii go top-left, top-right, bottom-right, bottom-left as x,y pairs, so only the bottom
        // corners are rounded, matching the card's 20px radius.
        bgGradient.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        // A white ripple at alpha 20 of 255, masked by the same shape so that it stays within the
        // rounded bottom corners.
        RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(Color.argb(20, 255, 255, 255)), bgGradient, bgGradient);
        views[4].setBackground(rippleDrawable);
    }

    @Override
    public void render() {
        if (adSource.isReady()) {
            renderAd(adSource.getAd(), !adSource.shouldShowMedia(), !adSource.shouldShowIcon(), adSource.getAspectRatio());
        }
    }
}
