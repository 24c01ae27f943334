package com.calteza.module_launcher.Fragments;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bq.hok;

import com.calteza.module_launcher.BaseActivity;
import com.calteza.module_launcher.R;
import com.calteza.module_launcher.Utils.TimeUtils;

import java.lang.ref.WeakReference;

/**
 * The {@code SplashVideoFragment} class is responsible for displaying and managing a splash video within a fragment.
 * This fragment handles the lifecycle of video playback, including starting, stopping, and releasing media resources.
 * <p>
 * It supports adjusting the video aspect ratio based on the video's dimensions and manages the MediaPlayer
 * instance for video playback from a given file path.
 */
public class SplashVideoFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    // Interface for listening to video playback completion events.
    public interface SplashVideoListener {
        void onVideoComplete(boolean isSuccess); // Callback when the video finishes playing.
    }

    private static final String TAG = "SplashVideoFragment"; // Tag for logging purposes.
    private static final String ARG_PARAM_VIDEOPATH = "videoPath"; // Key for storing the video path as an argument.

    private RatioTextureView mVideoView; // Custom TextureView to display the video.
    private MediaPlayer mMediaPlayer; // MediaPlayer instance for video playback.
    private SplashVideoListener mListener; // Listener for notifying when video playback completes.
    private WeakReference<BaseActivity> mActivityRef = null; // Weak reference to the parent activity to avoid memory leaks.
    private String mVideoPath; // Path of the video file to be played.
    private Surface mSurface; // Surface currently attached to the MediaPlayer.

    private boolean isVideoCompleteTriggered = false; // Flag to prevent multiple triggers for completion events.

    private boolean mIsTextureAvailable = false; // Flag to track if the SurfaceTexture is available.
    private boolean mIsMediaPlayerPrepared = false; // Flag to track if the MediaPlayer is prepared for playback.

    /**
     * Factory method to create a new instance of the {@code SplashVideoFragment} with the specified video path and activity reference.
     *
     * @param videoPath   The file path of the video to be played. A null or empty path is logged and not stored.
     * @param baseActivity The {@code baseActivity} that this fragment is attached to. May be null.
     * @return A new instance of {@code SplashVideoFragment}.
     */
    public static SplashVideoFragment newInstance(String videoPath, BaseActivity baseActivity) {
        hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment newInstance");

        TimeUtils.getInstance().recordAndPrintAppElapsedTime("SplashVideoFragment");

        SplashVideoFragment fragment = new SplashVideoFragment();

        // Ensure the videoPath is not null or empty before setting it to the arguments.
        if (videoPath != null && !videoPath.trim().isEmpty()) {
            Bundle args = new Bundle();
            args.putString(ARG_PARAM_VIDEOPATH, videoPath);
            fragment.setArguments(args);
        } else {
            // With no arguments, onCreate leaves mVideoPath null. prepareMediaPlayer then catches
            // and logs whatever setDataSource throws for it.
            Log.e(TAG, "Provided videoPath is null or empty.");
        }

        // A null activity leaves mActivityRef null. AddToParent and RemoveFromParent then return
        // early, and prepareMediaPlayer logs and never sets a data source.
        if (baseActivity != null) {
            fragment.mActivityRef = new WeakReference<>(baseActivity);
        }

        return fragment;
    }

    /**
     * Adds this fragment to R.id.splashVideo_container. Returns without adding when there is no
     * activity reference or the activity is finishing or changing configurations. The commit
     * allows state loss, so it does not throw after state is saved, but the add is not in the
     * saved state.
     */
    public void AddToParent() {
        // Check if the activity reference is available and valid.
        if (mActivityRef == null || mActivityRef.get() == null ||
                mActivityRef.get().isFinishing() || mActivityRef.get().isChangingConfigurations()) {
            return;
        }

        // Get the FragmentManager from the activity.
        FragmentManager fragmentManager = mActivityRef.get().getSupportFragmentManager();

        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Add the Fragment to the specified container ID in the activity's layout.
            transaction.add(R.id.splashVideo_container, this);
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            // Log any exception that occurs during the fragment transaction.
            Log.e(TAG, "Error when adding Fragment to Activity", ex);
        }
    }

    /**
     * Uses the same activity checks as AddToParent. When the fragment is not added, an empty
     * transaction is still committed.
     */
    public void RemoveFromParent() {
        // Check if the activity reference is available and valid.
        if (mActivityRef == null || mActivityRef.get() == null ||
                mActivityRef.get().isFinishing() || mActivityRef.get().isChangingConfigurations()) {
            return;
        }

        try {
            FragmentTransaction transaction = mActivityRef.get().getSupportFragmentManager().beginTransaction();

            if (this.isAdded()) {
                transaction.remove(this);
            }

            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            Log.e(TAG, "Error when removing Fragment", ex);
        }
    }

    /**
     * Called when the fragment is first created. Retrieves the video path from the fragment's arguments.
     *
     * @param savedInstanceState The saved instance state of the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retained across configuration changes, so fields persist and onDestroy is skipped then.
        // onDestroyView still runs, which releases the player and clears the listener and activity
        // reference.
        setRetainInstance(true);

        super.onCreate(savedInstanceState);

        hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment onCreate");

        if (getArguments() != null) {
            mVideoPath = getArguments().getString(ARG_PARAM_VIDEOPATH);
        }
    }

    /**
     * Prepares the MediaPlayer to play the video by setting the data source and initiating the preparation process.
     */
    private void prepareMediaPlayer() {
        // The activity serves as the Context for setDataSource, so nothing is prepared once it is
        // gone.
        if (mMediaPlayer == null || mActivityRef == null || mActivityRef.get() == null) {
            Log.e(TAG, "mMediaPlayer, mActivityRef, or mActivityRef.get() is null");
            return;
        }

        try {
            mMediaPlayer.setDataSource(mActivityRef.get(), Uri.parse(mVideoPath));
            // Returns immediately. Playback starts later from the OnPreparedListener set in
            // initializeMediaPlayer.
            mMediaPlayer.prepareAsync();
        } catch (Exception ex) {
            Log.e(TAG, "Error occurred while setting the data source and preparing the MediaPlayer: ", ex);
            notifyVideoCompleteListener(false);
        }
    }

    /**
     * Initializes the MediaPlayer instance, sets up listeners for playback events, and handles aspect ratio adjustment.
     */
    private void initializeMediaPlayer() {
        // A new player is created each time the view is created. The previous one is released in
        // onDestroyView or when the texture is destroyed.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this); // Set listener for video completion.
        mMediaPlayer.setOnErrorListener(this); // Set listener for errors during playback.

        // Set listener for when the video is prepared and ready to be played.
        mMediaPlayer.setOnPreparedListener(mp -> {
            // Adjust aspect ratio when the video is prepared.
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();

            // Zero sizes mean the video size is not known yet. Skipping avoids a ratio with a zero
            // divisor in adjustAspectRatio.
            if (videoWidth != 0 && videoHeight != 0 && mVideoView != null) {
                adjustAspectRatio(videoWidth, videoHeight);
            }

            // Update the surface on MediaPlayer to ensure it uses the latest available SurfaceTexture.
            if (mVideoView != null && mVideoView.getSurfaceTexture() != null) {
                // Reattaches the current texture in case it changed between
                // onSurfaceTextureAvailable and the end of preparation.
                Surface surface = new Surface(mVideoView.getSurfaceTexture());
                mMediaPlayer.setSurface(surface);
                releaseSurface();
                mSurface = surface;
            }

            // Both this flag and mIsTextureAvailable must be true before start. Preparation only
            // begins after the texture is available, so this is normally the call that starts
            // playback.
            mIsMediaPlayerPrepared = true;
            attemptToPlayVideo(); // Attempt to play the video if conditions are met.
        });
    }

    /**
     * Attempts to play the video if the SurfaceTexture is available and the MediaPlayer is prepared.
     */
    private void attemptToPlayVideo() {
        // The isPlaying check keeps a repeated call from restarting playback.
        if (mIsTextureAvailable && mIsMediaPlayerPrepared && mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start(); // Start video playback if not already playing.
        }
    }

    /**
     * Inflates the fragment's layout and sets up the video view with a surface texture listener for video display.
     *
     * @param inflater           The layout inflater for inflating the fragment's layout.
     * @param container          The container that will hold the fragment's UI.
     * @param savedInstanceState The saved instance state of the fragment.
     * @return The root view of the fragment.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager attaches the returned view to the
        // container.
        View root = inflater.inflate(R.layout.fragment_splashvideo, container, false);

        hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment onCreateView");

        // The layout must contain video_texture_view, or setSurfaceTextureListener below fails on
        // null.
        mVideoView = root.findViewById(R.id.video_texture_view); // Find the video view in the layout.

        // Initialize MediaPlayer.
        initializeMediaPlayer();

        mVideoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                // Ensure MediaPlayer is not null before setting the surface.
                if (mMediaPlayer != null) {
                    // The flag is set only when a player exists, so a texture arriving after
                    // release never triggers preparation.
                    mIsTextureAvailable = true;
                    releaseSurface();
                    mSurface = new Surface(surface);
                    mMediaPlayer.setSurface(mSurface); // Set surface for video playback.
                    prepareMediaPlayer(); // Prepare the MediaPlayer for playback.
                } else {
                    Log.w(TAG, "MediaPlayer is null. Skipping setting surface and preparing mediaPlayer.");
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
                // Adjust aspect ratio when the surface size changes.
                if (mMediaPlayer != null && mIsMediaPlayerPrepared && mIsTextureAvailable) {
                    // Refits on every resize because adjustAspectRatio reads the current view
                    // width and height.
                    int videoWidth = mMediaPlayer.getVideoWidth();
                    int videoHeight = mMediaPlayer.getVideoHeight();

                    if (videoWidth != 0 && videoHeight != 0 && mVideoView != null) {
                        adjustAspectRatio(videoWidth, videoHeight);
                    }
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // Stop and release the MediaPlayer to free resources.
                if (mMediaPlayer != null) {
                    try {
                        mMediaPlayer.stop();
                    } catch (Exception ex) {
                        Log.e(TAG, "MediaPlayer Exception: ", ex);
                    }
                    try {
                        // Any exception from stop or release is logged. The finally block still
                        // nulls the field, so releaseMediaPlayer later does nothing for this
                        // player.
                        mMediaPlayer.release();
                    } catch (Exception ex) {
                        Log.e(TAG, "MediaPlayer Exception: ", ex);
                    } finally {
                        mMediaPlayer = null;
                    }
                }
                // Returning true lets the TextureView release the SurfaceTexture right away.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        });

        return root;
    }

    /**
     * Adjusts the video's aspect ratio by scaling and centering the video in the view.
     *
     * @param videoWidth  The width of the video.
     * @param videoHeight The height of the video.
     */
    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        // Fits the video inside the view without cropping, leaving equal bars on both sides.
        // Example: view 1080x1920, video 1920x1080 gives ratio 0.5625, so the content is 1080x607.
        // yOffset is (1920-607)/2 = 656.5, and the scale is (1.0, 607/1920).
        int viewWidth = mVideoView.getWidth(); // Get the width of the video view.
        int viewHeight = mVideoView.getHeight(); // Get the height of the video view.
        float aspectRatio = (float) videoHeight / (float) videoWidth; // Calculate the video's aspect ratio.

        int newWidth, newHeight;

        // Adjust the video dimensions to fit within the view's bounds.
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }

        // Calculate offsets to center the video within the view.
        float xOffset = (viewWidth - newWidth) / 2.0f;
        float yOffset = (viewHeight - newHeight) / 2.0f;

        // Apply the transformation to scale and center the video.
        Matrix matrix = new Matrix();
        mVideoView.getTransform(matrix);
        // TextureView stretches content to the view bounds by default, so the scale is the fitted
        // size divided by the view size.
        matrix.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        matrix.postTranslate(xOffset, yOffset);
        mVideoView.setTransform(matrix); // Apply the matrix transformation to the video view.
    }

    /**
     * Callback when the video playback completes successfully.
     *
     * @param mp The MediaPlayer instance that played the video.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.w(TAG, "SplashVideoListener onCompletion.");

        hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment onCompletion");
        notifyVideoCompleteListener(true); // Notify the listener of successful playback completion.
    }

    /**
     * Handles errors during video playback.
     *
     * @param mediaPlayer The MediaPlayer instance that encountered the error.
     * @param what        The type of error that occurred.
     * @param extra       Additional information about the error.
     * @return true, as the error is always treated as handled.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.w(TAG, "SplashVideoListener onError.");

        hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment onError");
        notifyVideoCompleteListener(false); // Notify the listener of unsuccessful playback.
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion. Failure is therefore reported only once from here.
        return true;
    }

    /**
     * Sets the listener to be notified when video playback completes.
     *
     * @param listener The {@code SplashVideoListener} to be set.
     */
    public void setSplashVideoListener(SplashVideoListener listener) {
        this.mListener = listener;
    }

    /**
     * Notifies the listener when video playback completes.
     *
     * @param isSuccess Whether the video playback completed successfully.
     */
    private void notifyVideoCompleteListener(boolean isSuccess) {
        Log.w(TAG, "SplashVideoListener notifyVideoCompleteListener.");

        // Completion, error and onDestroyView all report here, and only the first call reaches the
        // listener. The flag is never reset, so one instance reports at most once in its lifetime.
        if (isVideoCompleteTriggered) {
            return; // Ensure the listener is not triggered multiple times.
        }

        isVideoCompleteTriggered = true;

        if (mListener != null) {
            hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment notifyVideoCompleteListener isComplete : {0}", isSuccess);
            mListener.onVideoComplete(isSuccess);
        }
    }

    /**
     * Called when the view hierarchy associated with the fragment is being removed.
     * Releases the MediaPlayer resources to avoid memory leaks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // If the video has not already reported, destroying the view counts as a failure. This
        // runs before mListener is cleared below.
        notifyVideoCompleteListener(false);

        hok.launcher.info(hok.launcher.cat.common, "SplashVideoFragment onDestroyView");

        // Detach the texture listener and remove the video view from its parent.
        if (mVideoView != null) {
            try {
                // The listener is removed before the view is detached, so
                // onSurfaceTextureDestroyed does not run on removal. releaseMediaPlayer below does
                // the release instead.
                mVideoView.setSurfaceTextureListener(null);

                ViewGroup parent = (ViewGroup) mVideoView.getParent();
                if (parent != null) {
                    parent.removeView(mVideoView);
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exception while releasing SurfaceHolder and Surface:", ex);
            } finally {
                mVideoView = null;
            }
        }

        // This runs after the view is gone, so no new Surface is attached to the released player.
        releaseMediaPlayer(); // Release MediaPlayer resources.
        clearActivityReference(); // Clear the activity reference to avoid memory leaks.
        mListener = null;
    }

    /**
     * Called when the fragment is being destroyed.
     * Releases the MediaPlayer and clears activity references.
     */
    @Override
    public void onDestroy() {
        // Repeats the cleanup from onDestroyView. Both calls are no-ops when the fields are
        // already null.
        releaseMediaPlayer();
        clearActivityReference();

        super.onDestroy();
    }

    /**
     * Called when the fragment is detached from its parent activity.
     * Clears activity references and removes the surface texture listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        clearActivityReference();

        if (mVideoView != null) {
            mVideoView.setSurfaceTextureListener(null);
        }
    }

    /**
     * Releases the MediaPlayer resources and stops any playback.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            // The listeners are cleared before release, so no completion or error callback reaches
            // this fragment afterwards.
            mMediaPlayer.setOnCompletionListener(null); // Remove the completion listener.
            mMediaPlayer.setOnErrorListener(null); // Remove the error listener.
            mMediaPlayer.setOnPreparedListener(null); // Remove the prepared listener.
            mMediaPlayer.release(); // Release the MediaPlayer resources.
            mMediaPlayer = null;
        }
        releaseSurface();
    }

    private void releaseSurface() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    /**
     * Clears the activity reference to avoid memory leaks.
     */
    private void clearActivityReference() {
        if (mActivityRef != null) {
            mActivityRef.clear();
            mActivityRef = null;
        }
    }
}
