/*
 * Keeps one ad per configured placement, created by the static network adapter, and moves each ad
 * through load, optional review and display. loadAds waits for the adapter's SDK to start, then
 * loads every placement. The load interval gates each placement through loadTimes. A successful
 * load is either allowed outright or sent to the reviewer, whose reply comes back on the main
 * thread. onAdReady then runs any banner callback waiting for that placement. showBanner,
 * loadBanner and requestFullscreen only draw or hand over ads that are loaded and allowed; the
 * other cases return early or answer false.
 */
package com.cyvilix.adsmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;

import com.cyvilix.adsmanager.adapters.AdMobNativeAd;
import com.cyvilix.adsmanager.adapters.NativeAdViewRenderer;
import com.cyvilix.adsmanager.mytarget.MyTargetNativeAd;
import com.cyvilix.adsmanager.mytarget.MyTargetNativeBinder;
import com.cyvilix.adsmanager.review.ReviewClient;
import com.cyvilix.adsmanager.review.ReviewContext;
import com.cyvilix.adsmanager.utils.BooleanCallback;
import com.cyvilix.gamemn02.googlesettingsshortcut.NativeAdLoader;
import com.cyvilix.gamemn02.googlesettingsshortcut.NativeInterstitialActivity;
import com.google.android.ump.UserMessagingPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one ad per placement from the network adapter that initialize set, reviews each loaded ad
 * when the reviewer is on, and shows the placements as banners or fullscreen.
 */
public class AdsLoader {

    public interface AdsConfig {
        boolean isMyTargetMediaEnabled();

        HashMap<String, String> getPlacementUnitIds();

        boolean isFullscreenBlurBackgroundEnabled();

        boolean isBannerLayoutEnabled();

        long getAdLoadInterval();

        String getBannerCtaColor();

        String getReviewerApiUri();

        ReviewContext createReviewContext(Context context);

        boolean isReviewerEnabled();
    }

    public interface AnalyticsListener {
        void onAdReviewed(long reviewTime);

        void onAdBannerShown(String placement);

        void onAdapterReady(String adapterClass);

        void onAdapterNotReady(String adapterClass);

        void onAdLoaded();

        void onAdReviewFailed(String errorMessage);

        void onAdLoadRequested(String placement);

        void onAdAllowed();

        void onIconAllowed();

        void onAdLoadFailed();

        void onAdFullscreenShown(String placement);

        void onImageAllowed();
    }

    protected static AdsLoader instance;
    /**
     * Static, so every AdsLoader uses whichever adapter the last initialize call set; null means
     * ads are off.
     */
    private static AdNetworkAdapter adapter;

    private final Context context;
    private final AdsConfig config;
    private final AnalyticsListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by placement name; filled by prepareAds and emptied by releaseAds.
     */
    private final Map<String, AdInstance> ads = new HashMap<>();
    /**
     * Time of the last load attempt per placement, in epoch milliseconds, whether or not that
     * attempt succeeded.
     */
    private final Map<String, Long> loadTimes = new HashMap<>();
    /**
     * At most one waiting callback per placement; a later showBanner for the same key replaces the
     * earlier one.
     */
    private final Map<String, Runnable> bannerCallbacks = new HashMap<>();

    public AdsLoader(Context context, AdsConfig config, AnalyticsListener listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
    }

    /**
     * Sets the network and starts it; a null adapter leaves ads off. Ads of an earlier network
     * are dropped, so the next load creates them with this one.
     */
    public static void initialize(Context context, AdNetworkAdapter networkAdapter, AnalyticsListener analyticsListener) {
        // The ads of any recorded instance are reset before the adapter changes, so they are not
        // kept from the old network.
        if (instance != null) {
            instance.releaseAds();
        }
        adapter = networkAdapter;
        if (networkAdapter == null) {
            return;
        }
        networkAdapter.initialize(context, new AdNetworkAdapter.AdapterListener() {
            @Override
            public void onAdapterReady(String adapterName) {
                analyticsListener.onAdapterReady(adapterName);
            }

            @Override
            public void onAdapterFailed(String adapterName) {
                analyticsListener.onAdapterNotReady(adapterName);
            }
        });
    }

    /**
     * Needs both an adapter and the platform's consent answer; consent is read through the
     * application context, so any activity's state gives the same answer.
     */
    public boolean canLoadAds() {
        return adapter != null
                && UserMessagingPlatform.getConsentInformation(context.getApplicationContext()).canRequestAds();
    }

    /**
     * Creates an ad for each placement of the config.
     */
    public void prepareAds() {
        // Resets and drops the current ads first, so calling this twice does not leave two ads for
        // one placement. It needs a non-null adapter.
        releaseAds();
        for (Map.Entry<String, String> placement : config.getPlacementUnitIds().entrySet()) {
            ads.put(placement.getKey(),
                    adapter.createAd(context.getApplicationContext(), placement.getValue(), placement.getKey()));
        }
    }

    public void loadAds() {
        if (ads.isEmpty()) {
            prepareAds();
        }
        // The adapter holds only one waiting task, so a second loadAds before the SDK starts
        // replaces the first; either task loads every placement.
        adapter.runWhenInitialized(() -> {
            for (String placement : ads.keySet()) {
                load(placement);
            }
        });
    }

    /**
     * Loads again the prepared ads that were shown or failed.
     */
    public void resumeNativeAds() {
        // Does nothing before the first prepare or after destroy, so resuming never creates ads.
        if (!ads.isEmpty()) {
            loadAds();
        }
    }

    public void destroy() {
        releaseAds();
        bannerCallbacks.clear();
    }

    private void releaseAds() {
        for (AdInstance ad : ads.values()) {
            ad.reset();
        }
        ads.clear();
        loadTimes.clear();
    }

    /**
     * A placement is loaded again only when its ad is gone and the load interval has passed.
     */
    private void load(String placement) {
        AdInstance ad = ads.get(placement);
        Long lastLoad = loadTimes.get(placement);
        long now = System.currentTimeMillis();
        // Skips placements with no ad or an ad that is already loaded, and throttles the rest. For
        // example, with an interval of 60000 and an attempt at 1000 that failed, a call at 30000
        // returns, and a call at 61000 loads again.
        if (ad == null || ad.isLoaded() || (lastLoad != null && now - lastLoad < config.getAdLoadInterval())) {
            return;
        }
        // Stamped before the load starts, so a failed load also has to wait out the interval.
        loadTimes.put(placement, now);
        listener.onAdLoadRequested(placement);
        ad.load(() -> onAdLoaded(placement, ad), listener::onAdLoadFailed);
    }

    private void onAdLoaded(String placement, AdInstance ad) {
        listener.onAdLoaded();
        // Without the reviewer, all three flags are opened so the ad and both of its assets show.
        if (!config.isReviewerEnabled()) {
            ad.setAdAllowed(true);
            ad.setImageAllowed(true);
            ad.setIconAllowed(true);
            onAdReady(placement, ad);
            return;
        }
        new ReviewClient(config.getReviewerApiUri())
                .setParams(config.createReviewContext(context.getApplicationContext()))
                .submit(ad, new ReviewClient.ReviewCallback() {
                    @Override
                    public void onSuccess(ReviewClient.ReviewTiming timing) {
                        // The review reply is posted to the main thread, because the banner
                        // callbacks it leads to touch views.
                        mainHandler.post(() -> onAdReviewed(placement, ad, timing.elapsedMillis));
                    }

                    @Override
                    public void onError(String message) {
                        // On a failed review, onAdReady does not run, so a waiting banner callback
                        // stays queued. The loaded ad stays not ready until it is reset.
                        mainHandler.post(() -> listener.onAdReviewFailed(message));
                    }
                });
    }

    private void onAdReviewed(String placement, AdInstance ad, long reviewTime) {
        listener.onAdReviewed(reviewTime);
        // Reports the flags as the review left them; this method does not set them itself.
        if (ad.isReady()) {
            listener.onAdAllowed();
        }
        if (ad.shouldShowMedia()) {
            listener.onImageAllowed();
        }
        if (ad.shouldShowIcon()) {
            listener.onIconAllowed();
        }
        onAdReady(placement, ad);
    }

    private void onAdReady(String placement, AdInstance ad) {
        // Runs before the banner callback, so the image flag is already cleared when the banner
        // draws.
        if (!config.isMyTargetMediaEnabled() && ad.getSourceName().contains("mytarget")) {
            ad.setImageAllowed(false);
        }
        // Removed as it runs, so each registered callback fires at most once.
        Runnable onLoad = bannerCallbacks.remove(placement);
        if (onLoad != null) {
            onLoad.run();
        }
    }

    /**
     * Hands a placement's ad that can show to the fullscreen screen: through the launcher when one
     * is given, else with request code 345. Answers false at once when there is none.
     */
    public void requestFullscreen(Activity activity, String key, BooleanCallback callback, ActivityResultLauncher<Intent> launcher) {
        AdInstance ad = ads.get(key);
        // Only an AdMob native ad can go fullscreen; any other ad type, a missing ad or an ad that
        // is not allowed answers false.
        if (!(ad instanceof AdMobNativeAd) || !ad.isLoaded() || !ad.canShow()) {
            callback.onResult(false);
            return;
        }
        // The fullscreen activity reads the ad from this shared holder, so it has to be set before
        // the intent starts.
        NativeAdLoader.getInstance().setAd((AdMobNativeAd) ad);
        Intent intent = new Intent(activity, NativeInterstitialActivity.class);
        if (launcher != null) {
            launcher.launch(intent);
        } else {
            activity.startActivityForResult(intent, 345);
        }
        listener.onAdFullscreenShown(key);
        // Reports true once the screen is started, not once the user has seen the ad.
        callback.onResult(true);
    }

    /**
     * Readies the placement's ad for a later request.
     */
    public void showFullscreen(String key) {
        load(key);
    }

    /**
     * Runs onLoad now when the placement's ad is ready, else once it is.
     */
    public void showBanner(String key, Runnable onLoad) {
        AdInstance ad = ads.get(key);
        // A ready ad runs the callback at once and registers nothing; otherwise onAdReady runs it
        // later.
        if (ad != null && ad.isReady()) {
            onLoad.run();
        } else {
            bannerCallbacks.put(key, onLoad);
        }
    }

    public void loadBanner(FrameLayout container, String key) {
        AdInstance ad = ads.get(key);
        // Returns without drawing when the ad is missing, not loaded or not allowed.
        if (ad == null || !ad.isLoaded() || !ad.canShow()) {
            return;
        }
        NativeAdRenderer renderer;
        if (ad instanceof AdMobNativeAd) {
            renderer = new NativeAdViewRenderer((AdMobNativeAd) ad, container,
                    config.isBannerLayoutEnabled(), config.getBannerCtaColor());
        } else if (ad instanceof MyTargetNativeAd) {
            renderer = new MyTargetNativeBinder((MyTargetNativeAd) ad, container,
                    config.isBannerLayoutEnabled(), config.getBannerCtaColor());
        } else {
            // Ad types without a renderer draw nothing and log no banner.
            return;
        }
        renderer.render();
        listener.onAdBannerShown(key);
    }
}
