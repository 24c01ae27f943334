// Stand-in for the INTL SDK core's login facade (outside code, not in the tree). The core's own
// sign-in and its back end are not rebuilt: the signature requests answer "not available"
// through onPluginRetCallback, and the core's login result is what a test or the game set.
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class INTLAuth {
    private static INTLAuthResult sAuthResult = new INTLAuthResult();

    public static INTLAuthResult getAuthResult() {
        return sAuthResult;
    }

    public static void setAuthResult(INTLAuthResult result) {
        sAuthResult = result == null ? new INTLAuthResult() : result;
    }

    /** Seconds a login may take: the configured AUTH_OVERTIME, else the plugin's default. */
    public static int getPluginAuthOverTime(String packageName, int defaultSeconds) {
        INTLLog.d("auth overtime for " + packageName);
        return INTLConfig.getConfig("AUTH_OVERTIME", defaultSeconds);
    }

    public static int getPluginWebAuthOverTime(int defaultSeconds) {
        return INTLConfig.getConfig("WEB_AUTH_OVERTIME", defaultSeconds);
    }

    public static int getPluginAppAuthOverTime() {
        return INTLConfig.getConfig("APP_AUTH_OVERTIME", INTLConfig.DEFAULT_AUTH_OVERTIME);
    }

    public static void RequestWXSignature(String json, String scope) {
        notAvailable(102, "WeChat signature: the SDK back end is not available");
    }

    public static void RequestWhatsAppSignature(String extraJson) {
        notAvailable(101, "WhatsApp signature: the SDK back end is not available");
    }

    public static void bind(String channel, String permissions, String extraJson) {
        notAvailable(108, "bind " + channel + ": the SDK back end is not available");
    }

    private static void notAvailable(int methodId, String msg) {
        INTLLog.e(msg + (INTLSDK.getActivity() == null ? " (not initialized)" : ""));
        IT.onPluginRetCallback(methodId, new INTLResult(methodId, 4, -1, msg), IT.createSequenceId());
    }
}
