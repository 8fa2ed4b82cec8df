/*
 * Wraps one private SharedPreferences file behind an eagerly created singleton. Typed getters fill
 * in defaults, and each put method writes a single key.
 */
package com.galrilio.silenteye.Perference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide access to the app's one SharedPreferences file. init must run before any read or
 * write.
 */
public class PreferenceUtils {

    private static final PreferenceUtils ourInstance = new PreferenceUtils();
    /**
     * Set only by init; it stays null until then, so any getter or put called earlier throws
     * NullPointerException.
     */
    private SharedPreferences preferences;

    public static PreferenceUtils getInstance() {
        return ourInstance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("SilentEyePreferences", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * A missing key reads as null here, as 0 from getInt and as false from the one-argument
     * getBoolean.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putPreference(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putPreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putPreference(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
