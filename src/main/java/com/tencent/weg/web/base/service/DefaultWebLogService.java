/*
 * Writes log messages to Android Log with a tag prefix that marks whether the caller runs in the
 * main process or another one. For example, tag "Net" becomes "P-Main:Net" in the main process and
 * "P-Web:Net" elsewhere. Only warning and error levels reach Log; debug and info calls build the
 * prefixed tag and write nothing.
 */
package com.tencent.weg.web.base.service;

import android.util.Log;

import com.tencent.weg.web.api.service.WebLogService;
import com.tencent.weg.web.api.util.AppUtil;

/**
 * 默认的 WebLogService
 */
public class DefaultWebLogService implements WebLogService {
    private static final String MAIN_TAG = "P-Main:";
    private static final String WEB_TAG = "P-Web:";

    @Override
    public void d(String tag, String msg) {
        // debug 日志不输出
        tag = (AppUtil.isInMainProcess() ? MAIN_TAG : WEB_TAG) + tag;
    }

    @Override
    public void e(String tag, String msg) {
        tag = (AppUtil.isInMainProcess() ? MAIN_TAG : WEB_TAG) + tag;
        Log.e(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        // info 日志不输出
        tag = (AppUtil.isInMainProcess() ? MAIN_TAG : WEB_TAG) + tag;
    }

    @Override
    public void log(int priority, String tag, String msg) {
        // Priorities other than DEBUG, INFO, WARN and ERROR, such as VERBOSE, are dropped without
        // output.
        if (priority == Log.DEBUG) {
            d(tag, msg);
        } else if (priority == Log.INFO) {
            i(tag, msg);
        } else if (priority == Log.WARN) {
            w(tag, msg);
        } else if (priority == Log.ERROR) {
            e(tag, msg);
        }
    }

    @Override
    public void w(String tag, String msg) {
        tag = (AppUtil.isInMainProcess() ? MAIN_TAG : WEB_TAG) + tag;
        Log.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        tag = (AppUtil.isInMainProcess() ? MAIN_TAG : WEB_TAG) + tag;
        Log.e(tag, msg, throwable);
    }

    @Override
    public void w(String tag, String msg, Throwable throwable) {
        tag = (AppUtil.isInMainProcess() ? MAIN_TAG : WEB_TAG) + tag;
        Log.w(tag, msg, throwable);
    }

    @Override
    public boolean isLoggable() {
        return true;
    }
}
