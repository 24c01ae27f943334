// Stand-in for the INTL SDK core's preferences helper (outside code, not in the tree).
package com.fenvitix.tools;

import android.content.Context;

public class PreferencesUtils {
    private static final String PREFS = "intl_sdk";

    public static boolean getBoolean(Context context, String key, Boolean defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
