// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig).
// Values come from the active (fetched) map, then the defaults XML, then "", false or 0.
// The "server" is a static map that runs and tests fill through the stand-in-only methods.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final Set<String> TRUE_VALUES = new HashSet<>(Arrays.asList("true", "1", "yes", "on"));
    private static final Set<String> FALSE_VALUES = new HashSet<>(Arrays.asList("false", "0", "no", "off", ""));

    private static final Map<String, String> serverValues = new HashMap<>();
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /**
     * One instance per process, bound to the default FirebaseApp's application context; throws
     * IllegalStateException when FirebaseApp has not been initialised.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * Stand-in only, not in the real API: drops the instance, so the next getInstance() starts
     * with no defaults and no active values. Server values are kept.
     */
    public static synchronized void reset() {
        instance = null;
    }

    /**
     * Stand-in only, not in the real API: sets the value the next fetchAndActivate() activates.
     */
    public static void setServerValue(String key, String value) {
        synchronized (serverValues) {
            serverValues.put(key, value);
        }
    }

    /**
     * Stand-in only, not in the real API: removes all server values.
     */
    public static void clearServerValues() {
        synchronized (serverValues) {
            serverValues.clear();
        }
    }

    /**
     * Only logged: the stand-in does not throttle fetches.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        if (settings == null) {
            throw new NullPointerException("settings");
        }
        Log.i(TAG, "minimum fetch interval " + settings.minimumFetchIntervalInSeconds + " s");
        return Tasks.forResult(null);
    }

    /**
     * Replaces the defaults with the entries of the XML resource
     * (&lt;defaultsMap&gt;&lt;entry&gt;&lt;key&gt;k&lt;/key&gt;&lt;value&gt;v&lt;/value&gt;&lt;/entry&gt;...).
     * A resource that cannot be read leaves the defaults as they were and fails the task.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed;
        try {
            parsed = parseDefaults(resourceId);
        } catch (Exception e) {
            Log.e(TAG, "Cannot read the defaults XML resource " + resourceId, e);
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    /**
     * Makes the server values the active ones (keys the server lacks fall back to the defaults).
     * Completes at once with true when any active value changed.
     */
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched;
        synchronized (serverValues) {
            fetched = new HashMap<>(serverValues);
        }
        boolean changed;
        synchronized (this) {
            changed = !active.equals(fetched);
            active.clear();
            active.putAll(fetched);
        }
        Log.i(TAG, "activated " + fetched.size() + " values, changed: " + changed);
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    /**
     * True for "true", "1", "yes" or "on" (any case). A value that is neither true nor false
     * ("false", "0", "no", "off", "") falls through to the default; false when nothing matches.
     */
    public synchronized boolean getBoolean(String key) {
        for (String value : candidates(key)) {
            String word = value.trim().toLowerCase(Locale.ROOT);
            if (TRUE_VALUES.contains(word)) {
                return true;
            }
            if (FALSE_VALUES.contains(word)) {
                return false;
            }
        }
        return false;
    }

    /**
     * An active value that is not a whole number falls through to the default; 0 when neither
     * parses.
     */
    public synchronized long getLong(String key) {
        for (String value : candidates(key)) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                // Try the next source.
            }
        }
        return 0L;
    }

    private List<String> candidates(String key) {
        String activeValue = active.get(key);
        String defaultValue = defaults.get(key);
        if (activeValue == null) {
            return defaultValue == null ? Arrays.<String>asList() : Arrays.asList(defaultValue);
        }
        return defaultValue == null ? Arrays.asList(activeValue) : Arrays.asList(activeValue, defaultValue);
    }

    private Map<String, String> parseDefaults(int resourceId) throws Exception {
        Map<String, String> result = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    } else if ("value".equals(tag)) {
                        value = "";
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = (key == null ? "" : key) + parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = value + parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && !key.isEmpty() && value != null) {
                            result.put(key, value);
                        } else {
                            Log.w(TAG, "Skipping a defaults entry without key or value");
                        }
                    }
                    tag = null;
                }
                event = parser.next();
            }
        } finally {
            parser.close();
        }
        return result;
    }
}
