package com.jb.networkelf.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's values in its one SharedPreferences file.
 */
public class PreferencesManager {
    private static final String PREFS_NAME = "networkelf_prefs";
    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The framework caches the file, so each call only wraps it for the given context.
     */
    public static PreferencesManager getInstance(Context context) {
        return new PreferencesManager(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
