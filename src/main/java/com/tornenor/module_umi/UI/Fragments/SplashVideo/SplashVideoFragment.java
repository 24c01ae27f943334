/*
 * Plays a splash video on a ratio-locked TextureView and reports the outcome through the app event
 * bus. onCreate reads the video path and asks the view model to prepare the player. onCreateView
 * installs a surface listener, which registers the player observer and passes the surface to the
 * view model once it exists. onViewCreated watches the prepared and complete flags: prepared fits
 * the video inside the view, and complete posts a complete or failed event. onDestroyView releases
 * the player, drops observers and the listener, and always posts a release event.
 */
package com.tornenor.module_umi.UI.Fragments.SplashVideo;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import updatelog.hok;
import updatelog.launcher_logger;

import com.tornenor.module_umi.Helper.Event;
import com.tornenor.module_umi.Helper.EventBus;
import com.tornenor.module_umi.Helper.ReportHelper;
import com.tornenor.module_umi.Utils.TimeUtils;
import com.tornenor.module_umi.databinding.FragmentSplashvideoBinding;

public class SplashVideoFragment extends Fragment {
    private static final String TAG = "SplashVideoFragment";
    /**
     * Argument key written by newInstance; onCreate reads the same "videoPath" literal, so the two
     * must stay equal.
     */
    private static final String ARG_PARAM_VIDEOPATH = "videoPath";

    private SplashVideoViewModel viewModel;
    private RatioTextureView videoView;
    private final Matrix transformMatrix = new Matrix(); // 优化: 复用Matrix对象避免频繁创建
    /**
     * Sizes from the last adjustment; -1 never equals a validated positive size, so the first
     * valid call always computes a transform.
     */
    private int cachedVideoWidth = -1;
    private int cachedVideoHeight = -1;
    private int cachedViewWidth = -1;
    private int cachedViewHeight = -1;

    /**
     * 优化的AspectRatio调整方法
     */
    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        // Returns when the view is gone after onDestroyView or the player has no video size yet;
        // nothing is cached then.
        if (videoView == null || videoWidth <= 0 || videoHeight <= 0) {
            hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: adjustAspectRatio called with invalid parameters");
            return;
        }

        // This is the view's own size, which RatioTextureView's onMeasure can make larger than the
        // space offered.
        int viewWidth = videoView.getWidth();
        int viewHeight = videoView.getHeight();

        // Before layout the view reports 0x0, so the fit waits for a later prepared or
        // surface-size callback.
        if (viewWidth <= 0 || viewHeight <= 0) {
            hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: TextureView dimensions invalid");
            return;
        }

        // 避免重复计算, 如果尺寸没有变化则跳过
        if (cachedVideoWidth == videoWidth && cachedVideoHeight == videoHeight
                && cachedViewWidth == viewWidth && cachedViewHeight == viewHeight) {
            return;
        }

        // The skip check needs all four values equal, so onDestroyView resetting only the two
        // video fields is enough to force a recompute.
        cachedVideoWidth = videoWidth;
        cachedVideoHeight = videoHeight;
        cachedViewWidth = viewWidth;
        cachedViewHeight = viewHeight;

        // Height over width, e.g. 1080 / 1920 = 0.5625 for a landscape 1920x1080 video.
        float videoAspectRatio = (float) videoHeight / videoWidth;

        // 检查aspect ratio是否有效
        if (videoAspectRatio <= 0 || Float.isNaN(videoAspectRatio) || Float.isInfinite(videoAspectRatio)) {
            hok.launcher.error(hok.launcher.cat.common, "SplashVideoFragment: Invalid aspect ratio calculated: " + videoAspectRatio);
            return;
        }

        int scaledWidth = viewWidth;
        int scaledHeight = (int) (viewWidth * videoAspectRatio);

        // Fits the video inside the view: for a 1080x1920 view the width-fit height is 607, below
        // 1920, so the video becomes 1080x607; if the width-fit height would overflow, the height
        // is used instead.
        if (viewHeight > scaledHeight) {
            // 视频比例更宽, 需要按宽度缩放
            scaledWidth = viewWidth;
            // Math.max(1, ...) stops a very wide or tall video from truncating to a zero side,
            // which would give a zero scale.
            scaledHeight = Math.max(1, (int) (viewWidth * videoAspectRatio));
        } else {
            // 按高度缩放
            scaledWidth = Math.max(1, (int) (viewHeight / videoAspectRatio));
            scaledHeight = viewHeight;
        }

        // Centers the fitted video; in the example dx = 0 and dy = (1920 - 607) * 0.5 = 656.5.
        float dx = (viewWidth - scaledWidth) * 0.5f;
        float dy = (viewHeight - scaledHeight) * 0.5f;

        // 使用try-catch包装Matrix操作
        try {
            transformMatrix.reset();
            videoView.getTransform(transformMatrix);

            // TextureView stretches its content to the whole view by default, so each scale is
            // fitted size over view size, e.g. scaleY = 607 / 1920 ≈ 0.316.
            float scaleX = (float) scaledWidth / viewWidth;
            float scaleY = (float) scaledHeight / viewHeight;

            // 检查scale值是否有效
            if (scaleX <= 0 || scaleY <= 0 || Float.isNaN(scaleX) || Float.isNaN(scaleY)) {
                hok.launcher.error(hok.launcher.cat.common, "SplashVideoFragment: Invalid scale values: scaleX=" + scaleX + ", scaleY=" + scaleY);
                return;
            }

            // Scale first and translate after, so dx and dy stay in view pixels and are not scaled
            // again.
            transformMatrix.setScale(scaleX, scaleY);
            transformMatrix.postTranslate(dx, dy);
            videoView.setTransform(transformMatrix);
        } catch (Exception e) {
            hok.launcher.error(hok.launcher.cat.common, "SplashVideoFragment: Error applying transform: " + e.getMessage());
        }

        hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: Aspect ratio adjusted to " + scaledWidth + "x" + scaledHeight);
    }

    /**
     * 处理视频播放失败的统一方法
     */
    private void onVideoFailure() {
        // Used for argument, layout and playback failures; it only logs and posts
        // EventSplashVideoFailed, without releasing the player or removing this fragment.
        hok.launcher.error(hok.launcher.cat.common, "SplashVideoFragment: Video playback failure detected");
        EventBus.getInstance().post(new Event("EventSplashVideoFailed", null));
    }

    // 复用的引用来确保可以正确移除
    private Observer<android.media.MediaPlayer> mediaPlayerObserver;

    /**
     * 安全移除observers的方法
     */
    private void safeRemoveObserver() {
        // viewModel is set in onCreate, so null means nothing was ever registered.
        if (viewModel == null) {
            return; // 如果ViewModel为null, 直接返回
        }

        try {
            // 使用更安全的方式检查状态
            if (isAdded() && getViewLifecycleOwner().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {
                viewModel.isVideoComplete().removeObservers(getViewLifecycleOwner());
            }

            // Null after onDestroyView, so a later surface-destroyed call skips this; removing an
            // observer that is not registered does nothing.
            if (mediaPlayerObserver != null) {
                viewModel.getMediaPlayerLiveData().removeObserver(mediaPlayerObserver);
            }
        } catch (Exception e) {
            hok.launcher.error(hok.launcher.cat.common, "SplashVideoFragment: Error removing observers: " + e.getMessage());
            return;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Report and timer start here and are matched by the end report and printElapsedTime in
        // the completion observer.
        ReportHelper.getInstance().report("[UMI][Android]SplashVideoStart");
        hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: onCreate started");
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("SplashVideoFragment");
        // Created before the argument checks, so onViewCreated and onDestroyView can use it even
        // when the path is rejected.
        viewModel = new ViewModelProvider(this).get(SplashVideoViewModel.class);
        if (getArguments() != null) {
            String videoPath = getArguments().getString("videoPath");
            // newInstance(null) leads here; a null or blank path posts a failure and never
            // prepares the player, but the view is still created.
            if (videoPath == null || videoPath.trim().isEmpty()) {
                hok.launcher.error(hok.launcher.cat.common, "SplashVideoFragment: Invalid video path provided");
                onVideoFailure();
                return;
            }
            hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: Initializing media player with path: " + videoPath);
            viewModel.prepareMediaPlayer(requireContext(), videoPath);
        } else {
            hok.launcher.error(hok.launcher.cat.common, "SplashVideoFragment: No arguments provided to fragment");
            onVideoFailure();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: onCreateView started");
        // attachToParent is false because the fragment manager adds the returned root itself.
        FragmentSplashvideoBinding binding = FragmentSplashvideoBinding.inflate(inflater, container, false);
        videoView = binding.videoTextureView;
        // On this branch no listener is installed, so the surface never reaches the view model;
        // the root is still returned so the fragment has a view.
        if (videoView == null) {
            hok.launcher.error(hok.launcher.cat.common, "SplashVideoFragment: video_texture_view not found in layout");
            onVideoFailure();
            return binding.getRoot();
        }
        // 预先创建observer对象
        setupMediaPlayerObserver();
        // The observer must exist before this listener fires, because onSurfaceTextureAvailable
        // registers it.
        setupSurfaceTextureListener();

        hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: onCreateView completed successfully");
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        try {
            // Runs before super.onDestroyView, while the view lifecycle owner still exists, so the
            // completion observer can be removed with it.
            if (viewModel != null) {
                // 先释放media player
                viewModel.releaseMediaPlayer();

                // 再移除observers
                safeRemoveObserver();
            }

            // 清理TextureView
            if (videoView != null) {
                // Detaching the listener stops surface callbacks reaching a fragment without a
                // view; null videoView makes later aspect and prepared handling return early.
                videoView.setSurfaceTextureListener(null);
                videoView = null;
            }

            // 清理缓存
            cachedVideoWidth = -1;
            cachedVideoHeight = -1;
            // 清理引用
            mediaPlayerObserver = null;

        } catch (Exception e) {
            hok.launcher.error(hok.launcher.cat.common, "SplashVideoFragment: Error in onDestroyView: " + e.getMessage());
        } finally {
            // finally makes super.onDestroyView and the release event run even when cleanup
            // throws.
            super.onDestroyView();
            EventBus.getInstance().post(new Event("EventSplashVideoRelease", null));
            hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: onDestroyView completed");
        }
    }

    /**
     * 设置MediaPlayer状态监听
     */
    private void setupMediaPlayerObserver() {
        // Only logs: a null player is logged as an error, and any other emitted player as an info
        // line.
        mediaPlayerObserver = mediaPlayer -> {
            // Only used for debugging and state verification
            if (mediaPlayer == null) {
                hok.launcher.error(hok.launcher.cat.common, "SplashVideoFragment: MediaPlayer is null in observer");
                return;
            }
            hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: MediaPlayer observer triggered");
        };
    }

    /**
     * 设置SurfaceTexture监听
     */
    private void setupSurfaceTextureListener() {
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: Surface texture available - " + width + "x" + height);
                // Only setup observer after the Fragment's view is ready
                if (isAdded() && getView() != null) {
                    // Tied to the view lifecycle owner; safeRemoveObserver drops it again when the
                    // surface is destroyed.
                    viewModel.getMediaPlayerLiveData().observe(getViewLifecycleOwner(), mediaPlayerObserver);
                    hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: Media player observer registered");
                    // The listener belongs to videoView, so its surface texture is the same one
                    // this callback received.
                    viewModel.onSurfaceAvailable(videoView.getSurfaceTexture());
                } else {
                    hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: Fragment not in valid state for observer registration");
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
                hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: Surface texture size changed - " + width + "x" + height);
                // A new surface size means new view dimensions, so the fit is recomputed; the
                // cache skips it if nothing changed.
                updateVideoAspectRatio();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: Surface texture destroyed");
                safeRemoveObserver();
                // Returning true lets the TextureView release the SurfaceTexture itself after this
                // call.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
                // No need to handle this usually
            }
        });
    }

    /**
     * 更新视频宽高比例
     */
    private void updateVideoAspectRatio() {
        // Reads the current value without observing; null means there is no player to size, so
        // nothing is adjusted.
        android.media.MediaPlayer mediaPlayer = viewModel.getMediaPlayerLiveData().getValue();
        if (mediaPlayer == null) return;
        try {
            // MediaPlayer reports 0 until the video size is known, and the positive check filters
            // that case.
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();
            if (videoWidth > 0 && videoHeight > 0) {
                adjustAspectRatio(videoWidth, videoHeight);
            } else {
                hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: Invalid video dimensions");
            }
        } catch (Exception e) {
            hok.launcher.error(hok.launcher.cat.common, "SplashVideoFragment: Error updating aspect ratio: " + e.getMessage());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: onViewCreated started");

        // 监听视频播放完成状态
        viewModel.isVideoComplete().observe(getViewLifecycleOwner(), isComplete -> {
            // Null is skipped without any report; otherwise the end report carries the flag, then
            // true posts EventSplashVideoComplete and false goes through onVideoFailure.
            if (isComplete == null) {
                hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: Video completion status is null");
                return;
            }

            ReportHelper.getInstance().report("[UMI][Android]SplashVideoEnd", isComplete);
            TimeUtils.getInstance().printElapsedTime("SplashVideoFragment");

            if (isComplete) {
                hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: Video playback completed successfully");
                EventBus.getInstance().post(new Event("EventSplashVideoComplete", null));
            } else {
                hok.launcher.error(hok.launcher.cat.common, "SplashVideoFragment: Video playback failed");
                onVideoFailure();
            }
        });

        // 监听视频准备完成状态
        viewModel.isVideoPrepared().observe(getViewLifecycleOwner(), isPrepared -> {
            // Boolean.TRUE.equals also treats null as not prepared; null videoView after
            // onDestroyView makes late emissions do nothing.
            if (Boolean.TRUE.equals(isPrepared) && isAdded() && videoView != null) {
                hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: Video prepared, updating aspect ratio");
                updateVideoAspectRatio();
            }
        });
    }

    public static SplashVideoFragment newInstance(String videoPath) {
        hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment: Creating new instance with videoPath=" + (videoPath != null ? videoPath : "null"));
        SplashVideoFragment fragment = new SplashVideoFragment();
        Bundle args = new Bundle();
        // Arguments outlive fragment recreation, and onCreate validates the path there rather than
        // here.
        args.putString(ARG_PARAM_VIDEOPATH, videoPath);
        fragment.setArguments(args);
        return fragment;
    }
}
