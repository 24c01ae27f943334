/*
 * Builds one process-wide instance on first use from the application's manifest meta-data, and
 * BaseApplication.onCreate hands its BqHost and BqPort to the settings client. A null context, a
 * missing bundle, a missing key or an unknown package leaves the defaults: an empty host and port
 * 0.
 */
package com.tornenor.module_umi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Where the settings server (CCS) is: the application's meta-data BqHost and BqPort.
 */
public class BQConfig {
    private static BQConfig instance;

    public String BqHost = "";
    public int BqPort = 0;

    /**
     * The first call fixes the values for the process, so a call made while the application
     * context is still null caches the defaults.
     */
    public static synchronized BQConfig getInstance() {
        if (instance == null) {
            instance = new BQConfig(BaseApplication.getAppContext());
        }
        return instance;
    }

    private BQConfig(Context context) {
        if (context == null) {
            return;
        }
        try {
            // Without GET_META_DATA the returned ApplicationInfo carries no meta-data bundle.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta != null) {
                BqHost = meta.getString("BqHost", BqHost);
                BqPort = meta.getInt("BqPort", BqPort);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}
