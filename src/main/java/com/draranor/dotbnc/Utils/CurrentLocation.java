/*
 * The position is read once, in the constructor; the getters return that snapshot, and no location
 * updates are requested. canGetLocation reflects only whether a provider is enabled, so it can be
 * true while the coordinates are still 0.0 for lack of permission or a cached fix. Callers can use
 * showSettingsAlert to send the user to the system location settings.
 */
package com.draranor.dotbnc.Utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Reads the last known position from the GPS or network provider when it is built. Without a
 * fix, or without the location permission, latitude and longitude stay 0.0.
 */
public class CurrentLocation {

    private final Context mContext;
    boolean canGetLocation = false;
    double latitude = 0.0;
    double longitude = 0.0;

    public CurrentLocation(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Without the service, canGetLocation stays false and both coordinates stay 0.0.
        if (locationManager == null) {
            return;
        }
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // This is set before the permission check, so it reports provider state even when the
        // position cannot be read.
        canGetLocation = isGPSEnabled || isNetworkEnabled;

        // The method stops only when both fine and coarse permission are missing; either one is
        // enough to continue.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Location location = null;
        // GPS is tried first. The network provider is used when GPS is disabled or has no cached
        // fix. For example, with GPS on but no cached fix and network on, the network's last
        // position is used.
        if (isGPSEnabled) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null && isNetworkEnabled) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Offers the system location settings screen; cancel just closes the dialog.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS Settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to the settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Settings here is android.provider.Settings, which is imported, not this app's
                // Settings activity.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
