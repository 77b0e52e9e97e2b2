// Stand-in for Firebase Realtime Database (not served): keeps every written value under its
// path, in memory. Nothing leaves the device.
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new ConcurrentHashMap<>();

    final Map<String, Object> values = new ConcurrentHashMap<>();

    public static FirebaseDatabase getInstance(String url) {
        return instances.computeIfAbsent(url, key -> new FirebaseDatabase());
    }

    /**
     * Ignored here; Firebase caches data on disk when this is enabled.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
