/*
 * Records video from a surface-fed encoder. handleStartIntent reads the settings that
 * ScreenRecordManager packs into the intent. It then builds a MuxerWrapper with a SurfaceEncoder
 * and an optional audio encoder, each on its own thread, and starts the muxer and a one-second
 * session timer. startRecording signals a ready frame, releaseResources and prepareSurface pause
 * and resume the muxer, and stopRecording tears everything down under the same lock. onFrame does
 * nothing, because this mode does not receive textures.
 */
package app.media.codec;

import sdk.screen.recorder.service.RecordService.RecordCallback;

import psr.media.record.core.config.AppSettings;
import psr.media.record.core.config.FeatureSwitch;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import sdk.screen.recorder.service.RecordService;

@SuppressLint("NewApi") public class SurfaceRecordService extends RecordService {

    public SurfaceRecordService(){
        LogUtil.v("PSR SurfaceRecordService","SurfaceRecordService start");
        // Session length, which the timer reads as milliseconds. The default is 2000.
        bufferSize = AppSettings.instance.getRecordDuration(2000);
    }

    @Override public void startRecording() {
        // The field is read once into a local, so a concurrent stopRecording that nulls it cannot
        // strike between the check and the call.
        Encoder current = (Encoder) encoder;
        if(null!=current) {
            current.onFrameAvailable();
        }
    }

    @Override public void releaseResources() {
        synchronized (lock) {
            if (null != capturer) {
                capturer.pause();
            }
        }
    }

    @Override public void prepareSurface() {
        synchronized (lock) {
            if (null != capturer) {
                capturer.resume();
            }
        }
    }

    @Override public void stopRecording() {
        synchronized (lock) {
            // Each part is null-checked, so this also cleans up the half-built session left by a
            // failed handleStartIntent.
            recording = false;
            if (null != capturer) {
                capturer.stop();
                capturer = null;
            }
            if (null != encoder) {
                // The encoder reference is only dropped; capturer.stop() above stopped it.
                encoder = null;
            }

            if(null!=timer){
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override public void handleStartIntent(Intent intent) {
        synchronized (lock) {
            // A start while a muxer exists is ignored, so stopRecording must run before a new
            // session can begin.
            if (null == capturer) {
                String path = intent.getStringExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FILE_PATH");
                int bitRate = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_BIT_RATE", 0);
                int width = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_WIDTH", 0);
                int height = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_HEIGHT", 0);
                int currentSource = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_SOURCE", 1);
                int currentEngineType = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_ENGINE_TYPE", 1);
                currentState = intent.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_TYPE", -1);

                logParams(bitRate, width, height, path);
                String exceptionString = "";
                try {
                    LogUtil.v("PSR SurfaceRecordService", "startRecording");
                    capturer = new MuxerWrapper(path, captureCallback);
                    encoder = new SurfaceEncoder(capturer,encoderCallback, width, height,bitRate);
                    encoder.startThread("GR-SurfaceEncoder");

                    // PcmAudioSource is used only when game audio is enabled and the intent
                    // carries source 2 and engine type 2. Otherwise the microphone is used if key
                    // 100027 (default true) allows it. If no recorder is chosen or prepare fails,
                    // any recorder is stopped and released, and the callback is told there is no
                    // audio track.
                    FrameSource audioRecorder = null;

                    if(AppSettings.instance.isGameAudioEnabled()
                            && currentSource == 2 && currentEngineType == 2) {
                        audioRecorder = new PcmAudioSource();
                        LogUtil.i("PSR SurfaceRecordService", "use wwise audio recorder");
                    }

                    if(FeatureSwitch.getBoolean(100027, true) && null == audioRecorder) {
                        audioRecorder = new MicAudioRecorder();
                    }

                    if(null != audioRecorder && audioRecorder.prepare()) {
                        new AudioEncoder(capturer,encoderCallback,audioRecorder).startThread("GR-AudioEncoder");
                    }  else {
                        if(null != audioRecorder) {
                            audioRecorder.stop();
                            audioRecorder.release();
                        }
                        ((RecordCallback) encoderCallback).onNoAudioTrack();
                    }
                    // The muxer is prepared and started only after the encoder threads exist.
                    capturer.prepare();
                    capturer.start();
                    state = 0;
                    // counts elapsed seconds and stops itself once the configured duration is reached
                    final Timer sessionTimer = new Timer();
                    timer = sessionTimer;
                    timer.schedule(new TimerTask() {
                        @Override public void run() {
                            synchronized (lock) {
                                // A task from an earlier session finds a different or null timer
                                // and exits, so it cannot cancel the current one. For example, a
                                // bufferSize of 5000 stops after the fifth tick, about five
                                // seconds. Below 1000 the limit is 0, and the first tick stops the
                                // timer.
                                if (timer != sessionTimer) {
                                    return;
                                }
                                state++;
                                if (state >= bufferSize / 1000) {
                                    timer.cancel();
                                    timer = null;
                                }
                            }
                        }
                    }, 1000L, 1000L);
                    // This is set only after every step has succeeded, so any throw leaves it
                    // false.
                    recording = true;
                } catch (IOException e) {
                    exceptionString = e.getMessage();
                    LogUtil.e("PSR SurfaceRecordService", "startSurfaceRecord:", e);
                } catch (Exception e) {
                    exceptionString = e.getMessage();
                    LogUtil.e("PSR SurfaceRecordService", "startSurfaceRecord stop fail:" + e.getMessage());
                } catch (Throwable t) {
                    exceptionString = t.getMessage();
                } finally {
                    // On failure the listener gets 1003 with the exception message, which is empty
                    // if none was set. stopRecording then re-enters the lock this thread already
                    // holds and discards the partial session.
                    if (!recording) {
                        if (null != recordListener) {
                            recordListener.onRecordResult(1, 1003, exceptionString);
                        }
                        stopRecording();
                    }
                }
            }
        }
    }

    @Override public void onFrame(long ts,int textureId, int screenRotation) {}
}
