/*
 * Writes a JPEG of the first frame of the bundled splash video and caches it beside that video in
 * the app files directory. extractAsync picks the same 1080p or 360p name as VideoPathProvider. It
 * returns early when a custom video path is stored, when the poster already exists, or when an
 * extraction is already running; otherwise it queues the work on one daemon thread. That work may
 * wait up to 3000 ms for VideoPreloader, then doExtract writes the image through a tmp file and a
 * rename. getPosterFile gives callers the same path whether or not the file exists yet.
 */
package com.tornenor.module_umi.UI.Fragments.SplashVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import updatelog.hok;

import com.tornenor.module_umi.Utils.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频封面帧提取器
 * <p>
 * 异步从视频中提取第一帧作为封面图，供冷启动时显示。
 * <p>
 * 封面图保存在内部存储（getFilesDir），以视频文件名区分不同分辨率的视频。
 */
public final class VideoPosterExtractor {

    private static final String TAG = "[SplashVideo][Poster]";

    /**
     * This flag is shared by all calls. compareAndSet sets it before the work is queued, and the
     * worker clears it in finally, so at most one extraction is queued or running at a time.
     */
    private static final AtomicBoolean isExtracting = new AtomicBoolean(false);
    /**
     * A single thread runs the tasks in order. It is a daemon thread, so it does not keep the JVM
     * alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "VideoPosterExtractor");
        t.setDaemon(true);
        return t;
    });

    /** JPEG 压缩质量 */
    private static final int JPEG_QUALITY = 90;

    private VideoPosterExtractor() {}

    /**
     * 异步提取视频首帧封面（单线程，防重入）
     * <p>
     * 仅内置资源按设备等级选择 1080P/360P 视频，
     * 此处只缓存/使用当前选中视频对应的封面图
     */
    public static void extractAsync(Context context) {
        // 自定义视频不需要封面
        String customPath = SystemUtils.GetVideoPreferencesString(SplashVideoConstants.KEY_TIMI_VIDEO_PATH);
        // Only the presence of a stored path is checked here, not whether that file exists or
        // passes the checksum.
        if (!TextUtils.isEmpty(customPath)) {
            hok.launcher.info(hok.launcher.cat.common, TAG + " custom video detected, skip poster extraction, path=" + customPath);
            return;
        }

        DevicePerformanceClassifier.PerformanceLevel perfLevel = DevicePerformanceClassifier.getClassification(context);
        String videoName = selectVideoByPerformanceLevel(perfLevel);
        File videoFile = new File(context.getFilesDir(), videoName);
        File posterFile = getPosterFile(context, videoName);

        // This check runs before the flag is taken, so a cached poster never starts the thread. A
        // zero-length file counts as missing.
        if (posterFile.exists() && posterFile.length() > 0) {
            hok.launcher.info(hok.launcher.cat.common, TAG + " poster already cached: " + posterFile.getName());
            return;
        }

        // A call that finds the flag already set returns at once without waiting for the running
        // extraction.
        if (!isExtracting.compareAndSet(false, true)) {
            hok.launcher.info(hok.launcher.cat.common, TAG + " already extracting, skip");
            return;
        }

        executor.execute(() -> {
            long t0 = System.currentTimeMillis();
            try {
                // The video may not be in getFilesDir yet, so the worker waits on the preloader
                // for up to 3000 ms. The result is only logged, because doExtract throws if the
                // file is still missing.
                if (!videoFile.exists()) {
                    boolean preloaded = VideoPreloader.awaitPreload(3000L);
                    hok.launcher.info(hok.launcher.cat.common, TAG + " awaitPreload=" + preloaded
                        + ", videoExists=" + videoFile.exists()
                        + ", cost=" + (System.currentTimeMillis() - t0) + "ms");
                }
                doExtract(videoFile, posterFile);
                hok.launcher.info(hok.launcher.cat.common, TAG + " extract done"
                    + ", cost=" + (System.currentTimeMillis() - t0) + "ms"
                    + ", size=" + posterFile.length() + "B");
            } catch (Exception e) {
                hok.launcher.warning(hok.launcher.cat.common, TAG + " extract failed (non-fatal): " + e.getMessage());
            } finally {
                // The flag is cleared on success and on failure alike, so the next call can retry
                // after a failed extraction.
                isExtracting.set(false);
            }
        });
    }

    /**
     * 执行帧提取
     */
    private static void doExtract(File videoFile, File posterFile) throws IOException {
        // Exceptions thrown here reach the worker's catch and are logged as non-fatal.
        if (!videoFile.exists()) {
            throw new IllegalStateException("video file not found: " + videoFile.getAbsolutePath());
        }

        // 写入临时文件，成功后原子替换
        File tmpFile = new File(posterFile.getParent(), posterFile.getName() + ".tmp");

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFile.getAbsolutePath());
            // timeUs=0 获取首帧，OPTION_CLOSEST_SYNC 快速定位关键帧
            Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                throw new IllegalStateException("getFrameAtTime returned null");
            }
            try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                frame.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
                fos.flush();
                fos.getFD().sync();
            } finally {
                // The bitmap is recycled even when compress or sync throws, so its memory is freed
                // on every path.
                frame.recycle();
            }

            // The poster appears under its final name only once it is complete, so the length > 0
            // check in extractAsync never sees a half-written JPEG.
            if (!tmpFile.renameTo(posterFile)) {
                tmpFile.delete();
                throw new IllegalStateException("rename failed: " + tmpFile.getName());
            }
        } finally {
            // Errors from release are swallowed so they cannot replace an exception already thrown
            // by the extraction.
            try { retriever.release(); } catch (Exception ignored) {}
        }
    }

    /**
     * 获取当前视频对应的封面文件
     *
     * @param context 上下文
     * @return 封面文件（不保证已存在）
     */
    public static File getPosterFile(Context context) {
        // The device is reclassified on every call. The result names the file extractAsync writes
        // only while the classification keeps returning the same level.
        DevicePerformanceClassifier.PerformanceLevel perfLevel = DevicePerformanceClassifier.getClassification(context);
        String videoName = selectVideoByPerformanceLevel(perfLevel);
        return getPosterFile(context, videoName);
    }

    /**
     * 根据设备性能等级选择视频文件名
     */
    private static String selectVideoByPerformanceLevel(DevicePerformanceClassifier.PerformanceLevel perfLevel) {
        switch (perfLevel) {
            case HIGH:
                return SplashVideoConstants.VIDEO_FILE_1080P;
            default:
                return SplashVideoConstants.VIDEO_FILE_360P;
        }
    }

    /**
     * 根据视频文件名构建封面文件
     */
    private static File getPosterFile(Context context, String videoName) {
        // For example, splash_video_360p.mp4 gives splash_video_360p.mp4_poster.jpg, so each
        // resolution keeps its own poster.
        return new File(context.getFilesDir(), videoName + "_poster.jpg");
    }
}
