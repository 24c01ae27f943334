/*
 * Routes the bridge's log output to a caller-supplied LogTool when one is set with setProxy.
 * Otherwise it falls back to Log.e, for errors only.
 */
package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

import com.belmeno.mgpa.vendor.IVendorBridge;

public class LogUtil {
    private static final String TAG = "VendorBridge";
    public static final boolean DEBUG = false;

    public static void error(String message) {
        if (sLogTool != null) {
            // Through the proxy the tag is folded into the text, e.g. "VendorBridge: timeout".
            sLogTool.error(String.format("%s: %s", TAG, message));
        } else {
            Log.e(TAG, message);
        }
    }

    /**
     * The throwable's stack trace is printed while a proxy is set; otherwise the message and the
     * throwable go to Log.e.
     */
    public static void error(String message, Throwable e) {
        if (sLogTool != null) {
            sLogTool.error(String.format("%s: %s", TAG, message));
            e.printStackTrace();
        } else {
            Log.e(TAG, message, e);
        }
    }

    public static void debug(String format, Object... args) {
        // Formatting happens before the proxy check, so a bad format throws even when the output
        // is then dropped. Without a proxy, debug and print write nothing.
        String content = String.format(format, args);
        if (sLogTool != null) {
            sLogTool.debug(String.format("%s: %s", TAG, content));
        }
    }

    public static void print(String format, Object... args) {
        String content = String.format(format, args);
        if (sLogTool != null) {
            sLogTool.print(String.format("%s: %s", TAG, content));
        }
    }

    private static IVendorBridge.LogTool sLogTool;

    /**
     * 替换为调用者提供的外部 log 工具
     */
    public static void setProxy(IVendorBridge.LogTool logTool) {
        sLogTool = logTool;
    }
}
