/*
 * Writes one HPROF heap dump when the used heap crosses a configured share of the maximum heap, or
 * when an OutOfMemoryError reaches the default uncaught exception handler. init reads the enable
 * setting and resolves a raw dump path and a ZIP path in the app's external files directory. If a
 * raw dump from an earlier run exists, init compresses it on a new thread and stops there.
 * Otherwise it installs the uncaught handler and a self-reposting memory check on the main looper.
 * Both triggers end in execute_heap_dump, and dumped_flag allows at most one dump per process. All
 * state is static.
 */
package com.tornenor.module_umi.HeapDump;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;

import updatelog.ccs;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class HeapDump {

    private static final String TAG = "HeapDump";

    private static final String heap_file_name = "hok_hdx.bin";
    private static final String final_heap_file_name = "hok_hdx.zip";

    /**
     * This flag is rewritten from the setting on every init call, and most methods return at once
     * while it is false.
     */
    private static boolean enable_flag = false;
    private static String heap_file_full_path;
    private static String final_heap_file_full_path;
    /**
     * This is a fraction of the maximum heap, for example 0.8f for a scale of 80. It stays 1.0f
     * until init sets it.
     */
    private static float threshold_radio = 1.0f;
    /**
     * Cached by init_query_handler and used as the divisor of the usage ratio.
     */
    private static long maxMemory;
    /**
     * Once set, this flag is never cleared, so a failed dump is not retried in the same process.
     */
    private static final AtomicBoolean dumped_flag = new AtomicBoolean(false);
    /**
     * Set only at the very end of a fully successful init. check_memory_usage refuses to run until
     * then.
     */
    private static final AtomicBoolean init_flag = new AtomicBoolean(false);
    private static Thread.UncaughtExceptionHandler originalHandler;
    private static boolean oom_handler_registered = false;
    private static Handler mHandler = null;
    private static Runnable mMemoryCheckRunnable;

    public static Handler getHandler() {
        return mHandler;
    }

    public static Thread.UncaughtExceptionHandler getOriginalHandler() {
        return originalHandler;
    }

    /**
     * Uses integer division, so 805306368 bytes becomes 768. It returns 0 while disabled.
     */
    private static long bytesToMB(long bytes) {
        if (!get_enable_flag()) return 0;
        return bytes / (1024 * 1024);
    }

    public static void onOutOfMemoryError(OutOfMemoryError oom, Thread thread) {
        handle_oom_error(oom, thread);
    }

    /**
     * It runs on the main looper thread through the posted runnable. For example, with a 512 MB
     * maximum and a 0.8 threshold, 400 MB used gives 0.78 and returns early, while 420 MB gives
     * 0.82 and dumps.
     */
    public static void check_memory_usage() {
        if (!get_enable_flag()) {
            return;
        }
        if (!init_flag.get()) {
            Log.w(TAG, "HeapDumpHelper not initialized. Call init() first.");
            return;
        }

        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        double usage_ratio = (double) used / maxMemory;
        if (usage_ratio < get_threshold_radio()) {
            return;
        }

        Log.w(TAG, "prepare_dump:check_memory_usage");
        // After the first dump, later checks above the threshold still log warnings but do not
        // dump again.
        execute_heap_dump();
        Log.w(TAG, "WARNING: Memory usage exceeds threshold!");
        Log.w(TAG, String.format("Current usage: %.2f%% > Threshold: %.2f%%",
                usage_ratio * 100.0, get_threshold_radio() * 100.0f));
        Log.w(TAG, String.format("Used: %d MB / Max: %d MB", bytesToMB(used), bytesToMB(maxMemory)));
    }

    /**
     * Debug.dumpHprofData writes synchronously to filename. All exceptions are caught and logged,
     * so callers cannot tell whether the dump failed.
     */
    public static void dumpHeap(String filename) {
        try {
            String prepare_dump_log = new StringBuilder()
                    .append("prepare_dump ")
                    .append(filename).toString();

            Debug.dumpHprofData(filename);
        } catch (IOException e) {
            Log.e(TAG, "IOException during heap dump generation: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error during heap dump: " + e.getMessage());
        }
    }

    /**
     * The method is synchronized so the memory check and the crash handler cannot both start a
     * dump. The flag is set before dumping.
     */
    private static synchronized void execute_heap_dump() {
        if (dumped_flag.get()) {
            return;
        }
        try {
            dumped_flag.set(true);
            String heap_full_path = get_heap_file_full_path();
            dumpHeap(heap_full_path);
        } catch (Exception e) {
            Log.e(TAG, "Heap dump failed", e);
        }
    }

    private static boolean get_enable_flag() {
        return enable_flag;
    }

    /**
     * Returns null when external storage is unavailable, and init then returns 2.
     */
    private static String get_final_heap_file_path(Context context) {
        File extDir = context.getExternalFilesDir(null);
        if (extDir == null) {
            return null;
        }
        String filePath = extDir.getAbsolutePath() + "/" + final_heap_file_name;
        return filePath;
    }

    private static String get_heap_file_full_path() {
        return heap_file_full_path;
    }

    private static String get_heap_file_path(Context context) {
        File extDir = context.getExternalFilesDir(null);
        if (extDir == null) {
            return null;
        }
        String filePath = extDir.getAbsolutePath() + "/" + heap_file_name;
        return filePath;
    }

    private static float get_threshold_radio() {
        return threshold_radio;
    }

    /**
     * This runs on the crashing thread from inside the uncaught handler, so the dump is finished
     * before the original handler sees the throwable.
     */
    private static void handle_oom_error(OutOfMemoryError oom, Thread thread) {
        if (!get_enable_flag()) {
            return;
        }
        Log.e(TAG, "!!! OutOfMemoryError Detected !!!");
        Log.e(TAG, "Thread: " + thread.getName());
        Log.e(TAG, "Error Message: " + oom.getMessage());

        Log.w(TAG, "prepare_dump:handle_oom_error");
        execute_heap_dump();

        Log.e(TAG, "OOM exception will be passed to the original handler.");
    }

    /**
     * Return codes are 1 disabled, 0 already initialized or success, 2 or 4 no external directory,
     * 3 ZIP exists, 5 raw dump found and being compressed, 6 handler not registered, 7 maximum
     * heap out of range. While the ZIP exists, init returns 3 and installs no monitoring.
     */
    public static int init(Context context) {
        boolean hd_enable = ccs.get_settings_value_bool("bq.heapdump.enable", false);
        set_enable_flag(hd_enable);
        if (!get_enable_flag()) {
            return 1;
        }
        // A repeated call after success still re-reads the enable setting but keeps the earlier
        // paths.
        if (init_flag.get()) {
            return 0;
        }
        String heap_file_path = get_final_heap_file_path(context);
        if (heap_file_path == null) {
            return 2;
        }
        set_final_heap_file_path(heap_file_path);
        final File final_file = new File(heap_file_path);
        if (final_file.exists()) {
            return 3;
        }
        heap_file_path = get_heap_file_path(context);
        if (heap_file_path == null) {
            return 4;
        }
        set_heap_file_path(heap_file_path);
        final File heapFile = new File(heap_file_path);
        if (heapFile.exists()) {
            // init returns 5 at once without waiting for compression, and no monitoring is
            // installed on that run.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileCompressor.compress_file(heapFile.getAbsolutePath(), final_file.getAbsolutePath());
                }
            }).start();
            return 5;
        }
        if (!init_oom_handler(context)) {
            return 6;
        }
        // The scale is a percentage with a default of 80, which gives 0.8f.
        long hd_scale = ccs.get_settings_value_integer("bq.heapdump.scale", 80L);
        set_threshold_radio(hd_scale * 1.0f / 100.0f);
        // If this fails, the uncaught handler installed just above stays in place, but init_flag
        // remains false.
        if (!init_query_handler(context)) {
            return 7;
        }
        init_flag.set(true);
        int ret = 0;
        String ret_log = new StringBuilder()
                .append("HeapDumpHelper init leave with ret = ")
                .append(ret).toString();
        return ret;
    }

    private static boolean init_oom_handler(Context context) {
        if (!register_oom_handler()) {
            return false;
        }
        return true;
    }

    /**
     * Each run checks memory and then reposts itself, reading the interval in seconds from the
     * setting each time (default 30). stopMonitoring first removes any runnable from an earlier
     * call.
     */
    private static boolean init_query_handler(Context context) {
        long max_memory = Runtime.getRuntime().maxMemory();
        if (!is_max_memory_normal(max_memory)) {
            return false;
        }
        maxMemory = max_memory;
        stopMonitoring();
        mHandler = new Handler(context.getMainLooper());
        mMemoryCheckRunnable = new Runnable() {
            public void run() {
                HeapDump.check_memory_usage();
                long query_interval = ccs.get_settings_value_integer("bq.heapdump.queryinterval", 30L);
                getHandler().postDelayed(this, query_interval * 1000L);
            }
        };
        mHandler.post(mMemoryCheckRunnable);
        return true;
    }

    /**
     * The accepted range is 16 to 2048 MB inclusive, after truncating division. For example,
     * 268435456 bytes is 256 MB and passes.
     */
    public static boolean is_max_memory_normal(long max_memory_byte) {
        long limit_down = 16L;
        long limit_up = 2048L;

        long cur_max_memory = max_memory_byte / (1024 * 1024);
        if (cur_max_memory < limit_down || cur_max_memory > limit_up) {
            return false;
        }
        return true;
    }

    /**
     * A second call returns true without reinstalling. The previous default handler is saved so
     * that every throwable can still be passed on to it.
     */
    private static boolean register_oom_handler() {
        if (!get_enable_flag()) {
            return false;
        }
        if (oom_handler_registered) {
            return true;
        }
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.UncaughtExceptionHandler customHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // The loop walks the cause chain so that an OutOfMemoryError wrapped in another
                // exception also triggers a dump, and only the first one found is handled.
                if (throwable instanceof OutOfMemoryError) {
                    onOutOfMemoryError((OutOfMemoryError) throwable, thread);
                } else {
                    Throwable cause = throwable.getCause();
                    while (cause != null) {
                        if (cause instanceof OutOfMemoryError) {
                            onOutOfMemoryError((OutOfMemoryError) cause, thread);
                            break;
                        }
                        cause = cause.getCause();
                    }
                }

                // Chain to the original handler
                if (getOriginalHandler() != null) {
                    // The original throwable is passed on unchanged, not the OutOfMemoryError that
                    // was found in its cause chain.
                    getOriginalHandler().uncaughtException(thread, throwable);
                } else {
                    Log.e(TAG, "Exception in thread \"" + thread.getName() + "\" ", throwable);
                }
            }
        };

        Thread.setDefaultUncaughtExceptionHandler(customHandler);
        oom_handler_registered = true;
        return true;
    }

    /**
     * Puts back the saved default handler, but leaves oom_handler_registered set.
     */
    private static void restore_original_handler() {
        if (!get_enable_flag()) {
            return;
        }
        if (originalHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(originalHandler);
        }
    }

    private static void set_enable_flag(boolean flag) {
        enable_flag = flag;
        new StringBuilder()
                .append("HeapDumpHelper ")
                .append(flag ? "enabled" : "disabled");
    }

    private static void set_final_heap_file_path(String file_path) {
        if (file_path != null) {
            final_heap_file_full_path = file_path;
        }
    }

    private static void set_heap_file_path(String file_path) {
        if (file_path != null) {
            heap_file_full_path = file_path;
        }
    }

    private static void set_threshold_radio(float ratio) {
        threshold_radio = ratio;
    }

    /**
     * mHandler is assigned together with the runnable in init_query_handler, so it is non-null
     * whenever the runnable is.
     */
    public static void stopMonitoring() {
        if (mMemoryCheckRunnable != null) {
            mHandler.removeCallbacks(mMemoryCheckRunnable);
        }
    }
}
