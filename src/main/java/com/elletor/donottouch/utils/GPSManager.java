package com.elletor.donottouch.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * A simple class to retrieve GPS location.
 * 3 methods are available depending on your needs :
 * - one time GPS position
 * - one time network position
 * - first **network** position and, if no available, first **gps** position
 * <p>
 * It is advised to stop the location when it is found (especially if you use GPS Method)
 * gpsManager.cancel();
 */
public class GPSManager implements LocationListener {

    /**
     * GPS Manager Listener
     */
    public interface GPSManagerListener {
        /**
         * Call when the location has been found.
         *
         * @param location the location found.
         */
        void onLocationFound(Location location);

        /**
         * Call when no location has been found.
         */
        void onLocationNotFound();
    }

    public enum Method {
        /**
         * Get location from network
         */
        NETWORK,
        /**
         * Get location from GPS
         */
        GPS,
        /**
         * Get location from network and, if no available, from GPS
         */
        NETWORK_THEN_GPS
    }

    private static final int DISTANCE_INTERVAL = 10; // in Meters
    private static final int TIME_INTERVAL = 1000; // in MS
    private static final String LOG_TAG = "GPSManager";
    private Context context;
    private LocationManager locationManager;
    private Method method;
    private GPSManagerListener callback;

    /**
     * Keeps the context for permission checks and holds on to the system LocationManager.
     */
    public GPSManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Get GPS location.
     *
     * @param method   method to retrieve location (see enum)
     * @param listener callback for response.
     * @return false if no location permission is granted on API 23+.
     * true otherwise (even if there is no internet connexion)
     */
    public boolean getLocation(Method method, GPSManagerListener listener) {

        // Fine or coarse permission is enough. Below API 23 the result is ignored, because
        // permissions there are granted at install.
        int fineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean isLocationPermissionDenied = true;
        if (fineLocationPermission == PackageManager.PERMISSION_GRANTED
                || coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
            isLocationPermissionDenied = false;
        }

        // Stored before any request is made, because onProviderDisabled reads method to choose the
        // GPS fallback, and every result goes through callback.
        this.method = method;
        this.callback = listener;

        switch (this.method) {
            case NETWORK_THEN_GPS:
            case NETWORK:
                if (Build.VERSION.SDK_INT < 23 || !isLocationPermissionDenied) {
                    // First get the last retrieved network location
                    Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        Log.d(LOG_TAG, "Last known location found for network provider : " + lastLocation.toString());
                        // The cached fix is reported at once, so the listener can get
                        // onLocationFound twice: once here and once from live updates.
                        onLastLocationChanged(lastLocation);
                    }
                    // Now, get live location
                    Log.d(LOG_TAG, "Request updates from network provider.");
                    requestUpdates(LocationManager.NETWORK_PROVIDER);
                } else {
                    return false;
                }
                break;
            case GPS:
                if (Build.VERSION.SDK_INT < 23 || !isLocationPermissionDenied) {
                    Log.d(LOG_TAG, "Request updates from GPS provider.");
                    // For GPS, requestUpdates also reads the cached fix, so together with the read
                    // below a cached GPS fix can be reported twice.
                    requestUpdates(LocationManager.GPS_PROVIDER);
                    Location lastLocationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocationGPS != null) {
                        Log.d(LOG_TAG, "Last known location found for GPS provider : " + lastLocationGPS.toString());
                        onLastLocationChanged(lastLocationGPS);
                    }
                } else {
                    return false;
                }
                break;
        }
        // true means a request was made, not that a location will follow.
        return true;
    }

    /**
     * Is the provider enabled (and, for network, connected) ?
     * If yes, then request location updates from it.
     * If no, handle it as a disabled provider.
     *
     * @param provider provider to search
     */
    private void requestUpdates(String provider) {

        // Checked again here because this method is also reached through the onProviderDisabled
        // fallback.
        int fineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean isLocationPermissionDenied = true;
        if (fineLocationPermission == PackageManager.PERMISSION_GRANTED
                || coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
            isLocationPermissionDenied = false;
        }

        if (locationManager.isProviderEnabled(provider)) {
            // If provider is network and a connection is available
            if (provider.contentEquals(LocationManager.NETWORK_PROVIDER) && new Network(context).isOnline()) {
                if (Build.VERSION.SDK_INT < 23 || !isLocationPermissionDenied) {
                    Log.d(LOG_TAG, "Network connected, start listening : " + provider);
                    locationManager.requestLocationUpdates(provider, TIME_INTERVAL, DISTANCE_INTERVAL, this);
                } else {
                    // Returns without calling the listener, so neither onLocationFound nor
                    // onLocationNotFound fires.
                    return;
                }
            }
            // Else if provider is GPS
            else if (provider.contentEquals(LocationManager.GPS_PROVIDER)) {
                if (Build.VERSION.SDK_INT < 23 || !isLocationPermissionDenied) {
                    Log.d(LOG_TAG, "Mobile network connected, start listening : " + provider);
                    locationManager.requestLocationUpdates(provider, TIME_INTERVAL, DISTANCE_INTERVAL, this);
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        onLastLocationChanged(location);
                    }
                } else {
                    return;
                }
            } else {
                // Reached when the network provider is enabled but Network.isOnline() reports no
                // connection, or for any other provider name. It is handled like a disabled
                // provider.
                Log.d(LOG_TAG, "Proper network not connected for provider : " + provider);
                onProviderDisabled(provider);
            }
        } else {
            onProviderDisabled(provider);
        }
    }

    /**
     * Cancel the location listener if the object goes to destroy
     */
    public void cancel() {
        Log.d(LOG_TAG, "Locating canceled.");
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location currentLocation) {
        Log.d(LOG_TAG, "Location found : " + currentLocation.getLatitude() + ", " + currentLocation.getLongitude() +
                (currentLocation.hasAccuracy() ? " : +- " + currentLocation.getAccuracy() + " meters" : ""));
        // Updates are removed before the listener is told. If they were removed after, a listener
        // that called getLocation again from the callback would lose its new request.
        locationManager.removeUpdates(this);
        callback.onLocationFound(currentLocation);
    }

    /**
     * Reports a cached fix without removing updates, so the live request keeps running and
     * onLocationChanged may report again.
     */
    public void onLastLocationChanged(Location currentLocation) {
        Log.d(LOG_TAG, "Location found : " + currentLocation.getLatitude() + ", " + currentLocation.getLongitude() +
                (currentLocation.hasAccuracy() ? " : +- " + currentLocation.getAccuracy() + " meters" : ""));
        callback.onLocationFound(currentLocation);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(LOG_TAG, "Provider disabled : " + provider);
        // With NETWORK_THEN_GPS, fall back to GPS when the network provider is unavailable
        if (method == Method.NETWORK_THEN_GPS && provider.contentEquals(LocationManager.NETWORK_PROVIDER)) {
            Log.d(LOG_TAG, "Request updates from GPS provider, network provider disabled.");
            requestUpdates(LocationManager.GPS_PROVIDER);
        } else {
            // Any other disabled provider ends the search: updates stop and onLocationNotFound
            // fires once.
            locationManager.removeUpdates(this);
            callback.onLocationNotFound();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(LOG_TAG, "Provider enabled : " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(LOG_TAG, "Provided status changed : " + provider + " : status : " + status);
    }
}
