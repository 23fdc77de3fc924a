/*
 * Gathers facts about the device and its Google components for the shortcut screens, and launches
 * the screens and intents the app offers. The two status checks return int codes, version and
 * country lookups return strings, and the launchers for Google settings pages return a Result so
 * callers can show its error text. Connectivity probing and the advertising ID lookup each run on
 * a new single-thread executor and report through the two callback interfaces at the end, on that
 * background thread. Launches that use startActivityForResult tag them with request codes 4569,
 * 4570 and 4571 so the calling activity can match the returns.
 */
package com.cyvilix.gamemn02.googlesettingsshortcut.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.cyvilix.gamemn02.googlesettingsshortcut.HelpActivity;
import com.cyvilix.gamemn02.googlesettingsshortcut.PrivacyPolicyActivity;
import com.cyvilix.gamemn02.googlesettingsshortcut.R;
import com.cyvilix.gamemn02.googlesettingsshortcut.TermsAndConditionsActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleServicesUtils {

    /**
     * Maps the availability check to 0 when Play services are ready, 1 when the problem is one the
     * user can resolve, such as an update, and 2 for any other non-success status.
     */
    public static int getPlayServicesStatus(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 when the Play Store package is installed and enabled, 1 when it is installed but
     * disabled, and 2 when the package manager doesn't know it.
     */
    public static int getPlayStoreStatus(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo("com.android.vending", 0);
            return info.enabled ? 0 : 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 2;
        }
    }

    /**
     * Probes reachability with a TCP connect to the DNS port of a public resolver, timing out after
     * 1500 ms. The system properties internet.probe.host and internet.probe.port point the probe
     * elsewhere, such as at this machine in tests. The callback runs on the executor's background thread, so UI work must be posted
     * back by the caller.
     */
    public static void checkInternetConnectivity(ConnectivityCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(System.getProperty("internet.probe.host", "8.8.8.8"),
                        Integer.getInteger("internet.probe.port", 53)), 1500);
                // Reaching close means the connect finished within the timeout; any IOException,
                // including a timeout or an unresolvable host, reports false instead.
                socket.close();
                callback.onResult(true);
            } catch (IOException e) {
                callback.onResult(false);
            }
        });
    }

    public static boolean isDeveloperOptionsEnabled(Context context) {
        // The default of 0 treats a missing setting as disabled.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static String getPlayServicesVersion(Context context) {
        return getPackageVersion(context, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
    }

    public static String getPlayStoreVersion(Context context) {
        return getPackageVersion(context, "com.android.vending");
    }

    /**
     * The installed version name, or null when the package is missing.
     */
    private static String getPackageVersion(Context context, String packageName) {
        try {
            // versionName can itself be null when the package declares none.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isVpnActive(Context context) {
        boolean vpnInUse = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On M and later only the active network is checked; a null capabilities result, as when
        // no network is active, counts as no VPN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            vpnInUse = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } else {
            // Before M getActiveNetwork doesn't exist, so each known network is scanned and the
            // first one with VPN transport ends the loop.
            for (Network network : cm.getAllNetworks()) {
                final NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    vpnInUse = true;
                    break;
                }
            }
        }
        return vpnInUse;
    }

    public static String getNetworkCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Gives the country of the registered mobile network as the telephony service reports it,
        // which can differ from the locale country below.
        return manager.getNetworkCountryIso();
    }

    public static String getLocaleCountry(Context context) {
        // Follows the configuration's locale, that is, the user's language setting, not the SIM or
        // network.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Keeps only activities of the Google services package that are both enabled and exported,
     * because others can't be started from this app. Each one becomes an entry holding its class
     * name and its loaded label.
     */
    public static Result<List<ActivityEntry>> getGoogleServicesActivities(Context context) {
        List<ActivityEntry> activities = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            String googleServicesPackageName = context.getString(R.string.google_services_package_name);
            PackageInfo pi = pm.getPackageInfo(googleServicesPackageName, PackageManager.GET_ACTIVITIES);
            // A package that declares no activities yields a success with an empty list, not a
            // failure.
            if (pi.activities == null) {
                return Result.successWithValue(activities);
            }
            for (ActivityInfo activityInfo : pi.activities) {
                if (activityInfo.enabled && activityInfo.exported) {
                    activities.add(new ActivityEntry(activityInfo.name, activityInfo.loadLabel(pm).toString()));
                }
            }
            return Result.successWithValue(activities);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // The failure text joins the exception class and message; a missing package, for
            // example, gives text starting with
            // "android.content.pm.PackageManager$NameNotFoundException: ".
            return Result.failure(e.getClass().getName() + ": " + e.getMessage());
        }
    }

    public static void fetchAdvertisingId(Context context, AdvertisingIdCallback callback){
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // getAdvertisingIdInfo blocks, so it runs off the calling thread. The callback fires
            // only for a non-null ID and on that background thread. A caught error is only printed
            // and the callback never runs, so callers get no signal for it.
            executor.execute(() -> {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo.getId() != null) {
                        callback.onAdvertisingIdReceived(adInfo.getId());
                    }
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            });

    }

    public static String getInstallerPackage(Context context) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        // Can be null when no installer was recorded, as with sideloaded installs.
        return pm.getInstallerPackageName(packageName);
    }

    public static boolean isInstalledFromPlayStore(Context context) {
        String installerPackageName = getInstallerPackage(context);
        // Calling equals on the constant makes a null installer yield false rather than throw.
        return "com.android.vending".equals(installerPackageName);
    }

    /**
     * The dialog has a title and a message but no buttons, so it is closed with back or by tapping
     * outside.
     */
    public static void showAboutDialog(Context context) {
        AlertDialog aboutDialog = new AlertDialog.Builder(context).create();
        aboutDialog.setTitle(context.getString(R.string.settings_title_about));
        aboutDialog.setMessage(context.getString(R.string.msg_about));
        aboutDialog.show();
    }

    /**
     * Targets an explicit component and checks that it resolves before starting it, so a class
     * that doesn't exist gives the third error string without throwing. If starting still throws,
     * ActivityNotFoundException appends its message to the first error string, and any other
     * runtime error, such as a SecurityException, gives the second.
     */
    private static Result<Void> launchSettingsActivity(Activity activity, String packageName, String className, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        boolean activityFound = intent.resolveActivityInfo(activity.getPackageManager(), 0) != null;
        if (activityFound) {
            try {
                activity.startActivityForResult(intent, requestCode);
                return Result.successEmpty();
            } catch (ActivityNotFoundException e) {
                return Result.failure(activity.getString(R.string.error_launch_activity_1) + e.getMessage());
            } catch (RuntimeException e) {
                return Result.failure(activity.getString(R.string.error_launch_activity_2));
            }
        } else {
            return Result.failure(activity.getString(R.string.error_launch_activity_3));
        }
    }

    public static Result<Void> openAdsSettings(Activity activity) {
        Result<Void> result = launchSettingsActivity(
            activity,
            activity.getString(R.string.google_services_package_name),
            activity.getString(R.string.ads_settings_class_name),
            4570
        );
        // If the first ads settings class can't be launched, a second class name in the same
        // package is tried with the same request code. When both fail, the caller sees only the
        // second failure's message.
        result = result.isFailure()
            ? launchSettingsActivity(
                activity,
                activity.getString(R.string.google_services_package_name),
                activity.getString(R.string.ads_settings_class_name2),
                4570
        ) : result;
        return result;
    }

    public static void sendFeedbackEmail(Context context) {
        // ACTION_SEND wrapped in a chooser lets the user pick any app for the text/email type,
        // with recipient, subject and greeting filled in.
        Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
        feedbackIntent.setType("text/email");
        feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { context.getString(R.string.developer_email) });
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        feedbackIntent.putExtra(Intent.EXTRA_TEXT, "Hi Support Team,\n\n");
        context.startActivity(Intent.createChooser(feedbackIntent, "Send Feedback:"));
    }

    public static Result<Void> openGoogleSettings(Activity activity){
        return launchSettingsActivity(
            activity,
            activity.getString(R.string.google_services_package_name),
            activity.getString(R.string.google_settings_class_name),
            4569
        );
    }

    public static void openHelpScreen(Activity activity) {
        Intent intent = new Intent(activity, HelpActivity.class);
        // Request code 4571 lets the caller's onActivityResult tell a return from the help screen
        // apart from the two settings launches.
        activity.startActivityForResult(intent, 4571);
    }

    public static void openHelpUrl(Context context) {
        String url = context.getString(R.string.help_source_url);
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browse);
    }

    public static void openPrivacyPolicy(Context context) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        context.startActivity(intent);
    }

    public static void shareApp(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String shareMessage = context.getString(R.string.share_message);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    public static void openTermsAndConditions(Context context) {
        Intent intent = new Intent(context, TermsAndConditionsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sent as the client name in the review context that RemoteConfigManager builds.
     */
    public static String getLibraryVersion() {
        return "google-settings-shortcut-android-1.13.2";
    }

    public interface ConnectivityCallback {
        void onResult(boolean isConnected);
    }

    /**
     * Called at most once per fetchAdvertisingId call, and only with a non-null ID.
     */
    public interface AdvertisingIdCallback {
        void onAdvertisingIdReceived(String advertisingId);
    }
}
