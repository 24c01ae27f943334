/*
 * Stores and reads strings in the private "custom_data" preferences file. Every write goes through
 * an editor with apply, which updates the in-memory values at once and saves them to disk in the
 * background.
 */
package com.welvatix.Helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private final SharedPreferences sharedPreferences;

    public PreferencesHelper(Context context) {
        sharedPreferences = context.getSharedPreferences("custom_data", Context.MODE_PRIVATE);
    }

    public void clear() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key in the "custom_data" file.
        editor.clear();
        editor.apply();
    }

    public String getString(String key) {
        // Returns null when the key is absent.
        return sharedPreferences.getString(key, null);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void removeString(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }
}
