/*
 * Defines the offline package SDK's logging interface and the adapters between it and the
 * cross-process IOfflinePackageLogger Binder interface. fromRemote wraps a remote logger so that
 * each local call is forwarded over Binder. toRemote goes the other way: it builds a Stub whose
 * methods call a local ILogger, so that logger can be handed to another process.
 */
package com.tencent.weg.web.offlinepackage.api;

import android.os.RemoteException;

import com.tencent.weg.web.offlinepackage.IOfflinePackageLogger;

/**
 * 离线包SDK日志接口
 * 可与跨进程的IOfflinePackageLogger互相转换
 */
public interface ILogger {
    /**
     * 从远程端转换本地ILogger
     */
    static ILogger fromRemote(IOfflinePackageLogger remoteLogger) {
        // Each method forwards unchanged and drops any RemoteException, so log lines are silently
        // lost if the remote side has died, but callers never see an exception.
        return new ILogger() {
            @Override
            public void d(String tag, String message) {
                try {
                    remoteLogger.d(tag, message);
                } catch (RemoteException e) {
                    // ignore
                }
            }
            @Override
            public void e(String tag, String message) {
                try {
                    remoteLogger.e(tag, message);
                } catch (RemoteException e) {
                    // ignore
                }
            }
            @Override
            public void i(String tag, String message) {
                try {
                    remoteLogger.i(tag, message);
                } catch (RemoteException e) {
                    // ignore
                }
            }
            @Override
            public void onEvent(String eventType, String data) {
                try {
                    remoteLogger.onEvent(eventType, data);
                } catch (RemoteException e) {
                    // ignore
                }
            }
            @Override
            public void w(String tag, String message) {
                try {
                    remoteLogger.w(tag, message);
                } catch (RemoteException e) {
                    // ignore
                }
            }
        };
    }

    /**
     * 转换为远程端IOfflinePackageLogger
     */
    static IOfflinePackageLogger toRemote(ILogger logger) {
        // Calls reach this Stub from other processes on Binder threads, so the wrapped logger must
        // accept calls from those threads. The parameters named eventType and data are passed on
        // as tag and message.
        return new IOfflinePackageLogger.Stub() {
            @Override
            public void d(String eventType, String data) {
                logger.d(eventType, data);
            }

            @Override
            public void e(String eventType, String data) {
                logger.e(eventType, data);
            }

            @Override
            public void i(String eventType, String data) {
                logger.i(eventType, data);
            }

            @Override
            public void onEvent(String eventType, String data) {
                logger.onEvent(eventType, data);
            }

            @Override
            public void w(String eventType, String data) {
                logger.w(eventType, data);
            }
        };
    }

    /**
     * 打印调试日志
     * 
     * @param tag 日志标签，用于标识日志来源
     * @param message 日志内容
     */
    void d(String tag, String message);

    /**
     * 打印错误日志
     * 
     * @param tag 日志标签，用于标识日志来源
     * @param message 日志内容
     */
    void e(String tag, String message);

    /**
     * 打印信息日志
     * 
     * @param tag 日志标签，用于标识日志来源
     * @param message 日志内容
     */
    void i(String tag, String message);

    /**
     * Forwarded by both adapters in the same way as the log levels, with the event name first and
     * its parameter string second.
     */
    void onEvent(String event, String params);

    void w(String tag, String message);
}
