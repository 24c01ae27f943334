/*
 * Reads the WeChat open SDK version name by reflection on its Build class, falling back to a fixed
 * string when the field cannot be read.
 */
package com.fenvitix.common;

import java.lang.reflect.Field;

import com.fenvitix.foundation.INTLLog;
import com.tencent.mm.opensdk.constants.Build;

public class WeChatUtil {
    public static String getSDKVersion(String tag) {
        String sdkVersion = getVersionByReflect();
        INTLLog.e("[ " + tag + " ] sdkVersion : sdkVersion " + sdkVersion);
        return sdkVersion;
    }

    public static String getVersionByReflect() {
        try {
            // A missing field throws NoSuchFieldException, which is caught below. For a static
            // field, get ignores its argument.
            Field field = Build.class.getField("SDK_VERSION_NAME");
            return (String)field.get(Build.class);
        } catch (Exception e) {
            INTLLog.w("Get wechat sdk version by reflect failed, return the hardcode SDK_VERSION_NAME. cause:" + e.getMessage());
            return "android 6.8.28";
        }
    }
}
