// Stand-in for Firebase Realtime Database's DatabaseReference: a path whose writes the
// FirebaseDatabase stand-in keeps.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * Kept only in memory here; Firebase writes the value to its database.
     */
    public void setValue(Object value) {
        database.values.put(path, value);
    }

    public void keepSynced(boolean keepSynced) {
    }
}
