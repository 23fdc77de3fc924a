/*
 * Displays a native ad that NativeAdLoader already holds as a full-screen page. onCreate inflates
 * the layout, looks up the views and takes the ad from the loader singleton; if there is no loader
 * or no ad, it finishes at once. bindNativeAd fills the views, registers each one with the
 * NativeAdView and hands over the ad last. Closing the screen through onCloseClick or any other
 * path reaches onDestroy, which asks the loader to destroy its ad.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Full-screen activity that shows a preloaded native ad as an interstitial.
 */
public class NativeInterstitialActivity extends AppCompatActivity  {

    private NativeAd nativeAd;
    /**
     * Kept so onDestroy can release the ad; stays null if getInstance returned null.
     */
    private NativeAdLoader adLoader;
    private NativeAdView nativeAdView;
    private TextView secondary;
    private TextView headline;
    private TextView body;
    private Button callToAction;
    private ImageView icon;
    private RatingBar ratingBar;

    private MediaView mediaView;
    private ConstraintLayout background;

    /**
     * Opens the screen with an explicit intent; an ad must already be loaded in NativeAdLoader, or
     * onCreate closes it straight away.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, NativeInterstitialActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_native_interstitial);
        // Whichever way the screen closes, the caller learns with 345 that the ad was shown.
        setResult(345);
        nativeAdView = findViewById(R.id.native_ad_view);
        headline = findViewById(R.id.primary);
        secondary = findViewById(R.id.secondary);
        body = findViewById(R.id.body);
        ratingBar = findViewById(R.id.rating_bar);
        // Disabled so the bar only displays the ad's rating and touches cannot change it.
        ratingBar.setEnabled(false);
        callToAction = findViewById(R.id.cta);
        icon = findViewById(R.id.icon);
        mediaView = findViewById(R.id.media_view);
        background = findViewById(R.id.background);

        // Let images added to the media view keep their aspect ratio.
        mediaView.setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ImageView imageView = (ImageView) child;
                            imageView.setAdjustViewBounds(true);

                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {}
                });

        adLoader = NativeAdLoader.getInstance();
        // Both a missing loader and a missing ad lead to finish(), so nothing is bound; onDestroy
        // still runs and calls destroyAd when the loader exists.
        if(adLoader != null && adLoader.getNativeAd()!=null) {
            bindNativeAd(adLoader.getNativeAd());
        }
        else{
            finish();
        }
    }

    /**
     * A store ad has a store name and no advertiser; for example, store "X" with advertiser ""
     * gives true, but if both are set it gives false and the advertiser is shown.
     */
    private boolean isStoreAd(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();

        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    /**
     * Must run after onCreate's findViewById calls, since every view field is used here.
     * setNativeAd is called only after all views are registered and filled.
     */
    public void bindNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headlineText = nativeAd.getHeadline();
        String bodyText = nativeAd.getBody();
        String callToActionText = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image image = nativeAd.getIcon();

        nativeAdView.setCallToActionView(callToAction);
        nativeAdView.setHeadlineView(headline);
        nativeAdView.setMediaView(mediaView);

        // The secondary text view shows the store for store ads, otherwise the advertiser.
        secondary.setVisibility(View.VISIBLE);
        if (isStoreAd(nativeAd)) {
            nativeAdView.setStoreView(secondary);
        } else if (!TextUtils.isEmpty(advertiser)) {
            nativeAdView.setAdvertiserView(secondary);
            // store is reused as the text for the secondary view, so it now holds the advertiser
            // name.
            store = advertiser;
        } else {
            // With neither value, the secondary view stays visible but blank unless a rating
            // replaces it.
            store = "";
        }


        headline.setText(headlineText);
        callToAction.setText(callToActionText);

        // Show the rating stars if a rating is returned, otherwise show the secondary text.
        if (starRating != null && starRating > 0) {
            // The rating replaces the store or advertiser text. For example, 4.2 hides the
            // secondary view and shows 4.2 stars, while null or 0 falls to the else branch.
            secondary.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setMax(5);
            ratingBar.setRating(starRating.floatValue());
            nativeAdView.setStarRatingView(ratingBar);
        } else {
            secondary.setText(store);
            secondary.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        }

        // With no icon from the ad, the icon view is removed from the layout instead of showing an
        // empty image.
        if (image != null) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(image.getDrawable());
        } else {
            icon.setVisibility(View.GONE);
        }

        // Guards against a layout without a body view; bodyText itself may be null.
        if (body != null) {
            body.setText(bodyText);
            nativeAdView.setBodyView(body);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        nativeAdView.setNativeAd(nativeAd);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader.destroyAd();
        }
    }

    /**
     * Takes a View so it matches the signature an android:onClick handler needs; finishing leads
     * to onDestroy, which releases the ad.
     */
    public void onCloseClick(@SuppressWarnings("unused") View view) {
        finish();
    }


}
