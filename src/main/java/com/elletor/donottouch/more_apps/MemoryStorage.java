package com.elletor.donottouch.more_apps;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps the app list and loose properties in the default shared preferences. Every write uses
 * commit(), which finishes writing before it returns.
 */
public class MemoryStorage {
    private static final String TAG = "###MemoryStorage";
    private Context context;
    private SharedPreferences preferences;
    private List<MobileApp> data;
    private final static String DATA_KEY = "Apps";
    private final static String DATA_UPDATE_DATE_KEY = "DataUpdateDate";

    private static MemoryStorage instance;

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public MemoryStorage(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        data = new ArrayList<>();
        refresh();
    }

    /**
     * The first context passed is kept for the instance's lifetime. Contexts passed on later calls
     * are ignored.
     */
    public static MemoryStorage getInstance(Context context) {
        if (MemoryStorage.instance == null) {
            MemoryStorage.instance = new MemoryStorage(context);
        }

        return MemoryStorage.instance;
    }

    /** Saves mobile apps' data array to shared preferences. */
    public void saveApps(List<MobileApp> data) {
        // The list is stored through Java serialization, so its elements must be serializable. If
        // that fails, an empty string is stored and later reads give an empty list.
        this.data = data;
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putString(DATA_KEY, serialize(this.data));
        spEditor.commit();
        // The update date is reset on every save, which restarts the window checked by
        // isAppListExpired.
        saveAppsUpdateDate();
    }

    /** Retrieves apps from memory. */
    public List<MobileApp> getApps() {
        // Each call reloads and replaces data. getNumberOfApps reflects only the last load or
        // save.
        refresh();
        return data;
    }

    public int getNumberOfApps() {
        return data.size();
    }

    /** Returns true if an apps collection has been stored. */
    public boolean isAppListSet() {
        // A cleared cache still stores a serialized empty list, so this stays true after
        // clearMobileAppsCache.
        return preferences.getString(DATA_KEY, null) != null;
    }

    /** Sets date when apps are updated. */
    public void saveAppsUpdateDate() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(DATA_UPDATE_DATE_KEY, Calendar.getInstance().getTimeInMillis());
        editor.commit();
    }

    /** Returns true if predetermined caching time is passed. */
    public boolean isAppListExpired(int validDays) {
        // 24L keeps the product in long arithmetic. For example, 10 days gives 864,000,000 ms.
        long validTime = validDays * 24L * 3600 * 1000;
        // With no stored date the base is 0, so the list counts as expired for any realistic
        // validDays.
        long updateDate = preferences.getLong(DATA_UPDATE_DATE_KEY, 0);
        long today = Calendar.getInstance().getTimeInMillis();
        return ((updateDate + validTime) < today);
    }

    /** Removes previously stored collection in mobile apps. */
    public void clearMobileAppsCache() {
        // Stores an empty serialized list instead of removing the key, and leaves the update date
        // unchanged.
        data = new ArrayList<>();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DATA_KEY, serialize(data));
        editor.commit();
    }

    /** Returns true if apps are marked as viewed. */
    public boolean areAppsViewed() {
        return preferences.getBoolean("Viewed", false);
    }

    /** Mark apps in memory as viewed. */
    public void markAppsAsViewed(boolean viewed) {
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putBoolean("Viewed", viewed);
        spEditor.commit();
    }

    /** Reloads the apps collection from shared preferences. */
    private void refresh() {
        // deserialize gives null for a missing, blank or unreadable value. All of those become an
        // empty list.
        data = (ArrayList<MobileApp>) deserialize(preferences.getString(DATA_KEY, ""));
        if (data == null) {
            data = new ArrayList<>();
        }
    }

    /** Converts object to a Base64 string. */
    private String serialize(Object obj) {
        final String SERIALIZATION_ERROR = "";
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(obj);
            objectStream.flush();
            // Base64.DEFAULT adds line breaks, which decode accepts when given the same flag.
            return Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // deserialize reads this empty string back as no value.
        return SERIALIZATION_ERROR;
    }

    /** Converts a Base64 string back to an object. */
    private Object deserialize(String str) {
        // Blank strings, including whitespace-only ones, count as no stored object.
        if (str == null || "".equals(str.trim())) {
            return null;
        }
        Object data = null;
        try {
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            ObjectInputStream objectStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            data = objectStream.readObject();
        } catch (Exception e) {
            // Decode and class errors are logged and yield null rather than propagating.
            Log.e(TAG, e.getMessage(), e);
        }
        return data;
    }

    /** Method stores the bitmap as a PNG file named after 'key' */
    public boolean saveImageToStorage(String key, Bitmap bitmap){
        try{
            // The file name is key plus .png in app-private storage. loadImageFromStorage adds the
            // same suffix.
            FileOutputStream fos = context.openFileOutput(key + ".png", Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "saveToInternalStorage(): " + ex.getMessage(), ex);
            // Any I/O or compression error is reported as false.
            return false;
        }

        return true;
    }

    /**
     * Method tries to load the image under 'fileName' in internal storage
     * Returns the image if any or Null otherwise
     **/
    public Bitmap loadImageFromStorage(String fileName)
    {
        try
        {
            // A missing file throws here and ends in the catch, returning null. An undecodable
            // file also yields null from decodeStream.
            File f = context.getFileStreamPath(fileName + ".png");
            try (FileInputStream fis = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(fis);
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "getThumbnail() on internal storage: " + ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Attempts to load string property.
     * @param name The name of the property.
     * @return null if not found.
     */
    public String getStringProperty(String name) {
        return preferences.getString(name, null);
    }

    /**
     * Method attempts to load string property.
     * @param name The name of the property.
     * @return empty string if not found.
     */
    public String getStringPropertyEmpty(String name) {
        return preferences.getString(name, "");
    }

    /**
     * Sets string property with given name and value.
     * @param name - name of the property
     * @param value - value of the property
     */
    public void setStringProperty(String name, String value) {
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putString(name, value);
        spEditor.commit();
    }

    /**
     * Method attempts to load integer property.
     * @param name - name of the property.
     * @return 0 if not found.
     */
    public Integer getIntProperty(String name) {
        // The result is boxed but never null: absent keys give 0.
        return preferences.getInt(name, 0);
    }

    /**
     * Sets integer property with given name and value.
     * @param name - name of the property
     * @param value - value of the property
     */
    public void setIntProperty(String name, int value) {
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putInt(name, value);
        spEditor.commit();
    }

    /**  Method attempts to load long property.
     * @param name - name of the property.
     * @return 0 if not found.
     */
    public long getLongProperty(String name) {
        // A stored 0 and an absent key both read as 0. Use hasProperty to tell them apart.
        return preferences.getLong(name, 0);
    }

    /**  Checks whether a property is stored.
     * @param name - name of the property.
     * @return true if the property exists.
     */
    public boolean hasProperty(String name) {
        return preferences.contains(name);
    }

    /**
     * Method attempts to load long property.
     * @param name - name of the property.
     * @return defaultValue if not found.
     */
    public long getLongProperty(String name, long defaultValue) {
        return preferences.getLong(name, defaultValue);
    }

    /**
     * Sets long property with given name and value.
     * @param name - name of the property
     * @param value - value of the property
     */
    public void setLongProperty(String name, long value) {
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putLong(name, value);
        spEditor.commit();
    }

    /**
     * Method returns boolean property. Returns false if none set.
     * @param name - name of the property
     */
    public boolean getBooleanProperty(String name) {
        return preferences.getBoolean(name, false);
    }

    /**
     * Sets boolean property with given name and value.
     * @param name - name of the property
     * @param value - value of the property
     */
    public void setBooleanProperty(String name, boolean value) {
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putBoolean(name, value);
        spEditor.commit();
    }

    /**
     * Removes property with given name.
     * @param name - name of the property
     */
    public void removeProperty(String name) {
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.remove(name);
        spEditor.commit();
    }

    /**
     * Saves object in this context under given key.
     * @param key key of the object
     * @param obj object value
     */
    public void saveObjectProperty(String key, Object obj) {
        SharedPreferences.Editor spEditor = preferences.edit();
        // A failed serialization stores an empty string, which getObjectProperty returns as null.
        spEditor.putString(key, serialize(obj));
        spEditor.commit();
    }

    /**
     * Gets object for a given key.
     * @param key key of the object
     * @return Object for an input key.
     */
    public Object getObjectProperty(String key) {
        return deserialize(preferences.getString(key, ""));
    }

    public static final String FINGER = "Finger";
}
