/*
 * Wraps Facebook SDK setup for the login plugin. initialize needs INTLSDK's activity, so
 * INTLSDK.initialize must run first. It configures the SDK only once per process, reading the app
 * id from INTLConfig. On every call it then sets debug mode and app-event logging and reports the
 * plugin with the SDK's version.
 */
package com.fenvitix.common;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class FacebookUtil {
    public static final String FACEBOOK_CHANNEL = "Facebook";
    public static final String FACEBOOK_PLUGIN = "INTLFacebook";
    public static final int FACEBOOK_CHANNELID = 4;
    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    public static String getSDKVersion(String tag) {
        String sdkVersion = FacebookSdk.getSdkVersion();
        INTLLog.e("[ " + tag + " ] sdkVersion : " + sdkVersion);
        return sdkVersion;
    }

    public static void initialize(String tag) {
        Activity activity = INTLSDK.getActivity();
        if (activity != null) {
            // An already initialized SDK keeps its application id because setApplicationId is
            // skipped. An unset FACEBOOK_APP_ID is passed on as an empty string.
            if (!FacebookSdk.isInitialized()) {
                String appId = INTLConfig.getConfig(FACEBOOK_APP_ID, "");
                INTLLog.i("[ " + tag + " ] facebook app id : " + appId);
                FacebookSdk.setApplicationId(appId);
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
            } else {
                INTLLog.w("[ " + tag + " ] Facebook has init, not need to init again");
            }
            // These steps run on every call, even when the SDK was already up, so debug mode
            // follows the current Facebook debug setting.
            FacebookSdk.setIsDebugEnabled(IT.getDebugMode(FACEBOOK_CHANNEL, false));
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            IT.reportPlugin(FACEBOOK_PLUGIN, "1.17.15.326", FACEBOOK_CHANNEL,
                    FacebookSdk.getSdkVersion(), tag);
        } else {
            INTLLog.w("[ " + tag + "] must execute INTLSDK.initialize() first !!!");
        }
    }
}
