/*
 * Renders a myTarget native ad into a FrameLayout. It inflates the compact or full layout and
 * fills text, rating and category views from the promo banner. It then applies the optional button
 * colour in the full layout, registers the clickable views with the ad, and animates the result
 * in. The animation starts from a one-shot layout listener on the container, which stays
 * transparent and offset until it runs.
 */
package com.cyvilix.adsmanager.mytarget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.my.target.nativeads.views.IconAdView;
import com.my.target.nativeads.views.MediaAdView;
import com.my.target.nativeads.views.NativeAdContainer;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.cyvilix.adsmanager.NativeAdRenderer;
import com.cyvilix.adsmanager.R;

import java.util.ArrayList;

public class MyTargetNativeBinder implements NativeAdRenderer {
    private final MyTargetNativeAd ad;
    private final FrameLayout container;
    private final boolean compactLayout;
    private final String buttonColor;

    public MyTargetNativeBinder(MyTargetNativeAd ad, FrameLayout container, boolean compactLayout, String buttonColor) {
        this.ad = ad;
        this.container = container;
        this.compactLayout = compactLayout;
        this.buttonColor = buttonColor;
    }

    private void renderMyTargetAd(NativeAd ad, boolean hideMedia, boolean hideIcon) {
        // Inflated without attaching to the container, because the container is emptied and the
        // view added explicitly further down.
        NativeAdContainer adContainer = (NativeAdContainer) LayoutInflater.from(container.getContext())
                .inflate(compactLayout ? R.layout.mytarget_native_compact : R.layout.mytarget_native_full,
                        container, false);
        TextView title = adContainer.findViewById(R.id.myTargetTitle);
        TextView advertiser = adContainer.findViewById(R.id.myTargetAdvertiser);
        TextView description = adContainer.findViewById(R.id.myTargetDescription);
        Button cta = adContainer.findViewById(R.id.myTargetCallToAction);
        TextView disclaimer = adContainer.findViewById(R.id.myTargetDisclaimer);
        TextView domain = adContainer.findViewById(R.id.myTargetDomain);
        RatingBar ratingBar = adContainer.findViewById(R.id.myTargetRating);
        TextView votes = adContainer.findViewById(R.id.myTargetVotes);
        TextView category = adContainer.findViewById(R.id.myTargetCategory);
        IconAdView icon = adContainer.findViewById(R.id.myTargetIcon);
        MediaAdView mediaView = adContainer.findViewById(R.id.myTargetMedia);
        View clickArea = adContainer.findViewById(R.id.myTargetClickArea);
        NativePromoBanner bannerData = ad.getBanner();
        String titleText = bannerData.getTitle();
        String advertiserText = bannerData.getDescription();
        String descriptionText = bannerData.getDisclaimer();
        String disclaimerText = bannerData.getDomain();
        String domainText = bannerData.getAgeRestrictions();
        String ctaText = bannerData.getCtaText();
        title.setText(titleText);
        advertiser.setText(advertiserText);
        description.setText(descriptionText);
        cta.setText(ctaText);
        // Only null hides these views. An empty string keeps the view visible with no text.
        if (disclaimerText != null)  disclaimer.setText(disclaimerText);
        else disclaimer.setVisibility(View.GONE);
        if (domainText != null) domain.setText(domainText);
        else domain.setVisibility(View.GONE);
        // A "store" navigation type fills the rating, votes and category. A "web" type puts the
        // advertising label in the votes view and hides the rating. Any other type leaves these
        // views as inflated.
        if (bannerData.getNavigationType().equals("store")) {
            float ratingValue = bannerData.getRating();
            int votesCount = bannerData.getVotes();
            String categoryText = bannerData.getCategory();
            String subcategory = bannerData.getSubCategory();
            // A rating of 0 hides the bar. Otherwise the bar shows the value out of 5 and is
            // disabled, so the user cannot change it.
            if (ratingValue != 0) {
                ratingBar.setEnabled(false);
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setMax(5);
                ratingBar.setRating(ratingValue);
            } else ratingBar.setVisibility(View.GONE);
            // Zero votes leave the votes view with its inflated text.
            if (votesCount != 0) votes.setText(Integer.toString(votesCount));
            // The category is shown only when both parts are present, joined as "category,
            // subcategory".
            if (categoryText != null && subcategory != null)
                category.setText(categoryText + ", " + subcategory);
        } else if (bannerData.getNavigationType().equals("web")) {
            votes.setText(bannerData.getAdvertisingLabel());
            ratingBar.setVisibility(View.GONE);
        }
        icon.setVisibility(hideIcon ? View.GONE : View.VISIBLE);
        mediaView.setVisibility(hideMedia ? View.GONE : View.VISIBLE);
        // The compact layout ignores buttonColor. In the full layout, any unrecognised or null
        // colour keeps the layout's own background. Orange and blue also change the text colour.
        if (!compactLayout) {
            if ("red".equals(buttonColor)) cta.setBackgroundResource(R.drawable.button_red);
            else if ("orange".equals(buttonColor)) {
                cta.setBackgroundResource(R.drawable.button_orange);
                cta.setTextColor(container.getResources().getColor(R.color.orange_button_text));
            } else if ("green".equals(buttonColor))
                cta.setBackgroundResource(R.drawable.button_green);
            else if ("blue".equals(buttonColor)) {
                cta.setBackgroundResource(R.drawable.button_blue);
                cta.setTextColor(container.getResources().getColor(R.color.blue_button_text));
            }
        }
        ArrayList<View> clickables = new ArrayList<>();
        clickables.add(advertiser);
        clickables.add(icon);
        clickables.add(mediaView);
        clickables.add(cta);
        clickables.add(description);
        // Any earlier registration is dropped before these views are registered.
        ad.unregisterView();
        ad.registerView(adContainer, clickables, mediaView);
        // The container starts 100 px low and fully transparent. The animation below restores both
        // values.
        container.setTranslationY(100);
        container.setAlpha(0);
        container.removeAllViews();
        container.addView(adContainer);
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself on the first layout change, which the addView above
                // triggers, so the animation starts once per render.
                container.removeOnLayoutChangeListener(this);
                container.animate().setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Half a second after the 800 ms animation ends, the click area stops
                        // taking clicks. The no-argument Handler uses the looper of the thread
                        // running this callback.
                        new Handler().postDelayed(() -> clickArea.setClickable(false), 500);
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
        // An unavailable ad leaves the container untouched.
        if (ad.isAvailable()) {
            renderMyTargetAd(ad.getAd(), !ad.shouldShowMedia(), !ad.shouldShowIcon());
        }
    }
}
