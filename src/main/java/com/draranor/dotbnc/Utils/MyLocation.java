/*
 * Requests location updates from the GPS and network providers, whichever are enabled, and hands
 * the first fix from either to the caller's LocationResult. getLocation stores the callback and
 * the LocationManager in fields, and the shared listener reads them when a fix arrives. If there
 * is no location service, no provider is enabled, or neither location permission is granted, it
 * returns at once and the callback never runs. Fixes arrive on the main looper.
 */
package com.draranor.dotbnc.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Asks every enabled provider for a position and hands the first fix that arrives to the
 * caller's LocationResult, then stops listening.
 */
public class MyLocation {

    /**
     * Looked up on the first call and reused by later ones; the listener also reads it to
     * unregister itself.
     */
    LocationManager lm;
    /**
     * Replaced on each getLocation call, so only the latest caller gets the next fix.
     */
    LocationResult locationResult;
    boolean gps_enabled = false;
    boolean network_enabled = false;

    public void getLocation(Context context, LocationResult result) {
        locationResult = result;
        if (lm == null) {
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (lm == null) {
            return;
        }

        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gps_enabled && !network_enabled) {
            return;
        }
        // Either fine or coarse permission is enough; with neither, no updates are requested.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Both providers report to the same listener, so the first fix from either one ends the
        // request.
        if (gps_enabled) {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
        }
        if (network_enabled) {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Unregistering this listener stops updates from both providers, so later fixes do not
            // call the callback again.
            lm.removeUpdates(this);
            locationResult.gotLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
