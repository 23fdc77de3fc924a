// Stand-in for Firebase Realtime Database references (com.google.firebase.database.DatabaseReference).
// A path into the in-memory tree kept by FirebaseDatabase; writes complete at once.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> segments;

    DatabaseReference(FirebaseDatabase database, List<String> segments) {
        this.database = database;
        this.segments = segments;
    }

    /**
     * The last path segment, or null for the root.
     */
    public String getKey() {
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    /**
     * PATH may hold several segments separated by '/'.
     */
    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.splitPath(segments, path));
    }

    /**
     * A child under a new key that sorts after every key pushed before it. Nothing is written.
     */
    public DatabaseReference push() {
        List<String> childSegments = new ArrayList<>(segments);
        childSegments.add(database.nextPushKey());
        return new DatabaseReference(database, childSegments);
    }

    /**
     * Replaces the node with VALUE; null removes it.
     */
    public Task<Void> setValue(Object value) {
        database.write(segments, value);
        return Tasks.forResult(null);
    }

    /**
     * Writes each entry at its key, which may be a relative path; other children are kept. All
     * keys are checked before anything is written.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            paths.add(FirebaseDatabase.splitPath(segments, entry.getKey()));
            values.add(entry.getValue());
        }
        for (int i = 0; i < paths.size(); i++) {
            database.write(paths.get(i), values.get(i));
        }
        return Tasks.forResult(null);
    }
}
