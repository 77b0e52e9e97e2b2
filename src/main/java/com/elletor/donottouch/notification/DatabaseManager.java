/*
 * Writes per-device records to a Firebase Realtime Database under
 * dontouchmyphone/users/<ANDROID_ID>: the messaging token, the language and device name, and flags
 * for ringtone and wallpaper changes. One shared instance holds the root reference. It is created
 * on the first getInstance call with offline persistence on, so writes made without a connection
 * are queued locally.
 */
package com.elletor.donottouch.notification;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class DatabaseManager {

    public static final String DB_URL = "https://YOUR_PROJECT_ID.firebaseio.example";
    private DatabaseReference mReference;
    private static final String PATH_STRING = "dontouchmyphone";
    private static DatabaseManager mInstance;

    private DatabaseManager() {
        FirebaseDatabase instance = FirebaseDatabase.getInstance(DB_URL);
        // Firebase accepts this only before the database instance is used for anything else, and
        // that holds because the private constructor runs once.
        instance.setPersistenceEnabled(true);
        mReference = instance.getReference().child(PATH_STRING);
    }

    public static DatabaseManager getInstance() {
        if(mInstance == null) {
            mInstance = new DatabaseManager();
        }
        return mInstance;
    }

    public void addToken(Context context, String token){
        // The device's Settings.Secure ANDROID_ID names the node, so every method here writes to
        // the same child for a given device.
        String uid = getUserID(context);
        DatabaseReference userRef = mReference.child("users").child(uid);
        userRef.child("token").setValue(token);
        userRef.child("uid").setValue(uid);
    }

    public void setLastUsage(Context context) {
        String uid = getUserID(context);
        DatabaseReference userRef = mReference.child("users").child(uid);
        // keepSynced(true) keeps this node's local cache synced with the server while the process
        // runs.
        userRef.keepSynced(true);
        userRef.child("language").setValue(getLanguage());
        userRef.child("device").setValue(getDeviceName());
    }

    public void setChangeSoundU(Context context) {
        String uid = getUserID(context);
        DatabaseReference userRef = mReference.child("users").child(uid);
        userRef.keepSynced(true);
        userRef.child("ringtoneWasChanged").setValue(true);
    }

    public void setChangeWallpaper(Context context) {
        String uid = getUserID(context);
        DatabaseReference userRef = mReference.child("users").child(uid);
        userRef.keepSynced(true);
        userRef.child("wallpaperWasChanged").setValue(true);
    }

    private String getUserID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String getLanguage() {
        // From Android N the configuration holds a locale list whose first entry is the primary
        // one; older versions expose a single locale field.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        } else{
            return Resources.getSystem().getConfiguration().locale.getLanguage();
        }
    }

    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker. Manufacturer "maker" with model "maker tab 2" gives "Maker
        // Tab 2", while model "T2" gives "Maker T2". The check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        final StringBuilder stringBuilder = new StringBuilder();
        boolean capitalizeNext = true;
        for (final char c : arr) {
            // Uppercases the first letter at the start and after each whitespace. A leading
            // non-letter keeps the flag set, so "2nd gen" becomes "2Nd Gen".
            if (capitalizeNext && Character.isLetter(c)) {
                stringBuilder.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                stringBuilder.append(c);
            }

        }
        return stringBuilder.toString();
    }
}
