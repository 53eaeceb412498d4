package com.lorravan.sivagiri.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorravan.sivagiri.R;

/**
 * Whether the user has turned location publishing on; off until set. Kept in the app's preference file.
 */
public class SPrefernce {

    private static final String KEY_LOCATION_ENABLED = "location_enabled";

    private final SharedPreferences preferences;

    public SPrefernce(Context context) {
        preferences = context.getSharedPreferences(context.getString(R.string.preference_file_thasmai), Context.MODE_PRIVATE);
    }

    public boolean isLocationEnabled() {
        return preferences.getBoolean(KEY_LOCATION_ENABLED, false);
    }

    public void setLocationEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_LOCATION_ENABLED, enabled).apply();
    }
}
