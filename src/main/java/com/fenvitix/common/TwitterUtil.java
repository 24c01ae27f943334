/*
 * Reports the Twitter plugin and reads a version string. getSDKVersion returns the host app's own
 * versionName from its package info, not any Twitter SDK version. It returns an empty string when
 * no activity exists or the lookup fails.
 */
package com.fenvitix.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class TwitterUtil {
    public static final String TWITTER_Pugin = "INTLTwitter";
    public static final String TWITTER_CHANNEL = "INTLTwitter";
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    public static String getSDKVersion(String tag) {
        String sdkVersion = "";
        try {
            Activity activity = INTLSDK.getActivity();
            if (activity != null) {
                PackageInfo pkg = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                //版本名：
                sdkVersion = pkg.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        INTLLog.e("[ " + tag + " ] sdkVersion : sdkVersion" + sdkVersion);
        return sdkVersion;
    }

    public static void initialize(String tag) {
        Activity activity = INTLSDK.getActivity();
        // Only reports the plugin, with an empty channel and version, since there is no SDK to set
        // up here. INTLSDK's activity must still exist first.
        if(activity != null) {
            IT.reportPlugin(TWITTER_Pugin, "1.17.14.325", "",
                    "", tag);
        } else {
            INTLLog.w("[ " + tag + "] must execute INTLSDK.initialize() first !!!");
        }
    }
}
