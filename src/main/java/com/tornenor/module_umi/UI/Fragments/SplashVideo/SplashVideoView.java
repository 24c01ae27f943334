/*
 * Plays a splash video in a frame layout that stacks a texture view under a poster image, and
 * reports progress to one listener through a seven-value state machine. start() moves the state to
 * SURFACE_WAITING and resolves the video path on a background executor. The surface callback and
 * the posted data-source result each set a readiness flag and call onConditionMet, which moves to
 * PREPARING once both flags hold. From there a preloaded player is used if the preloader accepts
 * the request and delivers one; otherwise a new player is prepared asynchronously. Both paths meet
 * in attachAndStartPlayer, which starts playback and arms a first-frame timeout; the poster fades
 * out on the first rendered frame, and release() tears everything down once, from any state.
 */
package com.tornenor.module_umi.UI.Fragments.SplashVideo;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import updatelog.AppLoggers;

import com.tornenor.module_umi.Helper.ReportHelper;
import com.tornenor.module_umi.Utils.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Splash 视频播放 View
 *
 * 用 TextureView 播放视频，暴露状态给外部决定关 Splash。
 *
 * Fragment 只需：start() + setStateListener() + release()。
 */
public class SplashVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    // ======================================================================
    // 常量
    // ======================================================================

    private static final String TAG = "[SplashVideo][View]";

    /** 海报文件未就绪时的最大重试次数。 */
    private static final int MAX_POSTER_RETRIES = 3;

    // ======================================================================
    // 状态机（对外可见）
    // ======================================================================

    public enum State {
        /** 初始态 */
        IDLE,
        /** 等待 SurfaceTexture */
        SURFACE_WAITING,
        /** prepareAsync 进行中 */
        PREPARING,
        /** player.start() 已调用 */
        PLAYING,
        /** 播放完成，保留尾帧 */
        COMPLETED,
        /** 出错 */
        ERROR,
        /** 已释放 */
        RELEASED
    }

    // ======================================================================
    // 状态监听（Fragment 关心的唯一接口）
    // ======================================================================

    public interface StateListener {
        /** 状态变化（所有状态转换） */
        void onStateChanged(State from, State to);

        /** 第一帧渲染就绪（可立即关 Splash） */
        void onFirstFrameReady();

        /** 首帧超时 */
        void onFirstFrameTooSlow(long costMs);

        /** prepareAsync 超时 */
        void onPrepareTooSlow(long costMs);

        /** 视频画面每帧刷新 */
        void onFrameRendered();

        /**
         * 视频时长已知回调（在 {@code player.start()} 之前触发）。
         *
         * @param durationMs 视频时长（毫秒）
         */
        void onVideoDurationKnown(long durationMs);
    }

    // ======================================================================
    // 核心成员
    // ======================================================================

    private final Context appContext;
    /**
     * Main-looper handler that brings background results, player callbacks, poster retries and the
     * first-frame timeout back onto the UI thread. release() removes only the timeout runnable
     * from it, so most posted tasks check for RELEASED themselves before acting.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 数据源线程池（单线程）：取路径、open DataSource；完成后切回主线程。
     */
    private final ExecutorService dataSourceExecutor = Executors.newSingleThreadExecutor();

    /**
     * Poster 加载线程池（单线程）：读取并解码海报图。
     */
    private final ExecutorService posterExecutor = Executors.newSingleThreadExecutor();

    /**
     * MediaPlayer 后台释放线程池：接收 {@link #releasePlayer()} 的后台释放委派，
     * 与 {@link #dataSourceExecutor} 隔离。
     */
    private final ExecutorService releaseExecutor = Executors.newSingleThreadExecutor();

    /**
     * Starts at MATCH_PARENT. fixAspectRatio later replaces its size with the scaled video size,
     * centered, so it can grow larger than this view and be cropped at the edges.
     */
    private final TextureView textureView;
    /**
     * Added after the texture view, so it draws on top of it and hides the video until the first
     * rendered frame fades it out.
     */
    private final ImageView posterView;
    /**
     * Single listener. Every call into it is guarded by a null check, so it can be set or cleared
     * at any time, including after start().
     */
    @Nullable
    private StateListener stateListener;

    /** 最后缓存的 SurfaceTexture（在 onSurfaceTextureAvailable 中设置） */
    @Nullable
    private SurfaceTexture cachedSurfaceTexture;

    /** 交给 MediaPlayer 的 Surface，释放 player 时一并释放 */
    @Nullable
    private Surface playerSurface;

    // ======================================================================
    // 状态
    // ======================================================================

    private final AtomicInteger currentStateOrdinal = new AtomicInteger(State.IDLE.ordinal());
    /**
     * Set by setupFallbackPlayer or startWithPreloadedPlayer and nulled right away by
     * releasePlayer, so null here means there is no player to drive.
     */
    @Nullable
    private MediaPlayer player;
    /**
     * Width, height and duration are read from the player once it is prepared, on either path.
     * They stay 0 before that, and fixAspectRatio treats a zero size as invalid and skips it.
     */
    private int videoWidth;
    private int videoHeight;
    private long durationMs;
    @Nullable
    private VideoPathProvider.VideoSource videoSource;

    // ======================================================================
    // 耗时统计
    // ======================================================================
    /** prepare 计时起点（毫秒），由 start() 与 setupFallbackPlayer 写入 */
    private long prepareStartTimeMs;
    /** player.start() 调用时的时间戳（毫秒），由 attachAndStartPlayer 写入 */
    private long playStartTimeMs;
    /**
     * 整条启动流程的 t0，以 {@link #start(String)} 被调用的那一刻打戳。
     */
    private long flowStartTimeMs;
    /**
     * 本次启动流程的 prepare 耗时，由 attachAndStartPlayer 写入。
     *
     * <p>首帧上报会把它作为 {@code prepare_elapsed_ms} 附上。</p>
     */
    private long prepareElapsedMs;

    /**
     * 本次启动流程的视频路径解析耗时（{@link VideoPathProvider#getVideoPath}），由 openDataSourceAsync 写入。
     *
     * <p>仅用于监控与分析，不影响任何流程决策。</p>
     */
    private long pathResolveCostMs;

    /**
     * 是否使用了 {@link MediaPlayerPreloader} 预创建的 player。
     */
    private boolean preloaderUsed;

    // ======================================================================
    // 数据源就绪追踪
    // ======================================================================
    /** dataSourceExecutor 上已打开、尚未被消费的 DataSource */
    @Nullable
    private PreparedDataSource pendingDataSource;

    /**
     * The two readiness flags are set on the main thread, one by the data-source post and one by
     * the surface callback; onConditionMet needs both. Losing the surface clears isSurfaceReady
     * again.
     */
    private boolean isDataSourceReady;
    private boolean isSurfaceReady;

    // ======================================================================
    // 内部计时器
    // ======================================================================
    @Nullable
    private Runnable firstFrameTimeoutRunnable;

    // ======================================================================
    // 错误追踪
    // ======================================================================
    private ErrorReason errorReason;
    @Nullable
    private String errorDetail;

    // ======================================================================
    // 构造
    // ======================================================================

    public SplashVideoView(@NonNull final Context context) {
        super(context);
        // Only the application context is kept for background work: path resolution, the poster
        // file lookup and the content resolver all use it.
        this.appContext = context.getApplicationContext();

        // 创建 TextureView 并添加到容器
        textureView = new TextureView(context);
        // The listener is registered before the view is attached, so the first
        // onSurfaceTextureAvailable can come before or after start(). onConditionMet copes with
        // either order.
        textureView.setSurfaceTextureListener(this);
        final LayoutParams tvParams = new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvParams.gravity = android.view.Gravity.CENTER;
        addView(textureView, tvParams);

        // 创建 PosterView（叠加在 TextureView 上方，视频就绪后淡出）
        posterView = new ImageView(context);
        posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final LayoutParams pvParams = new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(posterView, pvParams);

        // 预加载海报（异步解码，不阻塞主线程）
        loadPosterAsync();

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + " created (TextureView + PosterView, IndependentWindow ready for SurfaceTexture allocation)");
    }

    // ======================================================================
    // 公开 API
    // ======================================================================

    /**
     * 状态监听。
     *
     * @param listener 监听器，可为 null
     */
    public void setStateListener(@Nullable final StateListener listener) {
        this.stateListener = listener;
    }

    /**
     * 获取最后一次播放错误的详细信息。
     */
    @Nullable
    public String getErrorDetail() {
        return errorDetail;
    }

    /**
     * 获取最后一次播放错误的原因分类。
     */
    public @Nullable
    ErrorReason getErrorReason() {
        return errorReason;
    }

    /**
     * 获取当前状态。
     */
    public State getState() {
        // The state is stored as an ordinal so that transitions can use atomic getAndSet and
        // compareAndSet; values() maps it back to the enum.
        return State.values()[currentStateOrdinal.get()];
    }

    /**
     * 获取视频时长（毫秒），未就绪时返回 0。
     */
    public long getDurationMs() {
        return durationMs;
    }

    /**
     * 获取视频高度。
     */
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * 获取视频来源类型，未就绪时返回 null。
     */
    @Nullable
    public VideoPathProvider.VideoSource getVideoSource() {
        return videoSource;
    }

    /**
     * 获取视频宽度。
     */
    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * 启动播放流程。这是 View 对外唯一的驱动入口：
     * IDLE → SURFACE_WAITING → DataSource 准备（异步）→ 条件成熟 → PREPARING。
     *
     * <p>路径解析 + DataSource open 在 dataSourceExecutor 上执行。</p>
     *
     * @param videoPath 视频路径
     */
    public void start(@NonNull final String videoPath) {
        // flowStartTimeMs stays fixed and is used for the completion total. prepareStartTimeMs
        // starts out equal to it, but the fallback path overwrites it right before prepareAsync.
        flowStartTimeMs = System.currentTimeMillis();
        prepareStartTimeMs = flowStartTimeMs;
        transitionTo(State.SURFACE_WAITING);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + " PERF_TRACE start() called, t0=" + prepareStartTimeMs);

        TimeUtils.getInstance().recordStepStart("SplashVideo_PathResolve");
        // Path work is queued on the single data-source thread. The state is already
        // SURFACE_WAITING at this point, so whichever readiness event comes last can pass
        // onConditionMet.
        dataSourceExecutor.execute(() -> openDataSourceAsync(videoPath));
    }

    /**
     * 释放所有资源。可安全多次调用。
     */
    public void release() {
        // getAndSet makes release run its cleanup only once. The first call sees a state other
        // than RELEASED and does the work; later calls return at once. Because RELEASED is stored
        // first, any task already posted that checks getState sees it and stops.
        final int prevOrdinal = currentStateOrdinal.getAndSet(State.RELEASED.ordinal());
        if (prevOrdinal == State.RELEASED.ordinal()) {
            return;
        }
        final State prevState = State.values()[prevOrdinal];
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + " state: " + prevState + " → " + State.RELEASED);
        dispatchStateChanged(prevState, State.RELEASED);

        // The view is hidden at once, before any of its resources are torn down.
        setVisibility(View.GONE);

        // The first-frame watch is removed so it cannot fire a timeout report and a second
        // release() after this point.
        if (firstFrameTimeoutRunnable != null) {
            mainHandler.removeCallbacks(firstFrameTimeoutRunnable);
            firstFrameTimeoutRunnable = null;
        }
        // 取消尚未回调的预热请求
        MediaPlayerPreloader.cancelCallback();
        // 清理未被消费的 DataSource（view 在 SURFACE_WAITING 就被关掉时会有）
        if (pendingDataSource != null) {
            // This data source was opened on the background thread but never claimed by
            // onConditionMet. Nothing else holds it, so it must be closed here.
            pendingDataSource.close();
            pendingDataSource = null;
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + " unclaimed pendingDataSource closed");
        }
        // Player teardown comes after the state change, so player callbacks still queued on the
        // main looper find RELEASED and return early.
        releasePlayer();
        // shutdownNow discards queued path or poster work and interrupts a running task. Work that
        // still finishes checks for RELEASED before it touches view state.
        dataSourceExecutor.shutdownNow();
        posterExecutor.shutdownNow();
        releaseExecutor.shutdownNow();
        // Only the reference is dropped. The texture view releases the texture itself, because
        // onSurfaceTextureDestroyed returns true.
        cachedSurfaceTexture = null;
    }

    /**
     * 静音 player 音频输出，但不暂停、不释放。
     *
     * <p>{@link MediaPlayer#setVolume} 抛异常时只打 warning，不影响调用方流程。</p>
     */
    public void silencePlayer() {
        // This only mutes: the player keeps running and keeps its last frame, which suits error or
        // timeout paths where audio should stop before release(). With no player, created or not
        // yet, it does nothing.
        if (player != null) {
            try {
                player.setVolume(0f, 0f);
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + " silencePlayer: HAL PCM tail silenced (error/timeout path)");
            } catch (Exception e) {
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                        TAG + " silencePlayer: setVolume failed (OEM quirk, ignored): " + e.getMessage());
            }
        }
    }

    // ======================================================================
    // TextureView 监听
    // ======================================================================

    @Override
    public void onSurfaceTextureAvailable(@NonNull final SurfaceTexture surface,
                                          final int width, final int height) {
        long t0 = prepareStartTimeMs;
        long surfaceCreateMs = System.currentTimeMillis() - t0;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + " PERF_TRACE surfaceCreate delay=" + surfaceCreateMs
                        + "ms (TextureView, IndependentWindow, expected ≤16ms), state=" + getState());
        // The texture is cached so that onConditionMet can build the player Surface later, when
        // the data source turns out to be the second readiness event.
        this.cachedSurfaceTexture = surface;
        this.isSurfaceReady = true;
        onConditionMet();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull final SurfaceTexture surface,
                                            final int width, final int height) {
        // Only logged. No player or layout change is made when the texture size changes.
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + " onSurfaceTextureSizeChanged " + width + "x" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull final SurfaceTexture surface) {
        // Returning true below lets the texture view release the texture itself, so the cached
        // reference and the player, with its Surface, are dropped first. The player is released in
        // every state before the switch decides whether this counts as an error.
        final State state = getState();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + " onSurfaceTextureDestroyed, state=" + state);
        isSurfaceReady = false;
        cachedSurfaceTexture = null;

        // 主动释放 MediaPlayer，避免引用已释放的 Surface
        releasePlayer();

        switch (state) {
            case SURFACE_WAITING:
                // No player exists yet, and stopping the executor discards further path work. A
                // data-source result already posted still arrives, but its onConditionMet call
                // fails the compareAndSet because the state is now ERROR. release() later closes
                // the leftover pendingDataSource.
                dataSourceExecutor.shutdownNow();
                // Surface 丢失时转 ERROR
                errorReason = ErrorReason.SURFACE_INVALID;
                errorDetail = "SurfaceTexture destroyed while state=" + state;
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                        TAG + " surface lost during " + state + ", transitioning to ERROR");
                transitionTo(State.ERROR);
                break;
            case PREPARING:
            case PLAYING:
                // Surface 已丢失，无法播放，统一转 ERROR
                errorReason = ErrorReason.SURFACE_INVALID;
                errorDetail = "SurfaceTexture destroyed while state=" + state;
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                        TAG + " surface lost during " + state + ", transitioning to ERROR");
                transitionTo(State.ERROR);
                break;
            // Playback has already finished and only the last frame is lost, so the state stays
            // COMPLETED and the listener sees no error.
            case COMPLETED:
                // 播放已完成，不转 ERROR，只打 info
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + " surface destroyed during COMPLETED window, "
                                + "player already stopped, pending post will complete cleanup normally");
                break;
            // IDLE, ERROR and RELEASED need nothing beyond the player release above.
            default:
                break;
        }
        // true tells the texture view to release the SurfaceTexture itself once this method
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull final SurfaceTexture surface) {
        if (stateListener != null) {
            // Frame ticks are forwarded only while PLAYING. Frames drawn while preparing, after
            // completion or after an error are not reported.
            if (getState() == State.PLAYING) {
                stateListener.onFrameRendered();
            }
        }
    }

    // ======================================================================
    // 私有方法
    // ======================================================================

    /**
     * 启动视频播放（player.start() + fixAspectRatio + 首帧超时守护 + onVideoDurationKnown）。
     *
     * <p>由 fallback（{@link #onPlayerPrepared}）与 preloaded（{@link #startWithPreloadedPlayer}）
     * 两个分支调用。</p>
     */
    private void attachAndStartPlayer(final long costMs, final boolean usedPreloader) {
        // Both paths arrive here with the player already prepared and its size and duration read.
        // Listeners are set again so the preloaded player gets them; for a fallback player this
        // replaces the same listeners that were set before prepareAsync.
        setupPlayerListeners(player);
        fixAspectRatio(videoWidth, videoHeight);

        final DevicePerformanceClassifier.PerformanceLevel perfLevel =
                DevicePerformanceClassifier.getCachedLevel();
        // The timeout depends on the cached device performance level. It is used only by the watch
        // armed at the end of this method.
        final long firstFrameTimeoutMs = MediaPlayerOptimizer.getFirstFrameTimeoutMs(perfLevel);

        // 记下这次 prepare 耗时 / 预加载信息，后续 MEDIA_INFO_VIDEO_RENDERING_START 上报会用到。
        this.prepareElapsedMs = costMs;
        this.preloaderUsed = usedPreloader;
        // Set just before player.start(). Both the first-frame delay in onPlayerInfo and the
        // elapsed time in the timeout watch are measured from it.
        playStartTimeMs = System.currentTimeMillis();

        // 把 durationMs 交给 fragment
        if (stateListener != null) {
            // The duration is handed out before player.start(), so the listener learns it before
            // any frame appears.
            stateListener.onVideoDurationKnown(durationMs);
        }
        try {
            player.start();
            transitionTo(State.PLAYING);
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + " player.start() invoked, path=" + (usedPreloader ? "preloaded" : "fallback")
                            + ", prepare=" + costMs
                            + "ms, firstFrameTimeout=" + firstFrameTimeoutMs + "ms");
        } catch (Exception e) {
            // If start() throws, the method returns before the play report and the timeout watch,
            // so neither is sent nor armed.
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                    TAG + " player.start() failed: " + e.getMessage());
            releasePlayer();
            transitionTo(State.ERROR);
            return;
        }
        // This report carries the start-time metrics. onPlayerInfo sends a second report under the
        // same event name once the first frame renders, adding first-frame and cold-start figures.
        ReportHelper.getInstance().report("UMI_Splash_Play",
                "video_source", videoSource != null ? videoSource.name() : "unknown",
                "prepare_elapsed_ms", costMs,
                "path_resolve_ms", pathResolveCostMs,
                "preloader_used", usedPreloader,
                "resolution", videoWidth + "x" + videoHeight,
                "duration_ms", durationMs);
        // Armed last, only after start() succeeded and the state is PLAYING. The path label only
        // tells logs and reports which branch started the player.
        startFirstFrameTimeoutWatch(firstFrameTimeoutMs, usedPreloader ? "preloaded" : "fallback");
    }

    /**
     * 状态广播；非主线程时切回主线程。
     */
    private void dispatchStateChanged(final State from, final State to) {
        if (stateListener == null) {
            return;
        }
        // On the main thread the listener is called inline, so it sees the transition before
        // transitionTo returns. From other threads the call is posted and the listener is read
        // again when it runs, so clearing the listener in between drops the event.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            stateListener.onStateChanged(from, to);
        } else {
            mainHandler.post(() -> {
                if (stateListener != null) {
                    stateListener.onStateChanged(from, to);
                }
            });
        }
    }

    /**
     * 根据视频尺寸和 View 尺寸计算 CENTER_CROP 缩放，设置 TextureView 显示尺寸。
     *
     * @param vWidth  视频宽度
     * @param vHeight 视频高度
     */
    private void fixAspectRatio(final int vWidth, final int vHeight) {
        // A zero or negative video size leaves the texture view at its current size.
        if (vWidth <= 0 || vHeight <= 0) {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                    TAG + " fixAspectRatio: invalid video size "
                            + vWidth + "x" + vHeight + ", skip");
            return;
        }

        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        // View 未布局完成时延迟重试
        if (viewWidth <= 0 || viewHeight <= 0) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + " fixAspectRatio: view not laid out yet, retry next frame");
            mainHandler.post(() -> {
                if (getState() == State.RELEASED) {
                    return;
                }
                fixAspectRatio(vWidth, vHeight);
            });
            return;
        }

        // CENTER_CROP：取较大的缩放比例，确保画面填满容器（可能裁剪边缘）
        final float scale = Math.max(
            (float) viewWidth / vWidth,
            (float) viewHeight / vHeight
        );

        // Example: a 1080x1920 video in a 1080x2400 view gives scale = max(1.0, 1.25) = 1.25. The
        // texture view becomes 1350x2400 and, centered, loses 135 px on each side.
        final int displayWidth = Math.round(vWidth * scale);
        final int displayHeight = Math.round(vHeight * scale);

        android.widget.FrameLayout.LayoutParams lp =
                (android.widget.FrameLayout.LayoutParams) textureView.getLayoutParams();
        // Either way the params end up with the scaled size and CENTER gravity, which keeps the
        // crop equal on both sides.
        if (lp == null) {
            lp = new LayoutParams(displayWidth, displayHeight);
            lp.gravity = android.view.Gravity.CENTER;
        } else {
            lp.width = displayWidth;
            lp.height = displayHeight;
            lp.gravity = android.view.Gravity.CENTER;
        }
        // setLayoutParams requests a new layout. The frame layout centers the oversized child, and
        // the parts outside its bounds are not drawn.
        textureView.setLayoutParams(lp);

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + " fixAspectRatio: video=" + vWidth + "x" + vHeight
                        + ", view=" + viewWidth + "x" + viewHeight
                        + ", scale=" + String.format("%.3f", scale)
                        + ", textureView=" + displayWidth + "x" + displayHeight);
    }

    /**
     * 异步加载海报图到 ImageView。
     * <p>海报文件可能还未生成，按 {@link #MAX_POSTER_RETRIES} 次重试
     * （300→600→1200 ms 指数退避）。</p>
     *
     * <p>首次未命中时先用 {@link SplashBgPreloader} 预加载的图兜底。</p>
     */
    private void loadPosterAsync() {
        // Starts the retry chain with 3 tries left and a first wait of 300 ms.
        posterExecutor.execute(() -> loadPosterWithRetry(MAX_POSTER_RETRIES, 300L));
    }

    /**
     * Poster 加载重试逻辑（在 {@link #posterExecutor} 上执行）。
     *
     * @param retriesLeft 剩余重试次数
     * @param delayMs 本次重试的等待时长（每次翻倍）
     */
    private void loadPosterWithRetry(final int retriesLeft, final long delayMs) {
        // Checked on every pass, because the passes are spread over about two seconds and the view
        // may be released in between.
        if (getState() == State.RELEASED) {
            return;
        }
        // The file is looked up fresh on each pass, so a poster file that appears during the waits
        // is picked up.
        final File posterFile = VideoPosterExtractor.getPosterFile(appContext);
        if (!posterFile.exists()) {
            // 首次 miss 时先把 SplashBg 铺上，海报就绪后再替换
            if (retriesLeft == MAX_POSTER_RETRIES) {
                // Only the first miss shows the preloaded background; later misses leave the
                // poster view as it is. A null bitmap means no background is available, and the
                // view stays empty.
                final Bitmap splashBg = SplashBgPreloader.getBitmap();
                if (splashBg != null) {
                    mainHandler.post(() -> {
                        if (getState() == State.RELEASED) {
                            return;
                        }
                        posterView.setImageBitmap(splashBg);
                        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                                TAG + " poster not ready yet, using SplashBg as fallback");
                    });
                }
            }
            // Schedule: with 3 retries and 300 ms, the checks run at about 0, 300, 900 and 2100 ms
            // (waits of 300, 600 and 1200). The fourth check runs with retriesLeft 0; if it misses
            // too, loading stops. The wait is a main-thread postDelayed, so the poster thread is
            // never blocked sleeping.
            if (retriesLeft > 0) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + " poster not ready, retry in " + delayMs
                                + "ms (retriesLeft=" + retriesLeft + ")");
                mainHandler.postDelayed(() -> {
                    // The poster executor may already be shut down by release(), and execute would
                    // then reject the task, so that case is filtered out here.
                    if (getState() == State.RELEASED || posterExecutor.isShutdown()) {
                        return;
                    }
                    posterExecutor.execute(() -> loadPosterWithRetry(retriesLeft - 1, delayMs * 2));
                }, delayMs);
            } else {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + " poster not available after retries, skip");
            }
            return;
        }

        // Decoding runs on the poster thread, so the main thread only receives a finished bitmap.
        // A null result ends loading with no further retry.
        final Bitmap bitmap = BitmapFactory.decodeFile(posterFile.getAbsolutePath());
        if (bitmap == null) {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                    TAG + " poster decode failed: " + posterFile.getName());
            return;
        }
        mainHandler.post(() -> {
            // If the view was released while decoding, the bitmap was never shown and nothing else
            // holds it, so it is recycled here.
            if (getState() == State.RELEASED) {
                bitmap.recycle();
                return;
            }
            // A successful decode replaces the fallback background if one was shown.
            posterView.setImageBitmap(bitmap);
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + " poster loaded " + bitmap.getWidth() + "x" + bitmap.getHeight());
        });
    }

    // ======================================================================
    // Player 创建（统一出口）
    // ======================================================================

    /**
     * 条件满足：DataSource 就绪 + SurfaceTexture 就绪 → 切换到 {@link State#PREPARING}，
     * 优先使用预热的 MediaPlayer，否则走 fallback。
     *
     * <p>调用方：onSurfaceTextureAvailable、DataSource 异步就绪。</p>
     */
    private void onConditionMet() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + " onConditionMet: isDataSourceReady=" + isDataSourceReady + ", isSurfaceReady=" + isSurfaceReady
                        + ", state=" + getState());
        // Both readiness events call this method, and only the one that comes second passes this
        // check.
        if (!isDataSourceReady || !isSurfaceReady) {
            return;
        }

        // compareAndSet lets only one caller move from SURFACE_WAITING to PREPARING. It refuses if
        // start() has not run (IDLE) or the flow has already ended (ERROR or RELEASED). It changes
        // the state directly, so the listener is notified by hand on the next line.
        if (!currentStateOrdinal.compareAndSet(State.SURFACE_WAITING.ordinal(), State.PREPARING.ordinal())) {
            return;
        }
        dispatchStateChanged(State.SURFACE_WAITING, State.PREPARING);
        TimeUtils.getInstance().recordStepStart("SplashVideo_Prepare");

        // 捕获当前状态供回调使用
        final PreparedDataSource prepared = pendingDataSource;
        // The data source is taken out of the field. From here on, this method and its callbacks
        // must close it, and release() will not see it.
        pendingDataSource = null;
        final SurfaceTexture texture = cachedSurfaceTexture;

        // A null texture ends the flow in ERROR. The data source is closed first, because nothing
        // else will close it.
        if (texture == null) {
            errorReason = ErrorReason.SURFACE_INVALID;
            errorDetail = "SurfaceTexture is null at prepare time";
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, TAG + " SurfaceTexture null at prepare");
            if (prepared != null) {
                prepared.close();
            }
            transitionTo(State.ERROR);
            return;
        }

        // 取预热的 MediaPlayer；请求未被接受时走 fallback。
        final boolean accepted = MediaPlayerPreloader.requestPlayer(
            new MediaPlayerPreloader.ReadyCallback() {
                // When a ready player arrives, the opened data source is not needed and is closed.
                // The preloaded player is bound to the texture captured above.
                @Override
                public void onPreloaderReady(@NonNull final MediaPlayer preloaded) {
                    // 预热 player 已 prepared，不再需要 DataSource
                    if (prepared != null) {
                        prepared.close();
                    }
                    runPreloadedPlayer(SplashVideoView.this, preloaded, texture);
                }

                // If the preloader fails, the still-open data source goes to the fallback path,
                // which closes it after setDataSource or on error.
                @Override
                public void onPreloaderFailed() {
                    // 兜底：fallback 新建 MP 走 prepareAsync 链路
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                            TAG + " preloader failed, switching to fallback");
                    runFallbackPlayer(SplashVideoView.this, prepared, texture);
                }
            });
        // When the request is not accepted, the fallback path starts right away from here.
        if (!accepted) {
            setupFallbackPlayer(prepared, texture);
        }
    }

    // ======================================================================
    // MediaPlayer 回调
    // ======================================================================

    /**
     * 视频播放完成。静音 player，保留最后一帧，转 COMPLETED。
     */
    private void onPlayerCompletion(@NonNull final MediaPlayer mp) {
        // Runs on the main thread through the posted completion listener. A release in between
        // turns it into a no-op.
        if (getState() == State.RELEASED) {
            return;
        }
        final long endTime = System.currentTimeMillis();
        // totalMs spans from start() to completion, covering path resolution, preparation and the
        // whole playback.
        final long totalMs = endTime - flowStartTimeMs;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + " playback completed: " + videoWidth + "x" + videoHeight
                        + ", duration=" + durationMs + "ms, total=" + totalMs + "ms");

        // 立即静音音频输出，画面仍保留视频最后一帧，不暂停/不释放 player。
        try {
            // Muting rather than stopping keeps the last decoded frame on the texture, so the
            // caller can fade out over it.
            mp.setVolume(0f, 0f);
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + " player.setVolume(0,0): HAL drain silenced, "
                            + "last frame kept visible for fade-out");
        } catch (Exception e) {
            // setVolume 失败时只打 warning，不阻塞完成路径
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                    TAG + " player.setVolume(0,0) failed (ROM quirk): " + e.getMessage());
        }

        ReportHelper.getInstance().report("UMI_Splash_Complete",
                "total_elapsed_ms", totalMs,
                "duration_ms", durationMs,
                "resolution", videoWidth + "x" + videoHeight,
                "video_source", videoSource != null ? videoSource.name() : "unknown");

        // 在主线程中转 COMPLETED
        mainHandler.post(() -> {
            // The transition is posted once more, so it runs after main-thread messages already
            // queued and checks RELEASED again at that point.
            if (getState() != State.RELEASED) {
                transitionTo(State.COMPLETED);
            }
        });
    }

    /**
     * 播放错误处理。
     */
    private boolean onPlayerError(@NonNull final MediaPlayer mp, final int what, final int extra) {
        // The return value here is discarded because this method runs from a posted task. The
        // value the player receives comes from the listener in setupPlayerListeners.
        if (getState() == State.RELEASED) {
            return true;
        }
        errorReason = ErrorReason.PLAYBACK_ERROR;
        // what and extra are the raw player codes, kept as text for the report and for
        // getErrorDetail.
        errorDetail = "what=" + what + ", extra=" + extra;
        AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                TAG + " MediaPlayer error: what=" + what + ", extra=" + extra);

        ReportHelper.getInstance().report("UMI_Splash_Error",
                "error_msg", errorDetail,
                "state", getState().name(),
                "video_source", videoSource != null ? videoSource.name() : "unknown");

        // No retry and no fallback player is tried here; the listener decides what to do with
        // ERROR.
        transitionTo(State.ERROR);
        return true;
    }

    /**
     * 视频播放信息回调。
     */
    private boolean onPlayerInfo(@NonNull final MediaPlayer mp, final int what, final int extra) {
        if (getState() == State.RELEASED) {
            return false;
        }
        // Only the first-frame event is handled, and every other info code is ignored. As with
        // errors, the return value is unused because this runs from a posted task.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // Cancelling the watch here keeps a slow but successful start from being treated as a
            // timeout. The field is then null, so release() has nothing to remove.
            if (firstFrameTimeoutRunnable != null) {
                mainHandler.removeCallbacks(firstFrameTimeoutRunnable);
                firstFrameTimeoutRunnable = null;
            }

            // Measured from playStartTimeMs, so on both paths it excludes prepare time. The
            // fallback path reports that time separately as prepare_elapsed_ms.
            final long firstFrameMs = System.currentTimeMillis() - playStartTimeMs;

            // 海报淡出，露出 TextureView
            posterView.animate()
                .alpha(0f)
                .setDuration(180)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(() -> {
                    // The poster is hidden only after the 180 ms fade ends. If the view was
                    // released during the fade, the poster is left alone because the whole view is
                    // already GONE.
                    if (getState() != State.RELEASED) {
                        posterView.setVisibility(View.GONE);
                    }
                })
                .start();

            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + " MEDIA_INFO_VIDEO_RENDERING_START, firstFrameDelay="
                            + firstFrameMs + "ms → posterView fade-out 180ms (AccelerateDecelerate) to reveal TextureView");

            // 冷启动总耗时：以 TimeUtils 记录的 App 启动时间为起点，未知时为 -1
            final Long appStartTime = TimeUtils.getInstance().getAppStartTime();
            // Example: with an app start recorded 1500 ms earlier, the report says 1500; with none
            // recorded it sends -1.
            final long coldStartMs = appStartTime != null
                    ? System.currentTimeMillis() - appStartTime
                    : -1L;
            ReportHelper.getInstance().report("UMI_Splash_Play",
                    "first_frame_delay_ms", firstFrameMs,
                    "cold_start_total_ms", coldStartMs,
                    "prepare_elapsed_ms", prepareElapsedMs,
                    "path_resolve_ms", pathResolveCostMs,
                    "preloader_used", preloaderUsed,
                    "resolution", videoWidth + "x" + videoHeight,
                    "duration_ms", durationMs);

            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + " COLD_START total=" + coldStartMs + "ms,"
                            + " firstFrameDelay=" + firstFrameMs + "ms, prepare=" + prepareElapsedMs
                            + "ms, pathResolve=" + pathResolveCostMs + "ms, preloaderUsed=" + preloaderUsed);

            // Called last, after the fade has begun and both log lines and the report are out.
            if (stateListener != null) {
                stateListener.onFirstFrameReady();
            }
            return true;
        }
        return false;
    }

    // ======================================================================
    // fallback player 准备完成
    // ======================================================================

    /**
     * {@link MediaPlayer} 准备完成。校验 prepare 上限 → 启动播放。
     *
     * @param mp 刚准备完毕的播放器
     */
    private void onPlayerPrepared(@NonNull final MediaPlayer mp) {
        // Only the fallback player reaches here, through its prepared listener. The preloaded path
        // skips this method and calls attachAndStartPlayer directly with a cost of 0.
        if (getState() == State.RELEASED) {
            return;
        }
        // prepareStartTimeMs was reset right before prepareAsync, so costMs covers only the
        // asynchronous prepare, not path resolution or player creation.
        final long costMs = System.currentTimeMillis() - prepareStartTimeMs;
        TimeUtils.getInstance().printStepTime("SplashVideo_Prepare", "SplashVideo_Total");

        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        durationMs = mp.getDuration();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + " PERF_TRACE prepareAsync cost=" + costMs + "ms, video="
                        + videoWidth + "x" + videoHeight + ", duration=" + durationMs + "ms");

        final DevicePerformanceClassifier.PerformanceLevel level =
            DevicePerformanceClassifier.getCachedLevel();
        final long prepareFastFailMs = MediaPlayerOptimizer.getPrepareFastFailMs(level);
        // Example: if the threshold for this device level were 800 ms and prepare took 950 ms, the
        // video is skipped. A skip report is sent, onPrepareTooSlow fires, and the view releases
        // itself without ever starting playback.
        if (costMs > prepareFastFailMs) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + " prepare took " + costMs + "ms > " + prepareFastFailMs + "ms, suggesting skip");
            ReportHelper.getInstance().report("UMI_Splash_Skip",
                "skip_reason", "slow_prepare",
                "prepare_elapsed_ms", costMs,
                "performance_level", level != null ? level.name() : "UNKNOWN");
            if (stateListener != null) {
                stateListener.onPrepareTooSlow(costMs);
            }
            // The state goes straight to RELEASED rather than ERROR; the listener learns the
            // reason from onPrepareTooSlow, which is called just before.
            release();
            return;
        }

        attachAndStartPlayer(costMs, false);
    }

    // ======================================================================
    // 读取 DataSource 的异步路径（在 dataSourceExecutor 上执行）
    // ======================================================================

    /**
     * 在 {@link #dataSourceExecutor} 上做路径解析 + 打开 DataSource。
     *
     * <p>流程：getVideoPath → 内建资源时打开 AssetFileDescriptor
     * → 主线程写入 pendingDataSource + 更新标记 + onConditionMet，全程不触碰 MediaPlayer。</p>
     */
    private void openDataSourceAsync(@NonNull final String videoPath) {
        // Runs on dataSourceExecutor, off the main thread. Every outcome, success or failure, is
        // handed back through a main-thread post, and each post checks RELEASED first.
        try {
            final long t0 = System.currentTimeMillis();
            final VideoPathProvider provider = new VideoPathProvider(appContext);
            // A fresh provider is made on each call. videoPath is the caller's request, while
            // result.path is what is actually played.
            final VideoPathProvider.VideoPathResult result = provider.getVideoPath(videoPath);

            // A null result or an empty path counts as a resolution failure, reported as
            // PATH_RESOLVE_FAILED, the same category as any exception thrown below.
            if (result == null || TextUtils.isEmpty(result.path)) {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                        TAG + " VideoPathProvider returned null or empty path");
                mainHandler.post(() -> {
                    if (getState() == State.RELEASED) {
                        return;
                    }
                    errorReason = ErrorReason.PATH_RESOLVE_FAILED;
                    errorDetail = "VideoPathProvider returned null";
                    transitionTo(State.ERROR);
                });
                return;
            }

            final long resolveCost = System.currentTimeMillis() - t0;
            TimeUtils.getInstance().printStepTime("SplashVideo_PathResolve", "SplashVideo_Total");
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + " PERF_TRACE pathResolve cost=" + resolveCost
                            + "ms, source=" + result.source + ", path=" + result.path);

            // Only BUILTIN_RESOURCE sources are opened here as a file descriptor. Every other
            // source is passed to the player by path later, so its measured IO time covers no
            // work.
            final boolean isResource = result.source == VideoPathProvider.VideoSource.BUILTIN_RESOURCE;

            // openAssetFileDescriptor 在本线程执行，避免阻塞主线程
            final long tOpenFdStart = System.currentTimeMillis();
            final PreparedDataSource prepared;
            if (isResource) {
                // result.path is parsed as a content URI in the resource case. A null descriptor
                // is turned into an exception, so the catch block reports it like any other open
                // failure.
                final AssetFileDescriptor aFd = appContext.getContentResolver()
                        .openAssetFileDescriptor(Uri.parse(result.path), "r");
                if (aFd == null) {
                    throw new IllegalStateException("ContentResolver returned null AFD: " + result.path);
                }
                final long openFdCost = System.currentTimeMillis() - tOpenFdStart;
                prepared = new PreparedDataSource(result.path, result.source, aFd, openFdCost);
            } else {
                final long openFdCost = System.currentTimeMillis() - tOpenFdStart;
                prepared = new PreparedDataSource(result.path, result.source, openFdCost);
            }
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + " PERF_TRACE ioOpenFd cost=" + prepared.ioCostMs
                            + "ms, totalIO=" + (System.currentTimeMillis() - t0) + "ms, path=" + result.path
                            + ", isResource=" + isResource);

            // ─── 主线程只做状态写和 player 操作 ───────────────────────────────
            final long postStart = System.currentTimeMillis();
            // Posted as an asynchronous message at the front of the queue, so the readiness update
            // is not held behind pending layout or drawing messages.
            postAsyncToMain(() -> {
                final long postDelay = System.currentTimeMillis() - postStart;
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + " PERF_TRACE mainThreadPost delay=" + postDelay
                                + "ms (async-barrier-bypass)");
                // A release between opening and this post would otherwise leave the descriptor
                // open, since no other code holds it.
                if (getState() == State.RELEASED) {
                    // View 已 release，清理已打开的 DataSource
                    prepared.close();
                    return;
                }
                // Written on the main thread, where onConditionMet reads them right after.
                pendingDataSource = prepared;
                isDataSourceReady = true;
                videoSource = result.source;
                pathResolveCostMs = resolveCost;
                onConditionMet();
            });
        } catch (Exception e) {
            // The message is read here on the background thread, so the posted task only carries a
            // string.
            final String msg = e.getMessage();
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                    TAG + " openDataSourceAsync error: " + msg);
            mainHandler.post(() -> {
                if (getState() == State.RELEASED) {
                    return;
                }
                errorReason = ErrorReason.PATH_RESOLVE_FAILED;
                errorDetail = msg;
                transitionTo(State.ERROR);
            });
        }
    }

    /**
     * 以异步消息插到主线程队列最前，不受同步屏障阻挡。
     */
    private void postAsyncToMain(final Runnable runnable) {
        // An asynchronous message passes any synchronous barrier the main looper has installed,
        // and sendMessageAtFrontOfQueue puts it ahead of messages already waiting.
        final Message message = Message.obtain(mainHandler, runnable);
        message.setAsynchronous(true);
        mainHandler.sendMessageAtFrontOfQueue(message);
    }

    // ======================================================================
    // player 释放 / 创建 / 监听
    // ======================================================================

    /**
     * 解绑监听与 Surface 后，把 {@link MediaPlayer#release()} 交给 {@link #releaseExecutor} 在后台执行；
     * 字段立即置 null。
     */
    private void releasePlayer() {
        // With no player this does nothing, so release, surface loss and a start failure can each
        // call it without checking first.
        if (player != null) {
            // 清除监听，异常只打 warning
            try {
                // Listeners are cleared first so that this player stops calling into the view
                // while it is being let go.
                player.setOnPreparedListener(null);
                player.setOnCompletionListener(null);
                player.setOnErrorListener(null);
                player.setOnInfoListener(null);
            } catch (Exception e) {
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                        TAG + " clearListeners error (ignored): " + e.getMessage());
            }
            // 释放 Surface 并断开 decoder 与 TextureView 的连接，异常只打 warning
            try {
                // The Surface is released, then detached from the player. Both steps share one
                // try, so a failure in either is only logged and the player is still handed off
                // below.
                if (playerSurface != null) {
                    playerSurface.release();
                    playerSurface = null;
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                            TAG + " playerSurface.release(): Surface released, BufferQueue producer disconnected");
                }
                player.setSurface(null);
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + " player.setSurface(null): decoder disconnected from TextureView");
            } catch (Exception e) {
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                        TAG + " setSurface(null) error (ignored): " + e.getMessage());
            }
            // The field is nulled before the background release, so every later check of player on
            // the main thread sees none, even while release() is still running.
            final MediaPlayer toRelease = player;
            player = null;
            // release() runs on its own single thread, so neither the main thread nor path
            // resolution waits for it.
            releaseExecutor.execute(() -> {
                try {
                    toRelease.release();
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                            TAG + " MediaPlayer released (background)");
                } catch (Exception e) {
                    AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                            TAG + " MediaPlayer release error: " + e.getMessage());
                }
            });
        }
    }

    /**
     * 未命中预热回退路径：新建一个 MediaPlayer，携已打开的 DataSource 跑 prepareAsync。
     */
    private void setupFallbackPlayer(@Nullable final PreparedDataSource prepared,
                                     @NonNull final SurfaceTexture surfaceTexture) {
        // Reached from onConditionMet or from the preloader failure callback, which may come after
        // release. In that case only the data source is closed.
        if (getState() == State.RELEASED) {
            if (prepared != null) {
                prepared.close();
            }
            return;
        }
        // A null data source means no opened source reached onConditionMet; it is reported as
        // DATA_SOURCE_OPEN_FAILED.
        if (prepared == null) {
            errorReason = ErrorReason.DATA_SOURCE_OPEN_FAILED;
            errorDetail = "PreparedDataSource is null";
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                    TAG + " fallback: PreparedDataSource null");
            transitionTo(State.ERROR);
            return;
        }
        try {
            final long tCreateStart = System.currentTimeMillis();
            player = new MediaPlayer();
            final long tAfterConstruct = System.currentTimeMillis();
            // Order: data source, then Surface, then listeners and tuning, then prepareAsync,
            // because a MediaPlayer needs its data source before it can prepare.
            prepared.setTo(player);
            final long tAfterSetSource = System.currentTimeMillis();
            // The prepared source is closed right after setDataSource, so its descriptor is not
            // held for the rest of playback.
            prepared.close();
            final Surface surface = new Surface(surfaceTexture);
            // Kept in playerSurface so that releasePlayer can release it together with the player.
            playerSurface = surface;
            player.setSurface(surface);
            final long tAfterSetSurface = System.currentTimeMillis();
            final MediaPlayer playerRef = player;
            // The prepared listener calls onPlayerPrepared directly, not through mainHandler like
            // the other listeners.
            playerRef.setOnPreparedListener(mp -> onPlayerPrepared(mp));
            setupPlayerListeners(playerRef);
            MediaPlayerOptimizer.optimize(appContext, playerRef, textureView);
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + " PERF_TRACE fallback newMP=" + (tAfterConstruct - tCreateStart)
                            + "ms, setDataSource=" + (tAfterSetSource - tAfterConstruct)
                            + "ms, setSurface=" + (tAfterSetSurface - tAfterSetSource)
                            + "ms, path=" + prepared.path);
            // The timer restarts right before prepareAsync, overwriting the start() time stamp, so
            // onPlayerPrepared measures only the asynchronous prepare.
            prepareStartTimeMs = System.currentTimeMillis();
            playerRef.prepareAsync();
        } catch (final Exception e) {
            // close() swallows its own errors, so calling it again here works even after the close
            // above. A player already constructed stays in the field until releasePlayer runs.
            prepared.close();
            errorReason = ErrorReason.PREPARE_FAILED;
            errorDetail = e.getClass().getSimpleName() + ": " + e.getMessage();
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                    TAG + " fallback setup error: " + errorDetail);
            transitionTo(State.ERROR);
        }
    }

    /**
     * 注册完成 / 错误 / 信息监听，回调统一切回主线程处理。
     */
    private void setupPlayerListeners(@NonNull final MediaPlayer player) {
        // Each callback is re-posted to mainHandler, so the handlers run on the main thread and
        // check RELEASED at that time.
        player.setOnCompletionListener(mp -> mainHandler.post(() -> onPlayerCompletion(mp)));
        player.setOnErrorListener((mp, what, extra) -> {
            mainHandler.post(() -> onPlayerError(mp, what, extra));
            // The listener, not onPlayerError, decides the return value. true marks the error as
            // handled, so the player does not also raise completion.
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            mainHandler.post(() -> onPlayerInfo(mp, what, extra));
            // Only the first-frame code is reported as handled; every other info code is left
            // unhandled.
            return what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
        });
    }

    /**
     * 首帧超时守护。超过 {@code timeoutMs} 仍未到达 {@code MEDIA_INFO_VIDEO_RENDERING_START}
     * 时跳过视频。
     *
     * @param timeoutMs   超时阈值（由 {@link MediaPlayerOptimizer#getFirstFrameTimeoutMs} 取）
     * @param enginePath  引擎来源（"preloaded" 或 "fallback"，仅供定位）
     */
    private void startFirstFrameTimeoutWatch(final long timeoutMs, @NonNull final String enginePath) {
        // The runnable is kept in a field so that onPlayerInfo and release() can remove it before
        // it fires.
        firstFrameTimeoutRunnable = () -> {
            // 只有仍停留在 PLAYING 才触发
            if (getState() != State.PLAYING) {
                return;
            }
            // Example: with a 2000 ms timeout and no first frame, the watch fires about 2000 ms
            // after player.start(). elapsed is measured again here, so it reads at or slightly
            // above the threshold.
            final long elapsed = System.currentTimeMillis() - playStartTimeMs;
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                    TAG + " first frame timeout path=" + enginePath
                            + " waited=" + elapsed + "ms > " + timeoutMs
                            + "ms — device decoder too slow, skip video");
            ReportHelper.getInstance().report("UMI_Splash_Timeout",
                "timeout_stage", enginePath,
                "play_elapsed_ms", elapsed);
            if (stateListener != null) {
                stateListener.onFirstFrameTooSlow(elapsed);
            }
            // onFirstFrameTooSlow comes first, then the view releases itself and the listener
            // receives the change to RELEASED.
            release();
        };
        mainHandler.postDelayed(firstFrameTimeoutRunnable, timeoutMs);
    }

    /**
     * 直接使用外部预热好的 {@link MediaPlayer}，跳过 prepareAsync。
     *
     * @param prePrepared 预热器已准备好的 MediaPlayer
     */
    private void startWithPreloadedPlayer(@NonNull final MediaPlayer prePrepared,
                                          @NonNull final SurfaceTexture surfaceTexture) {
        // If the view was released before the preloaded player arrived, it is released here on the
        // calling thread, because no one else will take it.
        if (getState() == State.RELEASED) {
            prePrepared.release();
            return;
        }
        player = prePrepared;
        // A new Surface is made on the captured texture, as in the fallback path, and kept for
        // releasePlayer.
        playerSurface = new Surface(surfaceTexture);
        player.setSurface(playerSurface);

        // The preloaded player is already prepared, so its size and duration can be read at once
        // instead of in onPlayerPrepared.
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        durationMs = player.getDuration();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + " PERF_TRACE preloaded player ready, skip prepareAsync"
                        + ", video=" + videoWidth + "x" + videoHeight
                        + ", duration=" + durationMs + "ms");

        MediaPlayerOptimizer.applyScalingMode(player);
        // A cost of 0 marks that no prepare happened in this view; the preloader_used flag in the
        // report tells the two paths apart.
        attachAndStartPlayer(0L, true);
    }

    // ======================================================================

    private void transitionTo(@NonNull final State newState) {
        // getAndSet stores the new state whatever the old one was, unlike the compareAndSet in
        // onConditionMet. Setting the same state twice is silent and notifies no one.
        final int oldOrdinal = currentStateOrdinal.getAndSet(newState.ordinal());
        final State oldState = State.values()[oldOrdinal];
        if (oldState == newState) {
            return;
        }
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + " state: " + oldState + " → " + newState);
        dispatchStateChanged(oldState, newState);
    }

    /**
     * Static entry points into the two private start paths. The preloader callback in
     * onConditionMet goes through them and passes the view explicitly.
     */
    public static void runFallbackPlayer(SplashVideoView view, PreparedDataSource source, SurfaceTexture texture) {
        view.setupFallbackPlayer(source, texture);
    }

    public static void runPreloadedPlayer(SplashVideoView view, MediaPlayer player, SurfaceTexture texture) {
        view.startWithPreloadedPlayer(player, texture);
    }

    // ======================================================================
    // 嵌套类型
    // ======================================================================

    /**
     * 已准备好待 prepareAsync 的 DataSource。
     *
     * <p>内建资源走 {@link AssetFileDescriptor}（FD + offset + length），
     * 其他情况直接用 {@link #path}。</p>
     */
    public static final class PreparedDataSource implements AutoCloseable {
        /** 路径 */
        final String path;
        /** true 时优先使用 {@link #assetFd} */
        final boolean isResource;
        /** 视频来源 */
        final VideoPathProvider.VideoSource source;
        /** 内建资源的 FD，close 时关掉 */
        @Nullable
        final AssetFileDescriptor assetFd;
        /** 文件流，close 时关掉 */
        @Nullable
        final FileInputStream fileStream;
        /**
         * Time spent opening the source on the background thread, used only for logging. For path
         * sources nothing is opened, so the value is close to 0.
         */
        final long ioCostMs;

        /**
         * Resource form: the player reads the descriptor's range, and close() releases the
         * descriptor.
         */
        public PreparedDataSource(@NonNull final String path,
                                  @NonNull final VideoPathProvider.VideoSource source,
                                  @NonNull final AssetFileDescriptor assetFd,
                                  final long ioCostMs) {
            this.path = path;
            this.isResource = true;
            this.source = source;
            this.assetFd = assetFd;
            this.fileStream = null;
            this.ioCostMs = ioCostMs;
        }

        /**
         * Stream form. setTo never reads fileStream; the stream is only closed by close().
         */
        @Deprecated
        public PreparedDataSource(@NonNull final String path,
                                  @NonNull final VideoPathProvider.VideoSource source,
                                  @NonNull final FileInputStream fileStream,
                                  final long ioCostMs) {
            this.path = path;
            this.isResource = false;
            this.source = source;
            this.assetFd = null;
            this.fileStream = fileStream;
            this.ioCostMs = ioCostMs;
        }

        /**
         * Path form, used by openDataSourceAsync for every non-resource source. Nothing is opened,
         * so close() has nothing to release.
         */
        public PreparedDataSource(@NonNull final String path,
                                  @NonNull final VideoPathProvider.VideoSource source,
                                  final long ioCostMs) {
            this.path = path;
            this.isResource = false;
            this.source = source;
            this.assetFd = null;
            this.fileStream = null;
            this.ioCostMs = ioCostMs;
        }

        /**
         * 把此 DataSource 设置给 MediaPlayer。
         *
         * @throws IOException            setDataSource 的 IO 错误
         * @throws IllegalStateException  既无可用 FD 也无路径时
         */
        public void setTo(@NonNull final MediaPlayer mediaPlayer) throws IOException {
            // Offset and length are passed because an asset descriptor can cover just a slice of a
            // larger file.
            if (isResource && assetFd != null) {
                mediaPlayer.setDataSource(assetFd.getFileDescriptor(),
                        assetFd.getStartOffset(), assetFd.getLength());
                return;
            }
            // path is final and set by every constructor, so this only triggers when a caller
            // passed null.
            if (path == null) {
                throw new IllegalStateException("PreparedDataSource has no valid source");
            }
            mediaPlayer.setDataSource(path);
        }

        @Override
        public void close() {
            // Each close has its own try, so a failure on one still lets the other close. Errors
            // are ignored because close() runs in cleanup and error paths.
            try {
                if (assetFd != null) {
                    assetFd.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    // ======================================================================
    // 错误原因枚举
    // ======================================================================

    /**
     * 错误原因分类，用于上报和调试。
     */
    public enum ErrorReason {
        /**
         * 路径解析失败（VideoPathProvider 返回 null 或打开 DataSource 出错）
         */
        PATH_RESOLVE_FAILED("Path resolution failed"),
        /**
         * DataSource 为空
         */
        DATA_SOURCE_OPEN_FAILED("DataSource open failed"),
        /**
         * Surface 已失效（销毁或未创建）
         */
        SURFACE_INVALID("Surface invalid"),
        /**
         * MediaPlayer prepare 失败
         */
        PREPARE_FAILED("MediaPlayer prepare failed"),
        /**
         * MediaPlayer 播放期间出错
         */
        PLAYBACK_ERROR("Playback error");

        /**
         * Short English label for each reason. The view itself stores the enum and a free-text
         * detail, not this label.
         */
        public final String desc;

        ErrorReason(final String desc) {
            this.desc = desc;
        }
    }
}
