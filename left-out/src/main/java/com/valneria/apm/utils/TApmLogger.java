/*
 * Routes log text by level to the native logger and, in debug mode, to one registered message
 * observer. Each public method first drops null text; the level methods hand the text to
 * TApmNativeHelper.nativeLogger with one of the int constants. The Exception overloads append a
 * newline, a space and the exception's message. dispatch passes text to the observer only after
 * enableDebugMode has set the shared static flag.
 */
package com.valneria.apm.utils;

import android.util.Log;

import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.messageobserver.IMessageObserver;

public class TApmLogger {

    private static IMessageObserver sLogObserver;

    public static boolean sEnableDebugLog = false;

    private static boolean sVerboseMode = false;

    public static final String LOG_TAG = "valneria";

    // Log levels passed to the native logger
    public static final int VERBOSE = 1;

    public static final int INFO = 2;

    public static final int WARN = 3;

    public static final int ERROR = 4;

    public static final int VITAL = 5;

    /**
     * Builds "[TApm]<level>__<text>" for the observer, so level 3 with text "x" becomes
     * "[TApm]3__x"; nothing is sent unless debug mode is on.
     */
    public static void dispatch(int level, String text) {
        if (text == null) {
            return;
        }

        if (sEnableDebugLog) {
            StringBuilder sb = new StringBuilder();
            sb.append("[TApm]");
            sb.append(level);
            sb.append("__");
            sb.append(text);
            doObserver(Log.ERROR, sb.toString(), null);
        }
    }

    /**
     * A non-null throwable adds a newline and its stack trace; with no observer registered the
     * message is dropped.
     */
    private static void doObserver(int level, String text, Throwable tr) {
        String msg = text;
        if (tr != null) {
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        if (sLogObserver != null) {
            sLogObserver.onMessage(msg);
        }
    }

    public static void v(String text) {
        if (text == null) {
            return;
        }

        TApmNativeHelper.nativeLogger(VITAL, text);
    }

    public static void d(String text) {
        if (text == null) {
            return;
        }
    }

    public static void i(String text) {
        if (text == null) {
            return;
        }

        TApmNativeHelper.nativeLogger(INFO, text);
    }

    public static void w(String text) {
        if (text == null) {
            return;
        }

        TApmNativeHelper.nativeLogger(WARN, text);
    }

    public static void e(String text) {
        if (text == null) {
            return;
        }

        TApmNativeHelper.nativeLogger(ERROR, text);
    }

    public static void d(Exception e, String text) {
        if (text == null) {
            return;
        }
        // e must be non-null, since its message is read without a check; a null message shows up
        // as the text null.
        TApmNativeHelper.nativeLogger(VERBOSE, text + '\n' + " " + e.getMessage());
    }

    public static void i(Exception e, String text) {
        if (text == null) {
            return;
        }

        String msg = text + '\n' + " " + e.getMessage();
        TApmNativeHelper.nativeLogger(INFO, msg);
    }

    public static void w(Exception e, String text) {
        if (text == null) {
            return;
        }

        // Writes text to the Android log under "valneria", without the exception message.
        Log.w(LOG_TAG, text);
        String msg = text + '\n' + " " + e.getMessage();
        TApmNativeHelper.nativeLogger(WARN, msg);
    }

    public static void e(Exception e, String text) {
        if (text == null) {
            return;
        }

        String msg = text + '\n' + " " + e.getMessage();
        TApmNativeHelper.nativeLogger(ERROR, msg);
    }

    public static void enableDebugMode() {
        TApmLogger.sEnableDebugLog = true;
    }

    public static void enableVerboseMode() {
        TApmLogger.sVerboseMode = true;
    }

    public static boolean isDebugMode() {
        return sEnableDebugLog;
    }

    /**
     * Only the first non-null observer sticks: once one is stored, later calls leave it unchanged,
     * while passing null when none is set keeps it empty.
     */
    public static void setLogObserver(IMessageObserver observer) {
        if (sLogObserver == null) {
            TApmLogger.sLogObserver = observer;
        }
    }

}
