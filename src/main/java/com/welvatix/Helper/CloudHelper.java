/*
 * Drives a cloud build variant, recognised by a package name ending in ".cloud"; openStoreApp and
 * autoLogin return at once for any other package. openStoreApp compares the running APK's
 * versionCode with the installed package of the same name without the suffix. When the running one
 * is not newer, it launches that package and calls SGameUtility.ExitApp. autoLogin and
 * sendLogoutRequest read AES-encrypted values from PreferencesHelper and decrypt them with
 * AESCipher.getKey. They then start SchemeActivity with a URI or post through HttpPostHelper, and
 * remove the stored values so each is used once. A single instance is reached through the nested
 * Holder class.
 */
package com.welvatix.Helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.welvatix.Common.SGameUtility;
import com.welvatix.Utils.LogWriter;

public class CloudHelper {

    /**
     * Suffix that marks the cloud variant: isEnable tests for it, and openStoreApp strips it to
     * find the store package.
     */
    private final String packageChannel;

    private CloudHelper() {
        packageChannel = ".cloud";
    }

    /**
     * INSTANCE is built when Holder is first initialized, which the JVM does once and
     * thread-safely.
     */
    public static CloudHelper getInstance() {
        return Holder.getInstance2();
    }

    public void openStoreApp(Context context) {
        if (!isEnable(context)) {
            return;
        }

        String packageName = context.getPackageName();
        // For a package "a.b.cloud" the store package is "a.b"; isEnable has already ensured the
        // suffix is present.
        String storeAppPackageName = removeEnding(packageName, packageChannel);
        LogWriter.writeLog("Current package name " + packageName + " store package name " + storeAppPackageName);

        boolean isStoreAppInstall = isStoreAppInstall(context, storeAppPackageName);
        if (!isStoreAppInstall) {
            LogWriter.writeLog("Store app not installed: " + storeAppPackageName);

            return;
        }

        try {
            String currentAppPackagePath = context.getApplicationInfo().sourceDir;
            // The store version comes from the installed package by name, and the current one from
            // this app's APK file through an archive lookup; either is -1 when it cannot be read.
            int storeVersionCode = getPackageVersionCode(context, storeAppPackageName, false);
            int currentVersionCode = getPackageVersionCode(context, currentAppPackagePath, true);
            // Despite its name, this is true when the store app is the same version or newer:
            // current 100 and store 100 launch the store app, while current 101 stays. If both
            // lookups fail, -1 <= -1 also launches it.
            boolean isHigherVersion = currentVersionCode <= storeVersionCode;

            LogWriter.writeLog("Current version code : " + currentVersionCode + " and store app version code : "
                    + storeVersionCode);
            if (isHigherVersion) {
                LogWriter.writeLog("Launch store app");
                launchApp(context, storeAppPackageName);
                // Runs even when launchApp found no launch intent and started nothing.
                SGameUtility.ExitApp();
            } else {
                LogWriter.writeLog("Current version code " + currentVersionCode
                        + " is higher than store app version code " + storeVersionCode);
            }
        } catch (Exception e) {
            LogWriter.writeLog("openStoreApp" + " Exception " + ":" + e);
        }
    }

    public void autoLogin(Context context) {
        if (!isEnable(context)) {
            return;
        }

        // getAuthUri deletes the stored value once it is read, so a saved login URI is tried at
        // most once, even when decryption fails and yields "".
        String uri = getAuthUri(context);
        if (!TextUtils.isEmpty(uri)) {
            LogWriter.writeLog("autoLoginWithToken start");
            launchIntlSchemeActivityWithUri(context, uri);
            LogWriter.writeLog("autoLoginWithToken end");
        }
    }

    /**
     * archive selects how the argument is read: as a file path for getPackageArchiveInfo, or as an
     * installed package name for getPackageInfo. Returns -1 when no info is found or any exception
     * occurs.
     */
    public int getPackageVersionCode(Context context, String packagePathOrName, boolean archive) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = -1;
        try {
            PackageInfo packageInfo;
            if (archive) {
                packageInfo = packageManager.getPackageArchiveInfo(packagePathOrName, 0);
            } else {
                packageInfo = packageManager.getPackageInfo(packagePathOrName, 0);
            }

            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            } else {
                LogWriter.writeLog("getPackageVersionCode" + ": packageInfo is null " + "for pathOrPackageName: "
                        + packagePathOrName);
            }
        } catch (Exception e) {
            LogWriter.writeLog("getPackageVersionCode" + " Exception" + ": " + e);
        }
        return versionCode;
    }

    /**
     * Only NameNotFoundException maps to false; any other exception from getPackageInfo reaches
     * the catch in openStoreApp.
     */
    private boolean isStoreAppInstall(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean isAppInstalled;
        try {
            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isAppInstalled = false;
            LogWriter.writeLog("App with package name " + packageName + " is not installed.");
        }

        return isAppInstalled;
    }

    private void launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

        // A null launch intent means the package has no launcher entry, and nothing is started.
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }

    private void launchIntlSchemeActivityWithUri(Context context, String uriString) {
        if (context == null || uriString == null || uriString.isEmpty()) {
            LogWriter.writeLog("Invalid context or URI string.");
            return;
        }

        try {
            // The activity class is resolved by name at runtime, so its absence shows up as
            // ClassNotFoundException, which is logged below.
            String className = "com.fenvitix.SchemeActivity";
            Class<?> schemeActivityClass = Class.forName(className);
            Intent intent = new Intent(context, schemeActivityClass);
            Uri uri = Uri.parse(uriString);
            intent.setData(uri);

            context.startActivity(intent);
            // The URI carries login credentials, so it is not written to the log.
            LogWriter.writeLog("Starting activity: " + className + " with URI");
        } catch (ClassNotFoundException e) {
            LogWriter.writeLog("Class " + "com.fenvitix.SchemeActivity" + " not found." + e);
        } catch (Exception e) {
            LogWriter.writeLog("Failed to start activity with URI" + " message : " + e);
        }
    }

    /**
     * Returns original unchanged, possibly null, when either argument is null or the suffix is
     * absent; "x.cloud" with ".cloud" gives "x".
     */
    public static String removeEnding(String original, String suffixToRemove) {
        if (original != null && suffixToRemove != null && original.endsWith(suffixToRemove)) {
            return original.substring(0, original.length() - suffixToRemove.length());
        }
        return original;
    }

    private boolean isEnable(Context context) {
        return context.getPackageName().endsWith(packageChannel);
    }

    private String getAuthUri(Context context) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(context);
        String intlSchemeKey = "intlScheme";
        String intlSchemeText = preferencesHelper.getString(intlSchemeKey, "");
        String uriText = "";
        // Only the stored encrypted text is logged; after decryption only its length is written.
        LogWriter.writeLog("getCloudAuthUri" + " intlScheme" + " : " + intlSchemeText);

        if (!TextUtils.isEmpty(intlSchemeText)) {
            String key = AESCipher.getKey();
            uriText = AESCipher.decrypt(key, intlSchemeText);
            LogWriter.writeLog("getCloudAuthUri" + " uri Text length: " + uriText.length());
            preferencesHelper.removeString(intlSchemeKey);
            LogWriter.writeLog("preferencesHelper removeString ");
        }

        return uriText;
    }

    /**
     * Needs both URL and body to be stored; if either is missing it returns and leaves the other
     * in place. A failed decryption yields "", which is still passed to post.
     */
    public void sendLogoutRequest(Context context) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(context);

        String logoutRequestUrlKey = "logoutRequestUrl";
        String logoutRequestBodyKey = "logoutRequestBody";
        String logoutUrlText = preferencesHelper.getString(logoutRequestUrlKey, "");
        String logoutBodyText = preferencesHelper.getString(logoutRequestBodyKey, "");

        LogWriter.writeLog("sendLogoutRequest" + " logoutUrl" + " : " + logoutUrlText);
        LogWriter.writeLog("sendLogoutRequest" + " logoutBody" + " : " + logoutBodyText);

        if (TextUtils.isEmpty(logoutUrlText) || TextUtils.isEmpty(logoutBodyText)) {
            return;
        }

        String key = AESCipher.getKey();

        String decryptedLogoutUrlText = AESCipher.decrypt(key, logoutUrlText);
        String decryptedLogoutBodyText = AESCipher.decrypt(key, logoutBodyText);
        LogWriter.writeLog("sendLogoutRequest" + " logoutUrl Text length: " + decryptedLogoutUrlText.length());
        LogWriter.writeLog("sendLogoutRequest" + " logoutBody Text length: " + decryptedLogoutBodyText.length());

        HttpPostHelper httpPostHelper = new HttpPostHelper(context);
        httpPostHelper.post(decryptedLogoutUrlText, decryptedLogoutBodyText);
        // Both entries are removed right after post returns, with no check of any result, so each
        // stored request is sent once.
        preferencesHelper.removeString(logoutRequestBodyKey);
        preferencesHelper.removeString(logoutRequestUrlKey);
        LogWriter.writeLog("preferencesHelper sendLogoutRequest" + " removeString ");
    }

    public static class Holder {
        private static final CloudHelper INSTANCE = new CloudHelper();

        private Holder() {
        }

        public static CloudHelper getInstance2() {
            return CloudHelper.Holder.INSTANCE;
        }
    }
}
