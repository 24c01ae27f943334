/*
 * Schedules one delayed main-thread check that forces SplashBgPreloader ready if the background
 * has not loaded in time, which releases its waiting ready callbacks. The delay depends on whether
 * an unzip task exists, treated as a first install, and on the cached device performance level.
 * cancel removes the pending check.
 */
package com.tornenor.module_umi.UI.Fragments.SplashVideo;

import android.content.Context;
import android.os.Handler;

import updatelog.AppLoggers;

import com.tornenor.module_umi.Tasks.TaskFactory;

/**
 * Schedules a timeout that force-opens the splash gate by forcing
 * SplashBgPreloader ready when it has not become ready in time.
 */
public final class SplashScreenGateManager {
    private static final String TAG = "[SplashVideo][GateManager]";

    private static final long TIMEOUT_WARM_HIGH_MS   = 2000L;
    private static final long TIMEOUT_WARM_MEDIUM_MS = 3000L;
    private static final long TIMEOUT_WARM_LOW_MS    = 4000L;

    private static final long TIMEOUT_FIRST_INSTALL_HIGH_MS   = 4000L;
    private static final long TIMEOUT_FIRST_INSTALL_MEDIUM_MS = 7000L;
    private static final long TIMEOUT_FIRST_INSTALL_LOW_MS    = 10000L;

    private final Handler mainHandler;
    /**
     * Only the most recent post is kept, so after two calls to start, cancel removes only the
     * second one.
     */
    private Runnable timeoutRunnable;

    public SplashScreenGateManager(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public void start(Context context) {
        boolean isFirstInstall = TaskFactory.hasUnzipTask();
        // A cold cache falls back to LOW, the longest delay in each table.
        DevicePerformanceClassifier.PerformanceLevel level = DevicePerformanceClassifier.getCachedLevel();
        // Cache miss safe path: default to LOW (most conservative timeout)
        if (level == null) {
            level = DevicePerformanceClassifier.PerformanceLevel.LOW;
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, TAG + " start: classifier cache cold, defaulting to LOW (conservative safe path)");
        }
        // For example, a first install on MEDIUM waits 7000 ms, and a warm start with a cold cache
        // waits 4000 ms.
        long adaptiveTimeoutMs = resolveTimeoutMs(isFirstInstall, level);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " start: isFirstInstall=" + isFirstInstall +
                ", level=" + level.name() + ", adaptiveTimeoutMs=" + adaptiveTimeoutMs + " → gate force-open scheduled");

        final long finalTimeoutMs = adaptiveTimeoutMs;
        timeoutRunnable = () -> forceOpenGate(finalTimeoutMs);
        mainHandler.postDelayed(timeoutRunnable, finalTimeoutMs);
    }

    public void cancel() {
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " cancel: gate timeout runnable removed");
        }
    }

    /**
     * Does nothing if the background is already loaded or the attempt has finished. forceReady
     * drains callbacks only on its first successful call.
     */
    private void forceOpenGate(long timeoutMs) {
        if (!SplashBgPreloader.isReady()) {
            SplashBgPreloader.forceReady();
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, TAG + " forceOpenGate: timeout=" + timeoutMs +
                    "ms — SplashBgPreloader forced ready, SplashScreen will dismiss");
        } else {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " forceOpenGate: timeout=" + timeoutMs +
                    "ms — gate already open (no-op, happy path)");
        }
    }

    /**
     * First-install delays are HIGH 4000, MEDIUM 7000 and LOW 10000 ms, against 2000, 3000 and
     * 4000 ms for warm starts.
     */
    private static long resolveTimeoutMs(boolean isFirstInstall,
                                          DevicePerformanceClassifier.PerformanceLevel level) {
        if (isFirstInstall) {
            switch (level) {
                case HIGH:   return TIMEOUT_FIRST_INSTALL_HIGH_MS;
                case MEDIUM: return TIMEOUT_FIRST_INSTALL_MEDIUM_MS;
                case LOW:
                default:     return TIMEOUT_FIRST_INSTALL_LOW_MS;
            }
        } else {
            switch (level) {
                case HIGH:   return TIMEOUT_WARM_HIGH_MS;
                case MEDIUM: return TIMEOUT_WARM_MEDIUM_MS;
                case LOW:
                default:     return TIMEOUT_WARM_LOW_MS;
            }
        }
    }
}
