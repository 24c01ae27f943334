/*
 * Holds the shared string keys for the splash video feature: bundled video file names, the two
 * preference keys that point at a custom video, timer names, event names passed to ReportHelper,
 * the parameter names attached to those events, and a log prefix.
 */
package com.tornenor.module_umi.UI.Fragments.SplashVideo;

/**
 * SplashVideo 相关常量
 */
public final class SplashVideoConstants {

    /**
     * The private constructor keeps this a holder of constants only, with no instances.
     */
    private SplashVideoConstants() {}

    // ── 视频文件名 ──
    @Deprecated
    public static final String VIDEO_FILE_1080P = "splash_video_1080p.mp4";
    /**
     * VideoPosterExtractor builds its video and poster file names from these two constants. They
     * must match the names VideoPathProvider copies assets to, or the poster is looked up beside a
     * file that never exists.
     */
    public static final String VIDEO_FILE_360P = "splash_video_360p.mp4";

    // ── 自定义视频 CRC ──
    /** PlayerPrefs key：自定义视频校验和 */
    public static final String KEY_TIMI_VIDEO_CHECKSUM = "TimiVideoChecksum";
    /** PlayerPrefs key：自定义视频路径 */
    public static final String KEY_TIMI_VIDEO_PATH = "TimiVideoPath";

    // ── 计时器 Key ──
    public static final String TIMER_TOTAL = "SplashVideo_Total";
    public static final String TIMER_SURFACE_WAIT = "SplashVideo_SurfaceWait";
    public static final String TIMER_PATH_RESOLVE = "SplashVideo_PathResolve";
    public static final String TIMER_PREPARE = "SplashVideo_Prepare";
    public static final String TIMER_PLAY = "SplashVideo_Play";

    // ── 上报 Key ──
    public static final String REPORT_COMPLETE = "UMI_Splash_Complete";
    public static final String REPORT_SKIP = "UMI_Splash_Skip";
    public static final String REPORT_ERROR = "UMI_Splash_Error";
    public static final String REPORT_TIMEOUT = "UMI_Splash_Timeout";
    /**
     * VideoPathProvider.tryCustomVideo sends this event only when the stored checksum does not
     * match the file. It pairs the event with PARAM_CUSTOM_INVALID_REASON set to
     * checksum_mismatch.
     */
    public static final String REPORT_CUSTOM_VIDEO_INVALID = "UMI_Splash_CustomInvalid";
    public static final String REPORT_PLAY = "UMI_Splash_Play";

    // ── 上报参数 Key ──
    public static final String PARAM_DURATION_MS = "duration_ms";
    public static final String PARAM_COLD_START_TOTAL_MS = "cold_start_total_ms";
    public static final String PARAM_SKIP_REASON = "skip_reason";
    public static final String PARAM_ERROR_MSG = "error_msg";
    public static final String PARAM_TIMEOUT_STAGE = "timeout_stage";
    public static final String PARAM_PLAY_ELAPSED_MS = "play_elapsed_ms";
    public static final String PARAM_STATE = "state";
    public static final String PARAM_PATH_RESOLVE_MS = "path_resolve_ms";
    public static final String PARAM_PREPARE_ELAPSED_MS = "prepare_elapsed_ms";
    public static final String PARAM_TOTAL_ELAPSED_MS = "total_elapsed_ms";
    public static final String PARAM_PRELOADER_USED = "preloader_used";
    public static final String PARAM_CUSTOM_INVALID_REASON = "custom_invalid_reason";
    public static final String PARAM_VIDEO_SOURCE = "video_source";
    public static final String PARAM_PERFORMANCE_LEVEL = "performance_level";
    public static final String PARAM_RESOLUTION = "resolution";
    public static final String PARAM_DEVICE_TIER = "device_tier";
    public static final String PARAM_CUSTOM_VIDEO_TIER = "custom_video_tier";
    public static final String PARAM_FIRST_FRAME_DELAY_MS = "first_frame_delay_ms";

    // ── 日志 Tag ──
    public static final String LOG_PREFIX = "[SplashVideo]";
}
