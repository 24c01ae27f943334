package com.fenvitix.api.config;

import com.fenvitix.foundation.INTLLog;

import java.util.HashMap;

public class INTLConfig {
    public static final int DEFAULT_AUTH_OVERTIME                     = 45;
    public static final int QQ_AUTH_OVERTIME                          = 90;
    public static final int WECHAT_AUTH_OVERTIME                      = 90;
    public static final int WATHSAPP_AUTH_OVERTIME                    = 300;
    public static final String ADJUST_LOGIN_EVENT_TOKEN_ANDROID       = "ADJUST_LOGIN_EVENT_TOKEN_ANDROID";
    public static final String ADJUST_REGISTER_EVENT_TOKEN_ANDROID    = "ADJUST_REGISTER_EVENT_TOKEN_ANDROID";
    public static final String ANALYTICS_AUTH_REPORT_ENABLE           = "ANALYTICS_AUTH_REPORT_ENABLE";
    public static final String AIHELP_ALWAYS_SHOW_HUMAN_SUPPORT       = "AIHELP_ALWAYS_SHOW_HUMAN_SUPPORT";
    public static final String PROJECT_INTL                           = "INTL";
    public static final String PROJECT_APAS                           = "APAS";

    public static native boolean setConfig(HashMap<String, String> cfg, String  project);
    public static native boolean getBool(String key, boolean bDefault, String project);
    public static native String  getString(String key, String sDefault, String project);
    public static native String getConfig(String key, String defaultt, String project);
    public static native void setProjectID(String projectId);
    public static native boolean isINTLProductionEnvironment();
    public static native String getJSSDKCommonWebDomainUrl(String url);
    public static native String getTwitterUrl();

    public static boolean getConfig(String key, boolean defaultt){
        // Booleans travel as "1" or "0", so any other stored text, such as "true", reads as false.
        return "1".equals(getConfig(key,defaultt?"1":"0"));
    }

    public static boolean getBool(String key, boolean bDefault){
        return getBool(key, bDefault, PROJECT_INTL);
    }

    public static String getString(String key, String sDefault){
        return getString(key, sDefault, PROJECT_INTL);
    }

    /**
     * Overloads without a project argument always use PROJECT_INTL.
     */
    public static boolean setConfig(HashMap<String, String> cfg) {
        return setConfig(cfg, PROJECT_INTL);
    }

    public static int getConfig(String key, int defaultt) {
        // The default goes through as its decimal string, so a missing key parses back to
        // defaultt, e.g. 45 becomes "45" and then 45.
        String rt = String.valueOf(defaultt);
        try {
            int t = Integer.parseInt(getConfig(key,rt));
            return t;
        }catch (NumberFormatException e){
            INTLLog.d("catch exception : " + e.getMessage() );
            // A stored value that isn't a decimal int, or is beyond int range, gives -1 rather
            // than defaultt, so it reads the same as a stored -1.
            return -1;
        }
    }

    public static long getConfig(String key, long defaultt) {
        String rt = String.valueOf(defaultt);
        try {
            long t = Long.parseLong(getConfig(key,rt));
            return t;
        }catch (NumberFormatException e){
            INTLLog.d("catch exception : " + e.getMessage() );
            // As with the int overload, an unparsable or out-of-range value gives -1 rather than
            // defaultt.
            return -1;
        }
    }

    public static String getConfig(String key, String defaultt){
        return getConfig(key,defaultt, PROJECT_INTL);
    }
}
