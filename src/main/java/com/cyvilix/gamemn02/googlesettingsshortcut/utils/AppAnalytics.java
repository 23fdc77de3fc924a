/*
 * Sends the app's usage data to Firebase. Most methods log one Firebase Analytics event with a few
 * string parameters. Survey answers, uuids and Play services activity lists are written to the
 * Firebase realtime database instead. The class also implements AdsLoader.AnalyticsListener, so ad
 * callbacks become events and feed the loadedAds and shownAds counters, which startAdSession
 * resets and endAdSession reports. Callers share one instance through getInstance.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.cyvilix.adsmanager.AdsLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppAnalytics implements AdsLoader.AnalyticsListener
{
	/**
	 * Created lazily by the synchronized getInstance. The public constructor can still build
	 * separate instances, each with its own counters.
	 */
	private static AppAnalytics instance;
	FirebaseAnalytics firebaseAnalytics;
	
	/**
	 * Read once when the class loads and attached to both settings-click events.
	 */
	private static final String deviceModel = Build.MODEL;
	private static final String androidVersion = Build.VERSION.RELEASE;
	
	private int loadedAds;
	private int shownAds;
	/**
	 * Stays 0 until startAdSession runs, so calling endAdSession first measures the seconds from
	 * the epoch.
	 */
	private long sessionStartTime = 0;
	
	/**
	 * The first caller's context builds the instance, and contexts passed by later callers are
	 * ignored.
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
	 * Each non-empty answer goes to its own node as a new push child with a generated key and a
	 * text field. Repeat submissions therefore add records instead of overwriting. A null or empty
	 * answer writes nothing.
	 */
	public void logSurveyResponses(String usage, String installSource, String referralSource) {
		FirebaseDatabase databaseRoot = FirebaseDatabase.getInstance();
		if (usage != null && !usage.isEmpty()) {
			databaseRoot.getReference("survey-responses-usage").push().child("text").setValue(usage);
		}
		if (installSource != null && !installSource.isEmpty()) {
			databaseRoot.getReference("survey-responses-install-source").push().child("text").setValue(installSource);
		}
		if (referralSource != null && !referralSource.isEmpty()) {
			databaseRoot.getReference("survey-responses-referral-source").push().child("text").setValue(referralSource);
		}
	}

	public void logSurveySubmit() {
		firebaseAnalytics.logEvent("surveySubmit", null);
	}

	/**
	 * Sets uuids/<uuid> to 1, so logging the same uuid twice rewrites one node rather than adding
	 * another.
	 */
	public void logUuid(String uuid) {
		FirebaseDatabase databaseRoot = FirebaseDatabase.getInstance();
		databaseRoot.getReference("uuids").child(uuid).setValue(1);
	}
	
	public void logUserConsent(boolean authorizedPersonalized) {
		Bundle params = new Bundle();
		params.putString("personalized", authorizedPersonalized ?  "personalized" : "nonPersonalized");
		firebaseAnalytics.logEvent("userConsentGiven", params);
	}
	
	
	public void logVpnEnabled() {
		firebaseAnalytics.logEvent("vpnEnabled", null);
	}
	
	
	public void startAdSession() {
		loadedAds = shownAds = 0;
		sessionStartTime = System.currentTimeMillis();
	}
	
	public void endAdSession() {
		long currentTime = System.currentTimeMillis();
		// Integer division truncates, so a session of 59999 ms reports 59 seconds.
		long secondsElapsed = (currentTime - sessionStartTime) / 1000;
		
		Bundle params = new Bundle();
		params.putString("loaded_ads", String.valueOf(loadedAds));
		params.putString("shown_ads", String.valueOf(shownAds));
		// This is float division. 3 shown of 4 loaded gives "0.75". With 0 loaded it gives "NaN"
		// for 0 shown and "Infinity" otherwise, without throwing.
		params.putString("ratio", String.valueOf((float) shownAds / loadedAds));
		params.putString("seconds", String.valueOf(secondsElapsed));
		
		firebaseAnalytics.logEvent("adSessionFinished", params);

		Log.d("AppAnalytics", "Ad loaded: " + loadedAds);
		Log.d("AppAnalytics", "Ad shown: " + shownAds);
	}
	
	
	public void setUserId(String userId) {
		firebaseAnalytics.setUserId(userId);
	}
	
	
	@Override
	public void onAdReviewed(long reviewTime) {
		Bundle params = new Bundle();
		// Divides by 1000 and formats with one decimal in the default locale, so 2500 becomes
		// "2.5", or "2,5" where the comma is the decimal sign.
		params.putString("apiLatencyMs", String.format("%.1f", (double) reviewTime / 1000L));
		firebaseAnalytics.logEvent("adReviewed", params);
	}
	
	@Override
	public void onAdBannerShown(String placement) {
		Bundle params = new Bundle();
		params.putString("placement", placement);
		firebaseAnalytics.logEvent("adBannerShow", params);
		// Banner shows and fullscreen shows both count toward shownAds, which feeds the session
		// ratio.
		shownAds++;
	}
	
	@Override
	public void onAdapterReady(String adapterClass) {
		Bundle params = new Bundle();
		params.putString("adapterClass", adapterClass);
		firebaseAnalytics.logEvent("adAdapterReady", params);
	}
	
	@Override
	public void onAdapterNotReady(String adapterClass) {
		Bundle params = new Bundle();
		params.putString("adapterClass", adapterClass);
		firebaseAnalytics.logEvent("adAdapterNotReady", params);
	}
	
	@Override
	public void onAdLoaded() {
		firebaseAnalytics.logEvent("adLoaded", null);
		loadedAds++;
	}
	
	@Override
	public void onAdReviewFailed(String errorMessage) {
		Bundle params = new Bundle();
		params.putString("errorMessage", errorMessage);
		firebaseAnalytics.logEvent("adReviewFailed", params);
	}
	
	@Override
	public void onAdLoadRequested(String placement) {
		Bundle params = new Bundle();
		params.putString("placement", placement);
		firebaseAnalytics.logEvent("adLoad", params);
	}
	
	@Override
	public void onAdAllowed() {
		firebaseAnalytics.logEvent("adAllowed", null);
	}
	
	@Override
	public void onIconAllowed() {
		firebaseAnalytics.logEvent("iconAllowed", null);
	}
	
	@Override
	public void onAdLoadFailed() {
		firebaseAnalytics.logEvent("adLoadFailed", null);
	}
	
	@Override
	public void onAdFullscreenShown(String placement) {
		Bundle params = new Bundle();
		params.putString("placement", placement);
		firebaseAnalytics.logEvent("adFullscreenShow", params);
		shownAds++;
	}
	
	@Override
	public void onImageAllowed() {
		firebaseAnalytics.logEvent("imageAllowed", null);
	}
	
	
	public void logAdsDisabled() {
		firebaseAnalytics.logEvent("adsDisabled", null);
	}
	
	public void logAdsSettingsClick(String failReason) {
		// A null reason means the click worked, and it is logged with status succeed.
		if (failReason == null) {
			failReason = "succeed";
		}
		Bundle params = new Bundle();
		params.putString("status", failReason);
		params.putString("device", deviceModel);
		params.putString("android", androidVersion);
		
		firebaseAnalytics.logEvent("adsSettingsClick", params);
	}
	
	public void logAdvertisingIdReset() {
		firebaseAnalytics.logEvent("advertisingIdRest", null);
	}
	
	public void logCellNetworkCountry(String telephonyCountry) {
		// A null country becomes the text null, so the event still carries a countryCode.
		if (telephonyCountry == null) telephonyCountry = "null";
		Bundle params = new Bundle();
		params.putString("countryCode", telephonyCountry);
		firebaseAnalytics.logEvent("cellNetworkCountry", params);
	}
	
	public void logDeviceSettingsCountry(String deviceCountry) {
		if (deviceCountry == null) deviceCountry = "null";
		Bundle params = new Bundle();
		params.putString("countryCode", deviceCountry);
		firebaseAnalytics.logEvent("deviceSettingsCountry", params);
	}
	
	public void logInstalledFromGooglePlay() {
		this.firebaseAnalytics.logEvent("fromGooglePlay", null);
		Log.d("AppAnalytics", "App is installed from Google Play!");
	}
	
	
	public void logPlayServicesActivities(List<ActivityEntry> activities) {
		FirebaseDatabase databaseRoot = FirebaseDatabase.getInstance();
		DatabaseReference databaseNode = databaseRoot.getReference("google_play_services_activities");
		
		Map<String, Object> params = new HashMap<>();
		// The same map is refilled for every entry, and updateChildren writes only its cls and lbl
		// fields under that entry's node.
		for (ActivityEntry entry : activities) {
			// Database keys may not contain '.' or '$'
			String key = entry.className.replace(".", "-")
					.replace("$", "-");
			// Keys are flattened, so a.b.Outer$Inner becomes a-b-Outer-Inner. Names that differ
			// only in these characters share one node, and the later entry's values win.
			params.put("cls", entry.className);
			params.put("lbl", entry.label);
			databaseNode.child(key).updateChildren(params);
		}
	}
	
	
	public void logGooglePlayServicesNotInstalled() {
		firebaseAnalytics.logEvent("gPServicesNotInstalled", null);
	}
	
	public void logGooglePlayStoreNotInstalled() {
		firebaseAnalytics.logEvent("gPStoreNotInstalled", null);
	}
	
	/**
	 * Same shape as logAdsSettingsClick, under a different event name.
	 */
	public void logGoogleSettingsClick(String failReason) {
		if (failReason == null) {
			failReason = "succeed";
		}
		Bundle params = new Bundle();
		params.putString("status", failReason);
		params.putString("device", deviceModel);
		params.putString("android", androidVersion);
		
		firebaseAnalytics.logEvent("googleSettingsClick", params);
	}
	
	
	public void logInstallerPackage(String installerPackageName) {
		Bundle params = new Bundle();
		params.putString("pkgId", installerPackageName == null ? "null" : installerPackageName);
		firebaseAnalytics.logEvent("installerPkgName", params);
	}
	
	public void logDeveloperOptions() {
		firebaseAnalytics.logEvent("developerOptionsEnabled", null);
	}
	
	public void logPlayServicesVersion(String version) {
		Bundle params = new Bundle();
		params.putString("version", version == null ? "null" : version);
		firebaseAnalytics.logEvent("gPServicesVersion", params);
	}
	
	public void logPlayStoreVersion(String version) {
		Bundle params = new Bundle();
		params.putString("version", version == null ? "null" : version);
		firebaseAnalytics.logEvent("gPStoreVersion", params);
	}
	
	public void logInternetState(boolean active) {
		// Chooses between two event names instead of passing a parameter.
		firebaseAnalytics.logEvent(active ? "withInternet" : "noInternet", null);
	}
	
	public void logRemoteConfigFetched() {
		firebaseAnalytics.logEvent("remoteConfigFetched", null);
	}
}
