/*
 * Reports whether the device has an active network that is connected or connecting; GPSManager
 * checks isOnline before it listens to the network location provider.
 */
package com.elletor.donottouch.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class Network {
    private Context context;

    public Network(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network at all counts as offline.
        if (cm.getActiveNetworkInfo() == null) {
            return false;
        } else {
            return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }
    }

    public boolean isOffline() {
        return !isOnline();
    }
}
