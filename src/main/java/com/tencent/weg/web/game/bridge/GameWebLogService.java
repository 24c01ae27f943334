/*
 * Sends web-layer log calls to a sink that depends on which process is running. In the main
 * process each call is handed to WEGWebBridge.runOnGameThread, which calls WEGWebBridge.onLog with
 * the level and the tag as given. In any other process the call goes to the
 * IMainProcessAidlInterface from WebProcessService.getMainService, with the tag prefixed by
 * WEB_TAG. log(level, ...) dispatches to the per-level methods, and each of those uses this same
 * two-way branch.
 */
package com.tencent.weg.web.game.bridge;

import android.os.RemoteException;
import android.util.Log;

import com.tencent.weg.web.api.IMainProcessAidlInterface;
import com.tencent.weg.web.api.service.WebLogService;
import com.tencent.weg.web.api.util.AppUtil;
import com.tencent.weg.web.base.process.WebProcessService;

import java.io.PrintWriter;
import java.io.StringWriter;

public class GameWebLogService implements WebLogService{

    /**
     * Added only to tags sent across processes, so the tag "Cache" arrives in the main process as
     * "P-Web:Cache". Main-process calls keep the tag unchanged.
     */
    private static final String WEB_TAG = "P-Web:";

    private static final String MAIN_TAG = "P-Main:";

    /**
     * Prints the throwable through printStackTrace into a PrintWriter over a StringWriter, so the
     * text includes any cause chain. A null throwable throws NullPointerException at
     * printStackTrace.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        return sw.toString();
    }

    @Override
    public void d(String tag, String msg) {
        // In the main process there is no binder call, and the tag is passed without the WEB_TAG
        // prefix.
        if (AppUtil.isInMainProcess()) {
            WEGWebBridge.runOnGameThread(() -> WEGWebBridge.onLog(Log.DEBUG, tag, msg));
        }
        else {
            IMainProcessAidlInterface service = WebProcessService.getMainService();
            // When no main-process service is available, the message is dropped with no local
            // output.
            if (service != null) {
                try {
                    service.onLog(Log.DEBUG, WEB_TAG + tag, msg);
                }
                catch (RemoteException e) {
                    // When the binder call fails, the message goes to the local logcat at error
                    // level, with the unprefixed tag.
                    Log.e(tag, msg);
                }
            }
        }
    }

    @Override
    public void e(String tag, String msg) {
        if (AppUtil.isInMainProcess()) {
            WEGWebBridge.runOnGameThread(() -> WEGWebBridge.onLog(Log.ERROR, tag, msg));
        }
        else {
            IMainProcessAidlInterface service = WebProcessService.getMainService();
            if (service != null) {
                try {
                    service.onLog(Log.ERROR, WEB_TAG + tag, msg);
                }
                catch (RemoteException e) {
                    Log.e(tag, msg);
                }
            }
        }
    }

    @Override
    public void i(String tag, String msg) {
        if (AppUtil.isInMainProcess()) {
            WEGWebBridge.runOnGameThread(() -> WEGWebBridge.onLog(Log.INFO, tag, msg));
        }
        else {
            IMainProcessAidlInterface service = WebProcessService.getMainService();
            if (service != null) {
                try {
                    service.onLog(Log.INFO, WEB_TAG + tag, msg);
                }
                catch (RemoteException e) {
                    Log.e(tag, msg);
                }
            }
        }
    }

    @Override
    public boolean isLoggable() {
        // Reports false; none of the logging methods here check this flag.
        return false;
    }

    @Override
    public void log(int level, String tag, String msg) {
        // Only DEBUG, INFO, WARN and ERROR are mapped. Any other level, such as Log.VERBOSE (2) or
        // Log.ASSERT (7), matches no branch and is discarded.
        if (level == Log.DEBUG) {
            d(tag, msg);
        }
        else if (level == Log.INFO) {
            i(tag, msg);
        }
        else if (level == Log.WARN) {
            w(tag, msg);
        }
        else if (level == Log.ERROR) {
            e(tag, msg);
        }
    }

    @Override
    public void w(String tag, String msg) {
        if (AppUtil.isInMainProcess()) {
            WEGWebBridge.runOnGameThread(() -> WEGWebBridge.onLog(Log.WARN, tag, msg));
        }
        else {
            IMainProcessAidlInterface service = WebProcessService.getMainService();
            if (service != null) {
                try {
                    service.onLog(Log.WARN, WEB_TAG +tag, msg);
                }
                catch (RemoteException e) {
                    Log.e(tag, msg);
                }
            }
        }
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        if (AppUtil.isInMainProcess()) {
            WEGWebBridge.runOnGameThread(() -> WEGWebBridge.onLog(Log.ERROR, tag, msg));
        }
        else {
            IMainProcessAidlInterface service = WebProcessService.getMainService();
            if (service != null) {
                try {
                    // Across processes the text is msg, a newline, then the full trace from
                    // getStackTrace. For example, "load failed" with an IOException arrives as
                    // "load failed\njava.io.IOException..." followed by the stack frames.
                    service.onLog(Log.ERROR,  WEB_TAG + tag, msg + "\n" + getStackTrace(tr));
                }
                catch (RemoteException e) {
                    Log.e(tag, msg);
                }
            }
        }
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        if (AppUtil.isInMainProcess()) {
            WEGWebBridge.runOnGameThread(() -> WEGWebBridge.onLog(Log.WARN, tag, msg));
        }
        else {
            IMainProcessAidlInterface service = WebProcessService.getMainService();
            if (service != null) {
                try {
                    // Same layout as the error variant: msg, a newline, then the stack trace of
                    // tr, all sent at WARN level.
                    service.onLog(Log.WARN, WEB_TAG + tag, msg + "\n" + getStackTrace(tr));
                }
                catch (RemoteException e) {
                    Log.e(tag, msg);
                }
            }
        }
    }
}
