/*
 * Reads and writes ad-related values in the app's default shared preferences: an ads setup name,
 * the last advertising ID, a per-install UUID, a session counter and an ads-disabled flag. Each
 * method looks up the preferences again from the given context. Writes go through apply, so they
 * reach memory at once and disk asynchronously.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut.utils;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.util.UUID;

public class AdsPreferences {

  public static String getAdsSetup(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString(
      "ads_setup",
      "admob"
    );
  }

  public static String getLastAdvertisingId(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
      .getString("prefs_last_advertising_id", null);
  }

  /**
   * Returns null until incrementSessionNumber has run at least once.
   */
  public static String getSessionNumber(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
      .getString("prefs_session_nbr", null);
  }

  /**
   * Creates and stores a random UUID on the first call, so later calls return the same value until
   * the app's data is cleared.
   */
  public static String getOrCreateUuid(Context context) {
    String uuid = PreferenceManager.getDefaultSharedPreferences(context)
      .getString("prefs_uuid", null);
    if (uuid == null) {
      uuid = UUID.randomUUID().toString();
      PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("prefs_uuid", uuid).apply();
    }
    return uuid;
  }

  public static boolean isAdsDisabled(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
      "prefs_ads_disabled",
      false
    );
  }

  public static void setLastAdvertisingId(Context context, String advertisingId) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
      .putString("prefs_last_advertising_id", advertisingId).apply();
  }

  public static void setAdsSetup(Context context, String adsSetup) {
    PreferenceManager.getDefaultSharedPreferences(context)
      .edit().putString("ads_setup", adsSetup)
      .apply();
  }

  public static void incrementSessionNumber(Context context) {
// Increase session number starting from 0
    String session = PreferenceManager.getDefaultSharedPreferences(context)
      .getString("prefs_session_nbr", null);
    if (session == null) {
      PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("prefs_session_nbr", "0").apply();
    } else {
      // The counter is kept as a string, so it is parsed, incremented and written back; for
      // example "4" becomes "5". A stored value that isn't a decimal integer makes parseInt throw
      // NumberFormatException, and Integer.MAX_VALUE wraps to a negative number.
      session = "" + (Integer.parseInt(session) + 1);
      PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("prefs_session_nbr", session).apply();
    }
  }
}
