/*
 * Static logging front end that forwards each call to the WebLogService fetched by init and, when
 * the config enables it, also to InnerLog. Before a service is set, e and w go to
 * android.util.Log, while d and i are dropped. reset clears the service and both flags, so the
 * next init fetches the service again.
 */
package com.tencent.weg.web.api.util;

import android.util.Log;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.service.WebLogService;

import java.util.concurrent.atomic.AtomicBoolean;

public class WebLog {
    private static final AtomicBoolean mIsInitialed = new AtomicBoolean(false);
    /**
     * Set while an init is in progress. compareAndSet on it lets only one concurrent caller run
     * the setup; the others return at once, possibly before setup finishes.
     */
    private static final AtomicBoolean mIsInitialing = new AtomicBoolean(false);
    private static WebLogService mLogService;

    public WebLog() {
    }

    public static void d(String className, String log) {
        if (null == mLogService) {
            return;
        }

        // The service is assigned before mIsInitialed is set, so a call made during init skips the
        // service but may still reach InnerLog. The service's isLoggable is checked on every call.
        if (mIsInitialed.get() && mLogService.isLoggable()) {
            mLogService.d(className, log);
        }

        if (useInnerLog()) {
            InnerLog.d(className, log);
        }
    }

    public static void e(String className, String log) {
        if (null == mLogService) {
            Log.e(className, log);
            return;
        }

        if (mIsInitialed.get() && mLogService.isLoggable()) {
            mLogService.e(className, log);
        }

        if (useInnerLog()) {
            InnerLog.e(className, log);
        }
    }

    public static void i(String className, String log) {
        if (null == mLogService) {
            return;
        }

        if (mIsInitialed.get() && mLogService.isLoggable()) {
            mLogService.i(className, log);
        }

        if (useInnerLog()) {
            InnerLog.i(className, log);
        }
    }

    public static void init() {
        if (mIsInitialing.compareAndSet(false, true)) {
            // A repeat init after a completed one only sets the flags again; the lookup and
            // InnerLog.init are skipped.
            if (null != mLogService) {
                mIsInitialing.set(false);
                mIsInitialed.set(true);
                return;
            }

            mLogService = WebServiceManager.get(WebLogService.class);
            InnerLog.init();

            mIsInitialing.set(false);
            mIsInitialed.set(true);

            // Logged after both flags are set, so this message reaches the service whenever the
            // service is loggable.
            WebLog.i("WebLog", "init complete");
        }
    }

    public static void reset() {
        mLogService = null;
        mIsInitialing.set(false);
        mIsInitialed.set(false);
    }

    /**
     * The config service is looked up on every log call rather than cached.
     */
    private static boolean useInnerLog() {
        WebConfigService configService = WebServiceManager.get(WebConfigService.class);
        return configService.isEnableInnerLog();
    }

    public static void w(String className, String log) {
        if (null == mLogService) {
            Log.w(className, log);
            return;
        }

        if (mIsInitialed.get() && mLogService.isLoggable()) {
            mLogService.w(className, log);
        }

        if (useInnerLog()) {
            InnerLog.w(className, log);
        }
    }

    public static void e(String className, String log, Throwable e) {
        if (null == mLogService) {
            Log.e(className, log, e);
            return;
        }

        if (mIsInitialed.get() && mLogService.isLoggable()) {
            mLogService.e(className, log, e);
        }

        if (useInnerLog()) {
            InnerLog.e(className, log, e);
        }
    }

    public static void w(String className, String log, Throwable e) {
        if (null == mLogService) {
            Log.w(className, log, e);
            return;
        }

        if (mIsInitialed.get() && mLogService.isLoggable()) {
            mLogService.w(className, log, e);
        }

        if (useInnerLog()) {
            InnerLog.w(className, log, e);
        }
    }
}
