package com.tornenor.module_umi.UI.Manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import updatelog.AppLoggers;
import updatelog.launcher_logger;

import com.tornenor.module_umi.Helper.Event;
import com.tornenor.module_umi.Helper.EventBus;
import com.tornenor.module_umi.Helper.ReportHelper;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.SplashVideoView;
import com.tornenor.module_umi.Utils.TimeUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.LayoutParamsUtils;

/**
 * Owns the splash video view and an optional overlay window, enforces stage timeouts, and reports
 * completion exactly once per attached callback.
 */
public class SplashVideoManager implements SplashVideoView.StateListener {
    private static final String TAG = "[SplashVideo][Manager]";
    private static final int FADE_OUT_DURATION_MS = 120;

    /** Unity first frame confirmation timeout (ms); if VSYNC#2 is not reached within this window, the fade-out is forced. */
    private static final int UNITY_FIRST_FRAME_TIMEOUT_MS = 180;

    /**
     * Stage budgets: 3000 ms for PREPARE, at least 4000 ms for PLAYING, and 14000 ms in total.
     */
    private static final int TIMEOUT_PREPARE_MS = 3000;
    private static final int TIMEOUT_PLAYING_MS = 4000;
    private static final int TIMEOUT_TOTAL_MS = 14000;

    private final ViewGroup container;
    private final Activity activity;
    private final WindowManager windowManager;  // used to add and remove the overlay window
    private SplashVideoView videoView;
    private FrameLayout overlayRoot;  // root of the independent overlay window, with its own ViewRootImpl

    // AtomicBoolean so that cleanup runs only once, even when triggered again during the animation
    private final AtomicBoolean isCleanedUp = new AtomicBoolean(false);
    /** onComplete callback fired guard, ensures exactly-once (early onComplete may fire before animation end) */
    private final AtomicBoolean completeCallbackInvoked = new AtomicBoolean(false);

    private Callback callback;
    private long startTime;
    private boolean playSuccess = false;
    private StageTimeoutScheduler timeoutScheduler;
    /** Whether videoView.start() has been executed; decides silencePlayer on immediate cleanup and whether migration is still allowed */
    private boolean videoStarted = false;
    /** Video duration (ms) reported by videoView, used to dynamically set PLAYING timeout, avoiding false timeout for long videos */
    private long videoDurationMs = 0;

    /** True while the animated fade-out of cleanup() is pending; removeVideoView() then finalizes immediately */
    private final AtomicBoolean pendingAnimatedCleanup = new AtomicBoolean(false);

    /** Callback interface — notified when the splash video completes */
    public interface Callback {
        /**
         * Called at most once per manager, guarded by completeCallbackInvoked; success may arrive
         * before the fade-out ends.
         */
        void onComplete(boolean success);
        /**
         * Fade-out is about to start (before the VSYNC callbacks that launch the animation).
         */
        void onFadeOutStart();
        /**
         * Video first frame has been rendered.
         */
        void onFirstFrameReady();
    }

    /**
     * The WindowManager comes from the activity, so the overlay window shares the activity's token
     * and display.
     */
    public SplashVideoManager(ViewGroup container, Activity activity) {
        this.container = container;
        this.activity = activity;
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    // ==================== Core cleanup logic ====================

    /**
     * Ends the splash video. On success with animation, onComplete fires early and the overlay
     * (or the container) fades out after two VSYNCs, or after a timeout; otherwise the player is
     * silenced, the container hidden and everything released at once.
     *
     * @param success Whether completed normally (false represents exception/timeout, directly release without animation)
     * @param animate Whether to execute fade-out animation
     */
    private void cleanup(final boolean success, boolean animate) {
        // Only the first caller gets past this check. Later calls from the stage timeout, ERROR,
        // RELEASED or removeVideoView are no-ops, and addSplashVideo/preAttachVideoView refuse to
        // run afterwards, so a manager is single-use.
        if (isCleanedUp.getAndSet(true)) {
            return;
        }

        // Elapsed is taken when cleanup begins, so the reported total excludes the VSYNC wait and
        // the 120 ms fade.
        final long elapsed = System.currentTimeMillis() - startTime;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + ": [CLEANUP] START success=" + success + ", animate=" + animate +
                ", elapsed=" + elapsed + "ms" +
                ", overlayRoot=" + (overlayRoot != null ? "present" : "null"));

        // This stops stage timeouts during the fade. Any timeout that still fired would reach the
        // isCleanedUp guard and do nothing.
        if (timeoutScheduler != null) {
            timeoutScheduler.cancel();
        }

        // Fade-out target: prefer the independent window overlayRoot, fall back to container when it is null.
        final View animTarget = overlayRoot != null ? (View) overlayRoot : (View) container;
        // A failure, or animate=false, always takes the immediate path below, even when a target
        // exists.
        if (animate && animTarget != null && success) {
            pendingAnimatedCleanup.set(true);

            // Early onComplete callback: notify right after the video completes,
            // while the Manager stays responsible for the fade-out.
            // releaseAndNotify's compareAndSet keeps onComplete from firing a second time.
            if (callback != null) {
                // In this path onFadeOutStart always comes before onComplete(true), and it is sent
                // even when onComplete has already been claimed.
                callback.onFadeOutStart();
            }
            // Setting completeCallbackInvoked here makes the releaseAndNotify call at the end of
            // the fade skip onComplete. The listener therefore hears success while the last video
            // frame still covers the screen.
            if (callback != null && completeCallbackInvoked.compareAndSet(false, true)) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + ": [CLEANUP] onComplete(true) fired EARLY before fade-out \u2014 splashVideoComplete gate opens now, Unity can VISIBLE this frame");
                callback.onComplete(true);
            }

            // Guard: both the VSYNC callback and the timeout may reach this point; the fade-out runs only once.
            final AtomicBoolean fadeOutStarted = new AtomicBoolean(false);
            final Runnable startFadeOut = () -> {
                if (fadeOutStarted.getAndSet(true) || !pendingAnimatedCleanup.get()) {
                    return;
                }

                if (isCleanedUp.get() && fadeOutStarted.get()) {
                    // Normal path: only one VSYNC/timeout triggers fade-out.
                }
                // If the activity is going away, the fade never starts and releaseAndNotify is not
                // reached from here. pendingAnimatedCleanup stays true, so a later
                // removeVideoView() finalizes the cleanup.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                            TAG + ": [CLEANUP] startFadeOut aborted \u2014 activity destroyed/finishing");
                    return;
                }
                if (animTarget == null) {
                    AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                            TAG + ": [CLEANUP] startFadeOut aborted \u2014 animTarget null");
                    return;
                }

                // Fade-out target description: overlayRoot when the independent window exists, container otherwise.
                final String targetDesc = overlayRoot != null ? "overlayRoot(IndependentWindow)" : "container(fallback)";
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + ": [CLEANUP] starting fade-out on " + targetDesc +
                        " (" + FADE_OUT_DURATION_MS + "ms AccelerateDecelerate) \u2014 Unity first frame already composited underneath");
                animTarget.animate()
                        .alpha(0f)
                        .setDuration(FADE_OUT_DURATION_MS)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(() -> {
                            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                                    TAG + ": [CLEANUP] fade-out complete \u2192 releaseAndNotify");
                            releaseAndNotify(true, elapsed);
                        })
                        .start();
            };

            // This fallback starts the fade if the frame callbacks are late. The check only avoids
            // a misleading log; the real once-only guard is the getAndSet inside startFadeOut.
            activity.getWindow().getDecorView().postDelayed(() -> {
                if (!fadeOutStarted.get()) {
                    AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                            TAG + ": [CLEANUP] Unity first frame not confirmed within " + UNITY_FIRST_FRAME_TIMEOUT_MS +
                            "ms, forcing fade-out");
                    startFadeOut.run();
                }
            }, UNITY_FIRST_FRAME_TIMEOUT_MS);

            // Two nested frame callbacks: the outer runs on the next VSYNC and the inner on the
            // one after, so the fade-out starts at VSYNC#2. At 60 Hz that is about 33 ms, well
            // inside the 180 ms fallback.
            Choreographer.getInstance().postFrameCallback(frameTimeNanos -> {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + ": [CLEANUP] VSYNC#1 \u2014 Unity rendering first frame");

                Choreographer.getInstance().postFrameCallback(frameTime2 -> {
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                            TAG + ": [CLEANUP] VSYNC#2 \u2014 Unity first frame composited, launch fade-out");
                    startFadeOut.run();
                });
            });
        } else {
            // Immediate cleanup: silence the player if started, hide the container and release
            if (videoStarted && videoView != null) {
                videoView.silencePlayer();
            }
            if (container != null) {
                // With no fade the container is hidden at once; releaseAndNotify removes it from
                // its parent.
                container.setVisibility(View.GONE);
            }
            releaseAndNotify(success, elapsed);
        }
    }

    /**
     * Creates the independent overlay window (black background, alpha 0) and adds it to the
     * WindowManager with the activity's window token, at full physical screen size.
     *
     * <p>If the window token is not available yet, creation is retried via decorView.post().
     * If addView throws, overlayRoot stays null and the container is used instead.
     */
    private void createAndAttachOverlayWindow() {
        if (overlayRoot != null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + ": [OVERLAY] already created, skip (idempotent)");
            return;
        }

        View decorView = activity.getWindow().getDecorView();
        IBinder token = decorView.getWindowToken();
        // Adding a TYPE_APPLICATION_PANEL window needs the parent window's token, which is null
        // until the decor view is attached. Each retry checks again and may post once more.
        if (token == null) {
            // No window token yet: retry on the next decorView pass, unless cleanup is done
            // or the activity is finishing/destroyed.
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + ": [OVERLAY] token null at T+375ms (WarmStart), deferring via decorView.post() " +
                    "\u2014 will retry after ViewRootImpl attach (root cause: BadTokenException fix)");
            decorView.post(() -> {
                // The conditions are re-checked when the posted retry runs, because cleanup or
                // finishing may have happened in between.
                if (isCleanedUp.get() || activity.isFinishing() || activity.isDestroyed()) {
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                            TAG + ": [OVERLAY] deferred retry aborted \u2014 activity finishing or cleanup done");
                    return;
                }
                createAndAttachOverlayWindow();
                // A videoView placed into the container while the overlay was deferred is moved
                // now, subject to the state check.
                moveVideoViewToOverlayIfNeeded();
            });
            return;
        }

        try {
            overlayRoot = new FrameLayout(container.getContext());
            overlayRoot.setBackgroundColor(Color.BLACK);
            // The black window starts fully transparent so it hides nothing until
            // onFirstFrameReady fades it to 1.
            overlayRoot.setAlpha(0f);

            // Use RealMetrics (includes cutout region) so the window covers the full physical screen.
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            int fullWidth = dm.widthPixels;
            int fullHeight = dm.heightPixels;

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    fullWidth,
                    fullHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            // lets the window extend over the whole screen, cutout included
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT  // Translucent format for alpha blending
            );
            // A panel window is attached to the activity's window through this token.
            lp.token = token;  // Window token belongs to the activity window
            lp.gravity = Gravity.TOP | Gravity.START;
            lp.x = 0;
            lp.y = 0;
            // The overlay window also covers the display cutout region.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LayoutParamsUtils.setLayoutInDisplayCutoutMode(
                        lp,
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            }

            windowManager.addView(overlayRoot, lp);
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + ": [OVERLAY] independent window created via WindowManager \u2014 " +
                    "own ViewRootImpl, SurfaceTexture allocation \u226416ms, " +
                    "screen=" + fullWidth + "x" + fullHeight +
                    ", cutoutMode=" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? "SHORT_EDGES" : "N/A(API<28)") +
                    " (fix for WarmStart 2936ms surface delay + fullscreen cutout)");
        } catch (Exception e) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                    TAG + ": [OVERLAY] createAndAttachOverlayWindow FAILED \u2014 " +
                    e.getClass().getSimpleName() + ": " + e.getMessage() +
                    " \u2192 overlayRoot=null, fallback to container");
            overlayRoot = null;
        }
    }

    /**
     * Moves videoView from its current parent into overlayRoot, as long as the MediaPlayer has not
     * taken its Surface yet (video not started, or state IDLE / SURFACE_WAITING).
     */
    private void moveVideoViewToOverlayIfNeeded() {
        if (overlayRoot == null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + ": [OVERLAY] moveVideoViewToOverlayIfNeeded \u2014 overlayRoot null, skip");
            return;
        }
        if (videoView == null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + ": [OVERLAY] moveVideoViewToOverlayIfNeeded \u2014 videoView null, skip");
            return;
        }
        // After start, migration is only allowed in IDLE / SURFACE_WAITING: the MediaPlayer
        // has not attached the Surface yet, so moving the view is safe.
        if (videoStarted) {
            if (videoView == null) {
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                        TAG + ": [OVERLAY] moveVideoViewToOverlayIfNeeded \u2014 videoStarted=true, videoView=null, skip");
                return;
            }
            SplashVideoView.State currentState = videoView.getState();
            if (currentState != SplashVideoView.State.IDLE && currentState != SplashVideoView.State.SURFACE_WAITING) {
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                        TAG + ": [OVERLAY] moveVideoViewToOverlayIfNeeded \u2014 state=" + currentState +
                        ", MediaPlayer already holding Surface, skip (cannot migrate)");
                return;
            }
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + ": [OVERLAY] moveVideoViewToOverlayIfNeeded \u2014 videoStarted=true but state=" +
                    currentState + ", Surface not yet assigned to MediaPlayer \u2192 migration safe");
        }
        ViewParent parent = videoView.getParent();
        if (parent == overlayRoot) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + ": [OVERLAY] moveVideoViewToOverlayIfNeeded \u2014 already in overlayRoot, skip (idempotent)");
            return;
        }
        // A view can have only one parent, so it must leave the container before
        // overlayRoot.addView. A null parent just skips the removal.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(videoView);
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + ": [OVERLAY] videoView removed from container (deferred migration)");
        }
        overlayRoot.addView(videoView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + ": [OVERLAY] videoView migrated from container \u2192 overlayRoot \u2014 " +
                "SurfaceTexture will re-initialize in independent ViewRootImpl (\u226416ms)");
    }

    /**
     * Release videoView, overlay window and container, then notify callback, EventBus and reporting.
     */
    private void releaseAndNotify(boolean success, long elapsedMs) {
        // This is cleared first, so a later removeVideoView() does not finalize a second time and
        // falls through to the no-op cleanup.
        pendingAnimatedCleanup.set(false);  // animation completed, release protection
        // If release() reports RELEASED, the resulting cleanup call returns at once because
        // isCleanedUp is already set.
        if (videoView != null) {
            videoView.release();
        }
        // Remove the independent overlay window so its window/ViewRootImpl does not leak.
        removeOverlayWindowSafely();
        if (container != null) {
            ViewParent parent = container.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(container);
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + ": [CLEANUP] container removed from parent \u2713");
            }
        }
        // With no callback (detached, or cleared by removeVideoView) onComplete is skipped, but
        // the event and the report still go out.
        if (callback != null) {
            if (completeCallbackInvoked.compareAndSet(false, true)) {
                callback.onComplete(success);
            } else {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + ": [CLEANUP] releaseAndNotify \u2014 onComplete already fired earlier, skip duplicate");
            }
        }
        // EventBus may already be destroyed when the video completes on its own.
        EventBus eventBus = EventBus.getInstance();
        if (eventBus != null) {
            eventBus.post(new Event("EventSplashVideoComplete", success));
        } else {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + ": [CLEANUP] releaseAndNotify \u2014 EventBus already destroyed (independent completion path), skipping post");
        }

        Long appStartTsMs = TimeUtils.getInstance().getAppStartTime();
        // The value is -1 when the app start time is unknown.
        long appElapsedSinceAppStartMs = appStartTsMs != null ? TimeUtils.diffMs(appStartTsMs) : -1L;
        // Report splash completion event
        ReportHelper.getInstance().report("UMI_Splash_Complete",
                "success", success,
                "total_elapsed_ms", elapsedMs,
                "app_to_complete_ms", appElapsedSinceAppStartMs);

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + ": [CLEANUP] DONE total_elapsed=" + elapsedMs + "ms" +
                ", app_to_complete_ms=" + appElapsedSinceAppStartMs);
    }

    /**
     * Safely remove independent overlay window, swallow IllegalArgumentException (view already removed).
     */
    private void removeOverlayWindowSafely() {
        // overlayRoot is set to null at the end, so repeated calls return here.
        if (overlayRoot == null) {
            return;
        }
        try {
            if (overlayRoot.isAttachedToWindow() || overlayRoot.getParent() != null) {
                windowManager.removeView(overlayRoot);
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + ": [OVERLAY] removeView from WindowManager \u2713");
            } else {
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                        TAG + ": [OVERLAY] overlayRoot not attached to window, skip removeView");
            }
        } catch (IllegalArgumentException e) {
            // removeView throws when the view no longer belongs to the window manager; cleanup goes on.
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                    TAG + ": [OVERLAY] removeView ignored \u2014 already removed: " + e.getMessage());
        }
        // The reference is dropped even when removeView failed or was skipped.
        overlayRoot = null;
    }

    // ==================== Public methods ====================

    /**
     * Launch playback video
     */
    public void addSplashVideo() {
        // After cleanup the manager cannot be restarted.
        if (isCleanedUp.get()) {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, TAG + ": [START] called after cleanup, skip");
            return;
        }

        // startTime is the base for every elapsed value in cleanup and in the state logs.
        startTime = System.currentTimeMillis();
        // Print app start to splash start elapsed time
        Long appStartTsMs = TimeUtils.getInstance().getAppStartTime();
        long appElapsedSinceStartMs = appStartTsMs != null ? TimeUtils.diffMs(appStartTsMs) : -1L;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + ": [START] app_to_splash_start_ms=" + appElapsedSinceStartMs);
        // No pre-attached videoView: make sure overlayRoot exists before creating videoView,
        // so it is created directly in the overlay instead of being moved later.
        if (videoView == null) {
            if (overlayRoot == null) {
                createAndAttachOverlayWindow();
            }
            videoView = new SplashVideoView(container.getContext());
            videoView.setStateListener(this);
            // Place directly into overlayRoot; if overlayRoot is null, fall back to container with a log.
            if (overlayRoot != null) {
                overlayRoot.addView(videoView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + ": [START] videoView created fresh to overlayRoot (IndependentWindow, no pre-attach) \u2014 FirstLaunch path or post-defer success");
            } else {
                container.addView(videoView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                        TAG + ": [START] \u26a0\ufe0f videoView attached to container (FALLBACK \u2014 overlayRoot deferred) \u2014 cleanup container fade-out will protect last frame");
            }
        } else {
            // Pre-attached videoView: create the overlay if still missing, then move the view into it.
            if (overlayRoot == null) {
                createAndAttachOverlayWindow();
            }
            moveVideoViewToOverlayIfNeeded();
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + ": [START] using pre-attached videoView, overlayRoot=" +
                    (overlayRoot != null ? "ready" : "deferred/null") +
                    " \u2014 surface may already be ready, zero-wait expected");
        }
        // This is set before start(), so state callbacks raised during start already apply the
        // migration rule and silencePlayer.
        videoStarted = true;
        // The scheduler is built before start() so that scheduleStage from early state changes
        // finds it. Any stage timeout, or the 14000 ms total, ends without animation as a failure.
        timeoutScheduler = new StageTimeoutScheduler(
                TIMEOUT_TOTAL_MS, (stage, totalElapsed) -> {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                    TAG + ": [TIMEOUT] stage=[" + stage + "], totalElapsed=" + totalElapsed + "ms");
            cleanup(false, false);
        });

        TimeUtils.getInstance().recordAndPrintAppElapsedTime("SplashVideoView.start()");

        videoView.start("");
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + ": [START] videoView.start() called");

        TimeUtils.getInstance().printElapsedTime("SplashVideoView.start()");
    }

    /**
     * [LIFECYCLE] Detach the external callback, but let the video play to its natural end;
     * cleanup then runs on its own.
     */
    public void detachForIndependentCompletion() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + ": [LIFECYCLE] detachForIndependentCompletion \u2014 callback detached, video plays to natural end independently");
        // Only the callback is cleared; timeouts and state handling keep running, so cleanup still
        // happens and still posts the event and the report.
        callback = null;
    }

    /**
     * Whether cleanup has already run (isCleanedUp = true).
     */
    public boolean isCompleted() {
        // This returns true from the first cleanup call, even while the fade-out is still pending.
        return isCleanedUp.get();
    }

    // ==================== State monitor ====================

    @Override
    public void onFirstFrameReady() {
        if (callback != null) {
            callback.onFirstFrameReady();
        }
        // First frame rendered: fade overlayRoot in from 0 to 1.
        if (overlayRoot != null && videoView != null && videoView.getParent() == overlayRoot) {
            // The 180 ms fade-in reveals the overlay's black background together with the video.
            overlayRoot.animate()
                    .alpha(1f)
                    .setDuration(180)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + ": [FIRST_FRAME] overlayRoot fadein 0\u21921 started (180ms AccelerateDecelerate) \u2014 aligned with posterView fade-out for seamless bg\u2192video transition");
        }
    }

    /**
     * First frame wait took too long. Manager only handles reporting and logging;
     * cleanup is left to the stage timeout.
     */
    @Override
    public void onFirstFrameTooSlow(long elapsedMs) {
        AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                TAG + ": [STATE] FIRST_FRAME_TOO_SLOW waitedMs=" + elapsedMs + "ms");
        ReportHelper.getInstance().report("UMI_Splash_FirstFrameSlow",
                "first_frame_wait_ms", elapsedMs);
    }

    /**
     * While PLAYING, each rendered frame resets the current stage timeout.
     */
    @Override
    public void onFrameRendered() {
        // Only frames in PLAYING extend the current stage; frames in other states do not.
        if (videoView != null && videoView.getState() == SplashVideoView.State.PLAYING) {
            timeoutScheduler.resetStage();
        }
    }

    @Override
    public void onPrepareTooSlow(long elapsedMs) {
        AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                TAG + ": [STATE] PREPARE_TOO_SLOW prepareTimeMs=" + elapsedMs + "ms");
        ReportHelper.getInstance().report("UMI_Splash_PrepareSlow",
                "prepare_elapsed_ms", elapsedMs);
    }

    @Override
    public void onStateChanged(SplashVideoView.State oldState, SplashVideoView.State newState) {
        long elapsed = System.currentTimeMillis() - startTime;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + ": [STATE] " + oldState + " \u2192 " + newState + " (elapsed=" + elapsed + "ms)");

        switch (newState) {
            case PREPARING:
                // Only manage PREPARE timeout stage, do not combine with playing;
                timeoutScheduler.scheduleStage(
                        TIMEOUT_PREPARE_MS, "Prepare");
                break;

            case PLAYING:
                // Dynamic timeout based on the video duration, so long videos are not ended at 4s.
                int playingBudgetMs;
                // The duration is read only when PLAYING is entered. If onVideoDurationKnown has
                // not arrived yet, or reported zero or less, the fixed 4000 ms budget applies.
                if (videoDurationMs > 0) {
                    // The budget is the video length plus 2000 ms, never below 4000 ms. For
                    // example, a 5000 ms video gets max(4000, 7000) = 7000 ms, while a 1000 ms
                    // video gets max(4000, 3000) = 4000 ms.
                    playingBudgetMs = (int) Math.max(TIMEOUT_PLAYING_MS, videoDurationMs + 2000);
                } else {
                    playingBudgetMs = TIMEOUT_PLAYING_MS;
                }
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + ": [TIMEOUT] PLAYING budget=" + playingBudgetMs + "ms (videoDuration=" + videoDurationMs + "ms)");
                timeoutScheduler.scheduleStage(
                        playingBudgetMs, "Playing");
                break;

            case COMPLETED:
                // This is set before cleanup so that a later RELEASED skips the warning.
                playSuccess = true;
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        TAG + ": [STATE] COMPLETED \u2713 elapsed=" + elapsed + "ms");
                cleanup(true, true);
                break;

            case ERROR:
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                        TAG + ": [STATE] ERROR \u2717 elapsed=" + elapsed + "ms");
                cleanup(false, false);
                break;

            case RELEASED:
                // Released before completion: cleanup(false, ...) still propagates onComplete(false).
                // After a successful completion, isCleanedUp makes this call a no-op.
                if (!playSuccess) {
                    AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                            TAG + ": [STATE] RELEASED without success (slow prepare/firstFrame) elapsed=" + elapsed + "ms");
                }
                // After a successful completion isCleanedUp is already set, so this call does
                // nothing.
                cleanup(false,false);
                break;
        }
    }

    /**
     * Video duration reported by the view, used to adjust the PLAYING timeout.
     */
    @Override
    public void onVideoDurationKnown(long durationMs) {
        // The value only counts if it arrives before PLAYING; it is read once at that transition.
        this.videoDurationMs = durationMs;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + ": [VIDEO_DURATION] durationMs=" + durationMs + "ms");
    }

    // ==================== Pre-attach optimization ====================

    /**
     * Creates and attaches videoView ahead of {@link #addSplashVideo()}, so its SurfaceTexture is
     * allocated earlier. Prefers the overlay window created by {@link #createAndAttachOverlayWindow()},
     * falls back to container when it is not available.
     */
    public void preAttachVideoView() {
        if (isCleanedUp.get()) {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common, TAG + ": [PRE_ATTACH] called after cleanup, skip");
            return;
        }
        // A second call keeps the existing view and does not create another one.
        if (videoView != null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, TAG + ": [PRE_ATTACH] videoView already attached, skip (idempotent)");
            return;
        }
        // Create the independent overlay window first, so videoView goes straight into it.
        if (overlayRoot == null) {
            createAndAttachOverlayWindow();
        }
        videoView = new SplashVideoView(container.getContext());
        videoView.setStateListener(this);
        // overlayRoot available: place into overlay; otherwise fall back to container.
        if (overlayRoot != null) {
            overlayRoot.addView(videoView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    TAG + ": [PRE_ATTACH] SplashVideoView pre-attached to overlayRoot (IndependentWindow) \u2014 " +
                    "TextureView SurfaceTexture allocation via own ViewRootImpl, expected \u226416ms (WarmStart 2936ms surface delay fix)");
        } else {
            container.addView(videoView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                    TAG + ": [PRE_ATTACH] overlayRoot null, falling back to container (SurfaceTexture delay may persist \u2014 WarmStart fix not applied)");
        }
    }

    /**
     * Cancels running animations on overlayRoot and container, drops the callback and cleans up
     * immediately. If an animated cleanup is pending, it is finalized right away as a failure.
     */
    public void removeVideoView() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                TAG + ": [CLEANUP] removeVideoView \u2014 cancelling animation, immediate cleanup " +
                "(pendingAnimatedCleanup=" + pendingAnimatedCleanup.get() + ")");
        if (overlayRoot != null) {
            // Cancelling stops any fade-in or fade-out; the fade-out's end action will not run.
            overlayRoot.animate().cancel();
        }
        if (container != null) {
            container.animate().cancel();
        }
        // The callback is dropped before finalizing, so no further onComplete is delivered from
        // here. EventSplashVideoComplete is still posted, with success=false, even if
        // onComplete(true) already went out early.
        callback = null;
        // The cancelled fade-out will not reach releaseAndNotify, so finalize here.
        if (pendingAnimatedCleanup.getAndSet(false)) {
            AppLoggers.launcher.warning(AppLoggers.launcher.cat.common,
                    TAG + ": [CLEANUP] removeVideoView during pending animated cleanup \u2192 forceFinalize");
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            // Here elapsed is measured now, not at the start of cleanup as on the other paths.
            releaseAndNotify(false, System.currentTimeMillis() - startTime);
            return;
        }
        // This is a no-op when cleanup has already run without a pending fade.
        cleanup(false, false);
    }

    public void setCallback(Callback callback) { this.callback = callback; }
}
