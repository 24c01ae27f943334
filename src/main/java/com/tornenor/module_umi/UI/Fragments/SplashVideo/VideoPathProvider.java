/*
 * Decides which splash video to play and returns its path, tagged with where it came from.
 * getVideoPath tries four sources in a fixed order and stops at the first that succeeds: a custom
 * file whose header checksum matches the stored one, an earlier copy of the bundled asset in the
 * app files directory, a fresh copy of that asset, and finally the caller's fallback URI. The
 * cached step and the bundled step pick the same file name from the device performance level. As a
 * result, a copy made by the third step is what the second step finds on the next call. Null comes
 * back only when every source fails and no fallback is given.
 */
package com.tornenor.module_umi.UI.Fragments.SplashVideo;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import updatelog.hok;

import com.tornenor.module_umi.Helper.ReportHelper;
import com.tornenor.module_umi.Utils.FileUtils;
import com.tornenor.module_umi.Utils.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 视频路径提供者
 *
 * 优先级：
 * 1. 自定义视频：头部校验和须与 PlayerPrefs 中存储的值一致
 * 2. 内部存储中的缓存视频：按设备分级选择分辨率（1080p/360p）
 * 3. 内置预装视频（assets/SplashVideo/）：拷贝到内部存储后使用
 * 4. 默认资源兜底
 */
public class VideoPathProvider {

    private static final String TAG = "[SplashVideo][Path]";

    /** 最小有效文件大小（字节） */
    private static final long MIN_VALID_FILE_SIZE = 10 * 1024; // 10KB

    /** 内置视频文件名 */
    private static final String VIDEO_FILE_1080P = "splash_video_1080p.mp4";
    /**
     * Each name serves both as the asset name under SplashVideo/ and as the file name in
     * getFilesDir. VideoPosterExtractor expects the same names through SplashVideoConstants, so
     * renaming only one side breaks the poster lookup.
     */
    private static final String VIDEO_FILE_360P = "splash_video_360p.mp4";

    private final Context context;

    /**
     * Both a fresh copy and an earlier cached copy are reported as COPIED_ASSETS, so callers
     * cannot tell those two apart from this value.
     */
    public enum VideoSource {
        CUSTOM,              // 自定义视频
        COPIED_ASSETS,       // 拷贝到内部存储的 assets 视频
        BUILTIN_RESOURCE     // 内置默认资源（兜底）
    }

    public static class VideoPathResult {
        public final String path;
        public final VideoSource source;
        /**
         * Every result built in this class passes false, because any copying has already finished
         * before the result is created.
         */
        public final boolean needsCopy;

        public VideoPathResult(String path, VideoSource source, boolean needsCopy) {
            this.path = path;
            this.source = source;
            this.needsCopy = needsCopy;
        }
    }

    public VideoPathProvider(Context context) {
        this.context = context;
    }

    /**
     * 获取视频路径（按优先级）
     *
     * @param fallbackResUri 默认资源 URI
     * @return VideoPathResult，失败返回 null
     */
    public VideoPathResult getVideoPath(String fallbackResUri) {
        // The level is classified once per call so that steps 2 and 3 pick the same file name.
        // HIGH selects the 1080p file, and every other level selects the 360p file.
        DevicePerformanceClassifier.PerformanceLevel perfLevel = DevicePerformanceClassifier.getClassification(context);
        // 1. 自定义视频（优先）
        VideoPathResult customResult = tryCustomVideo();
        if (customResult != null) {
            return customResult;
        }

        // 2. 从内部存储缓存读取（按画质等级选择）
        VideoPathResult cachedResult = tryCachedVideo(perfLevel);
        if (cachedResult != null) {
            return cachedResult;
        }

        // 3. 内置预装视频（仅当缓存不存在时兜底）
        VideoPathResult builtinResult = tryBuiltinVideoByPerformance(perfLevel);
        if (builtinResult != null) {
            return builtinResult;
        }

        // 4. 默认资源兜底
        if (!TextUtils.isEmpty(fallbackResUri)) {
            hok.launcher.info(hok.launcher.cat.common, TAG + " fallback to default resource: " + fallbackResUri);
            return new VideoPathResult(fallbackResUri, VideoSource.BUILTIN_RESOURCE, false);
        }

        hok.launcher.error(hok.launcher.cat.common, TAG + " no video source available");
        return null;
    }

    // ==================== 私有方法 ====================

    /**
     * 将 assets 视频拷贝到内部存储（先写临时文件，成功后重命名）
     */
    private File copyAssetToInternalStorage(String assetPath, String targetFileName) {
        // The copy lands under the same name that tryCachedVideo looks for, so after a successful
        // copy later calls stop at step 2.
        File targetFile = new File(context.getFilesDir(), targetFileName);
        File tmpFile = new File(context.getFilesDir(), targetFileName + ".tmp");
        // Any non-empty existing target is reused here without a size or track check.
        // tryBuiltinVideoByPerformance runs the full check on it afterwards.
        if (targetFile.exists() && targetFile.length() > 0) {
            hok.launcher.info(hok.launcher.cat.common, TAG + " asset already cached, size=" + targetFile.length() + "B");
            return targetFile;
        } else {
            long writtenBytes = 0L;
            // Writing to the .tmp file first means an interrupted copy never leaves a partial file
            // under the target name.
            try (InputStream is = context.getAssets().open(assetPath);
                 FileOutputStream fos = new FileOutputStream(tmpFile)) {
                byte[] buffer = new byte[8192];

                int bytesRead;
                // read returns -1 at the end of the stream, and the > 0 test also ends the loop on
                // a zero-length read.
                while ((bytesRead = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                    writtenBytes += (long) bytesRead;
                }

                fos.flush();
                // sync forces the bytes to disk before the rename makes the file visible under the
                // target name.
                fos.getFD().sync();

                // renameTo reports failure by returning false rather than by throwing, so that
                // case is handled here: the tmp file is removed and null is returned.
                if (tmpFile.renameTo(targetFile)) {
                    hok.launcher.info(hok.launcher.cat.common, TAG + " asset copied, size=" + targetFile.length() + "B, written=" + writtenBytes + "B");
                    return targetFile;
                }

                hok.launcher.error(hok.launcher.cat.common, TAG + " rename failed: " + tmpFile.getName() + " → " + targetFile.getName());
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }

                return null;
            } catch (Exception e) {
                hok.launcher.error(hok.launcher.cat.common, TAG + " copy asset failed: " + e.getMessage());
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }

                // The target is deleted as well, so the non-empty check at the top cannot pick up
                // a leftover file on the next call.
                if (targetFile.exists()) {
                    targetFile.delete();
                }

                return null;
            }
        }
    }

    /**
     * 通过 MediaExtractor 校验文件中是否包含视频轨道
     */
    private boolean hasVideoTrack(String path) {
        // Opening the file with MediaExtractor confirms that the container parses. The method
        // returns true on the first track whose MIME starts with video/. Audio-only files, files
        // with no tracks and files that fail to open all return false, and the extractor is
        // released on every path.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat fmt = extractor.getTrackFormat(i);
                String mime = fmt.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    hok.launcher.info(hok.launcher.cat.common, "[SplashVideo][Path] video track found: mime=" + mime + ", path=" + path);
                    return true;
                }
            }
            hok.launcher.warning(hok.launcher.cat.common, "[SplashVideo][Path] no video track in file, trackCount=" + trackCount + ", path=" + path);
            return false;
        } catch (Exception e) {
            hok.launcher.warning(hok.launcher.cat.common, "[SplashVideo][Path] MediaExtractor failed: " + e.getMessage() + ", path=" + path);
            return false;
        } finally {
            extractor.release();
        }
    }

    /**
     * 快速校验缓存文件有效性（文件存在且 size >= MIN_VALID_FILE_SIZE）
     */
    private boolean isCachedFileValid(File file) {
        // This check reads file metadata only and runs no MediaExtractor pass. For example, a
        // readable file of 10240 bytes passes and one of 10239 bytes fails.
        return file.exists() && file.isFile() && file.canRead()
                && file.length() >= MIN_VALID_FILE_SIZE;
    }

    /**
     * 校验视频文件有效性
     */
    private boolean isValidVideoFile(String videoPath) {
        File file = new File(videoPath);
        // The size rule is the same as in isCachedFileValid, and only files that pass it go on to
        // the track scan. In the log, isFile and size are guarded by exists, so a missing file
        // shows false and 0B.
        if (!file.exists() || !file.isFile() || !file.canRead() || file.length() < MIN_VALID_FILE_SIZE) {
            hok.launcher.warning(hok.launcher.cat.common, "[SplashVideo][Path] file check failed: exists=" + file.exists()
                    + ", isFile=" + (file.exists() && file.isFile())
                    + ", size=" + (file.exists() ? file.length() : 0) + "B, path=" + videoPath);
            return false;
        }
        return hasVideoTrack(videoPath);
    }

    /**
     * 根据设备性能等级选择视频文件名
     *
     * @param perfLevel 设备性能等级
     * @return 视频文件名
     */
    private String selectVideoByPerformanceLevel(DevicePerformanceClassifier.PerformanceLevel perfLevel) {
        // perfLevel must be non-null, because a switch on a null enum throws NullPointerException.
        // Only HIGH maps to 1080p; every other level falls to default.
        switch (perfLevel) {
            case HIGH:
                return VIDEO_FILE_1080P;  // 高端机：1080p
            default:
                return VIDEO_FILE_360P;   // 其他：360p
        }
    }

    /**
     * 尝试使用根据设备性能等级选择的内置视频
     */
    private VideoPathResult tryBuiltinVideoByPerformance(DevicePerformanceClassifier.PerformanceLevel perfLevel) {
        String builtinVideoFile = selectVideoByPerformanceLevel(perfLevel);

        // UMI_DEBUG: 输出设备画质等级和选择的视频文件
        hok.launcher.info(hok.launcher.cat.common, TAG + " ====== VIDEO RESOLUTION SELECTION ======\n" +
            "  | Performance Level : " + perfLevel + "\n" +
            "  | Selected Video    : " + builtinVideoFile + "\n" +
            "  ========================================");

        try {
            // The asset is read from SplashVideo/<name> and written under the bare name. For
            // example, SplashVideo/splash_video_360p.mp4 becomes filesDir/splash_video_360p.mp4.
            File videoFile = copyAssetToInternalStorage(
                    "SplashVideo/" + builtinVideoFile,
                    builtinVideoFile
            );
            // The full check, including the video track scan, runs only on this path. A copy that
            // fails it returns null, and getVideoPath then moves on to the fallback URI.
            if (videoFile != null && videoFile.exists() && isValidVideoFile(videoFile.getAbsolutePath())) {
                hok.launcher.info(hok.launcher.cat.common, TAG + " using builtin video: " + videoFile.getAbsolutePath() + ", resolution=" + builtinVideoFile);
                return new VideoPathResult(videoFile.getAbsolutePath(), VideoSource.COPIED_ASSETS, false);
            }
        } catch (Exception e) {
            hok.launcher.error(hok.launcher.cat.common, TAG + " failed to load builtin video: " + builtinVideoFile + ", error=" + e.getMessage());
        }
        return null;
    }

    /**
     * 尝试使用之前从 assets 拷贝的缓存视频
     *
     * 只在缓存文件存在且有效时才使用；无效的缓存文件会被删除。
     */
    private VideoPathResult tryCachedVideo(DevicePerformanceClassifier.PerformanceLevel perfLevel) {
        String videoFile = selectVideoByPerformanceLevel(perfLevel);
        File cachedFile = new File(context.getFilesDir(), videoFile);

        // A missing file is the normal first-run case and returns quietly. An existing but invalid
        // file is deleted, because copyAssetToInternalStorage would otherwise reuse any non-empty
        // file under this name instead of copying afresh.
        if (!cachedFile.exists()) {
            return null;
        }

        if (!isCachedFileValid(cachedFile)) {
            hok.launcher.warning(hok.launcher.cat.common, TAG + " cached file invalid, deleting: " + cachedFile.getAbsolutePath());
            cachedFile.delete();
            return null;
        }

        hok.launcher.info(hok.launcher.cat.common, TAG + " using cached video: " + cachedFile.getAbsolutePath());
        return new VideoPathResult(cachedFile.getAbsolutePath(), VideoSource.COPIED_ASSETS, false);
    }

    /**
     * 自定义视频（文件校验）
     *
     * - 路径取自 PlayerPrefs 中的 TimiVideoPath，文件必须存在
     * - 头部校验和必须与 PlayerPrefs 中的 TimiVideoChecksum 一致（忽略大小写）
     * - 校验失败则上报并跳过自定义视频
     */
    private VideoPathResult tryCustomVideo() {
        // The stored path is read first. A missing path, a missing file or a missing stored
        // checksum each return null without sending a report.
        String customPath = SystemUtils.GetVideoPreferencesString(SplashVideoConstants.KEY_TIMI_VIDEO_PATH);
        if (TextUtils.isEmpty(customPath)) {
            return null;
        }

        File customFile = new File(customPath);
        if (!customFile.exists() || !customFile.isFile()) {
            hok.launcher.info(hok.launcher.cat.common, TAG + " custom video not found at agreed path: " + customPath);
            return null;
        }

        String expectedChecksum = SystemUtils.GetVideoPreferencesString(SplashVideoConstants.KEY_TIMI_VIDEO_CHECKSUM);
        if (TextUtils.isEmpty(expectedChecksum)) {
            hok.launcher.info(hok.launcher.cat.common, TAG + " no CRC in PlayerPrefs, skip custom video: " + customPath);
            return null;
        }

        // A null or empty computed checksum counts as a mismatch and is reported. The comparison
        // ignores case, so ABCD matches abcd.
        String actualChecksum = FileUtils.computeHeaderChecksum(customPath);
        if (!TextUtils.isEmpty(actualChecksum) && expectedChecksum.equalsIgnoreCase(actualChecksum)) {
            hok.launcher.info(hok.launcher.cat.common, TAG + " custom video validated ✓: " + customPath);
            return new VideoPathResult(customPath, VideoSource.CUSTOM, false);
        }
        hok.launcher.warning(hok.launcher.cat.common, TAG + " custom video CRC mismatch: expected=" + expectedChecksum + ", actual=" + actualChecksum + ", path=" + customPath);
        ReportHelper.getInstance().report(SplashVideoConstants.REPORT_CUSTOM_VIDEO_INVALID,
            SplashVideoConstants.PARAM_CUSTOM_INVALID_REASON, "checksum_mismatch");
        return null;
    }
}
