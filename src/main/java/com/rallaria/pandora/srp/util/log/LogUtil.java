package com.rallaria.pandora.srp.util.log;

import android.util.Log;

/**
 * The recorder's logger: android.util.Log behind a level (Log.VERBOSE ... Log.ERROR) that the game
 * sets with setTraceLevel; lines below it are dropped.
 */
public final class LogUtil {
    public static volatile int traceLevel = Log.VERBOSE;

    public static void setTraceLevel(int level) {
        traceLevel = level;
    }

    public static void v(String tag, String msg) {
        if (traceLevel <= Log.VERBOSE) Log.v(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (traceLevel <= Log.INFO) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (traceLevel <= Log.WARN) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (traceLevel <= Log.ERROR) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        if (traceLevel <= Log.ERROR) Log.e(tag, String.valueOf(msg), t);
    }
}
