// Stand-in for the INTL SDK core's manifest meta-data reader (outside code, not in the tree).
package com.fenvitix.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtils {
    /** The application's meta-data value under key, else the default. */
    public static String readFromAppLN(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle md = info.metaData;
            Object v = md == null ? null : md.get(key);
            return v == null ? defaultValue : String.valueOf(v);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
