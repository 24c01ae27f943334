/*
 * Keeps string settings in one static map per project, and fills the INTL project's map from the
 * INTLConfig.ini asset on first use. Every read and write goes through project(), which loads the
 * file, picks the current project id when given null, and creates an empty map for an unknown
 * project. The typed getters all build on getConfig(key, default, project), which treats an empty
 * value as missing. setConfig merges caller values over the file values, and the overloads that
 * take no project always use INTL rather than the id set by setProjectID.
 */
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

    /** The values of assets/INTLConfig.ini (key = value lines, '#' or ';' comments) per project. */
    private static final HashMap<String, HashMap<String, String>> sConfigs = new HashMap<>();
    /**
     * Consulted only when a project argument is null.
     */
    private static String sProjectId = PROJECT_INTL;

    private static synchronized HashMap<String, String> project(String project) {
        // The file is read only while no project exists yet, so if it fails once (no context,
        // missing asset) INTL stays empty and is never retried.
        if (sConfigs.isEmpty()) {
            sConfigs.put(PROJECT_INTL, readIni());
        }
        if (project == null) {
            project = sProjectId;
        }
        HashMap<String, String> cfg = sConfigs.get(project);
        if (cfg == null) {
            cfg = new HashMap<>();
            sConfigs.put(project, cfg);
        }
        return cfg;
    }

    private static HashMap<String, String> readIni() {
        HashMap<String, String> cfg = new HashMap<>();
        // Prefers the SDK's activity and falls back to the application context.
        android.content.Context context = com.fenvitix.api.INTLSDK.getActivity();
        if (context == null) {
            context = android.app.ActivityThread.currentApplication();
        }
        if (context == null) {
            INTLLog.e("INTLConfig: no context to read INTLConfig.ini");
            return cfg;
        }
        try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
                context.getAssets().open("INTLConfig.ini"), java.nio.charset.StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                int eq = line.indexOf('=');
                // eq < 1 skips lines with no '=' or an empty key, and section headers are dropped,
                // so keys from all sections land in one flat map.
                if (line.isEmpty() || line.startsWith("#") || line.startsWith(";") || line.startsWith("[") || eq < 1) {
                    continue;
                }
                // Splits at the first '=' only, so "a = b = c" gives key "a" and value "b = c"; a
                // repeated key keeps its last value.
                cfg.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (java.io.IOException e) {
            // Lines read before the failure stay in the map.
            INTLLog.e("INTLConfig: read INTLConfig.ini failed: " + e.getMessage());
        }
        return cfg;
    }

    public static synchronized boolean setConfig(HashMap<String, String> cfg, String  project) {
        if (cfg == null) {
            return false;
        }
        // Existing keys are overwritten, including ones loaded from the ini.
        project(project).putAll(cfg);
        return true;
    }

    public static boolean getBool(String key, boolean bDefault, String project) {
        String v = getConfig(key, null, project);
        // Only "1" or "true" in any case count as true; any other non-empty value, such as "yes",
        // gives false.
        return v == null ? bDefault : ("1".equals(v) || "true".equalsIgnoreCase(v));
    }

    public static String  getString(String key, String sDefault, String project) {
        return getConfig(key, sDefault, project);
    }

    public static synchronized String getConfig(String key, String defaultValue, String project) {
        String v = project(project).get(key);
        // An empty stored value returns the default, just as a missing key does.
        return v == null || v.isEmpty() ? defaultValue : v;
    }

    public static synchronized void setProjectID(String projectId) {
        sProjectId = projectId;
    }

    public static boolean isINTLProductionEnvironment() {
        // Only "test" in any case marks a non-production environment; a missing key counts as
        // production.
        return !"test".equalsIgnoreCase(getConfig("INTL_ENV", "production"));
    }

    /** The common web domain (INTL_WEB_DOMAIN) with the given path. */
    public static String getJSSDKCommonWebDomainUrl(String url) {
        // With no domain configured the result is "" whatever the path.
        String domain = getConfig("INTL_WEB_DOMAIN", "");
        if (domain.isEmpty()) {
            return "";
        }
        // Ensures exactly one slash at the join: "a/" with "/b" and "a" with "b" both give "a/b".
        if (domain.endsWith("/") && url.startsWith("/")) {
            return domain + url.substring(1);
        }
        return domain.endsWith("/") || url.startsWith("/") ? domain + url : domain + "/" + url;
    }

    public static String getTwitterUrl() {
        return getConfig("TWITTER_WEB_URL", "");
    }

    public static boolean getConfig(String key, boolean defaultValue){
        // Unlike getBool, only "1" counts as true here; the default goes in as "1" or "0".
        return "1".equals(getConfig(key,defaultValue?"1":"0"));
    }

    public static boolean getBool(String key, boolean bDefault){
        // Always reads INTL, ignoring setProjectID.
        return getBool(key, bDefault, PROJECT_INTL);
    }

    public static String getString(String key, String sDefault){
        return getString(key, sDefault, PROJECT_INTL);
    }

    public static boolean setConfig(HashMap<String, String> cfg) {
        return setConfig(cfg, PROJECT_INTL);
    }

    public static int getConfig(String key, int defaultValue) {
        // The default goes through as its decimal string, so a missing key parses back to
        // defaultValue, e.g. 45 becomes "45" and then 45.
        String defaultText = String.valueOf(defaultValue);
        try {
            return Integer.parseInt(getConfig(key,defaultText));
        }catch (NumberFormatException e){
            INTLLog.d("catch exception : " + e.getMessage() );
            // A stored value that isn't a decimal int, or is beyond int range, gives -1 rather
            // than defaultValue, so it reads the same as a stored -1.
            return -1;
        }
    }

    public static long getConfig(String key, long defaultValue) {
        String defaultText = String.valueOf(defaultValue);
        try {
            return Long.parseLong(getConfig(key,defaultText));
        }catch (NumberFormatException e){
            INTLLog.d("catch exception : " + e.getMessage() );
            // As with the int overload, an unparsable or out-of-range value gives -1 rather than
            // defaultValue.
            return -1;
        }
    }

    public static String getConfig(String key, String defaultValue){
        return getConfig(key,defaultValue, PROJECT_INTL);
    }
}
