/*
 * Reads and writes string and boolean values in one private preferences file. Android shares one
 * SharedPreferences per name, so values written through one instance are seen by every other
 * instance.
 */
package com.ls2021.androidinforecover.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All app settings and the stored login live in one preferences file.
 */
public class SharedPreferencesSettings {
    private static final String PREFS_NAME = "androidinforecover_settings";
    private SharedPreferences settings;

    public SharedPreferencesSettings(Context context) {
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getPreferenceValue(String key, String defValue) {
        return settings.getString(key, defValue);
    }

    public boolean getPreferenceValue(String key, boolean defValue) {
        return settings.getBoolean(key, defValue);
    }

    public void setPreferenceValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so an immediate read
        // sees the new value.
        settings.edit().putString(key, value).apply();
    }

    public void setPreferenceValue(String key, boolean value) {
        settings.edit().putBoolean(key, value).apply();
    }
}
