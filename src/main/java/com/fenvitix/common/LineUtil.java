/*
 * Builds and holds a shared Line API client from the LINE_CHANNEL_ID config value, and reports the
 * Line plugin. initialize needs INTLSDK's activity, so INTLSDK.initialize must run first. The
 * client is built at most once and stays null while the channel id is empty, so users of
 * lineApiClient must handle null.
 */
package com.fenvitix.common;

import android.app.Activity;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;

public class LineUtil {
    public static final String INTL_LINE_CHANNEL = "Line";
    public static final String INTL_LINE_PLUGIN = "INTLLine";
    public static final int INTL_LINE_CHANNELID = 14;
    public static final String LINE_CHANNEL_APPID = "LINE_CHANNEL_ID";
    public static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
    public final static String LINE_CHECK_SDK_VERSION_ENABLE = "LINE_CHECK_SDK_VERSION_ENABLE";
    /**
     * Shared across the process and set only by initialize. It stays null when no activity or no
     * channel id was available.
     */
    public static LineApiClient lineApiClient = null;
    /**
     * Defaults to true when LINE_CHECK_SDK_VERSION_ENABLE is not configured.
     */
    public static boolean checkSDKVersionIsEnable(){
        return INTLConfig.getConfig(LINE_CHECK_SDK_VERSION_ENABLE, true);
    }
    public static String getLineChannelID() {
        return INTLConfig.getConfig(LINE_CHANNEL_APPID, "");
    }
    /**
     * Returns a fixed version string rather than querying the Line SDK. The result feeds both
     * getSDKVersion and the plugin report.
     */
    public static String getLineSDKVersion(String tag){
        String sdkVersion = "";
        try {

            sdkVersion = "5.6.2";

        } catch (Exception e) {
            INTLLog.e("[ " + tag + " ] catch exception : " + e.getMessage());
        }
        return sdkVersion;
    }

    public static String getSDKVersion(String tag) {
        String sdkVersion = getLineSDKVersion(tag);
        INTLLog.e("[ " + tag + " ] sdkVersion : " + sdkVersion);
        return sdkVersion;
    }

    public static void initialize(String tag) {
        Activity activity = INTLSDK.getActivity();
        if(activity != null) {
            // A non-null client is kept, so a later call with a changed channel id does not
            // rebuild it.
            if(lineApiClient == null) {
                if (EmptyUtils.isEmpty(getLineChannelID())) {
                    INTLLog.i("[ " + tag + " ] config LINE_CHANNEL_ID is empty !");
                } else {
                    INTLLog.i("[ " + tag + " ] LINE_CHANNEL_ID is " + getLineChannelID());
                    lineApiClient = new LineApiClientBuilder(activity, getLineChannelID()).build();
                }
            }
            IT.reportPlugin(INTL_LINE_PLUGIN, "1.17.14.325", INTL_LINE_CHANNEL,
                    getLineSDKVersion(tag), tag);
        } else {
            INTLLog.e("[ " + tag + " ]must execute INTLSDK.initialize() first !!!");
        }
    }
}
