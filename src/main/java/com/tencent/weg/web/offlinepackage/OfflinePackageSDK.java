/*
 * Static entry point for offline package operations. init records a context once and registers a
 * logger, and the other calls, except getMemoryCacheSnapshot, pass their arguments unchanged to
 * one shared delegate and return its result. getMemoryCacheSnapshot instead reads
 * OfflinePackageManager directly, so it sees only the cache held in the calling process.
 */
package com.tencent.weg.web.offlinepackage;

import android.content.Context;

import com.tencent.weg.web.offlinepackage.api.ILogger;
import com.tencent.weg.web.offlinepackage.core.OfflinePackageManager;
import com.tencent.weg.web.offlinepackage.core.OfflinePackageServiceDelegate;
import com.tencent.weg.web.offlinepackage.entities.OfflinePackageResponse;
import com.tencent.weg.web.offlinepackage.entities.PackageInfo;

import java.util.List;
import java.util.Map;

/**
 * 离线包 SDK 入口. Every call goes through OfflinePackageServiceDelegate, which runs it directly in
 * the offline package process and forwards it to OfflinePackageService elsewhere.
 */
public class OfflinePackageSDK {

    /**
     * The application context, or the OfflinePackageService itself inside its own process.
     */
    public static Context globalContext;

    /**
     * One delegate, created when the class loads, serves all callers in this process.
     */
    private static final OfflinePackageServiceDelegate sDelegate = new OfflinePackageServiceDelegate();

    public static void init(Context context, ILogger logger) {
        // Only the first call sets the field; later calls keep the earlier value, and a context
        // placed here beforehand, such as the service inside its own process, is left alone. The
        // application context is stored rather than the one passed in, so a short-lived context
        // isn't retained.
        if (globalContext == null) {
            globalContext = context.getApplicationContext();
        }
        // Runs on every call, not just the first; the caller's logger is converted by
        // ILogger.toRemote before reaching the delegate.
        sDelegate.init(ILogger.toRemote(logger));
    }

    public static void release() {
        sDelegate.release();
    }

    public static String getConfig() {
        return sDelegate.getConfig();
    }

    public static void setConfig(String config) {
        sDelegate.setConfig(config);
    }

    public static boolean cleanAllPackage() {
        return sDelegate.cleanAllPackage();
    }

    public static boolean cleanPackage(String packageName) {
        return sDelegate.cleanPackage(packageName);
    }

    public static void setEnable(boolean enable) {
        sDelegate.setEnable(enable);
    }

    public static void setPackageEnable(String packageName, boolean enable) {
        sDelegate.setPackageEnable(packageName, enable);
    }

    public static List<PackageInfo> getPackageList() {
        return sDelegate.getPackageList();
    }

    public static void setUseOptimizedCache(boolean enable) {
        sDelegate.setUseOptimizedCache(enable);
    }

    /**
     * The memory cache of the offline package manager in this process.
     */
    public static Map<String, byte[]> getMemoryCacheSnapshot() {
        // Bypasses the delegate, so the map reflects only this process's OfflinePackageManager.
        return OfflinePackageManager.getMemoryCacheSnapshot();
    }

    public static boolean isPackageExist(String packageName) {
        return sDelegate.isPackageExist(packageName);
    }

    public static void tryDownloadPackage(String packageName) {
        sDelegate.tryDownloadPackage(packageName);
    }

    public static OfflinePackageResponse tryGetResource(String packageName, String resourceKey, String firstLoadHtml) {
        return sDelegate.tryGetResource(packageName, resourceKey, firstLoadHtml);
    }
}
