/*
 * Defines the feature-name keys and value accessors that a module's configuration strategy uses to
 * decide what runs. Subclasses answer isFeatureEnabled and checkModuleEnabled, while the final
 * getters read typed values from the native configuration service, passing the caller's default
 * along. Because the getters are final, every strategy reads values the same way, and only the
 * enable decisions differ between subclasses.
 */
package com.valneria.apm.template;

import com.valneria.apm.jni.TApmNativeHelper;

public abstract class CCStrategyTemplate {

    /**
     * Feature names are the string arguments given to isFeatureEnabled.
     */
    public final static String FEATURE_INIT = "INIT";
    public final static String FEATURE_SET_QUALITY = "SET_QUALITY";
    public final static String FEATURE_SAVE_FPS = "SAVE_FPS";
    public final static String FEATURE_MARK_LEVEL_LOAD = "MARK_LEVEL_LOAD";
    public final static String FEATURE_MARK_LEVEL_FIN = "MARK_LEVEL_FIN";
    public final static String FEATURE_LOCAL_SETTLE = "LOCAL_SETTLE";
    public final static String FEATURE_LAUNCHMSG = "LAUNCH_MSG";
    public final static String FEATURE_SET_SERVERINFO = "SET_SERVERINFO";
    public final static String FEATURE_DETECH_IN_TIMEOUT = "DETECH_IN_TIMEOUT";
    public final static String FEATURE_EXT_TAG_FUNC = "EXT_TAG_FUNC";
    public final static String FEATURE_BOARDCAST_RECEIVER = "BOARDCAST_RECEIVER";
    public final static String FEATURE_LIFECYCLE = "LIFECYCLE";
    public final static String FEATURE_ENABLED_DEBUG_MODE = "ENABLED_DEBUG_MODE";
    public final static String FEATURE_THERMAL_STATUS_CHANGE = "THERMAL_STATUS_CHANGE";
    public final static String FEATURE_BATTERY_SAVE_MODE = "BATTERY_SAVE_MODE";
    public final static String FEATURE_LOW_MEM_STATE_REPORT = "LOW_MEM_STATE_REPORT";
    public final static String FEATURE_SET_OPENID = "SET_OPENID";
    public final static String FEATURE_SET_VERSION_IDEN = "SET_VERSION_IDEN";
    public final static String FEATURE_DEF_DCLS = "DEF_DCLS";
    public final static String FEATURE_X86_OPEN_COLLECT = "X86_OPEN_COLLECT";
    public final static String FEATURE_BATTERY_ENERGY = "BATTERY_ENERGY";
    public final static String FEATURE_PROCESS_ALIVE_MONITOR = "PROCESS_ALIVE_MONITOR";
    /**
     * Unlike the other values here, this one repeats the FEATURE_ prefix, so any lookup by literal
     * text must use it exactly as written.
     */
    public final static String FEATURE_CHECK_DECLS_BY_STRING = "FEATURE_CHECK_DECLS_BY_STRING";
    public final static String FEATURE_CHECK_DECLS_BY_QCC = "CHECK_DECLS_BY_QCC";
    public final static String FEATURE_CHECK_DECLS_BY_QCC_SYNC = "CHECK_DECLS_BY_QCC_SYNC";

    public final static String FEATURE_POST_EVENT = "POST_EVENT";
    public final static String FEATURE_POST_FRAME = "POST_FRAME";
    public final static String FEATURE_POST_NETWORK_LATENCY = "POST_NETWORK_LATENCY";
    public final static String FEATURE_POST_STEP_EVENT = "POST_STEP_EVENT";
    public final static String FEATURE_QUALCOMM_GFX = "QUALCOMM_GFX";
    public final static String FEATURE_POST_TRACK_STATE = "POST_TRACK_STATE";
    public final static String FEATURE_MARK_LEVEL_LOAD_COMPLETED = "MARK_LEVEL_LOAD_COMPLETED";

    public final static String FEATURE_POST_VALUE_XX = "POST_VALUE_XX";

    public final static String FEATURE_EXTERNAL_FLASH = "EXTERNAL_FLASH";
    public final static String FEATURE_TRACE_THREAD = "TRACE_THREAD";
    public final static String FEATURE_TAG_FUNC = "TAG_FUNC";


    /**
     * Decides from the feature name alone whether that feature runs; callers pass one of the
     * constants above.
     */
    public abstract boolean isFeatureEnabled(String featureName);


    /**
     * The default goes to the native call together with the key, so the native side decides when
     * it applies; the same holds for getInt, getDouble and getLong.
     */
    final public boolean getBool(String key, boolean defaultValue) {
        return TApmNativeHelper.getBoolByCCService(key, defaultValue);
    }

    final public int getInt(String key, int defaultValue) {
        return TApmNativeHelper.getIntByCCService(key, defaultValue);
    }

    final public double getDouble(String key, double defaultValue) {
        return TApmNativeHelper.getDoubleByCCService(key, defaultValue);
    }

    final public long getLong(String key, long defaultValue) {
        return TApmNativeHelper.getLongByCCService(key, defaultValue);
    }

    final public String getString(String key, String defaultValue, String fiedName) {
        // Unlike the other getters, the native call receives a field name instead of the default;
        // a null result means no value, and the default is substituted here. Example: with the key
        // absent and a default of "x", the method returns "x".
        String value = TApmNativeHelper.getStringByCCService(key, fiedName);
        return value != null ? value : defaultValue;
    }

    /**
     * Whole-module switch, kept separate from the per-feature checks above.
     */
    abstract public boolean checkModuleEnabled();
}
