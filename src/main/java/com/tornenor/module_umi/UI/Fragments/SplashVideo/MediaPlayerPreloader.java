/*
 * Creates and prepares the splash video MediaPlayer on a dedicated HandlerThread, so the main
 * thread can receive a player that is already prepared. preloadAsync chooses either a custom video
 * path from preferences, whose header checksum is checked on the worker thread, or a builtin file
 * chosen by device performance level, and then posts doCreateAndPrepare. Prepared, error,
 * checksum-mismatch and exception outcomes are each posted to the front of the main queue, where
 * the shared flags, the stored player and the single pending callback are updated. Callers take
 * the player through requestPlayer, and addReadyListener gives a separate one-shot signal. cleanup
 * quits the thread and releases any in-flight or stored player.
 */
package com.tornenor.module_umi.UI.Fragments.SplashVideo;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import updatelog.AppLoggers;

import com.tornenor.module_umi.Utils.FileUtils;
import com.tornenor.module_umi.Utils.SystemUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Preloads the splash video MediaPlayer on a background thread.
 */
public final class MediaPlayerPreloader {
    private static final String TAG = "[SplashVideo][MP-Preloader]";

    /**
     * Every state change that follows a preload outcome runs on this main-thread handler.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both handles are created together by ensurePreloaderThread and cleared together by cleanup.
     */
    private static volatile HandlerThread preloaderThread;
    private static volatile Handler preloaderHandler;

    /**
     * isPreloaded and preloadedPlayer are set together only when prepare finishes with no pending
     * callback, and readers test both of them.
     */
    private static volatile boolean isPreloaded = false;
    private static volatile MediaPlayer preloadedPlayer = null;
    /**
     * The compareAndSet in preloadAsync lets only one preload run at a time. The flag is cleared
     * on a missing file, prepared, error, checksum mismatch, exception and cleanup.
     */
    private static final AtomicBoolean isPreloading = new AtomicBoolean(false);
    /**
     * Holds at most one callback, so a second requestPlayer during a preload replaces the first
     * callback, which is then never called.
     */
    private static ReadyCallback pendingCallback = null;
    private static Runnable pendingReadyListener = null;

    private static long prepareStartMs;

    /**
     * The player whose prepare is running on the current preloader thread, until it reports
     * prepared or error.
     */
    private static final ThreadLocal<MediaPlayer> inFlightPlayer = new ThreadLocal<>();

    private MediaPlayerPreloader() {
    }

    public interface ReadyCallback {
        void onPreloaderReady(MediaPlayer player);

        void onPreloaderFailed();
    }

    /**
     * Has three outcomes: hand over a stored player at once, register the callback to be answered
     * later from the main queue, or return false so the caller builds its own player. On
     * hand-over, the stored reference is cleared first, so the caller now owns the player and
     * cleanup will not release it.
     */
    public static boolean requestPlayer(ReadyCallback callback) {
        if (isPreloaded && preloadedPlayer != null) {
            MediaPlayer player = preloadedPlayer;
            preloadedPlayer = null;
            isPreloaded = false;
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " PERF_TRACE preloaded player taken immediately");
            callback.onPreloaderReady(player);
            return true;
        }
        if (isPreloading.get()) {
            pendingCallback = callback;
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " player not ready yet, callback registered");
            return true;
        }
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " preloader not available, fallback to new MediaPlayer");
        return false;
    }

    /**
     * The listener fires once the player is prepared, whether it was stored or handed straight to
     * a pending callback. Only one listener is kept, and a later call replaces an earlier one.
     */
    public static void addReadyListener(Runnable listener) {
        if (isReady()) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " addReadyListener: already ready, firing immediately");
            postAsyncAtFrontOfQueue(listener);
        } else {
            pendingReadyListener = listener;
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " addReadyListener: listener registered");
        }
    }

    public static void cancelReadyListener() {
        if (pendingReadyListener != null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " pendingReadyListener cancelled");
            pendingReadyListener = null;
        }
    }

    public static boolean isReady() {
        return isPreloaded && preloadedPlayer != null;
    }

    public static boolean isPreloading() {
        return isPreloading.get();
    }

    public static void cancelCallback() {
        if (pendingCallback != null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " pending callback cancelled");
            pendingCallback = null;
        }
    }

    /**
     * Sending to the front of the queue lets preload results and callbacks run ahead of
     * main-thread work that is already queued.
     */
    private static void postAsyncAtFrontOfQueue(Runnable r) {
        Message msg = Message.obtain(mainHandler, r);
        msg.setAsynchronous(true); // async: not held back by sync barriers
        mainHandler.sendMessageAtFrontOfQueue(msg);
    }

    /**
     * The in-flight release is posted to the preloader handler because inFlightPlayer is a
     * ThreadLocal and only that thread can read its value. quitSafely still delivers messages
     * already due, including that release and any queued prepare. The main-thread half is posted,
     * so it runs after messages already ahead of it.
     */
    public static void cleanup() {
        if (preloaderThread != null) {
            Handler handler = preloaderHandler;
            if (handler != null) {
                handler.post(() -> {
                    releaseQuietly(inFlightPlayer.get());
                    inFlightPlayer.remove();
                });
            }
            preloaderThread.quitSafely();
            preloaderThread = null;
            preloaderHandler = null;
        }
        isPreloading.set(false);
        mainHandler.post(() -> {
            pendingCallback = null;
            pendingReadyListener = null;
            releaseQuietly(preloadedPlayer);
            preloadedPlayer = null;
            isPreloaded = false;
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " cleanup done");
        });
    }

    /**
     * Synchronized so that concurrent callers cannot start two threads. getLooper blocks until the
     * new thread's looper exists, so the Handler can be built at once.
     */
    private static synchronized void ensurePreloaderThread() {
        if (preloaderThread == null) {
            HandlerThread thread = new HandlerThread("MediaPlayerPreloader",
                    android.os.Process.THREAD_PRIORITY_DEFAULT);
            thread.start();
            preloaderThread = thread;
            preloaderHandler = new Handler(thread.getLooper());
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " HandlerThread started [PRIORITY_DEFAULT]");
        }
    }

    /**
     * Lets the thread exist before the first preloadAsync, which then finds it already started.
     */
    public static void initThread() {
        ensurePreloaderThread();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " initThread() — HandlerThread pre-created at Application stage");
    }

    /**
     * The early-return checks run before any file work, so repeated calls during a preload or
     * after one has finished do nothing.
     */
    public static void preloadAsync(Context context) {
        if (isPreloaded && preloadedPlayer != null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " already preloaded, skip");
            return;
        }
        if (!isPreloading.compareAndSet(false, true)) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " already preloading, skip");
            return;
        }

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " preloadAsync() called");

        String customTimiPath = SystemUtils.GetVideoPreferencesString("TimiVideoPath");
        // A custom video is used only when its file exists and a checksum is stored. Otherwise
        // control falls through to the builtin video.
        if (!TextUtils.isEmpty(customTimiPath)) {
            File customTimiFile = new File(customTimiPath);
            String expectedChecksum = SystemUtils.GetVideoPreferencesString("TimiVideoChecksum");
            if (customTimiFile.exists() && !TextUtils.isEmpty(expectedChecksum)) {
                ensurePreloaderThread();
                final String finalPath = customTimiPath;
                final String finalChecksum = expectedChecksum;
                preloaderHandler.post(() -> doCreateAndPrepare(context, finalPath, finalChecksum));
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + " custom video queued for preload, path=" + finalPath);
                return;
            }
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, TAG +
                    " custom video not ready for preload, falling back to builtin video, exists=" +
                    customTimiFile.exists() + ", hasChecksum=" + !TextUtils.isEmpty(expectedChecksum) +
                    ", path=" + customTimiPath);
        }

        // For example, a HIGH device gets splash_video_1080p.mp4 from the app files dir, and any
        // other level gets the 360p file.
        DevicePerformanceClassifier.PerformanceLevel level =
                DevicePerformanceClassifier.getClassification(context);
        String videoFileName = selectVideoByPerformanceLevel(level);
        File videoDir = context.getFilesDir();
        File videoFile = new File(videoDir, videoFileName);

        // Clearing isPreloading here lets a later preloadAsync try again once the file has been
        // written.
        if (!videoFile.exists()) {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, TAG + " video file not found, will retry after VideoPreloader: " + videoFile.getAbsolutePath());
            isPreloading.set(false);
            return;
        }

        ensurePreloaderThread();
        final String videoPath = videoFile.getAbsolutePath();
        preloaderHandler.post(() -> doCreateAndPrepare(context, videoPath, null));
    }

    /**
     * Runs on the preloader thread. Each outcome ends either in prepareAsync pending or in a
     * failure post that clears isPreloading and calls onPreloaderFailed on any pending callback.
     */
    private static void doCreateAndPrepare(Context context, String videoPath, String expectedChecksum) {
        MediaPlayer mp = null;
        try {
            // A null checksum, as passed for builtin videos, skips the check. An empty computed
            // checksum counts as a mismatch, and the comparison ignores case.
            if (!TextUtils.isEmpty(expectedChecksum)) {
                String actualChecksum = FileUtils.computeHeaderChecksum(videoPath);
                if (TextUtils.isEmpty(actualChecksum) || !expectedChecksum.equalsIgnoreCase(actualChecksum)) {
                    AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, TAG +
                            " custom video CRC mismatch in preloader, expected=" + expectedChecksum +
                            ", actual=" + actualChecksum + ", path=" + videoPath);
                    postAsyncAtFrontOfQueue(() -> {
                        isPreloading.set(false);
                        isPreloaded = false;
                        preloadedPlayer = null;
                        ReadyCallback cb = pendingCallback;
                        pendingCallback = null;
                        if (cb != null) {
                            cb.onPreloaderFailed();
                        }
                    });
                    return;
                }
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG +
                        " custom video CRC validated ✓, path=" + videoPath);
            }
            // prepareStartMs, t1, t2 and t3 only split the setup time into parts for the prepared
            // log line.
            prepareStartMs = System.currentTimeMillis();
            mp = new MediaPlayer();
            // Recorded before setDataSource so that cleanup can release a player whose prepare has
            // not yet reported back.
            inFlightPlayer.set(mp);
            long t1 = System.currentTimeMillis();
            mp.setDataSource(videoPath);
            long t2 = System.currentTimeMillis();
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            long t3 = System.currentTimeMillis();
            mp.setLooping(false);
            mp.setScreenOnWhilePlaying(true);

            // MediaPlayer delivers events on the looper of the thread that created it, here the
            // preloader thread, so the ThreadLocal remove below clears the same slot that was set.
            mp.setOnPreparedListener(player -> {
                inFlightPlayer.remove();
                long cost = System.currentTimeMillis() - prepareStartMs;
                long tCallback = System.currentTimeMillis();
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " PERF_TRACE prepared cost=" + cost + "ms" +
                        ", newMP=" + (t1 - prepareStartMs) + "ms" +
                        ", setDataSource=" + (t2 - t1) + "ms" +
                        ", setAudio=" + (t3 - t2) + "ms");

                postAsyncAtFrontOfQueue(() -> {
                    long postDelay = System.currentTimeMillis() - tCallback;
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " PERF_TRACE mainThreadPost delay=" + postDelay +
                            "ms (async-barrier-bypass)");
                    isPreloading.set(false);

                    // A waiting callback receives the player directly and the player is never
                    // stored. Without a callback, it is kept for requestPlayer.
                    ReadyCallback cb = pendingCallback;
                    pendingCallback = null;
                    if (cb != null) {
                        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " PERF_TRACE firing pending callback, saved fallback prepareAsync");
                        cb.onPreloaderReady(player);
                    } else {
                        preloadedPlayer = player;
                        isPreloaded = true;
                        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " PERF_TRACE player stored, ready for requestPlayer()");
                    }

                    Runnable rl = pendingReadyListener;
                    pendingReadyListener = null;
                    if (rl != null) {
                        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " PERF_TRACE firing pendingReadyListener");
                        rl.run();
                    }
                });
            });

            // The player is released here on the worker thread. Returning true marks the error as
            // handled, so MediaPlayer does not go on to call an OnCompletionListener.
            mp.setOnErrorListener((player, what, extra) -> {
                inFlightPlayer.remove();
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common, TAG + " prepareAsync error what=" + what + " extra=" + extra);
                releaseQuietly(player);
                postAsyncAtFrontOfQueue(() -> {
                    isPreloading.set(false);
                    isPreloaded = false;
                    preloadedPlayer = null;
                    ReadyCallback cb = pendingCallback;
                    pendingCallback = null;
                    if (cb != null) {
                        cb.onPreloaderFailed();
                    }
                });
                return true;
            });

            // Returns at once; the result arrives later through one of the two listeners above.
            mp.prepareAsync();
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + " MediaPlayer created, prepareAsync started, path=" + videoPath);
        } catch (Exception e) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, TAG + " doCreateAndPrepare error: " + e.getMessage());
            inFlightPlayer.remove();
            releaseQuietly(mp);
            postAsyncAtFrontOfQueue(() -> {
                isPreloading.set(false);
                isPreloaded = false;
                preloadedPlayer = null;
                ReadyCallback cb = pendingCallback;
                pendingCallback = null;
                if (cb != null) {
                    cb.onPreloaderFailed();
                }
            });
        }
    }

    /**
     * MEDIUM, LOW and any other level share the 360p file.
     */
    private static String selectVideoByPerformanceLevel(DevicePerformanceClassifier.PerformanceLevel level) {
        switch (level) {
            case HIGH:
                return "splash_video_1080p.mp4";
            case MEDIUM:
            case LOW:
            default:
                return "splash_video_360p.mp4";
        }
    }

    /**
     * Release failures are swallowed so that cleanup and the error paths always carry on.
     */
    private static void releaseQuietly(MediaPlayer player) {
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
        }
    }
}
