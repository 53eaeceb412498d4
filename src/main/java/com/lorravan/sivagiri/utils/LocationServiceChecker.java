/*
 * Checks whether the device can supply a location and, if not, offers a way to turn it on.
 * isLocationEnabled is a one-time check, and the dialog only opens the system settings, so a
 * caller that wants the new state has to call isLocationEnabled again once the user comes back.
 */
package com.lorravan.sivagiri.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.lorravan.sivagiri.R;

/**
 * Tells whether the device's location is on (GPS or network provider) and asks the user to turn it on.
 */
public class LocationServiceChecker {

    public LocationServiceChecker() {
    }

    public boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; a missing location service reads as off rather than failing.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Cancel has no listener and only closes the dialog; neither button reports the outcome to the
     * caller.
     */
    public void showLocationEnableAlertDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.location_off_title)
                .setMessage(R.string.location_off_message)
                .setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system's location source settings screen on top of the given
                        // activity.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
