/*
 * Reads one string from the SharedPreferences file named package name + ".v2.playerprefs" and
 * URL-decodes it. defaultValue is returned when there is no context or no such key. If decoding
 * fails, the raw stored string is returned instead.
 */
package com.tornenor.module_umi.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import updatelog.hok;

import com.tornenor.module_umi.BaseApplication;

import java.net.URLDecoder;

public class PrefsReader {
    public static String getUnityPreferenceValue(String key, String defaultValue) {
        String value = defaultValue;
        Context context = BaseApplication.getAppContext();

        if (context == null) {
            hok.launcher.error(hok.launcher.cat.common, "PrefsReader getUnityPreferenceValue Context is null");
            return value;
        }

        String preferencesName = context.getPackageName() + ".v2.playerprefs";
        hok.launcher.info(hok.launcher.cat.common, "PrefsReader getUnityPreferenceValue preferencesName is : " + preferencesName);

        SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        if (prefs.contains(key)) {
            value = prefs.getString(key, defaultValue);

            // 解码
            try {
                // URLDecoder turns + into a space and %XX into bytes, so a stored "a+b%21" comes
                // back as "a b!". A malformed escape such as "%G" throws, and the undecoded value
                // is kept.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                hok.launcher.error(hok.launcher.cat.common, "PrefsReader getUnityPreferenceValue Failed to decode value for key: " + key + " exception : " + e.getMessage());
            }

            hok.launcher.info(hok.launcher.cat.common, "PrefsReader getUnityPreferenceValue key exists. Decoded Value: " + value);
        } else {
            hok.launcher.info(hok.launcher.cat.common, "PrefsReader getUnityPreferenceValue can't find key: " + key);
        }

        return value;
    }
}
