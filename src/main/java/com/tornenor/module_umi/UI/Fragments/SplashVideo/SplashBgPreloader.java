package com.tornenor.module_umi.UI.Fragments.SplashVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import updatelog.AppLoggers;

import com.tornenor.module_umi.Utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Splash background bitmap pre-loader.
 */
public final class SplashBgPreloader {
    private static final String TAG = "[SplashVideo][BgPreloader]";

    /** Scaled dimensions of the cached background bitmap. */
    static final int SCALED_WIDTH = 1280;
    static final int SCALED_HEIGHT = 720;

    private static final AtomicReference<Bitmap> cachedBitmap = new AtomicReference<>(null);
    private static final AtomicBoolean isLoading = new AtomicBoolean(false);

    /**
     * Set to {@code true} once the async load attempt has completed,
     * regardless of success or failure, or when forced by {@link #forceReady()}.
     */
    private static final AtomicBoolean loadComplete = new AtomicBoolean(false);

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final ExecutorService executor;

    /**
     * Registered callbacks that want to know when bg preload is done.
     * All invoked (posted to main thread) in {@link #drainReadyCallbacks()}.
     * Thread-safe: CopyOnWriteArrayList.
     */
    private static final CopyOnWriteArrayList<Runnable> readyCallbacks =
            new CopyOnWriteArrayList<>();

    static {
        // At most one worker thread with an unbounded queue, so loads run one at a time. The
        // thread is a daemon and ends after 60 s idle.
        ThreadPoolExecutor ex = new ThreadPoolExecutor(
                0, 1,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                r -> {
                    Thread t = new Thread(r, "SplashBgPreloader");
                    t.setDaemon(true);
                    return t;
                }
        );
        ex.allowCoreThreadTimeOut(true);
        executor = ex;
    }

    private SplashBgPreloader() {
    }

    /**
     * Ready does not imply a bitmap. A failed load or forceReady also counts, so getBitmap() may
     * still return null.
     */
    public static boolean isReady() {
        return cachedBitmap.get() != null || loadComplete.get();
    }

    /**
     * Register a callback that will be invoked on the main thread once
     * the background bitmap is loaded or readiness is forced.
     * <p>
     * If already ready, the callback is posted to main thread immediately.
     */
    public static void addReadyCallback(Runnable callback) {
        if (callback == null) return;
        if (isReady()) {
            mainHandler.post(callback);
            return;
        }
        readyCallbacks.add(callback);
        // The second check covers a load or forceReady that became ready and drained between the
        // first check and add(). Without it, this callback would wait for a later drain.
        if (isReady()) {
            drainReadyCallbacks();
        }
    }

    /**
     * Remove a previously registered ready callback.
     */
    public static void removeReadyCallback(Runnable callback) {
        if (callback != null) {
            readyCallbacks.remove(callback);
        }
    }

    public static void forceReady() {
        // compareAndSet makes this one-shot. Once loadComplete is true, from a timeout or a
        // finished load, later calls do nothing.
        if (loadComplete.compareAndSet(false, true)) {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, TAG +
                    " forceReady() called — loadComplete forced true (bgPreloader IO not yet complete, timeout path)");
            drainReadyCallbacks();
        }
    }

    /**
     * Posts a snapshot and removes exactly those entries, so callbacks added during the drain stay
     * registered. Drains happen after each finished load attempt or the first forceReady.
     */
    private static void drainReadyCallbacks() {
        if (readyCallbacks.isEmpty()) return;
        List<Runnable> snapshot = new ArrayList<>(readyCallbacks);
        readyCallbacks.removeAll(snapshot);
        for (Runnable cb : snapshot) {
            mainHandler.post(cb);
        }
    }

    public static Bitmap getBitmap() {
        return cachedBitmap.get();
    }

    public static void preloadAsync(Context context) {
        if (cachedBitmap.get() != null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " already loaded, skip");
            return;
        }
        if (!isLoading.compareAndSet(false, true)) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " loading in progress, skip");
            return;
        }
        executor.execute(() -> {
            long start = System.currentTimeMillis();
            try {
                Bitmap raw = FileUtils.getBackgroundBitmap();
                if (raw != null) {
                    // Scales to exactly 1280x720 without keeping the aspect ratio.
                    // createScaledBitmap can return the source itself when the sizes already
                    // match, so raw is recycled only when a new bitmap was made.
                    Bitmap scaled = Bitmap.createScaledBitmap(raw, SCALED_WIDTH, SCALED_HEIGHT, true);
                    if (scaled != raw) {
                        raw.recycle();
                    }
                    cachedBitmap.set(scaled);
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " loaded and pre-scaled to " +
                            SCALED_WIDTH + "x" + SCALED_HEIGHT + ", cost=" +
                            (System.currentTimeMillis() - start) + "ms");

                    drainReadyCallbacks();
                } else {
                    AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, TAG + " getBackgroundBitmap returned null");
                }
            } catch (Exception e) {
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, TAG + " load failed (non-fatal): " + e.getMessage());
            } finally {
                // Runs on success and failure alike. isReady() turns true, and after a null result
                // the cleared isLoading lets preloadAsync try again.
                isLoading.set(false);
                loadComplete.set(true);
                drainReadyCallbacks();
            }
        });
    }
}
