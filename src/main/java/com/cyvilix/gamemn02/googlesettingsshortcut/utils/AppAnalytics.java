package com.cyvilix.gamemn02.googlesettingsshortcut.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.d_2;
import com.google.firebase.database.f_2;
import com.cyvilix.adsmanager.AdsLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends app and ad events to Firebase Analytics and writes some data to the Firebase database. It
 * also counts ads per session.
 */
public class AppAnalytics implements AdsLoader.AnalyticsListener
{
	private static AppAnalytics instance;
	FirebaseAnalytics firebaseAnalytics;
	
	/**
	 * Read once, at class load.
	 */
	private static final String deviceModel = Build.MODEL;
	private static final String androidVersion = Build.VERSION.RELEASE;
	
	private int loadedAds;
	private int shownAds;
	private long sessionStartTime = 0;
	
	/**
	 * Only the first caller's context is used, and later calls return the same instance. The
	 * constructor is public, so extra instances are possible, each with its own counters.
	 */
	public static synchronized AppAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new AppAnalytics(context);
		}
		return instance;
	}
	
	public AppAnalytics(Context context) {
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * Null or empty answers write nothing. Each non-empty answer goes under its own per-question
	 * path.
	 */
	public void logSurveyResponses(String usage, String installSource, String referralSource) {
		f_2 databaseRoot = f_2.b();
		if (usage != null && !usage.isEmpty()) {
			databaseRoot.e("survey-responses-usage").e().b("text").f(usage);
		}
		if (installSource != null && !installSource.isEmpty()) {
			databaseRoot.e("survey-responses-install-source").e().b("text").f(installSource);
		}
		if (referralSource != null && !referralSource.isEmpty()) {
			databaseRoot.e("survey-responses-referral-source").e().b("text").f(referralSource);
		}
	}

	public void logSurveySubmit() {
		firebaseAnalytics.b("surveySubmit", null);
	}

	public void logUuid(String uuid) {
		f_2 databaseRoot = f_2.b();
		// Stores 1 under the uuid as key, so a repeated uuid writes the same node again.
		databaseRoot.e("uuids").b(uuid).f(1);
	}
	
	public void logUserConsent(boolean authorizedPersonalized) {
		Bundle params = new Bundle();
		params.putString("personalized", authorizedPersonalized ?  "personalized" : "nonPersonalized");
		firebaseAnalytics.b("userConsentGiven", params);
	}
	
	
	public void logVpnEnabled() {
		firebaseAnalytics.b("vpnEnabled", null);
	}
	
	
	/**
	 * Resets the counters that onAdLoaded, onAdBannerShown and onAdFullscreenShown increment.
	 */
	public void startAdSession() {
		loadedAds = shownAds = 0;
		sessionStartTime = System.currentTimeMillis();
	}
	
	public void endAdSession() {
		long currentTime = System.currentTimeMillis();
		// Counted in whole seconds, truncated: 59999 ms gives 59.
		long secondsElapsed = (currentTime - sessionStartTime) / 1000;
		
		Bundle params = new Bundle();
		params.putString("loaded_ads", String.valueOf(loadedAds));
		params.putString("shown_ads", String.valueOf(shownAds));
		// Example: 4 loaded and 3 shown gives "0.75". This is float division, so 0 loaded gives
		// NaN or Infinity, not an exception. Shown may exceed loaded because the two are counted
		// independently.
		params.putString("ratio", String.valueOf((float) shownAds / (float) loadedAds));
		params.putString("seconds", String.valueOf(secondsElapsed));
		
		firebaseAnalytics.b("adSessionFinished", params);

		Log.d("AppAnalytics", "Ad loaded: " + loadedAds);
		Log.d("AppAnalytics", "Ad shown: " + shownAds);
	}
	
	
	public void setScreen(String screenName) {
		firebaseAnalytics.c(screenName);
	}
	
	
	@Override
	public void onAdReviewed(long reviewTime) {
		Bundle params = new Bundle();
		params.putString("apiLatencyMs", String.format("%.1f", (double) (reviewTime / 1000L)));
		firebaseAnalytics.b("adReviewed", params);
	}
	
	@Override
	public void onAdBannerShown(String postfix) {
		Bundle params = new Bundle();
		params.putString("placement", postfix);
		firebaseAnalytics.b("adBannerShow", params);
		shownAds++;
	}
	
	@Override
	public void onAdapterReady(String adapterClass) {
		Bundle params = new Bundle();
		params.putString("adapterClass", adapterClass);
		firebaseAnalytics.b("adAdapterReady", params);
	}
	
	@Override
	public void onAdapterNotReady(String adapterClass) {
		Bundle params = new Bundle();
		params.putString("adapterClass", adapterClass);
		firebaseAnalytics.b("adAdapterNotReady", params);
	}
	
	@Override
	public void onAdLoaded() {
		firebaseAnalytics.b("adLoaded", null);
		loadedAds++;
	}
	
	@Override
	public void onAdReviewFailed(String errorMessage) {
		Bundle params = new Bundle();
		params.putString("errorMessage", errorMessage);
		firebaseAnalytics.b("adReviewFailed", params);
	}
	
	@Override
	public void onAdLoadRequested(String postfix) {
		Bundle params = new Bundle();
		params.putString("placement", postfix);
		firebaseAnalytics.b("adLoad", params);
	}
	
	@Override
	public void onAdAllowed() {
		firebaseAnalytics.b("adAllowed", null);
	}
	
	@Override
	public void onIconAllowed() {
		firebaseAnalytics.b("iconAllowed", null);
	}
	
	@Override
	public void onAdLoadFailed() {
		firebaseAnalytics.b("adLoadFailed", null);
	}
	
	@Override
	public void onAdFullscreenShown(String postfix) {
		Bundle params = new Bundle();
		params.putString("placement", postfix);
		firebaseAnalytics.b("adFullscreenShow", params);
		shownAds++;
	}
	
	@Override
	public void onImageAllowed() {
		firebaseAnalytics.b("imageAllowed", null);
	}
	
	
	public void logAdsDisabled() {
		firebaseAnalytics.b("adsDisabled", null);
	}
	
	/**
	 * null means the click worked and is sent as "succeed". Any other string is sent as the
	 * status.
	 */
	public void logAdsSettingsClick(String failReason) {
		if (failReason == null) {
			failReason = "succeed";
		}
		Bundle params = new Bundle();
		params.putString("status", failReason);
		params.putString("device", deviceModel);
		params.putString("android", androidVersion);
		
		firebaseAnalytics.b("adsSettingsClick", params);
	}
	
	public void logAdvertisingIdReset() {
		firebaseAnalytics.b("advertisingIdRest", null);
	}
	
	public void logCellNetworkCountry(String telephonyCountry) {
		// null is sent as the literal string "null", so the parameter is always present.
		if (telephonyCountry == null) telephonyCountry = "null";
		Bundle params = new Bundle();
		params.putString("countryCode", telephonyCountry);
		firebaseAnalytics.b("cellNetworkCountry", params);
	}
	
	public void logDeviceSettingsCountry(String deviceCountry) {
		if (deviceCountry == null) deviceCountry = "null";
		Bundle params = new Bundle();
		params.putString("countryCode", deviceCountry);
		firebaseAnalytics.b("deviceSettingsCountry", params);
	}
	
	public void logInstalledFromGooglePlay() {
		this.firebaseAnalytics.b("fromGooglePlay", null);
		Log.d("AppAnalytics", "App is installed from Google Play!");
	}
	
	
	public void logPlayServicesActivities(List<ActivityEntry> activities) {
		f_2 databaseRoot = f_2.b();
		d_2 databaseNode = databaseRoot.e("google_play_services_activities");
		
		Map<String, Object> params = new HashMap<>();
		// Example key: "a.b$C" becomes "a-b-C". Names differing only in these characters share a
		// key, so the later entry wins. One map is reused, and each entry overwrites both fields
		// before its write.
		for (ActivityEntry entry : activities) {
			// Database keys may not contain '.' or '$'
			String key = entry.className.replace(".", "-")
					.replace("$", "-");
			params.put("cls", entry.className);
			params.put("lbl", entry.label);
			databaseNode.b(key).h(params);
		}
	}
	
	
	public void logGooglePlayServicesNotInstalled() {
		firebaseAnalytics.b("gPServicesNotInstalled", null);
	}
	
	public void logGooglePlayStoreNotInstalled() {
		firebaseAnalytics.b("gPStoreNotInstalled", null);
	}
	
	public void logGoogleSettingsClick(String failReason) {
		if (failReason == null) {
			failReason = "succeed";
		}
		Bundle params = new Bundle();
		params.putString("status", failReason);
		params.putString("device", deviceModel);
		params.putString("android", androidVersion);
		
		firebaseAnalytics.b("googleSettingsClick", params);
	}
	
	
	public void logInstallerPackage(String installerPackageName) {
		Bundle params = new Bundle();
		params.putString("pkgId", installerPackageName == null ? "null" : installerPackageName);
		firebaseAnalytics.b("installerPkgName", params);
	}
	
	public void logInternetState(boolean active) {
		firebaseAnalytics.b(active ? "withInternet" : "noInternet", null);
	}
	
	public void logRemoteConfigFetched() {
		firebaseAnalytics.b("remoteConfigFetched", null);
	}
}
