/*
 * Copies a splash video, picked by device performance level, from the app's assets into its
 * private files directory on one background daemon thread. preloadAsync starts the work at most
 * once per process through a compare-and-set flag and runs doPreload on the executor. It then
 * counts down the latch that awaitPreload waits on with a timeout. doPreload skips the copy when a
 * custom video path is set or the target already has content; otherwise it writes a temporary
 * file, syncs it and renames it onto the target, logging any failure instead of throwing.
 */
package com.tornenor.module_umi.UI.Fragments.SplashVideo;

import android.content.Context;
import android.text.TextUtils;

import updatelog.hok;

import com.tornenor.module_umi.Utils.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频预加载器(设备分层)
 * <p>
 * 职责: 从 Assets 读取启动视频文件,复制到 App 私有目录(preloaded 缓存)。
 * <p>
 * 线程模型: 单线程 ExecutorService(后台),不阻塞主线程。
 * 预加载失败 / 异常只记录日志,不向调用方抛出。
 */
public final class VideoPreloader {

    private static final String TAG = "[SplashVideo][Preloader]";

    private static final int BUFFER_SIZE = 8192;

    // 预加载只执行一次
    private static final AtomicBoolean preloadStarted = new AtomicBoolean(false);
    /**
     * Counted down once by the single preload task, whether doPreload returned early, copied or
     * threw; it is never reset, so after that every awaitPreload returns true at once.
     */
    private static final CountDownLatch preloadLatch = new CountDownLatch(1);

    // 单线程池,后台串行执行预加载任务
    private static final ExecutorService executor =
            Executors.newSingleThreadExecutor(runnable -> {
                Thread t = new Thread(runnable, "VideoPreloader");
                t.setDaemon(true);
                return t;
            });

    private VideoPreloader() {
        // 工具类,禁止实例化
    }

    /**
     * 等待预加载完成(短超时)。
     * <p>
     * 等待后台线程完成 File 预处理。超时或中断时返回 false。
     *
     * @param timeoutMs 超时毫秒
     * @return true=完成, false=超时/中断
     */
    public static boolean awaitPreload(long timeoutMs) {
        try {
            // Returns false when the timeout elapses before any preloadAsync task has finished,
            // because nothing else counts the latch down.
            return preloadLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * 清理临时文件。
     *
     * @param file 待清理文件
     */
    private static void cleanupTempFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * 执行实际的预加载:Asset → 临时文件 → rename 到目标文件。
     * <p>
     * 用"临时文件 + rename"避免预加载中途被杀导致目标文件损坏。
     *
     * @param context Application context
     */
    private static void doPreload(Context context) {

        // 1. 检查自定义视频优先级:如果设置了自定义 path,跳过预加载
        String customPath = SystemUtils.GetVideoPreferencesString("TimiVideoPath");
        if (!TextUtils.isEmpty(customPath)) {
            hok.launcher.info(hok.launcher.cat.common, TAG + " custom video detected, skip splash_video preload, path=" + customPath);
            return;
        }

        // 2. 根据设备等级决定选择哪个视频文件
        DevicePerformanceClassifier.PerformanceLevel perfLevel = DevicePerformanceClassifier.getClassification(context);
        String videoFileName = selectVideoByPerformanceLevel(perfLevel);
        String assetPath = "SplashVideo/" + videoFileName;
        // The cached file keeps the asset's own name, so the 1080p and 360p copies live under
        // different names in filesDir; a zero-length file there is treated as not cached and
        // copied again.
        File targetFile = new File(context.getFilesDir(), videoFileName);

        // 3. 目标文件已存在且非 0 字节,视为已缓存,跳过(省掉 IO)
        if (targetFile.exists() && targetFile.length() > 0) {
            hok.launcher.info(hok.launcher.cat.common, TAG + " already cached: " + videoFileName + ", size=" + targetFile.length() + "B");
            return;
        }

        // 4. 拷贝到临时文件(避免损坏目标文件)
        File tmpFile = new File(context.getFilesDir(), videoFileName + ".preload.tmp");

        // Writes to "<name>.preload.tmp", e.g. splash_video_360p.mp4.preload.tmp, in the same
        // directory as the target so the last step is a rename within one folder; both streams
        // close when the block exits.
        try (
                InputStream is = context.getAssets().open(assetPath);
                FileOutputStream os = new FileOutputStream(tmpFile)
        ) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // read returns -1 at end of stream; with the 8192-byte buffer a 20,000-byte asset is
            // copied as reads of 8192, 8192 and 3616 bytes.
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            os.flush();
            // Flushing and syncing before the rename pushes the copied bytes to storage before the
            // file takes the target name.
            os.getFD().sync();
            if (tmpFile.renameTo(targetFile)) {
                hok.launcher.info(hok.launcher.cat.common, TAG + " preloaded: " + videoFileName + ", size=" + targetFile.length() + "B, level=" + perfLevel);
            } else {
                // rename 失败时,清理临时文件,下次启动会重新拷贝
                hok.launcher.warning(hok.launcher.cat.common, TAG + " rename failed: " + tmpFile.getName());
                // The target stays missing or empty, so doPreload on a later process start copies
                // again; within this process the started flag blocks a retry.
                cleanupTempFile(tmpFile);
            }
        } catch (Exception e) {
            // 预加载失败只记录日志并清理临时文件
            hok.launcher.warning(hok.launcher.cat.common, TAG + " preload copy failed: " + videoFileName + ", error=" + e.getMessage());
            // Covers a missing asset, a temporary file that cannot be opened, and write or sync
            // errors; any partial temporary file is deleted.
            cleanupTempFile(tmpFile);
        }
    }

    /**
     * 异步预加载入口(无完成回调)。
     *
     * @param context Application context
     */
    @Deprecated
    public static void preloadAsync(Context context) {
        preloadAsync(context, null);
    }

    /**
     * 异步预加载(提交到线程池后快速返回,阻塞发生在后台线程)。
     * <p>
     * 可重复调用,只执行一次 —— 后续调用直接返回(AtomicBoolean + compareAndSet 保证原子性)。
     * <p>
     * <b>关键保护:</b>预加载中的 Exception 都在内部 catch,不会抛给调用方。
     *
     * @param context Application context(建议 applicationContext,避免 Activity 内存泄漏)
     * @param onDone  预加载完成回调(在后台线程执行,可为 null)
     */
    public static void preloadAsync(Context context, Runnable onDone) {
        // Only the first caller in the process wins the flag; later calls queue nothing, so their
        // onDone is never run.
        if (!preloadStarted.compareAndSet(false, true)) {
            hok.launcher.info(hok.launcher.cat.common, TAG + " already started, skip");
            return;
        }
        executor.execute(() -> {
            long startTime = System.currentTimeMillis();
            try {
                doPreload(context);
            } catch (Exception e) {
                // 顶层兜底
                hok.launcher.warning(hok.launcher.cat.common, TAG + " preload failed (non-fatal): " + e.getMessage());
            } finally {
                // In finally so waiters are released even if doPreload throws, for example a
                // NullPointerException from the switch when the level is null.
                preloadLatch.countDown();
            }
            long elapsed = System.currentTimeMillis() - startTime;
            hok.launcher.info(hok.launcher.cat.common, TAG + " preload finished, cost=" + elapsed + "ms");
            // Runs on the preloader thread after the latch is released, so awaitPreload callers
            // may resume before onDone has run.
            if (onDone != null) {
                onDone.run();
            }
        });
    }

    /**
     * 根据设备性能等级选择对应的视频文件名。
     * <p>
     * 逻辑:
     * - HIGH: splash_video_1080p.mp4
     * - 其他等级: splash_video_360p.mp4(保底)
     *
     * @param level 设备性能等级
     * @return 视频文件名(不含路径)
     */
    private static String selectVideoByPerformanceLevel(DevicePerformanceClassifier.PerformanceLevel level) {

        switch (level) {
            case HIGH:
                return "splash_video_1080p.mp4";
            default:
                return "splash_video_360p.mp4";
        }
    }
}
