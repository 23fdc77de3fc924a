/*
 * Wraps one native ad that AdMob mediation loaded. load builds a new AdLoader and request, and
 * onNativeAdLoaded stores the returned NativeAd and tags it with a source name picked from the
 * class name of the mediation adapter that served it. The getters read from that held ad. canShow
 * applies per-source rules using the source name, the image and icon state, and the container that
 * AdMobNativeBinder hands over through setContainer after rendering. clearAd and reset destroy the
 * held ad, so a new load is needed before the getters work again.
 */
package com.cyvilix.adsmanager.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.admob.mobileads.YandexNative;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.ads.mediation.mytarget.MyTargetNativeAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.cyvilix.adsmanager.AdInstance;
import com.cyvilix.adsmanager.R;

public class AdMobNativeAd extends AdInstance {
    private static final String admobAdapterName = AdMobAdapter.class.getName();
    private static final String facebookAdapterName = FacebookMediationAdapter.class.getName();
    private static final String myTargetAdapterName = MyTargetNativeAdapter.class.getName();
    public static final String yandexAdapterName = YandexNative.class.getName();
    private final Context context;
    private final String adUnitId;
    private String fallbackIconUrl = null;
    private String fallbackImageUrl = null;
    /**
     * Null until a load matches one of the four adapter names, and null again after reset.
     * getSourceName reads null as admob-med.
     */
    private String sourceName;
    private NativeAd nativeAd;
    /**
     * Set by the binder after it renders. canShow rejects Meta-sourced ads while this container is
     * attached to a window.
     */
    private FrameLayout container;

    public AdMobNativeAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    /**
     * A new request is built for every load. The AdMob extras bundle is added empty, and the
     * Yandex bundle goes in as custom-event extras keyed by the same view ids the binder later
     * looks up.
     */
    private static AdRequest buildAdRequest() {
        Bundle admobExtras = new Bundle();
        // The Yandex adapter receives the ids of the age, warning and sponsored views
        Bundle yandexExtras = new Bundle();
        yandexExtras.putInt("age", R.id.ageLabel);
        yandexExtras.putInt("warning", R.id.warningLabel);
        yandexExtras.putInt("sponsored", R.id.sponsoredLabel);
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, admobExtras)
                .addCustomEventExtrasBundle(YandexNative.class, yandexExtras)
                .build();
    }

    /**
     * The ad is stored before the source name is resolved. An adapter that matches none of the
     * four names leaves the source name unchanged. callback.run runs in every case.
     */
    private void onNativeAdLoaded(SuccessCallback callback, NativeAd ad) {
        setNativeAd(ad);
        // The names are compared exactly, so an unmatched adapter keeps whatever sourceName was
        // left from before. On a fresh or reset instance that is null, which reads as admob-med.
        String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();

        Log.d("Ad-Loads", String.format("Ad loaded from : %s", adapterClassName));

        if (adapterClassName.equals(admobAdapterName)) {
            setSourceName("admob-med-admob-source");
        } else if (adapterClassName.equals(facebookAdapterName)) {
            setSourceName("admob-med-meta-source");
        } else if (adapterClassName.equals(myTargetAdapterName)) {
            setSourceName("admob-med-mytarget-source");
        } else if (adapterClassName.equals(yandexAdapterName)) {
            setSourceName("admob-med-yandex-source");
        }
        callback.run();
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    public void setNativeAd(NativeAd ad) {
        this.nativeAd = ad;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    @Override
    public void reset() {
        // The base reset runs first, then the held ad is destroyed and the source and container
        // are cleared.
        super.reset();
        clearAd();
        sourceName = null;
        container = null;
    }

    @Override
    public void clearAd() {
        // isLoaded only checks for a held ad. After the first call nativeAd is null, so a second
        // clearAd does not call destroy again.
        if (isLoaded()) {
            nativeAd.destroy();
        }
        nativeAd = null;
    }

    /**
     * These getters need a held ad. After clearAd or reset, they throw
     * NullPointerException.
     */
    @Override
    public String getAdvertiser() {
        return nativeAd.getAdvertiser();
    }

    @Override
    public String getBody() {
        return nativeAd.getBody();
    }

    @Override
    public String getHeadline() {
        return nativeAd.getHeadline();
    }

    /**
     * Returns null when there is no icon, fallbackIconUrl when the icon has no URI, and the URI
     * string otherwise.
     */
    @Override
    public String getIconUrl() {
        if (nativeAd.getIcon() == null) {
            return null;
        }
        if (nativeAd.getIcon().getUri() == null) {
            return fallbackIconUrl;
        }
        return nativeAd.getIcon().getUri().toString();
    }

    @Override
    public String getImageUrl() {
        if (!hasImage()) {
            return null;
        }
        // Uses the same three-way rule as getIconUrl, applied to the first image. hasImage has
        // already ensured the list is non-empty before get(0).
        if (nativeAd.getImages().get(0).getUri() == null) {
            return fallbackImageUrl;
        }
        return nativeAd.getImages().get(0).getUri().toString();
    }

    @Override
    public String getSourceName() {
        if (sourceName != null) {
            return sourceName;
        }
        // With this generic name every source-specific branch of canShow misses, so such an ad is
        // showable exactly when isAvailable is true.
        return "admob-med";
    }

    @Override
    public boolean hasIcon() {
        return nativeAd.getIcon() != null;
    }

    @Override
    public boolean hasImage() {
        return nativeAd.getImages().size() >= 1;
    }

    @Override
    public boolean isLoaded() {
        return nativeAd != null;
    }

    @Override
    public boolean canShow() {
        // The checks run in order and the first matching rejection wins. A myTarget fill that has
        // an image is refused unless personalized ads are on. A Meta fill is refused while its
        // rendered container is still attached. Availability is checked only after these two
        // rules.
        if (getSourceName().equals("admob-med-mytarget-source") && !AdMobAdsProvider.isPersonalized() && hasImage()) {
            return false;
        } else if (getSourceName().equals("admob-med-meta-source") && isContainerAttached()) {
            return false;
        } else if (!isAvailable()) {
            return false;
        } else if (getSourceName().equals("admob-med-meta-source") && (!hasImage() || !shouldShowMedia())) {
            return false;
        } else {
            // Only an AdMob-sourced ad whose call to action is "install", in any case, has a
            // further condition: it needs an icon that may be shown. For example, CTA "INSTALL"
            // with hasIcon true and shouldShowIcon false gives false. Every other source passes
            // here.
            return !getSourceName().equals("admob-med-admob-source") || !"install".equalsIgnoreCase(nativeAd.getCallToAction()) || (hasIcon() && shouldShowIcon());
        }

    }

    @Override
    public void load(SuccessCallback callback, ErrorCallback failureCallback) {
        // Success goes through onNativeAdLoaded, which stores the ad before running callback. On
        // failure, failureCallback runs first and the log line comes after it.
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(nativeAd -> onNativeAdLoaded(callback, nativeAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        failureCallback.run();
                        Log.d("Ad-Loads", String.format("Ad failed to load, from: %s", loadAdError.getResponseInfo().getMediationAdapterClassName()));
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setMediaAspectRatio(1)
                        .build())
                .build();
        adLoader.loadAd(buildAdRequest());
    }

    /**
     * myTarget ads use the main image's intrinsic size, so 1200×600 gives 2.0. All other sources
     * use the ratio reported by the media content. An ad without media content gives 0, as the
     * SDK does for an unknown ratio.
     */
    public float getAspectRatio() {
        if (nativeAd.getMediaContent() == null) {
            return 0f;
        }
        if (getSourceName().equals("admob-med-mytarget-source")) {
            Drawable drawable = nativeAd.getMediaContent().getMainImage();
            int adWidth = drawable.getIntrinsicWidth();
            int adHeight = drawable.getIntrinsicHeight();
            // The cast makes this a float division. A zero intrinsic height gives Infinity, or NaN
            // when the width is zero too.
            return (float) adWidth / adHeight;
        } else {
            return nativeAd.getMediaContent().getAspectRatio();
        }
    }

    public NativeAd getNativeAd() {
        // Null after clearAd or reset. render passes this straight into renderNativeAd.
        return nativeAd;
    }

    /**
     * True only while a container is set and attached to a window. reset clears it.
     */
    public boolean isContainerAttached() {
        return container != null && container.isAttachedToWindow();
    }
}
