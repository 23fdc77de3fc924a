/*
 * Wraps Firebase Remote Config as the ad configuration source for the settings ad manager, and
 * exposes a few app flags as well. The constructor applies fetch settings and in-app defaults.
 * fetchAndActivate then pulls server values and completes loadResult, and any number of listeners
 * on its task learn whether loading finished or failed. Getters read whatever values are active
 * when called, so before activation they return the defaults or the library's zero values.
 * getInstance keeps one shared instance per process.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut.utils;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.cyvilix.adsmanager.review.ReviewContext;
import com.cyvilix.gamemn02.googlesettingsshortcut.ads.SettingsAdManager;

import java.util.HashMap;

public class RemoteConfigManager implements SettingsAdManager.SettingsAdConfig {

  private static RemoteConfigManager instance;
  /**
   * Separates listeners from the fetch itself: they attach to this task, which completes once, and
   * a listener added after completion is still called.
   */
  private final TaskCompletionSource<Boolean> loadResult = new TaskCompletionSource<>();
  private final FirebaseRemoteConfig remoteConfig;

  public RemoteConfigManager(int remoteConfigDefaultsResId) {
    remoteConfig = FirebaseRemoteConfig.getInstance();
    // Fetches within an hour of a successful one reuse cached values instead of contacting the
    // server.
    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
      .setMinimumFetchIntervalInSeconds(3600)
      .build();
    remoteConfig.setConfigSettingsAsync(configSettings);
    // Defaults come from the given XML resource and apply to each key the server doesn't set.
    remoteConfig.setDefaultsAsync(remoteConfigDefaultsResId);
  }

  private void onFetchComplete(Task<Boolean> task) {
    if (task.isSuccessful()) {
      loadResult.setResult(task.getResult());
    } else {
      // A failed task normally carries an exception; the fallback keeps setException from
      // receiving null.
      Exception error = task.getException() != null ?
        task.getException() : new Exception("Unknown error");
      loadResult.setException(error);
    }
  }

  @Override
  public int getMaxShows() {
    // The long is narrowed to int, so a value outside the int range wraps.
    return (int) remoteConfig.getLong("ad_fullscreen_show_times");
  }

  @Override
  public boolean isMyTargetMediaEnabled() {
    return remoteConfig.getBoolean("ad_mytarget_media_enabled");
  }

  @Override
  public boolean isMainBannerEnabled() {
    return remoteConfig.getBoolean("ad_main_screen_banner");
  }
  public boolean isSetUserIdEnabled() {
    return remoteConfig.getBoolean("set_user_id_enabled");
  }

  public boolean isAdUserConsentEnabled(){
    return remoteConfig.getBoolean("ad_user_consent_enabled");
  }
  public void addResultListener(OnCompleteListener<Boolean> listener) {
    loadResult.getTask().addOnCompleteListener(listener);
  }

  @Override
  public HashMap<String, String> getPlacementUnitIds() {
    String adPlacementUnitIds = remoteConfig.getString("ad_placements_unit_ids");
    Gson gson = new Gson();
    // Parses the JSON object string into a raw HashMap keyed as in the JSON; a malformed string
    // makes Gson throw JsonSyntaxException.
    return gson.fromJson(adPlacementUnitIds, HashMap.class);
  }

  @Override
  public boolean isBeforeAdsSettingsEnabled() {
    return remoteConfig.getBoolean("ad_before_ads_settings_fullscreen");
  }

  @Override
  public boolean isHelpBannerEnabled() {
    return remoteConfig.getBoolean("ad_help_screen_banner");
  }

  @Override
  public boolean isFullscreenBlurBackgroundEnabled() {
    return remoteConfig.getBoolean("ad_fullscreen_blur_background");
  }

  @Override
  public long getMinIntervalMs() {
    return remoteConfig.getLong("ad_fullscreen_show_interval");
  }

  @Override
  public boolean isAfterAdsSettingsEnabled() {
    return remoteConfig.getBoolean("ad_after_ads_settings_fullscreen");
  }

  @Override
  public boolean isPrefBannerEnabled() {
    return remoteConfig.getBoolean("ad_pref_screen_banner");
  }

  @Override
  public boolean isBeforeHelpEnabled() {
    return remoteConfig.getBoolean("ad_before_help_settings_fullscreen");
  }

  @Override
  public boolean isBannerLayoutEnabled() {
    return remoteConfig.getBoolean("ad_banner_layout");
  }

  @Override
  public long getAdLoadInterval() {
    return remoteConfig.getLong("ad_load_interval");
  }

  @Override
  public boolean isAfterHelpEnabled() {
    return remoteConfig.getBoolean("ad_after_help_settings_fullscreen");
  }

  @Override
  public String getBannerCtaColor() {
    return remoteConfig.getString("ad_banner_cta_color");
  }

  @Override
  public boolean isBeforeGoogleSettingsEnabled() {
    return remoteConfig.getBoolean("ad_before_google_settings_fullscreen");
  }

  @Override
  public String getReviewerApiUri() {
    return remoteConfig.getString("ad_reviewer_api_uri");
  }

  @Override
  public boolean isAfterGoogleSettingsEnabled() {
    return remoteConfig.getBoolean("ad_after_google_settings_fullscreen");
  }

  /**
   * Combines the per-install UUID and session counter from AdsPreferences, this library's version
   * string and the parsed reviewer configs. The session is null until the counter has been
   * incremented once.
   */
  @Override
  public ReviewContext createReviewContext(Context context) {
    return new ReviewContext()
      .setUserId(AdsPreferences.getOrCreateUuid(context))
      .setSession(AdsPreferences.getSessionNumber(context))
      .setClient(GoogleServicesUtils.getLibraryVersion())
      .setConfigs(getReviewerApiConfigs());
  }
  @Override
  public boolean isReviewerEnabled() {
    return remoteConfig.getBoolean("ad_reviewer_enabled");
  }

  public void fetchAndActivate() {
    remoteConfig.fetchAndActivate()
      .addOnCompleteListener(this::onFetchComplete);
  }

  /**
   * The listener is attached after the fetch starts but still fires, because it listens on
   * loadResult rather than on the fetch task.
   */
  public void fetchAndActivateWithListener(
    OnCompleteListener<Boolean> listener) {
    fetchAndActivate();
    addResultListener(listener);
  }

  public Object getReviewerApiConfigs() {
    String configs = remoteConfig.getString("ad_reviewer_api_configs");
    Gson gson = new Gson();
    // Parsing to Object makes Gson return maps, lists, strings, doubles or booleans, whichever
    // matches the JSON.
    return gson.fromJson(configs, Object.class);
  }

  public String getAdSetup(){
    return remoteConfig.getString("ad_setup");
  }

  public boolean isAppBarExpanded() {
    return remoteConfig.getBoolean("app_bar_expanded");
  }

    //To prevent multiple initializations of FirebaseRemoteConfig when
    // the class is instantiated a second time
    public static synchronized RemoteConfigManager getInstance
                                    (int remoteConfigDefaultsResId){
        // Later calls ignore their resource id and return the first instance with its defaults.
        if(instance == null){
            instance = new RemoteConfigManager(remoteConfigDefaultsResId);
        }
        return instance;
    }

}
