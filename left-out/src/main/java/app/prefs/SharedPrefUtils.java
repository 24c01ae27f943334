/*
 * Static wrapper around one private SharedPreferences file that holds string values. init must run
 * first, because it stores the application context. Until then getString2 returns an empty string
 * and putString2 does nothing, and each logs an error. The five model tags are fixed once, at
 * class load, by adding the current time in milliseconds to a prefix.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.log.LogHolder;

public abstract class SharedPrefUtils {
    public static Context appContext;


    public static String getString2(String key) {
        if (appContext == null) {
            LogHolder.e("SPUtils","http-core, getString context null!");
            return "";
        }
        SharedPreferences sp = appContext.getSharedPreferences("CentauriHTTPSP", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }



    /**
     * Each init call clears every value stored in the file, so anything written before it,
     * including in an earlier process, is lost.
     */
    public static void init(Context appContext1) {
        if (appContext1 == null) {
            LogHolder.e("SPUtils","http-core, init context null!");
            return;
        }
        appContext = appContext1.getApplicationContext();
        if (appContext == null) {
            LogHolder.e("SPUtils","http-core, clear context null!");
        }else {
            SharedPreferences sp = appContext.getSharedPreferences("CentauriHTTPSP", Context.MODE_PRIVATE);
            sp.edit().clear().apply();
        }
    }

    public static void putString2(String key, String value) {
        if (appContext == null) {
            LogHolder.e("SPUtils","http-core, putString context null!");
            return;
        }
        SharedPreferences sp = appContext.getSharedPreferences("CentauriHTTPSP", Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static final String acpModelTag;
    public static final String slModelTag;
    public static final String tlModelTag;
    public static final String alModelTag;
    public static final String flModelTag;

    static {
        // Each tag reads the clock separately, so the five suffixes can differ.
        acpModelTag = "ACP_MODEL" + System.currentTimeMillis();
        alModelTag = "AL_MODEL" + System.currentTimeMillis();
        flModelTag = "FL_MODEL" + System.currentTimeMillis();
        slModelTag = "SL_MODEL" + System.currentTimeMillis();
        tlModelTag = "TL_MODEL" + System.currentTimeMillis();
    }
}
