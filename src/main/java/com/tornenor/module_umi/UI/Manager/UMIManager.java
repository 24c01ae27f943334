/*
 * Runs the launcher screen of a Unity-hosting activity: it adds the loading fragments, decides
 * whether and when the splash video plays, reacts to task events, and hands off to Unity. init
 * must run first; it stores the activity, binds the splash container and black mask, and registers
 * a UMIEventListener that calls back into the EventCallback methods. It then takes one of three
 * video paths: a skip policy seals the decision at once, a warm start opens a timed decision
 * window, and a first launch waits for onUnzipComplete. Three atomic flags settle the racing
 * callbacks: videoDecisionSealed lets at most one of timeout or preloader-ready act,
 * videoPlaybackDispatched claims playback once, and unityLoaded lets loadUnity proceed once.
 * onStop, onDestroy and destroyAll tear state down to different depths, and all of them go through
 * cancelVideoDecisionWindow.
 */
package com.tornenor.module_umi.UI.Manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import updatelog.AppLoggers;

import com.tornenor.module_umi.BaseActivity;
import com.tornenor.module_umi.Helper.Event;
import com.tornenor.module_umi.Helper.EventBus;
import com.tornenor.module_umi.Helper.ReportHelper;
import com.tornenor.module_umi.Helper.RunningState;
import com.tornenor.module_umi.R;
import com.tornenor.module_umi.Tasks.BasicTask;
import com.tornenor.module_umi.Tasks.TaskExecutor;
import com.tornenor.module_umi.Tasks.TaskFactory;
import com.tornenor.module_umi.UI.Fragments.FragmentContainerIds;
import com.tornenor.module_umi.UI.Fragments.FragmentHelper;
import com.tornenor.module_umi.UI.Fragments.FragmentNameEnum;
import com.tornenor.module_umi.UI.Fragments.MessageBox.MessageBoxFragment;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.DevicePerformanceClassifier;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.MediaPlayerPreloader;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.SplashBgPreloader;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.VideoPosterExtractor;
import com.tornenor.module_umi.UI.Fragments.UpdateTips.UpdateTipsFragment;
import com.tornenor.module_umi.Utils.SystemUtils;
import com.tornenor.module_umi.Utils.TimeUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import umi.api;
import umi.task_type;

/**
 * UMI 管理器
 * 负责协调解压任务、视频播放、Fragment管理等所有UMI相关功能
 *
 * 启动路径：
 * 1. 免视频路径 → sealVideoDecision，立即通知 Activity 视频已跳过
 * 2. 热启动（无需解压）→ 立即打开视频决策窗口
 * 3. 首次安装（需要解压）→ 等待解压完成事件后再决定是否播放视频
 * Unity 统一由 EVENT_SHOULD_LOAD_UNITY 触发加载。
 */
public class UMIManager implements UMIEventListener.EventCallback {

    private static final String TAG = "UMIManager";
    /** Loading 遮罩淡出时长 */
    private static final int FADE_OUT_DURATION_MS = 200;

    /**
     * Created in init and nulled by onStop, destroyAll and releaseResourcesDeferred; most fragment
     * helpers below return early when it is null, so after teardown their calls do nothing.
     */
    private FragmentHelper fragmentHelper;

    /**
     * Bound to the main looper, so posted work runs on the UI thread in FIFO order; the pre-attach
     * and showSplashVideo posts rely on that order. onDestroy and destroyAll empty its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Flipped once by loadUnity's compareAndSet and never reset here; the video callbacks read it
     * to decide whether the loading fragment still has to be shown.
     */
    private final AtomicBoolean unityLoaded = new AtomicBoolean(false);
    /**
     * Taken from TaskFactory.hasUnzipTask in init; true means the first-launch path. It gates the
     * video decision in onUnzipComplete and whether onFirstProgressUpdate shows the progress bar.
     */
    private volatile boolean requiresAssetExtraction = false;
    /** Set by an unzip error: its box stands until its button exits the app, and Unity does not load. */
    private volatile boolean unzipFailed = false;

    /**
     * Claimed by compareAndSet before showSplashVideo is scheduled on the warm-start ready path
     * and in onUnzipComplete; sealVideoDecision sets it outright. The deferred pre-attach still
     * runs after sealing only if this is set.
     */
    private final AtomicBoolean videoPlaybackDispatched = new AtomicBoolean(false);

    /**
     * The race flag between a decision window's timeout runnable and its preloader ready listener:
     * whichever flips it from false to true first acts, and the other returns.
     * cancelVideoDecisionWindow sets it so that neither acts.
     */
    private final AtomicBoolean videoDecisionSealed = new AtomicBoolean(false);

    /**
     * Either pre-created by prepareAndShowSplashContainer or created fresh in showSplashVideo; the
     * warm-start timeout, onStop and destroyAll remove its view before nulling it, and
     * releaseResourcesDeferred only drops the reference.
     */
    private SplashVideoManager videoManager;
    /**
     * Looked up by id in init; when the layout lacks it, prepareAndShowSplashContainer returns at
     * once and showSplashVideo reports the video as skipped.
     */
    private ViewGroup splashContainer;

    /**
     * Filled with the video poster or the SplashBg bitmap behind the video; it may be null, so
     * every use checks it first.
     */
    private ImageView blackMask;
    private UMIEventListener eventListener;
    /**
     * The activity passed to init, cast to BaseActivity, Activity or Context where used;
     * destroyAll nulls it, after which the instanceof checks below fail and those steps are
     * skipped.
     */
    private LifecycleOwner lifecycleOwner;
    private FragmentManager fragmentManager;
    /** onStop 后为 true，用于拦截之后到达的事件回调 */
    private final AtomicBoolean isStopped = new AtomicBoolean(false);

    /** 视频决策窗口超时 Runnable，就绪或销毁时取消 */
    private Runnable videoDecisionTimeoutRunnable;

    /**
     * SplashBg 尚未就绪时注册的回调：就绪后填充 black_mask，
     * 容器仍可见且已 attach 时以 120ms 淡入。
     */
    private Runnable splashContainerBgReadyCallback;

    /** 标记启动画面已退出（仅通知，不影响流程） */
    private volatile boolean splashScreenExited = false;

    // ==================== TaskExecutor ====================

    /**
     * 任务执行器。
     */
    private TaskExecutor taskExecutor = new TaskExecutor();

    // ==================== Fragment 管理 ====================

    /**
     * 添加基础 Fragment：Background 正常添加，Progressbar 以隐藏状态添加。
     */
    private void initBasicFragments() {
        // Progressbar starts hidden because showProgress and hideProgress only toggle visibility
        // and never add it; the bar therefore exists only if this ran.
        fragmentHelper.addFragmentToActivity(FragmentNameEnum.Fragment_Background.getTag());
        fragmentHelper.addFragmentToActivityHidden(FragmentNameEnum.Fragment_Progressbar.getTag());
    }

    private void showLoadingFragment() {
        if (fragmentHelper == null) return;
        FragmentNameEnum loadingEnum = FragmentNameEnum.Fragment_Loading;
        // The existence check lets onFadeOutStart, the onComplete fallback and loadUnity all call
        // this while only one loading fragment gets added.
        if (!fragmentHelper.isFragmentExists(loadingEnum.getTag())) {
            fragmentHelper.addFragmentToActivity(loadingEnum.getTag());
        }
    }

    private void showUpdateTips() {
        if (fragmentHelper == null) return;
        // Guards against a repeated EVENT_SHOW_UPDATE_TIPS adding a second tips fragment; the
        // instance comes from the enum and is placed in the enum's container under the enum's tag.
        if (!fragmentHelper.isFragmentExists(FragmentNameEnum.Fragment_UpdateTips.getTag())) {
            UpdateTipsFragment fragObj =
                    (UpdateTipsFragment) FragmentNameEnum.Fragment_UpdateTips.newInstance();
            fragmentHelper.addFragmentToActivity(fragObj,
                    FragmentNameEnum.Fragment_UpdateTips.getContainerId(),
                    FragmentNameEnum.Fragment_UpdateTips.getTag());
        }
    }

    private void removeUpdateTips() {
        if (fragmentHelper == null) return;
        // Called after the user's choice has been sent to the update task, so the tips fragment
        // leaves only once that command has gone out.
        if (fragmentHelper.isFragmentExists(FragmentNameEnum.Fragment_UpdateTips.getTag())) {
            fragmentHelper.removeFragmentByTag(FragmentNameEnum.Fragment_UpdateTips.getTag(), false);
        }
    }

    /** 显示进度条（仅在已添加时） */
    private void showProgress() {
        if (fragmentHelper == null) return;
        FragmentNameEnum progressEnum = FragmentNameEnum.Fragment_Progressbar;
        // If the fragment was never added, the call does nothing, because nothing here adds it
        // visible.
        if (fragmentHelper.isFragmentExists(progressEnum.getTag())) {
            fragmentHelper.setFragmentVisibilityByTag(progressEnum.getTag(), true);
        }
    }

    private void hideProgress() {
        if (fragmentHelper == null) return;
        FragmentNameEnum progressEnum = FragmentNameEnum.Fragment_Progressbar;
        if (fragmentHelper.isFragmentExists(progressEnum.getTag())) {
            fragmentHelper.setFragmentVisibilityByTag(progressEnum.getTag(), false);
        }
        // The listener's progress trigger is reset on every hide, even when the progress fragment
        // does not exist.
        if (eventListener != null) {
            eventListener.resetProgressTrigger();
        }
    }

    // ==================== 语言初始化 ====================

    /**
     * 将系统语言下发到 C++ i18n 层，驱动 api.i18n_format 返回对应语言的文案。
     *
     * 映射规则：
     *   zh + TW / HK / CN → "zh_TW" / "zh_HK" / "zh_CN"
     *   其余中文          → "zh"
     *   其余语言          → 保留 language 字段原始值
     *
     * 在 registerListenersAndDeferModuleInit 中同步调用。
     */
    private void initLocalLanguage() {
        Locale locale = SystemUtils.getCurrentSystemLocale();
        String language = locale.getLanguage(); // "zh", "en", "ja", "de" ...
        String country  = locale.getCountry();  // "CN", "TW", "US", "JP" ...

        String isoCode;
        // Only the exact lowercase "zh" enters this branch; the country, however, is compared
        // without regard to case.
        if ("zh".equals(language)) {
            // TW/HK/CN → zh_地区，其余中文 → zh
            if ("TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country) || "CN".equalsIgnoreCase(country)) {
                // Example: language "zh" with country "tw" passes equalsIgnoreCase, and
                // toUpperCase turns the code into "zh_TW".
                isoCode = language + "_" + country.toUpperCase();
            } else {
                // Chinese with any other country, such as "SG" or an empty country, falls back to
                // plain "zh".
                isoCode = "zh";
            }
        } else {
            // 其余语言直接使用 Locale.getLanguage() 的值
            isoCode = language;
        }

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [INIT] initLocalLanguage — language=" + isoCode);
        // Runs during init, so later api.i18n_format lookups, such as the Confirm label in
        // onUnzipError, use this language.
        api.set_i18n_ISO_language_codes(isoCode);
    }

    // ==================== 视频播放 ====================

    /** 注册所有事件监听器、同步语言设置，并将 atmosphere 下载推迟到 handler 的下一条消息执行。 */
    private void registerListenersAndDeferModuleInit() {
        // Needs init to have set lifecycleOwner already; the cast assumes the owner is a
        // BaseActivity.
        BaseActivity activity = (BaseActivity) lifecycleOwner;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [INIT] registerListenersAndDeferModuleInit start");

        // 1. 注册事件监听器
        eventListener = new UMIEventListener(activity, this);
        eventListener.registerAll();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [INIT] event listeners registered");

        // 同步语言设置到 C++ 层
        initLocalLanguage();

        TimeUtils.getInstance().recordAndPrintAppElapsedTime("DownloadAtmosphereDeferred");
        // 2. 将 atmosphere 下载推迟到 handler 的下一条消息
        handler.post(() -> {
            // Checked when the message runs rather than when it is posted, because destroyAll may
            // null lifecycleOwner in between; onDestroy drops the message entirely by clearing the
            // handler queue.
            if (lifecycleOwner != null) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [ATMOSPHERE] startAtmosphereDownload — deferred post executing");
                startAtmosphereDownload((BaseActivity) lifecycleOwner);
            } else {
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [ATMOSPHERE] startAtmosphereDownload — deferred post skipped "
                    + "(lifecycleOwner=null, Activity destroyed)");
            }
        });

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [INIT] registerListenersAndDeferModuleInit complete "
                + "— atmosphere download deferred via handler.post");
    }

    private void releaseResourcesDeferred() {
        // 推迟到 handler 的下一条消息再释放
        handler.post(() -> {
            // Once this runs, runTasks and stopAllTasks find taskExecutor null and only log, and
            // every fragment helper returns early.
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [EVENT] releaseResourcesDeferred — releasing deferred resources");
            videoManager = null;
            taskExecutor = null;
            if (fragmentHelper != null) {
                fragmentHelper.onDestroy();
                fragmentHelper = null;
            }
        });
    }

    /**
     * 热启动视频决策窗口：在 init() 时立即调用。
     * 预加载已就绪时 post showSplashVideo()；否则打开超时窗口（按设备档位 500/1000/1500ms），
     * 窗口内就绪则 post showSplashVideo，超时则 dispatchVideoSkipped。
     */
    private void openVideoDecisionWindow() {
        // The container is shown first in both branches, so the poster or SplashBg covers the
        // screen while the decision is pending.
        boolean ready = MediaPlayerPreloader.isReady();
        prepareAndShowSplashContainer(ready);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] openVideoDecisionWindow — preloaderReady=" + ready);
        if (ready) {
            // Sealing comes first and claiming playback second; if the decision was already
            // sealed, for example by the skip policy or a cancel, nothing is posted.
            if (videoDecisionSealed.compareAndSet(false, true)
                    && videoPlaybackDispatched.compareAndSet(false, true)) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] preloader ready \u2192 showSplashVideo() posted "
                    + "(ordered after preAttachVideoView, no fallback)");
                // Posted so it runs after the pre-attach posted in prepareAndShowSplashContainer
                handler.post(() -> {
                    // Skipped only when both are null, as after destroyAll; after onStop only
                    // videoManager is null, and showSplashVideo then builds a fresh manager.
                    if (videoManager == null && splashContainer == null) {
                        AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] posted showSplashVideo skipped \u2014 state destroyed");
                        return;
                    }
                    showSplashVideo();
                });
            } else {
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] preloader ready but CAS blocked "
                    + "(videoDecisionSealed=" + videoDecisionSealed.get()
                    + ", videoPlaybackDispatched=" + videoPlaybackDispatched.get() + ")");
            }
            return;
        }
        // Example: a MEDIUM device gets a 1000ms window, and a preloader still not ready after
        // that long leads to the video being skipped.
        int timeoutMs = resolveVideoDecisionTimeoutMs();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] preloader not ready — opening decision window, timeoutMs="
            + timeoutMs);
        videoDecisionTimeoutRunnable = () -> {
            if (!videoDecisionSealed.compareAndSet(false, true)) {
                return;
            }
            // The losing ready listener is cancelled here as well, so it cannot fire after the
            // skip has been dispatched.
            MediaPlayerPreloader.cancelReadyListener();
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] decision window TIMEOUT (" + timeoutMs
                        + "ms) — preloader not ready, skip video");
            // The manager pre-created for this video never plays: its view and overlay window leave now.
            if (videoManager != null) {
                videoManager.removeVideoView();
                videoManager = null;
            }
            dispatchVideoSkipped();
        };
        handler.postDelayed(videoDecisionTimeoutRunnable, timeoutMs);
        MediaPlayerPreloader.addReadyListener(() -> {
            // The same compareAndSet as the timeout: if the timeout or a cancel sealed first, this
            // callback does nothing.
            if (!videoDecisionSealed.compareAndSet(false, true)) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] preloader ready callback — decision already sealed "
                    + "(timeout won), no-op");
                return;
            }
            // The pending timeout is removed so it cannot call dispatchVideoSkipped after the
            // video has started.
            handler.removeCallbacks(videoDecisionTimeoutRunnable);
            videoDecisionTimeoutRunnable = null;
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] preloader ready within decision window \u2192 showSplashVideo() posted "
                    + "(ordered after preAttachVideoView)");
            // Playback is claimed separately, because sealVideoDecision can set this flag without
            // going through the window.
            if (videoPlaybackDispatched.compareAndSet(false, true)) {
                // Posted so it runs after the pre-attach posted in prepareAndShowSplashContainer
                handler.post(() -> {
                    // destroyAll nulls splashContainer; in that case the posted playback is
                    // dropped rather than reaching showSplashVideo's skip branch.
                    if (splashContainer == null) {
                        AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] posted showSplashVideo skipped \u2014 splashContainer null");
                        return;
                    }
                    showSplashVideo();
                });
            }
        });
    }

    /**
     * 首次启动视频等待窗口：解压完成时预加载仍未就绪，
     * 打开等待窗口（按设备档位 3000/5000/8000ms），窗口内就绪则 showSplashVideo()，超时则放弃视频。
     */
    private void openPostExtractionVideoWindow() {
        // Reached only from onUnzipComplete after it has claimed videoPlaybackDispatched, so the
        // ready listener below calls showSplashVideo without claiming again and without posting.
        int timeoutMs = resolvePostExtractionTimeoutMs();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] post-extraction wait window open "
            + "— timeoutMs=" + timeoutMs + " (includes VideoPreloader copy + prepareAsync time for LOW devices)");
        videoDecisionTimeoutRunnable = () -> {
            // If a cancel from onStop or onDestroy sealed the decision first, the timeout no
            // longer reports a skip.
            if (!videoDecisionSealed.compareAndSet(false, true)) {
                return;
            }
            MediaPlayerPreloader.cancelReadyListener();
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] post-extraction wait window TIMEOUT (" + timeoutMs
                        + "ms) — preloader still not ready, skip video");
            dispatchVideoSkipped();
        };
        handler.postDelayed(videoDecisionTimeoutRunnable, timeoutMs);
        MediaPlayerPreloader.addReadyListener(() -> {
            if (!videoDecisionSealed.compareAndSet(false, true)) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] post-extraction ready callback "
                    + "— decision already sealed (timeout won), no-op");
                return;
            }
            // Only the first of ready and timeout gets here, so clearing the shared runnable field
            // cannot remove the other window's runnable.
            handler.removeCallbacks(videoDecisionTimeoutRunnable);
            videoDecisionTimeoutRunnable = null;
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] preloader ready within post-extraction window \u2192 showSplashVideo()");
            showSplashVideo();
        });
    }

    /**
     * 首次启动等待窗口时长，按设备性能档位：HIGH 3000ms，MEDIUM 5000ms，其余 8000ms。
     */
    private int resolvePostExtractionTimeoutMs() {
        // Without a Context the device cannot be classified, so the MEDIUM value of 5000ms is
        // used.
        if (!(lifecycleOwner instanceof Context)) {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] resolvePostExtractionTimeoutMs — fallback=5000ms");
            return 5000;
        }
        DevicePerformanceClassifier.PerformanceLevel level =
                DevicePerformanceClassifier.getClassification((Context) lifecycleOwner);
        int timeoutMs;
        switch (level) {
            case HIGH:
                timeoutMs = 3000;
                break;
            case MEDIUM:
                timeoutMs = 5000;
                break;
            // Covers LOW and any other level the classifier returns.
            default:
                timeoutMs = 8000;
                break;
        }
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] resolvePostExtractionTimeoutMs — tier=" + level
                + ", timeoutMs=" + timeoutMs);
        return timeoutMs;
    }

    /**
     * 热启动决策窗口时长，按设备性能档位：HIGH 500ms，MEDIUM 1000ms，其余 1500ms。
     */
    private int resolveVideoDecisionTimeoutMs() {
        // The fallback of 1000ms equals the MEDIUM value.
        if (!(lifecycleOwner instanceof Context)) {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [VIDEO] resolveVideoDecisionTimeoutMs — lifecycleOwner is not a Context, fallback=1000ms");
            return 1000;
        }
        DevicePerformanceClassifier.PerformanceLevel level =
                DevicePerformanceClassifier.getClassification((Context) lifecycleOwner);
        int timeoutMs;
        switch (level) {
            case HIGH:
                timeoutMs = 500;
                break;
            case MEDIUM:
                timeoutMs = 1000;
                break;
            default:
                // The slowest tier waits three times as long as HIGH: 1500ms against 500ms.
                timeoutMs = 1500;
                break;
        }
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [VIDEO] resolveVideoDecisionTimeoutMs — tier=" + level + ", timeoutMs=" + timeoutMs);
        return timeoutMs;
    }

    /**
     * 从磁盘解码视频封面，文件不存在、解码失败或异常时返回 null。
     */
    private Bitmap loadPosterBitmapForSplash() {
        if (!(lifecycleOwner instanceof Context)) {
            return null;
        }
        try {
            File posterFile = VideoPosterExtractor.getPosterFile((Context) lifecycleOwner);
            // On a warm start the poster may not have been extracted yet; returning null lets the
            // caller use the SplashBg bitmap instead.
            if (!posterFile.exists()) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] loadPosterBitmapForSplash — poster file not yet extracted, "
                        + "will use SplashBg fallback");
                return null;
            }
            // BitmapFactory.decodeFile returns null for an unreadable or undecodable file instead
            // of throwing.
            Bitmap poster = BitmapFactory.decodeFile(posterFile.getAbsolutePath());
            if (poster == null) {
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] loadPosterBitmapForSplash — decode returned null");
                return null;
            }
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] loadPosterBitmapForSplash — loaded "
                    + poster.getWidth() + "x" + poster.getHeight());
            return poster;
        } catch (Exception e) {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] loadPosterBitmapForSplash — exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * 显示 splashContainer（已可见时直接返回）。
     * preloaderReady=true：以视频封面（无则 SplashBg）填充 black_mask，容器直接以 alpha=1 显示；
     * preloaderReady=false：SplashBg 已就绪时填充并淡入 120ms，否则容器直接显示并注册 SplashBg 就绪回调。
     * 未跳过视频时预创建 SplashVideoManager，并在下一条消息中 preAttachVideoView。
     */
    private void prepareAndShowSplashContainer(boolean preloaderReady) {
        if (splashContainer == null) {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] prepareAndShowSplashContainer — splashContainer not initialized, skip");
            return;
        }
        // Makes a second call a no-op; the early return also skips the pre-creation block at the
        // end, so showSplashVideo after the warm-start window creates its own manager whenever
        // none is left.
        if (splashContainer.getVisibility() == View.VISIBLE) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] prepareAndShowSplashContainer — container already VISIBLE, skip (idempotent)");
            return;
        }

        // Ready means the video is about to play, so the container appears at full alpha at once
        // and no fade overlaps the video.
        if (preloaderReady) {
            // Video poster decoded from disk; null if not extracted yet.
            Bitmap posterBitmap = loadPosterBitmapForSplash();
            // 无封面时回退到 SplashBg
            Bitmap splashBg = null;
            // The poster is preferred because it matches the video's first frame; SplashBg is read
            // only when no poster is available.
            if (posterBitmap == null) {
                splashBg = SplashBgPreloader.getBitmap();
            }
            /** 获取当前需要回填的背景 */
            Bitmap fillBitmap = posterBitmap != null ? posterBitmap : splashBg;

            // With neither bitmap loaded, the mask keeps its current content.
            if (fillBitmap != null && blackMask != null) {
                blackMask.setImageBitmap(fillBitmap);
                blackMask.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            splashContainer.setAlpha(1f);
            splashContainer.setVisibility(View.VISIBLE);
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] prepareAndShowSplashContainer — preloaderReady=true, fill="
                    + (posterBitmap != null ? "videoPoster" : (splashBg != null ? "splashBg" : "NONE(black)"))
                    + ", VISIBLE with alpha=1 (hard swap over SplashBg, zero cross-fade artifact)");
        } else {
            // Not ready, or called from showSplashVideo with false: the poster is not tried, and
            // only SplashBg can fill the mask.
            Bitmap splashBg = SplashBgPreloader.getBitmap();
            if (splashBg != null) {
                if (blackMask != null) {
                    blackMask.setImageBitmap(splashBg);
                }
                splashContainer.setAlpha(0f);
                splashContainer.setVisibility(View.VISIBLE);
                // A detached container is set to full alpha directly instead of being left at
                // alpha 0 waiting for an animation.
                if (splashContainer.isAttachedToWindow()) {
                    splashContainer.animate().alpha(1f).setDuration(120L)
                            .setInterpolator(new AccelerateInterpolator()).start();
                } else {
                    splashContainer.setAlpha(1f);
                }
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] prepareAndShowSplashContainer — preloaderReady=false, "
                        + "SplashBg ready, black_mask filled, container fade-in 120ms started");
            } else {
                splashContainer.setAlpha(1f);
                splashContainer.setVisibility(View.VISIBLE);
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] prepareAndShowSplashContainer — preloaderReady=false, "
                        + "SplashBg IO pending, container visible (alpha=1), registering splashContainerBgReadyCallback");
                // The views are captured now, so the callback works on these instances even if
                // destroyAll nulls the fields before SplashBg finishes loading.
                final ViewGroup container = splashContainer;
                final ImageView maskRef = blackMask;
                splashContainerBgReadyCallback = () -> {
                    // The field is cleared first, so cancelVideoDecisionWindow does not try to
                    // remove a callback that has already run.
                    splashContainerBgReadyCallback = null;
                    Bitmap bgAfterIO = SplashBgPreloader.getBitmap();
                    if (bgAfterIO == null) return;
                    if (maskRef != null) {
                        maskRef.setImageBitmap(bgAfterIO);
                    }
                    // Fades only a container that is still shown and attached; onStop may have
                    // removed it while the bitmap was loading.
                    if (container.getVisibility() == View.VISIBLE && container.isAttachedToWindow()) {
                        container.setAlpha(0f);
                        container.animate().alpha(1f).setDuration(120L)
                                .setInterpolator(new AccelerateInterpolator()).start();
                        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] splashContainerBgReadyCallback "
                            + "— black_mask filled + container fade-in 120ms");
                    } else {
                        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] splashContainerBgReadyCallback "
                            + "— container no longer visible or detached, skip fade-in");
                    }
                };
                SplashBgPreloader.addReadyCallback(splashContainerBgReadyCallback);
            }
        }

        // Pre-creation happens only when video is allowed, no manager exists yet and the decision
        // is open; a sealed decision means the video never needs a view.
        if (!SystemUtils.shouldSkipVideo()
                && videoManager == null
                && !videoDecisionSealed.get()) {
            /** 预创建 SplashVideoManager */
            videoManager = new SplashVideoManager(splashContainer, (Activity) lifecycleOwner);
            // preAttachVideoView 放到 handler 的下一条消息执行
            handler.post(() -> {
                // This is checked again when the message runs, because between the post and the
                // run onStop may have nulled videoManager, or a cancel or timeout may have sealed
                // the decision without claiming playback. The pre-attach is then dropped.
                if (videoManager != null
                        && (!videoDecisionSealed.get() || videoPlaybackDispatched.get())) {
                    videoManager.preAttachVideoView();
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] SplashVideoView pre-attached (post-first-traversal) \u2014 overlayRoot window created synchronously, no deferred token retry");
                }
            });
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] SplashVideoManager pre-created, "
                    + "preAttachVideoView scheduled next tick (fix for 2936ms WarmStart surface delay + 260ms overlayRoot defer)");
        }
    }

    /**
     * 播放开屏视频：跳过视频时封印决策；splashContainer 缺失时通知视频已跳过；
     * 否则显示容器，复用或新建 SplashVideoManager 并开始播放。
     */
    private void showSplashVideo() {

        if (SystemUtils.shouldSkipVideo()) {
            // 防御性兜底：正常情况下 init / 解压完成时已拦截免视频路径
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [VIDEO] showSplashVideo \u2014 Layer 2 final guard triggered "
                    + "\u2192 sealVideoDecision (should have been caught by Layer 1)");
            sealVideoDecision();
            return;
        }
        // Reporting a skip here keeps the activity from waiting for a video completion that would
        // never come.
        if (splashContainer == null) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "UMIManager: [VIDEO] showSplashVideo \u2014 splashContainer not initialized, skip "
                    + "\u2192 dispatchVideoSkipped to unblock splashVideoComplete gate");
            dispatchVideoSkipped();
            return;
        }
        // After the warm-start window the container is already visible and this returns at once.
        // On first launch with the preloader ready, the decision is still open, so this call
        // pre-creates a manager that the branch below reuses.
        prepareAndShowSplashContainer(false);
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("showSplashVideo");

        // WarmStart path: reuse the videoManager pre-created in prepareAndShowSplashContainer.
        // FirstLaunch path: create fresh.
        if (videoManager == null) {
            videoManager = new SplashVideoManager(splashContainer, (Activity) lifecycleOwner);
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [VIDEO] showSplashVideo \u2014 videoManager created fresh (FirstLaunch path)");
        } else {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [VIDEO] showSplashVideo \u2014 reusing pre-created videoManager "
                    + "(WarmStart path)");
        }
        videoManager.setCallback(new SplashVideoManager.Callback() {
            @Override
            public void onComplete(boolean success) {
                // Callbacks that arrive after onStop are ignored, so a stopped activity is not
                // told about completion and gets no new fragments.
                if (isStopped.get()) return;
                // 视频完成只通知 Activity；Unity 加载由 EVENT_SHOULD_LOAD_UNITY 触发。
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [VIDEO] SplashVideoManager.callback \u2014 success=" + success
                        + ", notifying activity via onSplashVideoComplete");
                if (lifecycleOwner instanceof BaseActivity) {
                    ((BaseActivity) lifecycleOwner).onSplashVideoComplete(success);
                }
                // Unity 尚未加载时兜底显示 LoadingFragment 和进度条
                if (!unityLoaded.get()) {
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [VIDEO] onComplete fallback \u2014 ensuring LoadingFragment visible "
                            + "(animate=false error/timeout path or onFadeOutStart not triggered)");
                    showLoadingFragment();
                    showProgress();
                }
            }

            @Override
            public void onFirstFrameReady() {
                if (lifecycleOwner instanceof BaseActivity) {
                    ((BaseActivity) lifecycleOwner).setVideoFirstFrameReady();
                }
            }

            @Override
            public void onFadeOutStart() {
                if (isStopped.get()) return;
                // 淡出期间 Unity 尚未加载时提前添加 LoadingFragment 和进度条
                if (!unityLoaded.get()) {
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [VIDEO] onFadeOutStart \u2014 pre-adding LoadingFragment during fade-out window");
                    showLoadingFragment();
                    showProgress();
                }
            }
        });
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("SplashVideoManager.addSplashVideo()");
        // The callback is set before playback starts, so every event raised by playback reaches
        // it.
        videoManager.addSplashVideo();
        TimeUtils.getInstance().printElapsedTime("showSplashVideo");
        TimeUtils.getInstance().printElapsedTime("SplashVideoManager.addSplashVideo()");
    }

    /**
     * 初始化 AtmosphereManager 并开始下载全部内容（所有启动路径均执行）。
     */
    private void startAtmosphereDownload(Context context) {
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("DownloadAtmosphereFiles");
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("DownloadAtmosphereTask");
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [ATMOSPHERE] startAtmosphereDownload — begin");
        // init runs before downloadAll on the same singleton; the completion lambda only prints
        // timing and does not touch this manager.
        AtmosphereManager.getInstance().init(context);
        AtmosphereManager.getInstance().downloadAll(() -> {
            TimeUtils.getInstance().printElapsedTime("DownloadAtmosphereTask");
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [ATMOSPHERE] startAtmosphereDownload — complete");
        });
        // DownloadAtmosphereFiles is printed when downloadAll returns, and DownloadAtmosphereTask
        // when its completion callback runs.
        TimeUtils.getInstance().printElapsedTime("DownloadAtmosphereFiles");
    }

    // ==================== EventCallback 实现 ====================

    /**
     * 收到可以加载 Unity 的事件：首次加载前上报耗时，隐藏进度条并加载 Unity。
     */
    @Override
    public void onShouldLoadUnity() {
        if (isStopped.get()) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [GUARD] onShouldLoadUnity BLOCKED "
                + "\u2014 isStopped=true, event swallowed");
            return;
        }
        // Once an unzip error has set this flag, Unity never loads, and the error box stays until
        // its button exits the app.
        if (unzipFailed) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [GUARD] onShouldLoadUnity BLOCKED \u2014 unzip error box stands");
            return;
        }
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [EVENT] EVENT_SHOULD_LOAD_UNITY received "
                + "— requiresAssetExtraction=" + requiresAssetExtraction
                + ", unityLoaded=" + unityLoaded.get()
                + ", videoPlaybackDispatched=" + videoPlaybackDispatched.get());
        // The load time is reported only before the first load; a repeated event skips the report,
        // and loadUnity then returns at its own guard.
        if (!unityLoaded.get()) {
            Long appStartTime = TimeUtils.getInstance().getAppStartTime();
            // -1 marks an unknown app start time in the report.
            long totalMs = appStartTime != null ? TimeUtils.diffMs(appStartTime) : -1;
            ReportHelper.getInstance().report("UMI_Unity_Load",
                "total_cost_ms", totalMs,
                "path", requiresAssetExtraction ? "FirstLaunch" : "WarmStart");
        }
        hideProgress();
        loadUnity();
    }

    @Override
    public void onMessageBoxClick() {
        if (isStopped.get()) return;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [EVENT] MESSAGE_BOX clicked \u2192 exitApp");
        SystemUtils.exitApp((Activity) lifecycleOwner);
    }

    @Override
    public void onUnzipError(String message) {
        if (isStopped.get()) return;
        // Set before anything else, so an EVENT_SHOULD_LOAD_UNITY that arrives later is blocked.
        unzipFailed = true;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] EVENT_UNZIP_TASK_ERROR received \u2014 message=" + message);
        ReportHelper.getInstance().report("UMI_Unzip_Error",
            "error", message != null ? message : "");
        hideProgress();
        // With a null message no box is shown; only the report, with an empty error, and the task
        // stop take place.
        if (message != null) {
            // The box has an empty title and a single button labelled through the native i18n
            // layer; its click goes to onMessageBoxClick, which exits the app.
            showMessageBox("", message, new String[] { api.i18n_format("Confirm", "") });
        }
        stopAllTasks();
    }

    @Override
    public void onUpdateError() {
        if (isStopped.get()) return;
        // 更新失败：停止任务并发送 EventShouldLoadUnity，直接进入 Unity 加载
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [EVENT] EVENT_UPDATE_TASK_ERROR received "
                + "\u2014 stopping tasks, posting EVENT_SHOULD_LOAD_UNITY");
        ReportHelper.getInstance().report("UMI_Update_Error");
        stopAllTasks();
        // Posts the event instead of calling loadUnity directly.
        EventBus.getInstance().post(new Event("EventShouldLoadUnity", null));
    }

    @Override
    public void onUnzipComplete() {
        if (isStopped.get()) return;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] EVENT_UNZIP_TASK_COMPLETE received "
                + "— requiresAssetExtraction=" + requiresAssetExtraction
                + ", videoPlaybackDispatched=" + videoPlaybackDispatched.get()
                + ", preloaderReady=" + MediaPlayerPreloader.isReady());
        Long appStartTime = TimeUtils.getInstance().getAppStartTime();
        // Measured from app start, so the cost includes everything before extraction as well; -1
        // means the start time is unknown.
        long unzipMs = appStartTime != null ? TimeUtils.diffMs(appStartTime) : -1;
        ReportHelper.getInstance().report("UMI_Unzip_Done",
            "cost_ms", unzipMs);
        // 持久化解压完成标记，下次启动走 WarmStart 路径
        if (lifecycleOwner instanceof Context) {
            // Persisted before the video decision, so the flag is written even when the method
            // returns early on the skip path.
            TaskFactory.markUnzipCompleted((Context) lifecycleOwner);
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] unzip completion flag persisted "
                + "→ next launch takes WarmStart path");
        } else {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] lifecycleOwner is not Context, "
                    + "cannot persist unzip flag (next launch may re-run FirstLaunch path)");
        }
        // 仅首次启动路径，且视频尚未派发时才决定视频
        if (requiresAssetExtraction && videoPlaybackDispatched.compareAndSet(false, true)) {
            if (SystemUtils.shouldSkipVideo()) {
                // 防御性兜底：免视频路径正常情况下已在 init 时封印
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] video skip policy triggered at extraction complete \u2192 sealVideoDecision");
                sealVideoDecision();
                return;
            }
            // Ready now means the video plays alongside the update and the Unity load; otherwise a
            // longer, device-tiered wait window opens.
            if (MediaPlayerPreloader.isReady()) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] preloader ready \u2192 showSplashVideo() "
                    + "(video runs parallel with update+Unity)");
                showSplashVideo();
            } else {
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] preloader NOT ready at extraction complete "
                    + "(isPreloading=" + MediaPlayerPreloader.isPreloading() + ") \u2192 opening post-extraction wait window");
                openPostExtractionVideoWindow();
            }
        } else {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] EVENT_UNZIP_TASK_COMPLETE ignored "
                    + "(requiresAssetExtraction=" + requiresAssetExtraction
                    + ", videoPlaybackDispatched=" + videoPlaybackDispatched.get() + ")");
        }
    }

    @Override
    public void onFirstProgressUpdate() {
        if (isStopped.get()) return;

        // On a warm start progress events come from verification, not extraction, so the bar stays
        // hidden.
        if (!requiresAssetExtraction) {
            // WarmStart 路径：不显示进度条
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [PROGRESS] onFirstProgressUpdate \u2014 WarmStart path, "
                + "suppressing progress bar (C++ SDK校验进度事件，非首次解压，无需UI响应)");
            return;
        }

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [PROGRESS] onFirstProgressUpdate \u2014 first progress data arrived, "
                + "showing progress bar");
        showProgress();
    }

    @Override
    public void onUpdateTipsClick(boolean recommendedUpdateResult) {
        if (isStopped.get()) return;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [EVENT] EVENT_UPDATE_TIPS_CLICK received "
                + "— updateResult=" + recommendedUpdateResult);
        ReportHelper.getInstance().report("UMI_UpdateTips_Click",
            "result", String.valueOf(recommendedUpdateResult));
        // Example: true is formatted as {"recommended_update_result":true}; %s writes a boolean as
        // a bare JSON literal.
        String selection = String.format("{\"recommended_update_result\":%s}",
                recommendedUpdateResult);
        api.command_to_task(task_type.update, selection);
        // Removed only after the command has been sent.
        removeUpdateTips();
    }

    @Override
    public void onShowUpdateTips() {
        if (isStopped.get()) return;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [EVENT] EVENT_SHOW_UPDATE_TIPS received "
                + "\u2192 hideProgress + showUpdateTips");
        ReportHelper.getInstance().report("UMI_UpdateTips_Show");
        // The progress bar is hidden before the tips appear, so the two are not shown at the same
        // time.
        hideProgress();
        showUpdateTips();
    }

    @Override
    public void onRootViewRemoved() {
        if (isStopped.get()) return;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [EVENT] EVENT_ROOT_VIEW_REMOVED received "
                + "\u2192 releaseResourcesDeferred");
        // The release waits for the next handler message instead of happening inside the event
        // callback.
        releaseResourcesDeferred();
    }

    // ==================== UMIController 对外暴露 ====================

    /**
     * 停止并释放所有任务。
     */
    public void stopAllTasks() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [TASKS] stopAllTasks — taskExecutor="
                + (taskExecutor != null ? "present" : "null"));
        // Null after releaseResourcesDeferred has run; the method is called from onUnzipError,
        // onUpdateError, onDestroy and destroyAll.
        if (taskExecutor != null) {
            taskExecutor.stopAndReleaseResources();
        }
    }

    /**
     * 初始化：创建 FragmentHelper、绑定视频容器、注册监听器，并按启动路径决定视频流程。<br/>
     * 跳过视频：直接封印视频决策<br/>
     * WarmStart（无需解压）：立即打开视频决策窗口<br/>
     * 首次启动（需要解压）：等待 EVENT_UNZIP_TASK_COMPLETE 触发视频<br/>
     */
    public void init(FragmentManager manager, BaseActivity activity) {
        // 重置停止标志
        isStopped.set(false);
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("UMIManagerInit");

        // The app start time may be missing, in which case -1 is logged and reported.
        Long appStartTime = TimeUtils.getInstance().getAppStartTime();
        long appToUmiStartMs = appStartTime != null ? TimeUtils.diffMs(appStartTime) : -1;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [INIT] start — app_to_umi_ms=" + appToUmiStartMs);

        // Must be set before registerListenersAndDeferModuleInit, which casts it, and before the
        // timeout resolvers, which classify the device through it.
        this.lifecycleOwner = activity;
        this.fragmentManager = manager;

        // ---- 1. Fragment 基础结构 ----
        fragmentHelper = new FragmentHelper(manager, activity);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [INIT] FragmentHelper created");

        // 绑定 ViewGroup 和 BlackMask 供视频使用
        splashContainer = activity.findViewById(R.id.splashVideo_container);
        blackMask = activity.findViewById(R.id.black_mask);
        // Not fatal: later video steps check the container for null and report the video as
        // skipped.
        if (splashContainer == null) {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [INIT] splashVideo_container not found in layout "
                    + "\u2014 video path will be skipped");
        }

        // The commits are asynchronous, so the fragments may not exist yet when the next steps
        // run.
        initBasicFragments();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [INIT] basic fragments queued (async commit, no flush)");

        // ---- 2. 注册事件监听器、同步语言、推迟 atmosphere 下载 ----
        registerListenersAndDeferModuleInit();

        // ---- 3. 确定启动路径：hasUnzipTask() 为 true 表示需要解压（首次启动）----
        requiresAssetExtraction = TaskFactory.hasUnzipTask();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [INIT] startup path \u2192 "
                + (requiresAssetExtraction ? "FIRST_LAUNCH" : "WARM_START"));
        ReportHelper.getInstance().report("UMI_Manager_Start",
            "app_to_umi_start_ms", appToUmiStartMs,
            "path", requiresAssetExtraction ? "FirstLaunch" : "WarmStart",
            "has_unzip", String.valueOf(requiresAssetExtraction));

        // ---- 4. 视频决策 ----
        if (SystemUtils.shouldSkipVideo()) {
            // The skip policy is checked before the startup path, so it wins on both warm start
            // and first launch.
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [INIT] video skip policy \u2192 sealVideoDecision");
            sealVideoDecision();
        } else if (!requiresAssetExtraction) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [WARM_START] opening video decision window immediately");
            openVideoDecisionWindow();
        } else {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [FIRST_LAUNCH] waiting for EVENT_UNZIP_TASK_COMPLETE to trigger video");
        }

        RunningState.updateCurrentState(100);
        TimeUtils.getInstance().printElapsedTime("UMIManagerInit");
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [INIT] complete");
    }

    /**
     * 按配置创建任务并交给任务执行器执行。
     */
    public void runTasks() {
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("UMIManagerRunTasks");
        // A null list counts as zero tasks here but is still handed to executeTasks.
        List<BasicTask> tasks = TaskFactory.createTasksFromConfig();
        int taskCount = tasks != null ? tasks.size() : 0;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [TASKS] runTasks — taskCount=" + taskCount);
        // Null once releaseResourcesDeferred has run, in which case nothing is executed.
        if (taskExecutor != null) {
            taskExecutor.executeTasks(tasks);
        } else {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "UMIManager: [TASKS] runTasks — taskExecutor is null, skip");
        }
        TimeUtils.getInstance().printElapsedTime("UMIManagerRunTasks");
    }

    /**
     * 显示自定义消息框，并允许指定按钮文案。
     */
    public void showMessageBox(String title, String message, String[] buttonTexts) {
        // Logged before the null check, so a call after teardown is still logged even though no
        // box appears.
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [UI] showMessageBox — title=" + title
                + ", buttons=" + (buttonTexts != null ? buttonTexts.length : 0));
        if (fragmentHelper == null) return;
        // Added under the message-box tag in the container given by the enum.
        MessageBoxFragment fragment = MessageBoxFragment.newInstance(title, message, buttonTexts);
        fragmentHelper.addFragmentToActivity(fragment,
                FragmentNameEnum.Fragment_MessageBox.getContainerId(),
                FragmentNameEnum.Fragment_MessageBox.getTag());
    }

    /**
     * 加载 Unity：只执行一次，显示 LoadingFragment 后在 UI 线程调用 OnLauncherTaskComplete。
     */
    private void loadUnity() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [UNITY] loadUnity — unityLoaded before CAS=" + unityLoaded.get());
        // Only the first caller passes; later EVENT_SHOULD_LOAD_UNITY deliveries or onUpdateError
        // retries stop here.
        if (!unityLoaded.compareAndSet(false, true)) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [UNITY] loadUnity — CAS failed, Unity already loading/loaded, skip");
            return;
        }
        RunningState.updateCurrentState(103);
        // The loading fragment is shown before the activity is told, so it covers the screen while
        // Unity starts.
        showLoadingFragment();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [UNITY] loadUnity — CAS success, dispatching OnLauncherTaskComplete to UI thread");
        // If the owner is null, unityLoaded stays true anyway, so no later event retries the
        // handoff.
        if (lifecycleOwner != null) {
            BaseActivity activity = (BaseActivity) lifecycleOwner;
            activity.runOnUiThread(activity::OnLauncherTaskComplete);
        } else {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "UMIManager: [UNITY] loadUnity — lifecycleOwner is null, cannot call OnLauncherTaskComplete");
        }
    }

    /**
     * 取消视频决策窗口：移除超时任务、取消预加载就绪监听、封印决策，
     * 并移除 SplashBg 就绪回调。供 onStop()、onDestroy() 和 destroyAll() 共用。
     */
    private void cancelVideoDecisionWindow() {
        // Recorded first only for the log, because the field is cleared just below.
        boolean hadPendingTimeout = videoDecisionTimeoutRunnable != null;
        if (videoDecisionTimeoutRunnable != null) {
            handler.removeCallbacks(videoDecisionTimeoutRunnable);
            videoDecisionTimeoutRunnable = null;
        }
        // 取消预加载就绪监听
        MediaPlayerPreloader.cancelReadyListener();
        // Set unconditionally: afterwards any pending ready listener or timeout fails its
        // compareAndSet, and a deferred pre-attach is dropped unless playback was already claimed.
        videoDecisionSealed.set(true);
        // 移除 SplashBg 就绪回调，避免之后对容器触发淡入
        if (splashContainerBgReadyCallback != null) {
            SplashBgPreloader.removeReadyCallback(splashContainerBgReadyCallback);
            splashContainerBgReadyCallback = null;
        }
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [VIDEO] cancelVideoDecisionWindow — hadPendingTimeout=" + hadPendingTimeout
                + ", readyListener cancelled, videoDecisionSealed=true, splashContainerBgReadyCallback cleared");
    }

    /**
     * 通知 BaseActivity 本次无视频播放：在 UI 线程调用 onSplashVideoComplete(false)。
     */
    private void dispatchVideoSkipped() {
        // If destroyAll has nulled the owner, this only logs, and the activity gets no completion
        // signal.
        if (lifecycleOwner instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) lifecycleOwner;
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [VIDEO] dispatchVideoSkipped → onSplashVideoComplete(false) on UI thread");
            // runOnUiThread runs the action at once when already on the UI thread; otherwise it
            // queues the action there.
            activity.runOnUiThread(() -> {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [VIDEO] onSplashVideoComplete(false) dispatched to UI thread");
                activity.onSplashVideoComplete(false);
            });
        } else {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "UMIManager: [VIDEO] dispatchVideoSkipped — lifecycleOwner is null or not "
                    + "BaseActivity, cannot notify");
        }
    }

    /**
     * 执行容器的实际移除操作。
     * 与 dismissLoadingOverlay 分离，使动画的 withEndAction 能复用此逻辑。
     * 顺序：先背景容器，再 fragmentContainer。
     */
    private void doRemoveContainers() {
        // After onStop or destroyAll the helper is gone and the containers are not touched again.
        if (fragmentHelper == null) return;
        // 清除 rootContainer 上残留的 alpha 动画
        if (lifecycleOwner instanceof BaseActivity) {
            View root = ((BaseActivity) lifecycleOwner).findViewById(FragmentContainerIds.ROOT_CONTAINER);
            // Cancelling an unfinished fade-out stops its end action, which would otherwise call
            // this method a second time.
            if (root != null) root.animate().cancel();
        }
        // The background container goes first and the fragment container after it.
        fragmentHelper.removeBackgroundContainer();
        fragmentHelper.removeFragmentContainer();
    }

    /**
     * 启动画面退出通知：非主线程时转到主线程执行，只记录一次，不影响流程。
     */
    public void onSplashScreenExited() {
        // Calls from other threads re-post to the main handler, so the flag is only read and
        // written on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::onSplashScreenExited);
            return;
        }
        // Repeated notifications are ignored; onDestroy and destroyAll reset the flag.
        if (splashScreenExited) {
            return;
        }
        splashScreenExited = true;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [SPLASH_EXIT] onSplashScreenExited — notify-only (flow independent of this signal)");
    }

    /**
     * 免视频路径：标记视频已派发且决策已封印，防止之后的预加载回调触发视频播放，
     * 并立即通知 Activity 视频已跳过。
     */
    private void sealVideoDecision() {
        // Both flags are set without compareAndSet, so a decision window that is still open cannot
        // start the video afterwards.
        videoPlaybackDispatched.set(true);
        videoDecisionSealed.set(true);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [VIDEO] sealVideoDecision \u2192 "
            + "videoPlaybackDispatched=true, videoDecisionSealed=true, "
            + "skip-video path \u2192 dispatchVideoSkipped immediately (no static splash)");
        dispatchVideoSkipped();
    }

    public void onStart() {
        // Reopens the event gate; state that onStop released, such as fragmentHelper and
        // videoManager, is not rebuilt here.
        isStopped.set(false);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [LIFECYCLE] onStart — isStopped reset to false, event gate re-opened");
    }

    public void onStop() {
        // Set first, so callbacks racing with the teardown below return at their isStopped checks.
        isStopped.set(true);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [LIFECYCLE] onStop — requiresAssetExtraction=" + requiresAssetExtraction
                + ", videoPlaybackDispatched=" + videoPlaybackDispatched.get()
                + ", videoManager=" + (videoManager != null ? "present" : "null"));
        // 取消视频决策窗口（超时任务、就绪监听、SplashBg 回调）
        cancelVideoDecisionWindow();
        // A manager takes its video view away with it; without one, the splash container may still
        // be showing poster or SplashBg, so it is removed directly.
        if (videoManager != null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [LIFECYCLE] onStop — releasing videoManager");
            videoManager.removeVideoView();
            videoManager = null;
        } else {
            if (fragmentHelper != null) {
                fragmentHelper.removeSplashContainer();
            }
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [LIFECYCLE] onStop — videoManager=null, "
                    + "removeSplashContainer to clean up orphaned container");
        }
        // Removed at once with no fade, since the activity is leaving the screen.
        dismissLoadingOverlay(false);
        if (fragmentHelper != null) {
            fragmentHelper.onDestroy();
            fragmentHelper = null;
        }
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [LIFECYCLE] onStop complete");
    }

    /**
     * Activity 销毁：取消视频决策窗口、清空 handler 队列、停止任务并销毁 EventBus。
     */
    public void onDestroy() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [LIFECYCLE] onDestroy ▶ START — requiresAssetExtraction="
                + requiresAssetExtraction
                + ", videoPlaybackDispatched=" + videoPlaybackDispatched.get()
                + ", videoDecisionSealed=" + videoDecisionSealed.get()
                + ", videoDecisionTimeoutRunnable=" + (videoDecisionTimeoutRunnable != null ? "PENDING" : "null"));
        // Cancelling before clearing the queue seals the decision, so a ready listener firing
        // later cannot post new work.
        cancelVideoDecisionWindow();
        // A null token removes every pending runnable: pre-attach, posted showSplashVideo, the
        // deferred atmosphere download and releaseResourcesDeferred.
        handler.removeCallbacksAndMessages(null);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [LIFECYCLE] onDestroy — handler queue cleared");
        stopAllTasks();
        // Destroys the bus singleton, so later EventBus.getInstance() calls get whatever instance
        // it provides then.
        EventBus.destroyInstance();
        splashScreenExited = false;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [LIFECYCLE] onDestroy ▶ DONE");
    }

    /**
     * 完整销毁 UMI：取消决策窗口、释放视频、停止任务、移除界面并清空引用。
     */
    public void destroyAll() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [DESTROY_ALL] ▶ full UMI teardown start — requiresAssetExtraction="
                + requiresAssetExtraction + ", unityLoaded=" + unityLoaded.get()
                + ", videoPlaybackDispatched=" + videoPlaybackDispatched.get());
        // Step 1: 取消视频决策窗口
        cancelVideoDecisionWindow();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [DESTROY_ALL] Step 1 — video decision window cancelled");

        // Step 2: 释放 videoManager；没有 videoManager 时移除 splashContainer
        if (videoManager != null) {
            // A finished video only needs its view removed; one still playing is detached so it
            // can complete on its own after this manager lets go.
            if (videoManager.isCompleted()) {
                // 视频已完成：直接移除视频 View
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [DESTROY_ALL] Step 2 — video already completed, removeVideoView (idempotent)");
                videoManager.removeVideoView();
            } else {
                // 仍在播放：分离，由其独立完成
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [DESTROY_ALL] Step 2 — video still playing, detaching for independent completion");
                videoManager.detachForIndependentCompletion();
            }
            // The reference is dropped in both cases, so onStop or a later destroyAll does not
            // touch the manager again.
            videoManager = null;
        } else if (fragmentHelper != null) {
            fragmentHelper.removeSplashContainer();
        }
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [DESTROY_ALL] Step 2 — videoManager released");

        // Step 3: 停止任务
        stopAllTasks();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [DESTROY_ALL] Step 3 — tasks stopped");

        // Step 4: 同步移除容器（不使用淡出动画）
        dismissLoadingOverlay(false);
        // Step 5: 清理 EventBus
        EventBus.destroyInstance();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [DESTROY_ALL] Steps 4-5 — UI removed, EventBus destroyed");

        // Step 6: 销毁 Fragment 管理器
        if (fragmentHelper != null) {
            fragmentHelper.onDestroy();
            fragmentHelper = null;
        }
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [DESTROY_ALL] Step 6 — fragmentHelper destroyed");

        // Steps 7-8: 清空 handler 队列和引用
        handler.removeCallbacksAndMessages(null);
        lifecycleOwner = null;
        fragmentManager = null;
        eventListener = null;
        splashContainer = null;
        blackMask = null;
        splashScreenExited = false;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [DESTROY_ALL] Steps 7-8 — handler cleared, refs nulled");
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [DESTROY_ALL] ▶ full UMI teardown complete");
    }

    /**
     * 移除 Loading 遮罩相关容器。
     * fadeOut 为 true 且 rootContainer 已 attach 时，先淡出再移除；找不到 rootContainer 时立即移除。
     *
     * @param fadeOut true = 淡出动画（rootContainer alpha →0，200ms）；
     *                false = 同步即时移除。
     */
    public void dismissLoadingOverlay(boolean fadeOut) {
        // With fadeOut true but no fragmentHelper, control goes to the final doRemoveContainers,
        // which returns at once.
        if (fadeOut && fragmentHelper != null) {
            View root = (lifecycleOwner instanceof BaseActivity) ? ((BaseActivity) lifecycleOwner).findViewById(FragmentContainerIds.ROOT_CONTAINER) : null;
            if (root != null && root.isAttachedToWindow()) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [UI] dismissLoadingOverlay — starting fade-out (200ms)");
                // Example: alpha drops from its current value to 0 over 200ms with acceleration,
                // and only when it finishes does the end action remove the containers.
                root.animate()
                        .alpha(0f)
                        .setDuration(FADE_OUT_DURATION_MS)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(() -> {
                            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "UMIManager: [UI] dismissLoadingOverlay — fade-out complete, "
                                + "removing containers");
                            doRemoveContainers();
                        })
                        .start();
                return;
            }
            // An absent or detached root cannot animate, so the containers are removed at once
            // instead.
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, "UMIManager: [UI] dismissLoadingOverlay — rootContainer not found, "
                    + "fallback to immediate remove");
            doRemoveContainers();
            return;
        }
        doRemoveContainers();
    }
}
