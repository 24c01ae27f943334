/*
 * Static entry point for the offline package SDK. init installs the remote logger, loads the
 * native library, and initialises the single shared ResourceManager. A global switch and a
 * per-package disable list gate preloading, downloading and resource lookup. The clean, list,
 * exist and cache-snapshot calls are not gated. setConfig hands the parsed JSON to
 * OfflinePackageConfigManager and, once init has run, asks the resource manager to check for
 * forced updates.
 */
package com.tencent.weg.web.offlinepackage.core;

import androidx.annotation.Nullable;

import com.tencent.weg.web.offlinepackage.IOfflinePackageLogger;
import com.tencent.weg.web.offlinepackage.api.ILogger;
import com.tencent.weg.web.offlinepackage.entities.OfflinePackageResponse;
import com.tencent.weg.web.offlinepackage.entities.PackageInfo;
import com.tencent.weg.web.offlinepackage.util.OfflinePackageLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class OfflinePackageManager {
    private static final String TAG = "OfflinePackageManager";
    private static final String SO_NAME = "WEGOfflinePackage";

    private static final ResourceManager resourceManager = new ResourceManager();

    /**
     * Starts enabled; while false, preload, download and tryGetResource do nothing, and setConfig
     * ignores new configs.
     */
    private static final AtomicBoolean globalEnable = new AtomicBoolean(true);

    /**
     * Entries are added once for each disable call, and each enable call removes only one
     * occurrence. A package disabled twice therefore needs two enables before it is usable again.
     */
    static private final List<String> disablePackageList = Collections.synchronizedList(new ArrayList<>());




    public static boolean cleanAllPackage(){
        return resourceManager.cleanAllPackage();
    }

    public static boolean cleanPackage(String packageName){
        return resourceManager.cleanPackage(packageName);
    }

    public static Map<String, byte[]> getMemoryCacheSnapshot(){
        return resourceManager.getMemoryCacheSnapshot();
    }

    public static List<PackageInfo> getPackageList(){
        return resourceManager.getPackageList();
    }

    /**
     * Set only after init finishes. A config set earlier is stored, but the forced-update check is
     * skipped.
     */
    private static  boolean hasInit = false;
    public static void init(IOfflinePackageLogger remoteLogger) {
        // The logger is installed first so that the library load and resource manager init can
        // log.
        OfflinePackageLog.init(ILogger.fromRemote(remoteLogger));
        tryLoadSo();
        resourceManager.init();
        hasInit = true;
        OfflinePackageLog.i(TAG, "init success");
    }

    public static boolean isEnable() {
        return globalEnable.get();
    }

    public static boolean isPackageEnabled(String packageName) {
        return !disablePackageList.contains(packageName);
    }

    public static boolean isPackageExist(String packageName){
        return resourceManager.isPackageExist(packageName);
    }

    public static void preloadPackage(String packageName){
        if (globalEnable.get() && !disablePackageList.contains(packageName)) {
            resourceManager.preloadPackage(packageName);
        }
    }

    /**
     * A null string fails at isEmpty, and that exception is caught and logged like any parse
     * failure. Note that the whole config text is written to the info log.
     */
    public static void setConfig(String offlinePkgConfig) {
        try {
            if (!globalEnable.get()) return;
            if(offlinePkgConfig.isEmpty()) return;

            OfflinePackageConfigManager.setConfig(new JSONObject(offlinePkgConfig));

            if(hasInit){
                resourceManager.checkForceUpdate();
            }
            OfflinePackageLog.i(TAG, " setConfig success, config=" + offlinePkgConfig);
        }catch (Exception e){
            OfflinePackageLog.e(TAG, "setConfig failed", e);
        }
    }

    public static void setEnable(boolean enable) {
        OfflinePackageLog.i(TAG, "setEnable=" + enable);
        globalEnable.set(enable);
    }

    public static void setPackageEnable(String packageName, boolean enable) {
        if(!enable){
            disablePackageList.add(packageName);
        }else{
            disablePackageList.remove(packageName);
        }
    }

    public static void setUseOptimizedCache(boolean useOptimize){
        resourceManager.setUseOptimizedCache(useOptimize);
    }
    public static void tryDownloadPackage(String packageName){
        if (globalEnable.get() && !disablePackageList.contains(packageName)) {
            resourceManager.tryDownloadPackage(packageName);
        }
    }
    /**
     * Returns null when the SDK or this package is disabled, so callers must handle null as well
     * as a miss.
     */
    @Nullable
    public static OfflinePackageResponse tryGetResource(String packageName, String url, String expectedHash) {
        if (globalEnable.get() && !disablePackageList.contains(packageName)) {
            return resourceManager.tryGetResource(packageName, url, expectedHash);
        } else {
            return null;
        }
    }


    // 通过/proc/self/maps判断so是否已被加载，未加载时才加载
    private static void tryLoadSo() {
        // Scans every line of the process memory map; any line containing the library name counts
        // as already loaded. Any Throwable, including UnsatisfiedLinkError, is logged and does not
        // stop init.
        File selfMaps = new File("/proc/self/maps");
        try (BufferedReader reader = new BufferedReader(new FileReader(selfMaps))) {
            String line;
            boolean hasLoaded = false;
            while ((line = reader.readLine()) != null) {
                if (line.contains(SO_NAME)) {
                    hasLoaded = true;
                }
            }
            if (!hasLoaded) {
                System.loadLibrary(SO_NAME);
            } else {
                OfflinePackageLog.d(TAG, "weg web sdk so has load");
            }
        } catch (Throwable e) {
            OfflinePackageLog.e(TAG, "load weg web sdk so failed", e);
        }
    }

}
