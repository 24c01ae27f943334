/*
 * Tracks whether the js native library has loaded and lets other code wait for it. Listeners
 * registered before loading are queued and called from jsDidLoadExtJavaLib; those registered after
 * loading are called at once on the registering thread.
 */
package com.tencent.msdk.pelronix.webview.common;

import java.util.ArrayList;

public class MSDKPIXInit {

    /**
     * js so库回调定义
     */
    public interface LibLoadListener {
        /**
         * js so加载完毕
         */
        void onLibLoaded();
    }

    // msdk js so是否加载成功
    private static volatile boolean loadLibDone = false;

    public static boolean isLoadLibDone() {
        return loadLibDone;
    }

    /**
     * The flag is set before the lock is taken. A registrant that reads false under the lock is
     * therefore queued before this loop runs, and one that reads true calls itself, so no listener
     * is missed. The list is not cleared afterwards.
     */
    private static void jsDidLoadExtJavaLib() {
        loadLibDone = true;

        synchronized (lock) {
            for (LibLoadListener listener : listeners) {
                if (listener != null) {
                    listener.onLibLoaded();
                }
            }
        }
    }

    private static ArrayList<LibLoadListener> listeners = new ArrayList<LibLoadListener>();
    private static Object lock = new Object();

    /**
     * 注册js so库监听
     *
     * @param listener js so库监听
     */
    public static void registerLibLoadListener(LibLoadListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (lock) {
            if (!loadLibDone) {
                listeners.add(listener);
                return;
            }
        }
        listener.onLibLoaded();
    }
}
