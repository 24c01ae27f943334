/*
 * Starts and stops a screen recording from the extras of a start intent. handleStartIntent builds
 * the chain in order: the media projection, the MuxerWrapper, the video Encoder, an optional audio
 * encoder, ScreenCapture on the encoder's input surface, and last a VirtualDisplay mirroring into
 * the capture surface, after which the muxer starts. stopRecording takes the chain down from the
 * display back to the projection under the shared lock, nulling each field. prepareSurface and
 * releaseResources only resume and pause the muxer wrapper.
 */
package com.rallaria.pandora.srp.media.record;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.rallaria.pandora.srp.util.log.LogUtil;

import app.media.codec.Encoder;
import app.media.codec.FrameSource;
import app.media.codec.MicAudioRecorder;
import app.media.codec.MuxerWrapper;
import app.media.codec.PcmAudioSource;
import app.media.codec.AudioEncoder;
import app.media.codec.ScreenCapture;
import psr.media.record.core.config.AppSettings;
import psr.media.record.core.config.FeatureSwitch;
import sdk.screen.recorder.service.RecordService;

/**
 * Records the screen: the MediaProjection that the user granted mirrors the display into
 * ScreenCapture's surface, which draws each frame into the H.264 encoder; sound comes from the
 * game (Wwise PCM) or the microphone. It runs as the bound mediaProjection foreground service, or
 * as a plain object on the game's context on older targets.
 */
public class ScreenRecordService extends RecordService {
    private static final String TAG = "PSR ScreenRecordService";
    /**
     * Set only by the context constructor and used when the object is not attached as a real
     * service.
     */
    public Context context;
    public MediaProjection projection;
    public VirtualDisplay display;
    public ScreenCapture capture;

    public ScreenRecordService() {
    }

    public ScreenRecordService(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * A base context exists only once the system has attached the service; otherwise the context
     * given to the constructor is used.
     */
    private Context ctx() {
        return getBaseContext() != null ? this : context;
    }

    /** The display sends its own frames, so the render hook has nothing to do. */
    @Override
    public void startRecording() {
    }

    /**
     * Lets writing go on after releaseResources paused it; does nothing when no recording has
     * started.
     */
    @Override
    public void prepareSurface() {
        synchronized (lock) {
            if (capturer != null) {
                capturer.resume();
            }
        }
    }

    @Override
    public void releaseResources() {
        synchronized (lock) {
            if (capturer != null) {
                capturer.pause();
            }
        }
    }

    @Override
    public void stopRecording() {
        synchronized (lock) {
            if (display != null) {
                // The display goes first so no new frames reach the capture surface while the rest
                // shuts down.
                display.release();
                display = null;
            }
            // Messages 3 and 4 are posted only when the capture thread reports ready, since its
            // handler is used directly.
            if (capture != null && capture.captureThread.ready) {
                capture.captureThread.getHandler().sendEmptyMessage(3);
                capture.captureThread.getHandler().sendEmptyMessage(4);
            }
            capture = null;
            if (capturer != null) {
                capturer.stop();
                capturer = null;
            }
            encoder = null;
            // Each field is nulled as it is released, so a second call, such as from the
            // projection's onStop callback, finds nothing left to stop.
            if (projection != null) {
                projection.stop();
                projection = null;
            }
            recording = false;
        }
    }

    @Override
    public void onFrame(long ts, int wid, int hght) {
    }

    @Override
    public void handleStartIntent(Intent intent) {
        synchronized (lock) {
            // A non-null muxer wrapper means a recording is running, so a repeated start intent is
            // ignored.
            if (capturer != null) {
                return;
            }
        }
        String path = intent.getStringExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FILE_PATH");
        int resultCode = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_RESULT_CODE", 0);
        int bitRate = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_BIT_RATE", 0);
        int width = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_WIDTH", 0);
        int height = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_HEIGHT", 0);
        int source = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_SOURCE", 1);
        int engine = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_ENGINE_TYPE", 1);
        currentState = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_TYPE", -1);
        logParams(bitRate, width, height, path);
        String error = "";
        boolean started = false;
        try {
            // From API 34 the foreground service may start only after the user's consent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && getBaseContext() != null) {
                showForegroundNotification();
            }
            Context c = ctx();
            MediaProjectionManager manager =
                    (MediaProjectionManager) c.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(resultCode, intent);
            if (projection == null) {
                throw new IllegalStateException("no media projection");
            }
            // If the projection ends from outside, the recording is stopped on the main thread.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopRecording();
                }
            }, new Handler(Looper.getMainLooper()));
            capturer = new MuxerWrapper(path, captureCallback);
            encoder = new Encoder(capturer, encoderCallback, width, height, bitRate);
            encoder.startThread("GR-ScreenEncoder");
            FrameSource audio = null;
            // Game PCM is used only when game audio is enabled and both extras are 2; with their
            // defaults of 1 the microphone is used, if switch 100027 allows it.
            if (AppSettings.instance.isGameAudioEnabled() && source == 2 && engine == 2) {
                audio = new PcmAudioSource();
            } else if (FeatureSwitch.getBoolean(100027, true)) {
                audio = new MicAudioRecorder();
            }
            // A source that fails prepare is released and the callback is told there is no audio
            // track; recording then goes on with video only.
            if (audio != null && audio.prepare()) {
                new AudioEncoder(capturer, encoderCallback, audio).startThread("GR-AudioEncoder");
            } else {
                if (audio != null) {
                    audio.release();
                }
                encoderCallback.onNoAudioTrack();
            }
            capturer.prepare();
            int dpi = c.getResources().getDisplayMetrics().densityDpi;
            capture = new ScreenCapture(projection, width, height, dpi, ((Encoder) encoder).inputSurface,
                    encoderCallback);
            capture.startAndAwait();
            // The message is sent while holding syncLock, so the capture thread cannot notify
            // before this thread is waiting; the wait gives up after 2000 ms.
            synchronized (ScreenCapture.syncLock) {
                capture.captureThread.getHandler().sendEmptyMessage(2);
                ScreenCapture.syncLock.wait(2000);
            }
            // Also catches a timed-out wait, since the display cannot be created without a
            // surface.
            if (ScreenCapture.surface == null || capturer == null) {
                // the capture thread has reported its failure and stopped the recording
                return;
            }
            display = projection.createVirtualDisplay("GR-Screen", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, ScreenCapture.surface, null, null);
            if (display == null) {
                encoderCallback.onCreateVirtualDisplayFail();
                return;
            }
            capturer.start();
            state = 0;
            recording = true;
            started = true;
        } catch (Throwable t) {
            error = String.valueOf(t.getMessage());
            LogUtil.e(TAG, "startScreenRecord: " + t);
        }
        // Runs only when an exception ended the try; the early returns above leave reporting to
        // the callbacks. An exception with a null message is still reported, as the text null,
        // with event 1 and code 1003.
        if (!started) {
            if (recordListener != null && !error.isEmpty()) {
                recordListener.onRecordResult(1, 1003, error);
            }
            stopRecording();
        }
    }
}
