/*
 * Loads a named native library, first loading gcloudcore once, guarded by a static flag.
 */
package com.tencent.gcloud.plugin;

public class PluginUtils extends com.gcore.gcloud.plugin.PluginUtils {
    private static final String LOG_TAG = "GCloudCoreUtils";
    private static boolean hasGCloudCoreUtilsLoaded;

    public static void loadLibrary(String libName) {
        // On the first call gcloudcore loads before libName; later calls skip it.
        if (!hasGCloudCoreUtilsLoaded) {
            System.loadLibrary("gcloudcore");
            hasGCloudCoreUtilsLoaded = true;
        }
        String logMsg = "GCloudUtils.loadLibrary:lib" + libName + ".so";
        System.loadLibrary(libName);
    }
}
