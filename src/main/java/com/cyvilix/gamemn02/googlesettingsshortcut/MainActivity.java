/*
 * Drives the home screen, which opens Google settings, ads settings and help, each wrapped with
 * fullscreen ads from SettingsAdManager. A tap calls a requestBefore method with a callback and a
 * launcher. With no ad shown, the screen opens at once. With an ad shown, blur may be applied, and
 * a launcher result with code 345 clears blur and opens the screen. onActivityResult turns request
 * codes into navLiveData keys, and handleShortcut maps those to requestAfter calls. blurLiveData
 * carries the blur state across recreation. onCreate also requests review info, checks for in-app
 * updates, logs device facts and registers two remote config listeners that start ads and apply
 * settings.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.cyvilix.adsmanager.AdsHelper;
import com.cyvilix.gamemn02.googlesettingsshortcut.ads.SettingsAdManager;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.ActivityEntry;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.AdsPreferences;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.AppAnalytics;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.CustomFrameLayout;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.FadingSnackbar;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.GoogleServicesUtils;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.RemoteConfigManager;
import com.cyvilix.gamemn02.googlesettingsshortcut.utils.Result;
import com.kobakei.ratethisapp.RateThisApp;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    private ReviewManager reviewManager;
    /**
     * Set asynchronously by onReviewInfoReady after onCreate requests a review flow. It is null
     * until then or after a failed request, and onBackPressed falls back to the rate dialog while
     * it is null.
     */
    private ReviewInfo reviewInfo;

    private AppUpdateManager appUpdateManager;

    /**
     * Assigned in setupCollapsingToolbar. onRemoteConfigLoaded reads it, which works because its
     * listener is registered after that setup in onCreate.
     */
    private AppBarLayout appBarLayout;

    /**
     * These initialisers run during construction, before onCreate, so SettingsAdManager.init
     * receives an activity that has no content view yet.
     */
    private final RemoteConfigManager remoteConfig =
            RemoteConfigManager.getInstance(R.xml.remote_config_defaults);
    private final AppAnalytics analytics =
            AppAnalytics.getInstance(this);
    /**
     * Shared by all the click, result and lifecycle handlers below, and destroyed in onDestroy.
     */
    private final SettingsAdManager mainController =
            SettingsAdManager.init(this, remoteConfig, analytics);

    /**
     * Set true after a shown ad when remote config allows blur, and false on result code 345. It
     * is saved in onSaveInstanceState and restored in onRestoreInstanceState.
     */
    private final MutableLiveData<Boolean> blurLiveData = new MutableLiveData<>();
    /**
     * Carries a navigation key from onActivityResult to handleShortcut through the observer set in
     * onCreate.
     */
    private final MutableLiveData<String> navLiveData = new MutableLiveData<>();

    /**
     * The three launchers are registered during construction because the Activity Result API
     * requires registration before the activity is started. Each one routes its result to its own
     * result handler.
     */
    ActivityResultLauncher<Intent> googleSettingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onGoogleSettingsResult(result)
            );


    ActivityResultLauncher<Intent> adsSettingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onAdsSettingsResult(result)
            );


    ActivityResultLauncher<Intent> helpLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onHelpResult(result)
            );


    /**
     * Kept in a field so onStop unregisters the same instance that onCreate registered.
     */
    private final InstallStateUpdatedListener installStateListener =
            state -> onInstallStateChanged(state);

    /**
     * The three applyBlur methods behave the same. Blur turns on only when an ad was shown and
     * remote config enables fullscreen blur; otherwise nothing changes.
     */
    private void applyBlurGoogleSettings(boolean adShown) {
        if (adShown && remoteConfig.isFullscreenBlurBackgroundEnabled()) {
            blurLiveData.setValue(true);
        }
    }

    private void applyBlurAdsSettings(boolean adShown) {
        if (adShown && remoteConfig.isFullscreenBlurBackgroundEnabled()) {
            blurLiveData.setValue(true);
        }
    }

    private void applyBlurHelp(boolean adShown) {
        if (adShown && remoteConfig.isFullscreenBlurBackgroundEnabled()) {
            blurLiveData.setValue(true);
        }
    }

    /**
     * Keys google_settings, ads_settings and help each start one requestAfter call. Any other
     * value, null included, does nothing.
     */
    private void handleShortcut(String navValue) {
        if ("google_settings".equals(navValue)) {
            mainController.requestAfterGoogleSettingsFullscreen(this,
                    adShown -> applyBlurGoogleSettings(adShown)
            );
        } else if ("ads_settings".equals(navValue)) {
            mainController.requestAfterAdsSettingsFullscreen(this,
                    adShown -> applyBlurAdsSettings(adShown)
            );
        } else if ("help".equals(navValue)) {
            mainController.requestAfterHelpFullscreen(this,
                    adShown -> applyBlurHelp(adShown)
            );
        }
    }

    private void onInternetChanged(boolean isAvailable) {
        Log.d("InternetState", "Internet access: " + isAvailable);
        analytics.logInternetState(isAvailable);
    }

    /**
     * With no ad shown, the settings screen opens at once. With an ad shown, only blur is applied,
     * and opening is left to onGoogleSettingsResult.
     */
    private void onGoogleSettingsChanged(boolean adShown) {
        if (adShown) {
            if (remoteConfig.isFullscreenBlurBackgroundEnabled()) {
                blurLiveData.setValue(true);
            }
        } else {
            checkGoogleSettings();
        }
    }

    /**
     * Same pattern as onGoogleSettingsChanged, but for help, with onHelpResult doing the opening
     * after an ad.
     */
    private void onHelpChanged(boolean adShown) {
        if (adShown) {
            if (remoteConfig.isFullscreenBlurBackgroundEnabled()) {
                blurLiveData.setValue(true);
            }
        } else {
            openHelpScreen();
        }
    }

    /**
     * Called on each resume. It catches a flexible update that finished downloading while
     * installStateListener was unregistered after onStop.
     */
    private void onAppUpdateState(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            FadingSnackbar snackbar = findViewById(R.id.snackbar);
            showUpdateSnackbar(snackbar);
        }
    }

    private void loadBanner() {
        FrameLayout adContainerView = findViewById(R.id.main_banner_container);
        mainController.loadMainBanner(adContainerView);
    }

    private void completeUpdate() {
        // Play Core installs the downloaded flexible update and restarts the app.
        appUpdateManager.completeUpdate();
    }

    /**
     * The result message is logged whether the call succeeds or fails. On failure it goes to a
     * snackbar with Snackbar.LENGTH_INDEFINITE; only success is reported to
     * mainController.
     */
    private void checkAdsSettings() {
        Result<Void> task = GoogleServicesUtils.openAdsSettings(this);
        analytics.logAdsSettingsClick(task.getError());

        if (task.isFailure()) {
            Snackbar.make(getWindow().getDecorView(), task.getError(), Snackbar.LENGTH_INDEFINITE).show();
        } else {
            mainController.showAfterAdsSettingsFullscreen();
        }
    }

    /**
     * Same flow as checkAdsSettings, for the Google settings screen and its own analytics event.
     */
    private void checkGoogleSettings() {
        Result<Void> task =
                GoogleServicesUtils.openGoogleSettings(this);
        analytics.logGoogleSettingsClick(task.getError());

        if (task.isFailure()) {
            Snackbar.make(getWindow().getDecorView(), task.getError(), Snackbar.LENGTH_INDEFINITE).show();
        } else {
            mainController.showAfterGoogleSettingsFullscreen();
        }
    }

    private void openHelpScreen() {
        // Launch help screen
        GoogleServicesUtils.openHelpScreen(this);
        // No failure result is checked here, so the after-help fullscreen is requested every time.
        mainController.showAfterHelpFullscreen();
    }

    private void setupCollapsingToolbar() {

        Toolbar toolbar = findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);

        TextView title = findViewById(R.id.main_title);
        TextView collapsedTitle = findViewById(R.id.toolbar_title);
        collapsedTitle.setAlpha(0f);

        appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            // verticalOffset runs from 0 down to minus the scroll range. For example, a range of
            // 200 and an offset of -50 give alpha 0.25, so the large title shows at 0.75 and the
            // toolbar title at 0.25.
            float alpha = (float) Math.abs(verticalOffset) / totalScrollRange;
            title.setAlpha(1f - alpha);
            collapsedTitle.setAlpha(alpha);
        });
    }

    private void showUpdateSnackbar(FadingSnackbar snackbar) {
        // The restart action calls completeUpdate.
        snackbar.show(
                R.string.update_downloaded_label,
                R.string.restart_label,
                () -> completeUpdate()
        );
    }

    private void onGoogleSettingsResult(ActivityResult result) {
        // Only result code 345 is acted on. It clears blur, then opens Google settings; any other
        // code leaves both unchanged.
        if (result.getResultCode() == 345) {
            blurLiveData.setValue(false);
            checkGoogleSettings();
        }
    }

    private void onAdsSettingsResult(ActivityResult result) {
        // Same rule as onGoogleSettingsResult, for the ads settings screen.
        if (result.getResultCode() == 345) {
            blurLiveData.setValue(false);
            checkAdsSettings();
        }
    }

    private void onHelpResult(ActivityResult result) {
        // Same rule as onGoogleSettingsResult, for the help screen.
        if (result.getResultCode() == 345) {
            blurLiveData.setValue(false);
            openHelpScreen();
        }
    }

    private void onInstallStateChanged(InstallState state) {
        // The listener path shows the same snackbar as onAppUpdateState when a download completes
        // while the listener is registered.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            FadingSnackbar snackbar = findViewById(R.id.snackbar);
            showUpdateSnackbar(snackbar);
        }
    }

    private void onAdsSettingsChanged(boolean adShown) {
        // With no ad shown, ads settings open at once. With an ad shown, only blur may be applied,
        // and onAdsSettingsResult opens the screen on result code 345.
        if (adShown) {
            if (remoteConfig.isFullscreenBlurBackgroundEnabled()) {
                blurLiveData.setValue(true);
            }
        } else {
            checkAdsSettings();
        }
    }

    private void exitAfterReview(Task<Void> task) {
        // Continue with the back navigation whatever the review flow's result.
        MainActivity.super.onBackPressed();
        RateThisApp.stopRateDialog(this);
    }

    private void onReviewInfoReady(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            reviewInfo = task.getResult();
        } else {
            // Resetting to null makes onBackPressed show the rate dialog instead of the review
            // flow.
            reviewInfo = null;
        }
    }

    private void onUpdateAvailable(AppUpdateInfo appUpdateInfo) {
        // The flexible flow starts only when an update is available and that update type is
        // allowed. Request code 100 is passed to Play Core, and a SendIntentException is only
        // printed.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 100);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    private void onAdvertisingIdFetched(String adId) {
        String lastAdId = AdsPreferences.getLastAdvertisingId(this);
        // A stored id that differs from the fetched one logs a reset; for example, stored a and
        // fetched b logs it. On the first run nothing is stored, so nothing is logged. The new id
        // is stored either way.
        if (lastAdId != null && !lastAdId.equals(adId)) {
            analytics.logAdvertisingIdReset();
        }
        AdsPreferences.setLastAdvertisingId(this, adId);
    }

    private void onRemoteConfigLoaded(Task<?> task) {

        // Runs on each remote config result, so RateThisApp is given a fresh config each time.
        RateThisApp.init(new RateThisApp.Config(3, 3));

        if (remoteConfig.isSetUserIdEnabled()) {
            // The UUID is read from preferences, or created and stored on first use.
            analytics.setUserId(AdsPreferences.getOrCreateUuid(this));
        }

        if (!remoteConfig.isAppBarExpanded()) {
            appBarLayout.setExpanded(false);
        }
    }

    /**
     * Called from the consent flow listener; ads load only when mainController reports they can.
     */
    private void refreshAdsIfNeeded(Task<?> task) {
        if (mainController.canLoadAds()) {
            mainController.loadAds();
        }
    }

    private void onAdsConfigFetched(Task<?> task) {
        // Ads disabled in preferences skip both the consent request and ad loading.
        boolean isAdsDisabled = AdsPreferences.isAdsDisabled(this);

        if (isAdsDisabled) {
            return;
        }

        // With consent enabled, loading waits for the consent flow listener. Otherwise ads are
        // prepared and loaded at once if allowed.
        if (remoteConfig.isAdUserConsentEnabled()) {
            new AdsHelper(this).requestConsent();
            AdsHelper.addConsentFlowListener((result) -> refreshAdsIfNeeded(result));
        } else if (mainController.canLoadAds()) {
            mainController.prepareAds();
            mainController.loadAds();
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {

        // Each of the three request codes becomes a navigation key for handleShortcut through
        // navLiveData, while code 345 only clears blur.
        if (requestCode == 4569) {
            navLiveData.setValue(
                    "google_settings"
            );
        } else if (requestCode == 4570) {
            navLiveData.setValue(
                    "ads_settings"
            );
        } else if (requestCode == 4571) {
            navLiveData.setValue(
                    "help"
            );
        } else if (requestCode == 345) {
            blurLiveData.setValue(false);
        }

        // The super call is needed because ComponentActivity dispatches results from here to the
        // launchers registered above.
        super.onActivityResult(
                requestCode,
                resultCode,
                data);
    }

    public void onAdsSettingsClicked(View view) {
        // mainController receives both the callback and the launcher. The callback either opens
        // the screen at once or leaves it to onAdsSettingsResult.
        mainController.requestBeforeAdsSettingsFullscreen(this,
                adShown -> onAdsSettingsChanged(adShown),
                adsSettingsLauncher);
    }

    @Override
    public void onBackPressed() {
        // If review info is ready, back completes after the review flow ends. Otherwise the rate
        // dialog opens, and back completes only from onNoClicked or onCancelClicked; onYesClicked leaves
        // the activity open.
        if (RateThisApp.shouldShowRateDialog()) {
            // The review flow needs the ReviewInfo fetched in onCreate, and a null value sends the
            // press to the rate dialog path.
            if (reviewInfo != null) {
                Task<Void> flow = reviewManager
                        .launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task -> exitAfterReview(task));
            } else {
                // Show rate dialog directly
                RateThisApp.showRateDialog(this);

                // Wait for the rating result to exit app
                RateThisApp.setCallback(new RateThisApp.Callback() {
                    @Override
                    public void onNoClicked() {
                        MainActivity.super.onBackPressed();
                    }

                    @Override
                    public void onCancelClicked() {
                        MainActivity.super.onBackPressed();
                    }

                    @Override
                    public void onYesClicked() {
                        // Do nothing
                    }
                });
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        setupCollapsingToolbar();

        // Initialize the rating library
        RateThisApp.onCreate(this);

        reviewManager = ReviewManagerFactory.create(this);

        // Requested up front so that onBackPressed can launch the review flow without waiting.
        Task<ReviewInfo> managerInfoTask =
                reviewManager.requestReviewFlow();
        managerInfoTask
                .addOnCompleteListener(task ->
                        onReviewInfoReady(task));

        appUpdateManager = AppUpdateManagerFactory.create(this);

        Task<AppUpdateInfo> appUpdateInfoTask =
                appUpdateManager.getAppUpdateInfo();

        // Unregistered in onStop; onResume covers downloads that finish after that.
        appUpdateManager.registerListener(installStateListener);

        appUpdateInfoTask
                .addOnSuccessListener(info -> onUpdateAvailable(
                        info));

        MainApplication.saveDarkModePref(this);

        // Counts a session only on a fresh start, not when the activity is recreated with saved
        // state.
        if (savedInstanceState == null) {
            AdsPreferences.incrementSessionNumber(this);
        }
        // The first remote config listener starts ads. The second, registered at the end of
        // onCreate, applies layout and analytics settings.
        remoteConfig.addResultListener(
                task -> onAdsConfigFetched(task)
        );

        // Paired with endAdSession in onDestroy.
        analytics.startAdSession();

        CustomFrameLayout customFrameLayout = findViewById(R.id.blur_container);

        blurLiveData.observe(this,
                isActiveBlur -> {
                    if (isActiveBlur) {
                        customFrameLayout.refreshBlur();
                    } else {
                        customFrameLayout.setBlurVisible(true);
                    }
                });

        navLiveData.observe(this,
                navValue -> handleShortcut(navValue)
        );

        // Any nonzero status from these two checks is logged as not installed.
        if (GoogleServicesUtils.getPlayServicesStatus(this) != 0) {
            analytics.logGooglePlayServicesNotInstalled();
        }

        if (GoogleServicesUtils.getPlayStoreStatus(this) != 0) {
            analytics.logGooglePlayStoreNotInstalled();
        }

        if (GoogleServicesUtils.isVpnActive(this)) {
            analytics.logVpnEnabled();
        }

        String installerPackageName = GoogleServicesUtils.getInstallerPackage(this);

        analytics.logInstallerPackage(installerPackageName);

        // The result arrives through the callback and is handled by onInternetChanged.
        GoogleServicesUtils.checkInternetConnectivity(isAvailable -> onInternetChanged(isAvailable));

        if (GoogleServicesUtils.isDeveloperOptionsEnabled(this)) {
            analytics.logDeveloperOptions();
        }

        GoogleServicesUtils.fetchAdvertisingId(this,
                adId -> onAdvertisingIdFetched(adId));

        analytics.logPlayServicesVersion(GoogleServicesUtils.getPlayServicesVersion(this));

        analytics.logPlayStoreVersion(GoogleServicesUtils.getPlayStoreVersion(this));

        // This block runs only while the stored session number reads "0". It logs the UUID and,
        // when the lookup succeeds, the Play services activities.
        if (AdsPreferences.getSessionNumber(this).equals("0")) {
            analytics.logUuid(AdsPreferences.getOrCreateUuid(this));

            Result<List<ActivityEntry>> result =
                    GoogleServicesUtils.getGoogleServicesActivities(this);

            if (result.isSuccess()) {
                analytics.logPlayServicesActivities(result.getValue());
            }
        }

        // Must come after setupCollapsingToolbar, since onRemoteConfigLoaded uses appBarLayout.
        remoteConfig.addResultListener(
                task -> onRemoteConfigLoaded(task)
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the controller created at construction and closes the analytics session started
        // in onCreate.
        mainController.destroy();
        analytics.endAdSession();
    }

    public void onGoogleSettingsClicked(View view) {
        // Same pattern as onAdsSettingsClicked, with onGoogleSettingsChanged and
        // googleSettingsLauncher.
        mainController.requestBeforeGoogleSettingsFullscreen(this,
                adShown -> onGoogleSettingsChanged(adShown),
                googleSettingsLauncher);
    }

    public void onHelpClick(View view) {
        // Same pattern as onAdsSettingsClicked, with onHelpChanged and helpLauncher.
        mainController.requestBeforeHelpFullscreen(this,
                adShown -> onHelpChanged(adShown),
                helpLauncher);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_toggle_dark) {
            // AppCompat recreates running activities in the new mode. onCreate then records it
            // with saveDarkModePref, which MainApplication reads on the next start.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            return true;
        }
        if (itemId == R.id.action_toggle_light) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            return true;
        }
        if (itemId == R.id.action_share) {
            GoogleServicesUtils.shareApp(this);
            return true;
        }
        if (itemId == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // getBoolean returns false when the key is absent, as happens when onSaveInstanceState
        // found a null blur value.
        boolean blurState = savedInstanceState.getBoolean("blurState");
        blurLiveData.setValue(blurState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> onAppUpdateState(appUpdateInfo));

        // The banner loads only when mainController calls loadBanner.
        mainController.showMainBanner(() -> loadBanner());


        mainController.resumeNativeAds();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The value stays null until something sets it, so saving is skipped in that case.
        if (blurLiveData.getValue() != null) {
            outState.putBoolean("blurState", blurLiveData.getValue());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        // The null check guards a stop that happens before onCreate assigned the manager.
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
        super.onStop();
    }
}
