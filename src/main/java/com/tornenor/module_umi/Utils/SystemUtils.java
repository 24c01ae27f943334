/*
 * Static helpers for the launcher: they read and write a private SharedPreferences file holding
 * video state, decide once per process whether to skip the video, and report device, locale,
 * version, package and store-channel details. Helpers that need a context but take none read it
 * from BaseApplication; when it is null they return a fallback (empty string, -1, "-1", English,
 * 1, false) or do nothing, instead of throwing. shouldSkipVideo caches the answer of
 * computeShouldSkipVideo, which depends on isDebuggable and the API level, and getVideoQualityTier
 * passes on the value from DevicePerformanceClassifier.
 */
package com.tornenor.module_umi.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;

import androidx.core.text.HtmlCompat;

import updatelog.AppLoggers;

import com.tornenor.module_umi.BaseApplication;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.DevicePerformanceClassifier;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class SystemUtils {

    /**
     * Name of the private preferences file that every video preference helper below shares, so
     * ClearAllVideoPreferences removes each key any of them wrote.
     */
    private final static String TIMI_VIDEO_PREFERENCE_NAME = "TimiVideo";
    /**
     * Returned when the channel cannot be read; it matches the string that a missing meta-data key
     * gives, so every failure path yields "-1".
     */
    private static final String DEFAULT_CHANNEL_ID = "-1";
    private static final String META_DATA_KEY = "INTL_STORE_CHANNEL";
    private static final String TAG = SystemUtils.class.getSimpleName();

    // Cached indicator for whether we should skip the video entirely.
    // Decided once per process start.
    private static volatile Boolean shouldSkipVideoCache = null;

    public static void ClearAllVideoPreferences() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return;
        }

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "Clearing all video preferences");
        SharedPreferences sharedPreferences = context.getSharedPreferences(TIMI_VIDEO_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a read right after this call in the same process already sees no keys.
        sharedPreferences.edit().clear().apply();
    }

    public static long GetVideoPreferencesLong(String key) {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return -1L;
        }
        SharedPreferences preferences = context.getSharedPreferences(TIMI_VIDEO_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // -1 stands both for an absent key and for the no-context case, so a stored value of -1
        // reads back the same as nothing stored.
        long value = preferences.getLong(key, -1L);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, String.format("GetVideoPreferencesLong: key %s -> value %d", key, value));

        return value;
    }

    public static String GetVideoPreferencesString(String key) {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences(TIMI_VIDEO_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // An absent key gives the empty string, the same value as the no-context case.
        String value = preferences.getString(key, "");
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, String.format("GetVideoPreferencesString: key %s ->  value %s", key, value));

        return value;
    }

    public static void RemoveVideoPreferenceKey(String key) {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return;
        }
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, String.format("RemoveVideoPreferenceKey: key %s", key));
        SharedPreferences sharedPreferences = context.getSharedPreferences(TIMI_VIDEO_PREFERENCE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(key).apply();
    }

    public static void SetVideoPreferencesLong(String key, long vidVersionId) {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return;
        }
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, String.format("SetVideoPreferencesLong: key %s -> value %d", key, vidVersionId));
        SharedPreferences preferences = context.getSharedPreferences(TIMI_VIDEO_PREFERENCE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putLong(key, vidVersionId).apply();
    }

    public static void SetVideoPreferencsString(String key, String value) {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return;
        }
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, String.format("SetVideoPreferencesString: key %s ->  value %s", key, value));
        SharedPreferences preferences = context.getSharedPreferences(TIMI_VIDEO_PREFERENCE_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Compute decision for skipping video once per process based on runtime conditions:
     * - Debug: always skip
     * - API level < 23: skip
     * - Otherwise: do not skip (play if available)
     */
    private static boolean computeShouldSkipVideo() {
        // Debug builds: always skip
        if (isDebuggable()) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "SystemUtils: shouldSkipVideo \u2192 true (debug build detected)");
            return true;
        }

        // API 23 is Android 6.0, the same cutoff NetworkUtils uses through VERSION_CODES.M.
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel < 23) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "SystemUtils: shouldSkipVideo \u2192 true (API " + apiLevel + " < 23)");
            return true;
        }

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "SystemUtils: shouldSkipVideo \u2192 false (release build, API " + apiLevel + ")");
        return false;
    }

    public static Spanned convertToSpannedText(String inputText) {
        // Check if inputText is null or blank
        if (inputText == null || inputText.trim().isEmpty()) {
            return new SpannableString("");
        }

        // Legacy mode separates block elements such as paragraphs with two newlines.
        try {
            // Use HtmlCompat for safe and compatible handling of HTML content
            return HtmlCompat.fromHtml(inputText, HtmlCompat.FROM_HTML_MODE_LEGACY);
        } catch (Exception e) {
            // If parsing fails, the raw input is returned with its tags left in as plain text, so
            // callers still get text to show.
            Log.e("TextUtils", "Error converting to Spanned text: ", e);
            // Fallback to SpannableString if there's an exception
            return new SpannableString(inputText);
        }
    }

    /**
     * finishAffinity closes this activity and those below it in the current task that share its
     * affinity; System.exit then ends the process, so no code after this call runs.
     */
    public static void exitApp(Activity activity) {
        activity.finishAffinity(); // Closes all activities
        System.exit(0); // Terminates the app process
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "Application context is null");
            return "";
        }
        // Requesting ANDROID_ID needs no permission; the null check covers a provider that returns
        // no value.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            Log.e(TAG, "Failed to retrieve Android ID");
            return "";
        }
        return androidId;
    }

    public static String getAppChannelId() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "Application context is null");
            return DEFAULT_CHANNEL_ID;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Log.e(TAG, "PackageManager is null");
            return DEFAULT_CHANNEL_ID;
        }
        String channelId = DEFAULT_CHANNEL_ID;
        try {
            // Without GET_META_DATA, appInfo.metaData would be null and the channel would always
            // fall back to "-1".
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                // The manifest value is read as an int and turned back into text, so
                // android:value="1001" gives "1001"; a missing key, or one stored as a
                // non-integer, makes getInt return its -1 default.
                channelId = Integer.toString(metaData.getInt(META_DATA_KEY, -1));
            } else {
                Log.e(TAG, "Meta-data is null");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to get application info: " + e.getMessage(), e);
        }
        return channelId;
    }

    public static int getAvailableProcessorCount() {
        // Counts the processors available to the runtime at this moment, which can be fewer than
        // the physical cores and can differ between calls.
        return Runtime.getRuntime().availableProcessors();
    }

    public static Locale getCurrentSystemLocale() {

        Context context = BaseApplication.getAppContext();
        if (context == null) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "getCurrentSystemLocale: Application context is null.");
            return Locale.ENGLISH;
        }

        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "Configuration is null, using default locale of English.");
            return Locale.ENGLISH;
        }

        // This field holds the primary locale of the app's resource configuration; on API 24 and
        // later it is the first entry of the locale list.
        Locale locale = configuration.locale;
        if (locale == null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "Locale is null, using default locale of English.");
            locale = Locale.ENGLISH;
        }
        return locale;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceProduct() {
        return Build.PRODUCT;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getProductModel() {
        return Build.MODEL;
    }

    public static String getSVNNumber(Context context) {
        if (context == null) {
            Log.e(TAG, "Context provided is null");
            return null;
        }
        // The revision file is read from the app assets through FileUtils and decoded as UTF-8
        // without trimming.
        String fileName = "Revision.txt";
        byte[] data = FileUtils.getAssetsByteArray(context, fileName);

        // Check if data is null
        if (data == null) {
            Log.e(SystemUtils.class.getSimpleName(), "Failed to read the file: " + fileName);
            return null;
        } else {
            // Convert the byte array to a String using UTF-8 charset
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public static String getStringByName(String key) {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "Application context is null");
            return "";
        }
        Resources resources = context.getResources();
        // getIdentifier resolves the name at runtime and returns 0 when no string resource has it,
        // so getStringByName("app_name") returns that string, while an unknown key is logged and
        // gives "".
        int resourceId = resources.getIdentifier(key, "string", context.getPackageName());
        if (resourceId != 0) {
            try {
                return resources.getString(resourceId);
            } catch (Resources.NotFoundException e) {
                Log.e(TAG, "Resource not found with key: " + key, e);
                return "";
            }
        } else {
            Log.e(TAG, "Resource identifier not found for key: " + key);
        }
        return "";
    }

    public static String getSystemLanguage() {
        // This uses the runtime default locale, which can differ from the resource configuration
        // read by getCurrentSystemLocale, and returns only the language code, such as "en".
        return Locale.getDefault().getLanguage();
    }

    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionCode(Context context) {
        String version;
        if (context == null) {
            Log.e(TAG, "Context provided is null");
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            long versionCode;
            // getLongVersionCode, on API 28 and later, also carries versionCodeMajor in the upper
            // 32 bits; older devices have only the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packInfo.getLongVersionCode();
            } else {
                versionCode = packInfo.versionCode;
            }
            version = String.valueOf(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package name not found: " + e.getMessage(), e);
            return "";
        }
        return version;
    }

    public static String getVersionName() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "Context provided is null");
            return "";
        }

        try {
            // Get the PackageManager instance
            PackageManager packageManager = context.getPackageManager();
            // versionName is null when the manifest does not set it, and that null is returned to
            // the caller.
            if (packageManager != null) {
                // Retrieve the version name from the package manager
                return packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to get version name: " + e.getMessage(), e);
        }

        return "";
    }

    // Returns the video quality tier for this device; 1 (standard) without a context.
    public static int getVideoQualityTier() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "SystemUtils getVideoQualityTier: context null, fallback STANDARD");
            return 1;
        }

        // The tier is passed through from DevicePerformanceClassifier unchanged and only logged
        // here.
        int tier = DevicePerformanceClassifier.getVideoTier(context);

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "SystemUtils getVideoQualityTier=" + tier);
        return tier;
    }

    public static boolean isDebuggable() {
        boolean isDebug = false;
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "isDebuggable: Application context is null.");
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            // The flag reflects android:debuggable of the installed package, so the check follows
            // the installed APK rather than a compile-time constant.
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                isDebug = true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // A NameNotFoundException for the app's own package is swallowed and leaves the result
        // false.
        return isDebug;
    }

    /**
     * Opens the given store link in Google Play, falling back to any app that can view it.
     *
     * @param packageName The store link to open
     */
    public static void redirectToStore(Context context, String packageName) {
        try {
            // The argument is parsed as a URI, so it has to be a full store link with a scheme,
            // such as a market: or https: link, rather than a bare package name.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
            // Limiting the intent to the Play Store package makes startActivity throw when that
            // app is missing, which sends control to the catch and its unrestricted view intent.
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            // The fallback has no guard of its own, so if no app can open the URI the exception
            // reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageName)));
        }
    }

    // Returns true when the video should be skipped; the result is cached per process.
    public static boolean shouldSkipVideo() {
        // The cache is volatile, so a value set on one thread is visible to the others; two
        // threads making the first call at once may both compute and log, and the last write
        // stays.
        if (shouldSkipVideoCache != null) {
            return shouldSkipVideoCache;
        }
        // The first answer is kept for the rest of the process, so a first call made before
        // BaseApplication has a context caches the non-debug outcome even in a debug build.
        boolean value = computeShouldSkipVideo();
        shouldSkipVideoCache = value;
        return value;
    }
}
