// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase).
// Keeps the whole database as an in-memory tree of nested maps; nothing is sent anywhere.
// Each write is logged under "FirebaseDatabase" with its path and value.
package com.google.firebase.database;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class FirebaseDatabase {

    private static final String TAG = "FirebaseDatabase";
    private static final String FORBIDDEN_KEY_CHARS = ".#$[]";

    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new TreeMap<>();
    private long lastPushTime;
    private int pushCounter;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * A reference to PATH, whose segments are separated by '/'; "" or "/" is the root.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, splitPath(Collections.<String>emptyList(), path));
    }

    /**
     * Stand-in only, not in the real API: the value stored at PATH, or null when there is none.
     * Inner nodes come back as a copy of their Map (keys sorted); leaves as they were written.
     */
    public synchronized Object getValueAt(String path) {
        Object node = root;
        for (String key : splitPath(Collections.<String>emptyList(), path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copyValue(node);
    }

    static List<String> splitPath(List<String> base, String path) {
        if (path == null) {
            throw new IllegalArgumentException("Path must not be null");
        }
        List<String> segments = new ArrayList<>(base);
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            for (int i = 0; i < key.length(); i++) {
                if (FORBIDDEN_KEY_CHARS.indexOf(key.charAt(i)) >= 0) {
                    throw new IllegalArgumentException("Invalid database path: " + path
                            + " (keys must not contain '.', '#', '$', '[' or ']')");
                }
            }
            segments.add(key);
        }
        return segments;
    }

    static String joinPath(List<String> segments) {
        return "/" + String.join("/", segments);
    }

    /**
     * A new key, later keys sorting after earlier ones: 13-digit millisecond time, '-', counter.
     */
    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            pushCounter = 0;
        } else {
            pushCounter++;
            if (pushCounter > 999999) {
                lastPushTime++;
                pushCounter = 0;
            }
        }
        return String.format(Locale.ROOT, "%013d-%06d", lastPushTime, pushCounter);
    }

    /**
     * Stores a copy of VALUE at the path; null (or an empty map) removes the node, and parents
     * left empty are removed too, as the real database keeps no empty nodes.
     */
    @SuppressWarnings("unchecked")
    synchronized void write(List<String> segments, Object value) {
        Object stored = copyValue(value);
        Log.i(TAG, "set " + joinPath(segments) + " = " + stored);
        if (segments.isEmpty()) {
            if (stored != null && !(stored instanceof Map)) {
                throw new IllegalArgumentException("Only a map or null may be written at the root");
            }
            root.clear();
            if (stored != null) {
                root.putAll((Map<String, Object>) stored);
            }
            return;
        }
        if (stored == null) {
            remove(root, segments, 0);
            return;
        }
        Map<String, Object> node = root;
        for (String key : segments.subList(0, segments.size() - 1)) {
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                // A leaf on the way is replaced by an inner node.
                child = new TreeMap<String, Object>();
                node.put(key, child);
            }
            node = (Map<String, Object>) child;
        }
        node.put(segments.get(segments.size() - 1), stored);
    }

    @SuppressWarnings("unchecked")
    private static void remove(Map<String, Object> node, List<String> segments, int index) {
        String key = segments.get(index);
        if (index == segments.size() - 1) {
            node.remove(key);
            return;
        }
        Object child = node.get(key);
        if (child instanceof Map) {
            Map<String, Object> childMap = (Map<String, Object>) child;
            remove(childMap, segments, index + 1);
            if (childMap.isEmpty()) {
                node.remove(key);
            }
        }
    }

    /**
     * Maps are copied deeply (callers may reuse theirs after writing) and empty ones become null;
     * lists are copied; other values are kept as given.
     */
    private static Object copyValue(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = copyValue(entry.getValue());
                if (child != null) {
                    copy.put(String.valueOf(entry.getKey()), child);
                }
            }
            return copy.isEmpty() ? null : copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(copyValue(item));
            }
            return copy;
        }
        return value;
    }
}
