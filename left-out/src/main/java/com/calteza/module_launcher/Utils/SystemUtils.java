/*
 * Collects device, package and build facts for the launcher: the CPU ABI to use, the debuggable
 * flag, the version code, channel metadata, the Android ID, the locale and Build fields, and file
 * names under the private lib and Csb folders. Many methods take their context from
 * BaseApplication.getAppContext(), and only getAndroidID checks it for null. The usable ABI is
 * worked out in three steps: read the device's primary ABI, map x86 to an ARM name, then fall back
 * to 32-bit using a one-time scan of the installed APK and its splits for arm64 libraries.
 * buildRequestData joins several of these values into a query-style string, which
 * getCachedRequestData builds once and then reuses.
 */
package com.calteza.module_launcher.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;

import androidx.core.text.HtmlCompat;

import bq.hok;

import com.calteza.module_launcher.BaseApplication;
import com.calteza.module_launcher.JNIBridge;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SystemUtils {

    private static final String TAG = "SystemUtils";
    public static final String mLibName = "libs";
    public static final String mAssetsName = "assets";
    public static final String mMetaData = "Metadata";
    public static final String mCsbPath = "app_assets/Csb";
    public static final String mAssetsInfoFile = "assetsInfo.json";
    /**
     * Set on the first call to getCachedRequestData and never cleared, so later changes to the
     * device or channel values are not reflected in it.
     */
    private static String cachedRequestData = null;

    public static Spanned convertToSpannedText(String inputText) {
        // Null and whitespace-only input both become "", so HtmlCompat never receives null and the
        // method never returns null.
        if (inputText == null || inputText.trim().isEmpty()) {
            inputText = "";
        }

        Spanned  result = null;
        try {
            // Use HtmlCompat to support basic HTML formatting
            result = HtmlCompat.fromHtml(inputText, HtmlCompat.FROM_HTML_MODE_LEGACY);
        } catch (Exception e) {
            // If HTML parsing throws, the raw input, tags included, is wrapped as unformatted
            // text.
            Log.e(TAG, "Error converting to Spanned text: ", e);
            // Fallback to plain Spanned text
            result = new SpannableString(inputText);
        }

        return result;
    }

    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 requests no extra package data; if the package lookup fails, debuggable
            // stays false.
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            debuggable = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        catch (PackageManager.NameNotFoundException e) {
        }

        return debuggable;
    }

    public static String getDeviceCPUABI() {
        // SUPPORTED_ABIS is ordered by preference, so index 0 is the device's primary ABI, e.g.
        // "arm64-v8a" or "x86_64".
        String cpuABI = android.os.Build.SUPPORTED_ABIS[0];
        hok.launcher.info(hok.launcher.cat.common, "GetDeviceCPUABI: " + cpuABI);
        return cpuABI;
    }

    public static String getUseableCPUABI() {
        String cpuAbi = getDeviceCPUABI();
        // x86 devices are given ARM names: "x86_64" contains "_64" and becomes "arm64-v8a", while
        // "x86" becomes "armeabi-v7a". The prefix check is done on a lowercased copy.
        if (cpuAbi.toLowerCase().startsWith("x86")) {
            cpuAbi = cpuAbi.contains("_64") ? "arm64-v8a" : "armeabi-v7a";
        }

        // Fall back to 32-bit when no 64-bit libraries are packaged or the native side is 32-bit
        if ("arm64-v8a".equals(cpuAbi) && (!ABIHolder.has64BitABI || JNIBridge.getPointerSize() == 4)) {
            // Example: an arm64-v8a device whose APK has no lib/arm64-v8a/ entries ends up here
            // with armeabi-v7a. Reading ABIHolder.has64BitABI triggers the APK scan on first use,
            // and the || short-circuit means JNIBridge is only asked for the pointer size when
            // 64-bit libraries were found.
            cpuAbi = "armeabi-v7a";
        }

        return cpuAbi;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns true if the base APK, or any split whose path contains ".arm64", has an entry under
     * lib/arm64-v8a/. The first matching split ends the loop. An exception during the package
     * lookup is logged and leaves the result false.
     */
    private static boolean check64BitSupport() {
        boolean has64BitABI = false;
        try {
            Context context = BaseApplication.getAppContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            File applicationSourceFile = new File(info.sourceDir);
            has64BitABI = contains64BitArchitecture(applicationSourceFile);
            // splitSourceDirs is null when the app is installed as a single APK, so only the base
            // file is checked.
            if (info.splitSourceDirs != null) {
                for (String splitSourceDir : info.splitSourceDirs) {
                    if (splitSourceDir.contains(".arm64")) {
                        File arm64SplitFile = new File(splitSourceDir);
                        if (contains64BitArchitecture(arm64SplitFile)) {
                            has64BitABI = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            String tag = TAG;
            String msg = e.getMessage();
            Objects.requireNonNull(msg);
            Log.e(tag, msg);
        }
        return has64BitABI;

    }

    private static boolean contains64BitArchitecture(File file) {
        // Entries are scanned in order until the first one under lib/arm64-v8a/. A missing or
        // unreadable file gives false because the IOException is swallowed. try-with-resources
        // closes the zip on every path.
        try (ZipFile zipFile = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().startsWith("lib/arm64-v8a/")) {
                    return true;
                }
            }
        } catch (IOException e) {
        }
        return false;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceProduct() {
        return Build.PRODUCT;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getProductModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getAndroidID() {
        // Stays "" when there is no application context; otherwise the value comes straight from
        // Settings.Secure.
        String androidDeviceId = "";

        Context context = BaseApplication.getAppContext();
        if (context != null) {
            androidDeviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return androidDeviceId;
    }

    public static String getVersionCode(Context context) {
        String versionCode = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            // Uses the int versionCode field turned into a string; if the package lookup fails, ""
            // is returned after the stack trace.
            versionCode = String.valueOf(packInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getSVNNumber(Context context) {
        ByteBuffer revisionByte = FileUtils.getAssetsByteBuffer(context, "Revision.txt");
        if (revisionByte != null) {
            // duplicate() gives the decoder its own position, so decoding does not advance the
            // buffer returned by FileUtils.
            return StandardCharsets.UTF_8.decode(revisionByte.duplicate()).toString();
        }
        else{
            return null;
        }
    }

    public static void redirectToStore(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Limits the intent to the store app's package. If no activity handles it, the catch
            // block sends the same URL without the package limit, so any viewer can open it. An
            // ActivityNotFoundException from that second call is not caught here.
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static List<String> getPreloadLibAllFileNames(Context context) {
        // Lists only regular files directly inside the lib folder. Subfolders are skipped, and a
        // missing folder or a failed listing gives an empty list.
        File preloadLibDir = FileUtils.getPrivateLibFile(context, SystemUtils.mLibName);
        List<String> fileNames = new ArrayList<>();

        if (preloadLibDir.exists() && preloadLibDir.isDirectory()) {
            File[] files = preloadLibDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        fileNames.add(file.getName());
                    }
                }
            }
        }

        return fileNames;
    }

    public static List<String> getFormattedCsbFileNames() {
        Context context = BaseApplication.getAppContext();
        List<String> fileNames = new ArrayList<>();
        // Expects two levels under files/app_assets/Csb: each subfolder's direct files are
        // returned as "subfolder/file", e.g. "ui/main.csb". Files at the root and anything nested
        // deeper are ignored.
        File rootFolder = new File(context.getFilesDir(), mCsbPath);

        if (!rootFolder.exists()) {
            Log.e("FileUtils", "Root folder not found or doesn't exist.");
            return fileNames;
        }

        File[] subFolders = rootFolder.listFiles();
        if (subFolders == null) {
            Log.e("FileUtils", "No subFolders found.");
            return fileNames;
        }

        for (File subFolder : subFolders) {
            if (subFolder == null || !subFolder.isDirectory()) {
                continue;
            }

            File[] files = subFolder.listFiles();
            if (files == null) {
                Log.e("FileUtils", "No files found in subfolder: " + subFolder.getName());
                continue;
            }

            for (File file : files) {
                if (file != null && file.isFile()) {
                    fileNames.add(subFolder.getName() + "/" + file.getName());
                }
            }
        }

        return fileNames;
    }

    public static String getAppChannelId() {
        // "-1" is kept when the metadata bundle is absent. getInt also falls back to -1 when
        // INTL_STORE_CHANNEL is missing or is not stored as an int.
        String channelId = "-1";
        try {
            Context context = BaseApplication.getAppContext();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                int value = bundle.getInt("INTL_STORE_CHANNEL", -1);
                channelId = Integer.toString(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SystemUtils", "getAppChannelId: " + e.getMessage());
        }
        return channelId;
    }

    public static String getStringByName(String key) {
        Context context = BaseApplication.getAppContext();
        // getIdentifier returns 0 when this package has no string resource with that name. That
        // case and a failed lookup both return "" rather than null.
        int resourceId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (resourceId != 0) {
            try {
                return context.getResources().getString(resourceId);
            } catch (Resources.NotFoundException e) {
                Log.e("getStringByName", "Resource not found with key: " + key);
                return "";
            }
        } else {
            Log.e("getStringByName", "Resource identifier not found for key: " + key);
            return "";
        }
    }

    /**
     * Builds and returns cached request data string.
     *
     * @return The formatted request data string.
     */
    public static String getCachedRequestData() {
        // Built on the first call, then reused; no later call rebuilds it.
        if (cachedRequestData == null) {
            cachedRequestData = buildRequestData();
        }
        return cachedRequestData;
    }

    /**
     * Builds the request data string.
     *
     * @return The formatted request data string.
     */
    public static String buildRequestData() {
        // Every value is read fresh on each call. CPUABI here is the raw device ABI, not the
        // mapped value from getUseableCPUABI, and getDeviceCPUABI logs each time it is called.
        String bqId = UtilTools.getBqID();
        String deviceBrand = SystemUtils.getDeviceBrand();
        String deviceModel = SystemUtils.getProductModel();
        String CPUABI = SystemUtils.getDeviceCPUABI();
        String systemVersion = SystemUtils.getSystemVersion();
        String packageName = SystemUtils.getPackageName(BaseApplication.getAppContext());
        String channelId = SystemUtils.getAppChannelId();
        String timestamp = "";

        // Every field, including the first, starts with "&". Values are joined as-is, and
        // timestamp is always empty, so the string contains "&timestamp=&packageName=".
        String assembledData = "&bqID=" + bqId +
                "&deviceBrand=" + deviceBrand +
                "&deviceModel=" + deviceModel +
                "&systemVersion=" + systemVersion +
                "&CPUABI=" + CPUABI +
                "&channelId=" + channelId +
                "&timestamp=" + timestamp +
                "&packageName=" + packageName;

        return assembledData;
    }

    private static class ABIHolder {
        /**
         * Holder-class initialization delays the APK scan until getUseableCPUABI first reads this
         * field, and the JVM runs it only once.
         */
        static boolean has64BitABI = check64BitSupport();
    }
}
