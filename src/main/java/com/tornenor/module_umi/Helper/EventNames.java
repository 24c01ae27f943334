/*
 * Event type keys for EventBus, where register and post match them by string equality. Each
 * constant therefore needs a distinct value, and the sender and receiver must use the same
 * constant.
 */
package com.tornenor.module_umi.Helper;

public class EventNames {
    // 进度条更新事件
    public static final String EVENT_PROGRESS_UPDATE        = "EventProgressUpdate";

    // 任务状态更新事件
    public static final String EVENT_TASK_STATUS_UPDATE     = "EventTaskStatusUpdate";

    // 隐藏进度条事件
    public static final String EVENT_HIDE_PROGRESS          = "EventHideProgress";

    // 显示更新提示事件
    public static final String EVENT_SHOW_UPDATE_TIPS       = "EventShowUpdateTips";

    // 所有任务完成事件
    public static final String EVENT_ALL_TASK_COMPLETE      = "EventAllTaskComplete";

    // 解压任务完成事件
    public static final String EVENT_UNZIP_TASK_COMPLETE    = "EventUnzipTaskComplete";

    // 解压任务错误事件
    public static final String EVENT_UNZIP_TASK_ERROR       = "EventUnzipTaskError";

    // 更新任务错误事件
    public static final String EVENT_UPDATE_TASK_ERROR      = "EventUpdateTaskError";

    // 消息框点击事件
    public static final String EVENT_MESSAGEBOX_CLICK       = "EventMessageBoxClick";

    // 更新提示点击事件
    public static final String EVENT_UPDATE_TIPS_CLICK      = "EventUpdateTipsClick";

    // 宣传片事件
    public static final String EVENT_SPLASH_VIDEO_COMPLETE  = "EventSplashVideoComplete";
    /**
     * Error, prepared, release and failed are separate keys, so an observer of one of them
     * receives none of the others.
     */
    public static final String EVENT_SPLASH_VIDEO_ERROR     = "EventSplashVideoError";
    public static final String EVENT_SPLASH_VIDEO_PREPARED  = "EventSplashVideoPrepared";
    public static final String EVENT_SPLASH_VIDEO_RELEASE   = "EventSplashVideoRelease";
    public static final String EVENT_SPLASH_VIDEO_FAILED    = "EventSplashVideoFailed";

    public static final String EVENT_ROOT_VIEW_REMOVED      = "EventRootViewRemoved";
    public static final String EVENT_SHOULD_LOAD_UNITY      = "EventShouldLoadUnity";

    /**
     * Posted by RunningState.updateCurrentState on each state change, with a BackgroundEventData
     * carrying the new state code.
     */
    public static final String EVENT_UPDATE_BQ_INFO         = "EventUpdateBQInfo";
}
