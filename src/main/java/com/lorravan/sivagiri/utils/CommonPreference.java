package com.lorravan.sivagiri.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorravan.sivagiri.R;

/**
 * String values kept in the app's preference file (the one logout clears). A key never set reads as "".
 */
public class CommonPreference {

    private final SharedPreferences preferences;

    public CommonPreference(Context context) {
        preferences = context.getSharedPreferences(context.getString(R.string.preference_file_thasmai), Context.MODE_PRIVATE);
    }

    public String getSPValue(String key) {
        return preferences.getString(key, "");
    }

    public void setSPValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
