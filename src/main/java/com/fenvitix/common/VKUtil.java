/*
 * Initializes the VK SDK once per process and reports the VK plugin. A static flag records
 * success, so repeat calls only log a warning. INTLSDK.initialize must run first so that an
 * activity exists.
 */
package com.fenvitix.common;

import android.app.Activity;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.vk.api.sdk.VK;

public class VKUtil {
    public static final String VK_CHANNEL = "VK";
    public static final String VK_PLUGIN = "INTLVK";
    /**
     * Set only after VK.initialize returns, so an exception thrown there leaves it false and a
     * later call retries.
     */
    private static boolean sdkInitialized = false;
    public static final int VK_CHANNELID = 19;
    public static final String VK_APP_ID = "VK_APP_ID";
    public static final String VK_PACKAGE_NAME = "com.vkontakte.android";
    
    public static String getSDKVersion(String tag) {
        String sdkVersion = VK.getSDKVersion();
        INTLLog.e("[ " + tag + " ] sdkVersion : sdkVersion" + sdkVersion);
        return sdkVersion;
    }
    public static void initialize(String tag) {
        Activity activity = INTLSDK.getActivity();
        if(activity != null) {
            if(!sdkInitialized) {
                VK.initialize(activity.getApplicationContext());
                sdkInitialized = true;
                // The report sits inside the guard, so it happens once, unlike in the Facebook and
                // Line helpers.
                IT.reportPlugin(VK_PLUGIN, "1.17.14.325", VK_CHANNEL,
                        VK.getSDKVersion(), tag);
            } else {
                INTLLog.w("[ " + tag + " ] VK has init, not need to init again");
            }
        } else {
            INTLLog.w("[ " + tag + "] must execute INTLSDK.initialize() first !!!");
        }
    }
}
