/*
 * Typed read and write helpers over one private SharedPreferences file named by SP_KEY, opened
 * lazily from the SDK's global context. Every method first asks getSp; while no context is set,
 * getters return their default, and setters and remove drop the change silently. Getters without a
 * default parameter use false, zero or an empty string.
 */
package com.tencent.weg.web.offlinepackage.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.weg.web.offlinepackage.OfflinePackageSDK;

public class SPUtil {

    private static final String SP_KEY = "weg_offline_package";

    /**
     * Cached after the first successful open; stays null, and is retried on each call, until a
     * global context exists.
     */
    private static SharedPreferences sp;

    public static boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public static boolean getBooleanOrDefault(String key, boolean defValue) {
        SharedPreferences sharedPreferences = getSp();
        if (sharedPreferences == null) {
            return defValue;
        }
        // SharedPreferences returns defValue for a missing key and throws ClassCastException if
        // the key holds another type; the other getters behave the same way.
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static float getFloat(String key) {
        return getFloatOrDefault(key, 0F);
    }

    public static float getFloatOrDefault(String key, float defValue) {
        SharedPreferences sharedPreferences = getSp();
        if (sharedPreferences == null) {
            return defValue;
        }
        return sharedPreferences.getFloat(key, defValue);
    }

    public static int getInt(String key) {
        return getIntOrDefault(key, 0);
    }

    public static int getIntOrDefault(String key, int defValue) {
        SharedPreferences sharedPreferences = getSp();
        if (sharedPreferences == null) {
            return defValue;
        }
        return sharedPreferences.getInt(key, defValue);
    }

    public static long getLong(String key) {
        return getLongOrDefault(key, 0L);
    }

    public static long getLongOrDefault(String key, long defValue) {
        SharedPreferences sharedPreferences = getSp();
        if (sharedPreferences == null) {
            return defValue;
        }
        return sharedPreferences.getLong(key, defValue);
    }

    /**
     * The unlocked check returns the cached instance quickly, and the lock makes threads racing
     * the first call open the file once. A null context returns null without caching, so a call
     * made after the SDK sets its context still succeeds.
     */
    private static SharedPreferences getSp() {
        if (sp != null) {
            return sp;
        }
        synchronized (SPUtil.class) {
            if (sp == null) {
                Context context = OfflinePackageSDK.globalContext;
                if (context == null) {
                    return null;
                }
                sp = context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
            }
        }
        return sp;
    }

    public static String getString(String key) {
        return getStringOrDefault(key, "");
    }

    public static String getStringOrDefault(String key, String defValue) {
        SharedPreferences sharedPreferences = getSp();
        if (sharedPreferences == null) {
            return defValue;
        }
        return sharedPreferences.getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = getSp();
        if (sharedPreferences == null) {
            return;
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value but a crash may lose it.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        SharedPreferences sharedPreferences = getSp();
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences sharedPreferences = getSp();
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences sharedPreferences = getSp();
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences sharedPreferences = getSp();
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        SharedPreferences sharedPreferences = getSp();
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit().remove(key).apply();
    }
}
