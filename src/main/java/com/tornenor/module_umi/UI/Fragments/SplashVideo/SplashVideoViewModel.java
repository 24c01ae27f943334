/*
 * Plays a splash video and keeps a copy of it on disk. The view model creates a MediaPlayer,
 * resolves the video source on a background executor, installs listeners and starts asynchronous
 * preparation. Playback starts only when both the prepared callback and a display surface have
 * arrived, in either order. A second executor copies the raw resource into the app's files
 * directory. The player, surface and readiness flags are shared by the main thread, executor
 * threads and player callbacks, so they are guarded by stateLock, and outcomes are published
 * through LiveData.
 */
package com.tornenor.module_umi.UI.Fragments.SplashVideo;

import static updatelog.hok.launcher;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tornenor.module_umi.Helper.Event;
import com.tornenor.module_umi.Helper.EventBus;
import com.tornenor.module_umi.Helper.ReportHelper;
import com.tornenor.module_umi.Utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashVideoViewModel extends ViewModel {
    private static final String TAG = "SplashVideoViewModel";
    private static final String VIDEO_FILE_NAME = "videosplash.mp4";

    /**
     * Both executors are single-threaded, so each runs its tasks in submission order, and a slow
     * copy never delays path resolution.
     */
    private final ExecutorService videoExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService copyExecutor = Executors.newSingleThreadExecutor();
    /**
     * Guards currentMediaPlayer, currentSurface, isSurfaceSet and isPrepared, which the UI thread,
     * videoExecutor and player callbacks all touch.
     */
    private final Object stateLock = new Object();

    private final MutableLiveData<MediaPlayer> mediaPlayerLiveData = new MutableLiveData<>();
    /**
     * True on natural completion and false on any failure; it is reset to null at each setup so an
     * earlier result is not replayed.
     */
    private final MutableLiveData<Boolean> videoComplete = new MutableLiveData<>();
    private final MutableLiveData<Boolean> videoPrepared = new MutableLiveData<>();
    /**
     * Together with isPrepared this forms a handshake: whichever of the prepared callback or
     * onSurfaceAvailable runs second sees both flags true and calls start.
     */
    private boolean isSurfaceSet = false;

    private boolean isPrepared = false;

    /**
     * Volatile because executor tasks read it without taking stateLock, to bail out after
     * teardown.
     */
    private volatile boolean isCleared = false;

    private MediaPlayer currentMediaPlayer;

    private Surface currentSurface;

    /**
     * LiveData.setValue must run on the main thread, so this view model has to be constructed
     * there; prepareMediaPlayer later releases and replaces this player.
     */
    public SplashVideoViewModel() {
        currentMediaPlayer = new MediaPlayer();
        mediaPlayerLiveData.setValue(currentMediaPlayer);
    }

    /**
     * Returns false instead of throwing on any failure, including a path whose last segment is not
     * a number; the fixed target file is truncated and rewritten on each call.
     */
    private boolean copyVideoFileToInternalStorage(Context context, String videoResourcePath) {
        try {
            // 提取资源ID
            int resourceId = extractResourceId(videoResourcePath);

            File targetFile = new File(context.getFilesDir(), VIDEO_FILE_NAME);

            try (InputStream inputStream = context.getResources().openRawResource(resourceId);
                 FileOutputStream outputStream = new FileOutputStream(targetFile)) {

                byte[] buffer = new byte[1024];
                int length;
                // The loop ends when read returns -1 at end of stream; a non-empty buffer never
                // yields 0 before that.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }
            return true;

        } catch (Exception e) {
            launcher.error(launcher.cat.common, TAG + ": error copying video: " + e.getMessage());
            return false;
        }
    }

    /**
     * Takes the text after the last slash as an integer, so "a/b/42" splits into ["a","b","42"]
     * and gives 42; a non-numeric tail throws NumberFormatException, which the caller catches.
     */
    private int extractResourceId(String videoResourcePath) {
        String[] parts = videoResourcePath.split("/");
        String resourceIdStr = parts[parts.length - 1];
        return Integer.parseInt(resourceIdStr);
    }

    /**
     * Called from videoExecutor while stateLock is held; listeners are registered before
     * prepareAsync so no prepared or error event can fire unobserved.
     */
    private void setupMediaPlayer(MediaPlayer mediaPlayer, Context context, String videoPath,
            boolean isBuiltinResource) {
        // 重置视频播放完成状态，避免上次播放失败的状态影响本次播放
        videoComplete.postValue(null);
        mediaPlayer.setOnCompletionListener(mp -> {
            launcher.info(launcher.cat.common, TAG + ": video play complete");
            TimeUtils.getInstance().printElapsedTime("SplashVideoPlayDuration");
            videoComplete.postValue(true);
        });

        // Returning true marks the error as handled, so MediaPlayer does not then call the
        // completion listener and videoComplete stays false.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            ReportHelper.getInstance().report("[UMI][Android]ErrorSplashVideoPlay", what);
            launcher.error(launcher.cat.common, TAG + ": error code: " + what);
            EventBus.getInstance().post(new Event("EventSplashVideoError", null));
            videoComplete.postValue(false);

            return true;
        });

        // Flags are set under the lock, but reporting and posting happen outside it; a second
        // locked block then starts playback only if a surface is already attached.
        mediaPlayer.setOnPreparedListener(mp -> {
            synchronized (stateLock) {
                isPrepared = true;
                launcher.info(launcher.cat.common, TAG + ": prepared, surface=" + isSurfaceSet);
            }
            ReportHelper.getInstance().report("[UMI][Android]SplashVideoPlay");
            TimeUtils.getInstance().recordAndPrintAppElapsedTime("SplashVideoPlayDuration");
            EventBus.getInstance().post(new Event("EventSplashVideoPrepared", null));
            videoPrepared.postValue(true);
            synchronized (stateLock) {
                // The isPlaying check keeps a start from here and one from onSurfaceAvailable from
                // both running.
                if (isSurfaceSet && !mp.isPlaying()) {
                    try {
                        mp.start();
                        launcher.info(launcher.cat.common, TAG + ": playback started");
                    } catch (Exception e) {
                        launcher.error(launcher.cat.common, TAG + ": start error: " + e.getMessage());
                        videoComplete.postValue(false);
                    }
                }
            }
        });

        try {
            // A built-in source arrives as a URI string to parse, while other sources are plain
            // file paths that are checked for existence first.
            if (isBuiltinResource) {
                launcher.info(launcher.cat.common, TAG + ": setting builtin resource uri: " + videoPath);
                mediaPlayer.setDataSource(context, Uri.parse(videoPath));
                mediaPlayer.prepareAsync();
            } else {
                // 使用指定路径
                // 验证文件存在性
                File videoFile = new File(videoPath);
                if (videoFile.exists()) {
                    launcher.info(launcher.cat.common, TAG + ": setting file path: " + videoPath);
                    mediaPlayer.setDataSource(context, Uri.fromFile(videoFile));
                    mediaPlayer.prepareAsync();
                } else {
                    launcher.error(launcher.cat.common, TAG + ": video file not found: " + videoPath);
                    // 文件不存在，通知失败
                    videoComplete.postValue(false);
                }
            }

        } catch (Exception e) {
            ReportHelper.getInstance().report("[UMI][Android]ExceptionSplashVideoPlay", e.getMessage());
            launcher.error(launcher.cat.common, TAG + ": error preparing media: " + e.getMessage());
            // 发生异常，通知失败
            videoComplete.postValue(false);
        }
    }

    public LiveData<MediaPlayer> getMediaPlayerLiveData() {
        return mediaPlayerLiveData;
    }

    public LiveData<Boolean> isVideoComplete() {
        return videoComplete;
    }

    public LiveData<Boolean> isVideoPrepared() {
        return videoPrepared;
    }

    /**
     * isCleared is set first because shutdown lets queued tasks still run; they read the flag and
     * return without touching the released player.
     */
    @Override
    public void onCleared() {
        launcher.info(launcher.cat.common, TAG + ": onCleared");
        isCleared = true;
        releaseMediaPlayer();
        videoExecutor.shutdown();
        copyExecutor.shutdown();
        super.onCleared();
    }

    /**
     * Reached when the texture becomes available; if the player is already prepared, playback
     * starts here instead of in the prepared callback.
     */
    public void onSurfaceAvailable(SurfaceTexture surface) {
        synchronized (stateLock) {
            if (surface == null || currentMediaPlayer == null) {
                return;
            }

            try {
                // The new Surface is attached before the previous one is released, so the player
                // is never left pointing at a released surface.
                Surface newSurface = new Surface(surface);
                currentMediaPlayer.setSurface(newSurface);
                if (currentSurface != null) {
                    currentSurface.release();
                }
                currentSurface = newSurface;
                isSurfaceSet = true;
                launcher.info(launcher.cat.common, TAG + ": surface set, prepared=" + isPrepared);

                if (isPrepared && !currentMediaPlayer.isPlaying()) {
                    currentMediaPlayer.start();
                    launcher.info(launcher.cat.common, TAG + ": playback started");
                }
            } catch (Exception e) {
                launcher.error(launcher.cat.common, TAG + ": setSurface error: " + e.getMessage());
                // setValue is used here rather than postValue, so this path expects to be on the
                // main thread.
                videoComplete.setValue(false);
            }
        }
    }

    /**
     * Replaces any existing player with a fresh one, then queues path resolution with setup and,
     * separately, the file copy.
     */
    public void prepareMediaPlayer(Context context, String videoResourcePath) {
        launcher.info(launcher.cat.common, TAG + ": prepareMediaPlayer");

        if (isCleared) {
            launcher.info(launcher.cat.common,
                    TAG + ": prepareMediaPlayer called after cleared, ignore");
            return;
        }

        // releaseMediaPlayer takes stateLock itself; between it and the next block
        // currentMediaPlayer is briefly null, which onSurfaceAvailable tolerates.
        releaseMediaPlayer();
        final MediaPlayer currentPlayer;

        synchronized (stateLock) {
            currentPlayer = new MediaPlayer();
            currentMediaPlayer = currentPlayer;
            isSurfaceSet = false;
            isPrepared = false;
            mediaPlayerLiveData.setValue(currentPlayer);
        }

        // The application context is captured so queued tasks do not hold a caller's shorter-lived
        // context.
        Context appContext = context.getApplicationContext();

        // 在videoExecutor中设置并准备视频
        if (!videoExecutor.isShutdown()) {
            try {
                videoExecutor.execute(() -> {
                    if (isCleared) {
                        launcher.info(launcher.cat.common,
                                TAG + ": video task cancelled, ViewModel cleared during execution");
                        return;
                    }
                    launcher.info(launcher.cat.common, TAG + ": resolving video path from source=" + videoResourcePath);
                    TimeUtils.getInstance().recordAndPrintAppElapsedTime("SplashVideoPathResolve");
                    VideoPathProvider videoPathProvider = new VideoPathProvider(appContext);
                    VideoPathProvider.VideoPathResult result = videoPathProvider.getVideoPath(videoResourcePath);
                    TimeUtils.getInstance().printElapsedTime("SplashVideoPathResolve");

                    String videoPath = result.path;
                    // 判断是否为内置资源
                    boolean isBuiltinResource = (result.source == VideoPathProvider.VideoSource.BUILTIN_RESOURCE);

                    String sourceName;
                    // This switch only picks a label for logging; any unlisted source falls into
                    // the built-in label.
                    switch (result.source) {
                        case CUSTOM:
                            sourceName = "custom";
                            break;
                        case COPIED_ASSETS:
                            sourceName = "copied assets";
                            break;
                        case BUILTIN_RESOURCE:
                        default:
                            sourceName = "builtin resource";
                            break;
                    }
                    launcher.info(launcher.cat.common,
                            TAG + ": using " + sourceName + " video: " + videoPath);

                    synchronized (stateLock) {
                        // If another prepareMediaPlayer call or a release has replaced the player
                        // since this task was queued, setup is skipped so a discarded player is
                        // never configured.
                        if (currentMediaPlayer == currentPlayer) {
                            launcher.info(launcher.cat.common, TAG + ": setupMediaPlayer begin, path=" + videoPath
                                    + ", resourceUri=" + isBuiltinResource);
                            TimeUtils.getInstance().recordAndPrintAppElapsedTime("SplashVideoSetupPlayer");
                            setupMediaPlayer(currentPlayer, appContext, videoPath, isBuiltinResource);
                            TimeUtils.getInstance().printElapsedTime("SplashVideoSetupPlayer");
                        }
                    }
                });
            } catch (Exception e) {
                // execute can throw RejectedExecutionException if onCleared shuts the executor
                // down between the isShutdown check and submission.
                launcher.error(launcher.cat.common,
                        TAG + ": videoExecutor rejected prepare task: " + e.getMessage());
            }
        }

        // 在copyExecutor中异步拷贝视频到内部存储
        // 这样既不阻塞主线程，也不阻塞videoExecutor
        if (!copyExecutor.isShutdown()) {
            try {
                // The copy does not affect the current playback; it only leaves videosplash.mp4 in
                // the files directory.
                copyExecutor.execute(() -> {
                    if (isCleared) {
                        launcher.info(launcher.cat.common,
                                TAG + ": copy task cancelled, ViewModel cleared during execution");
                        return;
                    }
                    launcher.info(launcher.cat.common, TAG + ": start async copy for next launch");
                    TimeUtils.getInstance().recordAndPrintAppElapsedTime("SplashVideoAsyncCopy");
                    // The same source string used for path resolution is parsed here as a resource
                    // id path; a failure is only logged.
                    boolean success = copyVideoFileToInternalStorage(appContext, videoResourcePath);
                    TimeUtils.getInstance().printElapsedTime("SplashVideoAsyncCopy");
                    if (success) {
                        launcher.info(launcher.cat.common, TAG + ": async copy completed, will use next launch");
                    } else {
                        launcher.error(launcher.cat.common, TAG + ": async copy failed");
                    }
                });
            } catch (Exception e) {
                launcher.warning(launcher.cat.common,
                        TAG + ": copyExecutor rejected copy task: " + e.getMessage());
            }
        }
    }

    /**
     * A repeat call finds nothing to stop or release and only resets the flags; a player that
     * throws during stop or release is still dropped.
     */
    public void releaseMediaPlayer() {
        synchronized (stateLock) {
            if (currentMediaPlayer != null) {
                try {
                    if (currentMediaPlayer.isPlaying()) {
                        currentMediaPlayer.stop();
                    }
                    currentMediaPlayer.release();
                } catch (Exception e) {
                    launcher.error(launcher.cat.common, TAG + ": release error: " + e.getMessage());
                }
                currentMediaPlayer = null;
                // setValue requires the main thread, so this method must be called from it.
                mediaPlayerLiveData.setValue(null);
            }
            if (currentSurface != null) {
                currentSurface.release();
                currentSurface = null;
            }
            // Resetting both flags prevents the next player from starting on a stale handshake
            // left by the previous one.
            isSurfaceSet = false;
            isPrepared = false;
        }
    }
}
