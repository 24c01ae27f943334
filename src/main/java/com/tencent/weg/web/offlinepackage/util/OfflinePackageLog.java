/*
 * Routes logging and event reporting to one ILogger held in a static field that init sets; until
 * init runs, or after it is given null, every call here does nothing. The level methods forward
 * tag and text as they are, and the Throwable overloads append a newline and the full stack trace.
 * report enriches event arguments with memory, device and process details and sends them as JSON
 * text.
 */
package com.tencent.weg.web.offlinepackage.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.tencent.weg.web.offlinepackage.OfflinePackageSDK;
import com.tencent.weg.web.offlinepackage.api.ILogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class OfflinePackageLog {
    /**
     * Shared by every caller; init replaces it for all later calls.
     */
    private static ILogger mLogger;

    public static final String KEY_TOTAL_MEMORY = "total_memory";
    public static final String KEY_AVAILABLE_MEMORY = "available_memory";
    public static final String KEY_DEVICE_API_LEVEL = "device_api_level";
    public static final String KEY_DEVICE_BRAND = "device_brand";
    public static final String KEY_IS_IN_SUB_PROCESS = "is_in_sub_process";

    public static void init(ILogger logger) {
        mLogger = logger;
    }

    /**
     * 输出调试信息
     *
     * @param tag       标签
     * @param logString 内容
     */
    public static void d(String tag, String logString) {
        if (mLogger != null) {
            mLogger.d(tag, logString);
        }
    }

    /**
     * 输出错误信息
     *
     * @param tag       标签
     * @param logString 内容
     */
    public static void e(String tag, String logString) {
        if (mLogger != null) {
            mLogger.e(tag, logString);
        }
    }

    /**
     * 输出错误信息
     *
     * @param tag       标签
     * @param logString 内容
     */
    public static void e(String tag, String logString, Throwable throwable) {
        if (mLogger != null) {
            mLogger.e(tag, logString + "\n" + getStackTrace(throwable));
        }
    }

    /**
     * 输出普通信息
     *
     * @param tag       标签
     * @param logString 内容
     */
    public static void i(String tag, String logString) {
        if (mLogger != null) {
            mLogger.i(tag, logString);
        }
    }

    /**
     * 输出警告信息
     *
     * @param tag       标签
     * @param logString 内容
     */
    public static void w(String tag, String logString) {
        if (mLogger != null) {
            mLogger.w(tag, logString);
        }
    }

    /**
     * 输出警告信息
     *
     * @param tag       标签
     * @param logString 内容
     */
    public static void w(String tag, String logString, Throwable throwable) {
        if (mLogger != null) {
            mLogger.w(tag, logString + "\n" + getStackTrace(throwable));
        }
    }

    /**
     * Adds five entries to the caller's map in place, overwriting any values already under those
     * keys, then serializes it with JSONUtil.hashMapToJson and passes the text to onEvent; memory
     * goes as formatted strings such as "3.5 GB", the API level as a number and the sub-process
     * flag as a boolean. Without a logger the map is left unchanged.
     */
    public static void report(String eventName, HashMap<String, Object> args) {
        if (mLogger != null) {
            args.put(KEY_TOTAL_MEMORY, formatBytes(getTotalMemory()));
            args.put(KEY_AVAILABLE_MEMORY, formatBytes(getAvailableMemory()));
            args.put(KEY_DEVICE_API_LEVEL, Build.VERSION.SDK_INT);
            args.put(KEY_DEVICE_BRAND, Build.BRAND);
            args.put(KEY_IS_IN_SUB_PROCESS, !Util.isInMainProcess());
            mLogger.onEvent(eventName, JSONUtil.hashMapToJson(args).toString());
        }
    }

    /**
     * @param bytes 传入的大小字节
     * @return String
     */
    @SuppressLint("DefaultLocale")
    public static String formatBytes(long bytes) {
        // 小于1K
        if (bytes < 1024L) {
            // Values under 1024, including negatives, print as whole bytes, e.g. 1023 gives "1023
            // B"; larger ones divide by the largest fitting unit and round to one decimal in the
            // default locale, so 1536 gives "1.5 KB".
            return bytes + " B";
            // 大于等于1K && 小于1M
        } else if (bytes < 1024 * 1024L) {
            return String.format("%.1f KB", (double) bytes / 1024.0);
            // 大于等于1M && 小于1G
        } else if (bytes < 1024 * 1024L * 1024L) {
            return String.format("%.1f MB", (double) bytes / (1024.0 * 1024.0));
        } else {
            // 大于等于1G
            return String.format("%.1f GB", (double) bytes / (1024.0 * 1024.0 * 1024.0));
        }
    }

    /**
     * Reads available memory from ActivityManager through the SDK's global context, or returns 0
     * when that context is not set, which formatBytes shows as "0 B".
     */
    public static long getAvailableMemory() {
        Context context = OfflinePackageSDK.globalContext;
        if (context == null) {
            return 0;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        // 当前系统可用内存
        return memoryInfo.availMem;
    }

    /**
     * Captures the text printStackTrace would print, causes included, as a string.
     */
    private static String getStackTrace(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    /**
     * Same lookup as getAvailableMemory, but for total device memory.
     */
    public static long getTotalMemory() {
        Context context = OfflinePackageSDK.globalContext;
        if (context == null) {
            return 0;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        // 系统总内存
        return memoryInfo.totalMem;
    }
}
