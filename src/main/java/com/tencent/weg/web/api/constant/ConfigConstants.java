/*
 * String keys for configuration values: startup parameters, launch activity orientation, a Chrome
 * debug switch, and global switches for pre-creation, preloading, offline resources, optimized
 * offline use and URL or scheme interception. Only the string values matter to stored
 * configuration.
 */
package com.tencent.weg.web.api.constant;

public class ConfigConstants {
    public static final String KEY_STARTUP_PARAMS = "startup_params";
    public static final String KEY_LAUNCH_ACTIVITY_SCREEN_ORIENTATION = "launch_activity_screen_orientation";
    public static final String KEY_OPEN_CHROME_DEBUG = "open_chrome_debug";

    // 全局HyBridge执行总开关
    public static final String KEY_GLOBAL_USE_PRE_CREATE = "global_use_pre_create";
    public static final String KEY_GLOBAL_USE_PRELOAD = "global_use_preload";
    public static final String KEY_GLOBAL_USE_OFFLINE_RES = "global_use_offline_res";
    public static final String KEY_GLOBAL_USE_OPTIMIZED_OFFLINE = "global_use_optimized_offline";
    public static final String KEY_GLOBAL_GLOBAL_INTERCEPT_URL = "global_intercept_url";
    public static final String KEY_GLOBAL_GLOBAL_INTERCEPT_SCHEME = "global_intercept_scheme";
}
