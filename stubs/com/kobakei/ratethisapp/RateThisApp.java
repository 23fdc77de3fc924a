// Stand-in for the RateThisApp library (com.kobakei.ratethisapp.RateThisApp).
// Launch count, install time and opt-out are kept in the SharedPreferences "RateThisApp";
// the Config and Callback are kept in statics.
package com.kobakei.ratethisapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

public final class RateThisApp {

    private static final String TAG = "RateThisApp";
    private static final String PREFS_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Config config = new Config(7, 10);
    private static Callback callback;
    /** Application context of the last call that passed one; shouldShowRateDialog() reads through it. */
    private static Context appContext;

    private RateThisApp() {
    }

    /**
     * Shown when either criterion is met: days since install, or number of launches.
     */
    public static final class Config {

        private final int installDays;
        private final int launchTimes;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }

    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static void setCallback(Callback callback) {
        RateThisApp.callback = callback;
    }

    /**
     * Counts one launch; the first call also records the install time.
     */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    /**
     * False before any onCreate(Context) and once opted out.
     */
    public static boolean shouldShowRateDialog() {
        if (appContext == null) {
            return false;
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_OPT_OUT, false)) {
            return false;
        }
        if (prefs.getInt(KEY_LAUNCH_TIMES, 0) >= config.launchTimes) {
            return true;
        }
        long installDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        return System.currentTimeMillis() - installDate >= config.installDays * DAY_MILLIS;
    }

    /**
     * Shows the dialog whatever shouldShowRateDialog() says. The context needs an AppCompat theme.
     */
    public static void showRateDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it? "
                        + "Thanks for your support!")
                .setPositiveButton("Rate now", (dialog, which) -> onRate(context))
                .setNegativeButton("No, thanks", (dialog, which) -> onNo(context))
                .setNeutralButton("Later", (dialog, which) -> onLater(context))
                .setOnCancelListener(dialog -> onLater(context))
                .show();
    }

    /**
     * Opts out for good: the dialog is never suggested again.
     */
    public static void stopRateDialog(Context context) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static void onRate(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app can open the store page of " + packageName, e);
        }
        stopRateDialog(context);
        if (callback != null) {
            callback.onYesClicked();
        }
    }

    private static void onNo(Context context) {
        stopRateDialog(context);
        if (callback != null) {
            callback.onNoClicked();
        }
    }

    /**
     * Starts counting again from now, so the dialog is suggested again later.
     */
    private static void onLater(Context context) {
        prefs(context).edit()
                .putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                .putInt(KEY_LAUNCH_TIMES, 0)
                .apply();
        if (callback != null) {
            callback.onCancelClicked();
        }
    }

    private static SharedPreferences prefs(Context context) {
        Context application = context.getApplicationContext();
        appContext = application != null ? application : context;
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
