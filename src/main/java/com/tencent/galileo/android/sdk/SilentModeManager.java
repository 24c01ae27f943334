/*
 * Keeps one process-wide silent flag in an AtomicBoolean; export tasks such as the periodic resend
 * poll it and skip their work while it is set. enter, exit and reset flip the flag with getAndSet,
 * so only the call that actually changes the value logs at info level and notifies the single
 * optional listener. The listener is replaced by its setter and runs on whichever thread made the
 * change.
 */
package com.tencent.galileo.android.sdk;

import com.tencent.galileo.android.sdk.logger.GalileoLogger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 静默模式管理器
 * 用于暂停所有数据导出和 IO 动作
 */
public class SilentModeManager {
    private static final String TAG = "SilentModeManager";
    private static final AtomicBoolean isSilentMode = new AtomicBoolean(false);
    private static SilentModeListener silentModeListener;

    /**
     * 静默模式变化监听器
     */
    public interface SilentModeListener {
        void onSilentModeChanged(boolean isSilent);
    }

    /**
     * 进入静默模式，暂停所有数据导出和 IO 动作
     */
    public static void enterSilentMode() {
        // getAndSet returns the previous value, so when several threads enter at once only one
        // sees false and notifies.
        if (!isSilentMode.getAndSet(true)) {
            GalileoLogger.i(TAG, "Entering silent mode - all data export and IO operations will be paused");
            notifySilentModeChanged(true);
        } else {
            GalileoLogger.d(TAG, "Already in silent mode");
        }
    }

    /**
     * 退出静默模式，恢复所有数据导出和 IO 动作
     */
    public static void exitSilentMode() {
        if (isSilentMode.getAndSet(false)) {
            GalileoLogger.i(TAG, "Exiting silent mode - data export and IO operations will be resumed");
            notifySilentModeChanged(false);
        } else {
            GalileoLogger.d(TAG, "Already not in silent mode");
        }
    }

    /**
     * 检查是否处于静默模式
     * @return true 如果处于静默模式，否则 false
     */
    public static boolean isSilentMode() {
        return isSilentMode.get();
    }

    /**
     * 通知监听器静默模式状态变化
     */
    private static void notifySilentModeChanged(boolean isSilent) {
        // Reads the field once so that a listener swapped in by another thread cannot change
        // between the null check and the call.
        SilentModeListener listener = silentModeListener;
        if (listener != null) {
            try {
                listener.onSilentModeChanged(isSilent);
            } catch (Exception e) {
                // The exception is logged and swallowed, so the flag change still stands and the
                // caller returns normally.
                GalileoLogger.e(TAG, "Error in silent mode listener: " + e.getMessage());
            }
        }
    }

    /**
     * 重置静默模式状态
     */
    public static void reset() {
        // Like exitSilentMode, but it logs nothing when the flag was already off.
        if (isSilentMode.getAndSet(false)) {
            GalileoLogger.i(TAG, "Silent mode reset");
            notifySilentModeChanged(false);
        }
    }

    /**
     * 设置静默模式监听器
     */
    public static void setSilentModeListener(SilentModeListener listener) {
        silentModeListener = listener;
    }
}
