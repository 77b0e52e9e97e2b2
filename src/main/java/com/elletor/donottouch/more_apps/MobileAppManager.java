/*
 * getMobileApps serves the cached list while it is under CACHE_VALID_DAYS old and downloads it
 * otherwise. Only a non-empty result is saved, so a failed download is retried on the next call.
 * download blocks its caller until a worker thread has read the list and saved every icon under
 * the app's package name, which getBitmap later reads back. runOrOpenInAppStore turns a package
 * name into a launch, a store link or a web link.
 */
package com.elletor.donottouch.more_apps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elletor.donottouch.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the list of other apps from the apps server, caches it and the icons in MemoryStorage for
 * CACHE_VALID_DAYS, and runs an app or opens its store page.
 */
public class MobileAppManager {
    private static final String TAG = "###MobileAppManager";
    private static final int CACHE_VALID_DAYS = 10;

    private final Context context;
    private final MemoryStorage storage;

    public MobileAppManager(Context context) {
        this.context = context;
        this.storage = MemoryStorage.getInstance(context);
    }

    public List<MobileApp> getMobileApps() {
        List<MobileApp> apps;
        if (storage.isAppListSet() && !storage.isAppListExpired(CACHE_VALID_DAYS)) {
            apps = storage.getApps();
        } else {
            apps = download();
            if (!apps.isEmpty()) storage.saveApps(apps);
        }
        // The installed flag is checked on every call, since apps may be installed or removed
        // after the list was cached; getLaunchIntentForPackage gives null when the package has no
        // launchable activity.
        for (MobileApp app : apps) {
            app.setInstalled(context.getPackageManager().getLaunchIntentForPackage(app.getPackageName()) != null);
        }
        return apps;
    }

    /**
     * Reads the list and the icons on a worker thread, which the network needs, and waits for it.
     */
    private List<MobileApp> download() {
        // Filled by the worker and read only after join returns.
        final List<MobileApp> apps = new ArrayList<>();
        final String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("moreAppsUrl", context.getString(R.string.moreAppsUrl));
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Network network = new Network();
                    JSONArray list = new JSONArray(network.makeServiceCall(url, Network.GET));
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        MobileApp app = new MobileApp(item.getString("name"), item.getString("description"),
                                item.getString("packageName"), item.getString("icon"));
                        Bitmap icon = network.downloadBitmap(app.getIconUrl());
                        // A failed icon download only skips the icon; the app is still listed.
                        if (icon != null) storage.saveImageToStorage(app.getPackageName(), icon);
                        apps.add(app);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "download: " + e.getMessage(), e);
                    // Clearing drops the apps added before the failure, so a partial list is never
                    // returned or cached.
                    apps.clear();
                }
            }
        });
        worker.start();
        try {
            // The calling thread blocks here until the worker ends; an interrupt restores the flag
            // and returns whatever the list holds.
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return apps;
    }

    public Bitmap getBitmap(MobileApp app) {
        return storage.loadImageFromStorage(app.getPackageName());
    }

    public void runOrOpenInAppStore(MobileApp app) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            // Without a launchable app, the store's market link is tried; when no app handles that
            // link, the web store page opens instead.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName())));
        }
    }
}
