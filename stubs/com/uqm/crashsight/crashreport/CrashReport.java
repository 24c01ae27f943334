/*
 * Stand-in for the CrashSight SDK's crash reporter (not served by any registry). No report is sent:
 * it keeps what it is given (server, app id, strategy, user data) and reports nothing anywhere.
 */
package com.uqm.crashsight.crashreport;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CrashReport {
    public static String serverUrl;
    public static String appId;
    public static UserStrategy strategy;
    public static final Map<String, String> userData = new ConcurrentHashMap<>();

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void initCrashReport(Context context, String id, boolean debug, UserStrategy userStrategy) {
        appId = id;
        strategy = userStrategy;
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, String.valueOf(value));
    }

    public static class CrashHandleCallback {
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        CrashHandleCallback callback;

        public UserStrategy(Context context) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }
    }
}
