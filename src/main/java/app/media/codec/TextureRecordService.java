/*
 * Records video from render textures. handleStartIntent reads the settings packed into the intent
 * by ScreenRecordManager. It then builds a MuxerWrapper with a RenderTextureEncoder and an
 * optional audio encoder on their own threads, and starts the muxer and a one-second session
 * timer. onFrame hands each texture id, with its timestamp and screen rotation, to the encoder,
 * and startRecording signals that a frame is ready. releaseResources and prepareSurface pause and
 * resume the muxer, and stopRecording tears everything down under the same lock.
 */
package app.media.codec;

import sdk.screen.recorder.service.RecordService.RecordCallback;

import psr.media.record.core.config.AppSettings;
import psr.media.record.core.config.FeatureSwitch;

import android.content.Intent;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import sdk.screen.recorder.service.RecordService;

public class TextureRecordService extends RecordService {
    public TextureRecordService(){
        // Session length in milliseconds, as the timer reads it (default 2000).
        bufferSize = AppSettings.instance.getRecordDuration(2000);
    }

    @Override public void startRecording() {
        // A local copy keeps a concurrent stopRecording from nulling the encoder between the check
        // and the call.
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
            // Every part is null-checked, so this can also clear a session that failed partway
            // through handleStartIntent.
            recording = false;
            if (null != capturer) {
                capturer.stop();
                capturer = null;
            }
            if (null != encoder) {
                // The encoder reference is only dropped here; capturer.stop() above stopped it.
                encoder = null;
            }

            if(null!= timer){
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override public void handleStartIntent(Intent intent) {
        synchronized (lock) {
            // A second start is ignored while a muxer exists, so stopRecording must come first.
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
                    capturer = new MuxerWrapper(path,captureCallback);
                    encoder = new RenderTextureEncoder(capturer,encoderCallback, width, height,bitRate);
                    encoder.startThread("GR-RenderTextureEncoder");

                    FrameSource audioRecorder = null;

                    // The game PCM source needs game audio enabled together with source 2 and
                    // engine type 2 from the intent. Failing that, the microphone is used when key
                    // 100027 (default true) allows it. If no source is chosen or prepare fails,
                    // any recorder is stopped and released and onNoAudioTrack is signalled.
                    if(AppSettings.instance.isGameAudioEnabled()
                            && currentSource == 2 && currentEngineType == 2) {
                        audioRecorder = new PcmAudioSource();
                        LogUtil.i("PSR RenderTextureRecordService", "use wwise audio recorder");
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
                    // The muxer starts only after the video and audio encoder threads have been
                    // started.
                    capturer.prepare();
                    capturer.start();
                    state = 0;
                    // counts elapsed seconds and stops itself once the configured duration is reached
                    final Timer sessionTimer = new Timer();
                    timer = sessionTimer;
                    timer.schedule(new TimerTask() {
                        @Override public void run() {
                            synchronized (lock) {
                                // Stale tasks from an earlier session see another timer or null
                                // and return without touching the state. For example, a bufferSize
                                // of 3000 cancels on the third tick. A value under 1000 gives a
                                // limit of 0, and the timer stops on its first tick.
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
                    // Reached only when nothing above threw; otherwise it stays false.
                    recording = true;
                } catch (IOException e) {
                    exceptionString = e.getMessage();
                    LogUtil.e("PSR RenderTextureRecordService", "startRenderTextureRecord:", e);
                } catch (Exception e) {
                    exceptionString = e.getMessage();
                    LogUtil.e("PSR RenderTextureRecordService", "startRenderTextureRecord:", e);
                } catch (Throwable t) {
                    exceptionString = t.getMessage();
                } finally {
                    // A failed start reports 1003 with the exception message, or an empty one.
                    // stopRecording then takes the reentrant lock again and drops the partial
                    // session.
                    if (!recording) {
                        if(null != recordListener) {
                            recordListener.onRecordResult(1, 1003, exceptionString);
                        }
                        stopRecording();
                    }
                }
            }
        }
    }

    @Override public void onFrame(long ts,int textureId, int screenRotation) {
        // Copied to a local so that a stopRecording on another thread cannot null the encoder
        // between the check and the call.
        Encoder current = (Encoder) encoder;
        if (null != current) {
            current.setTexture(ts,textureId, screenRotation);
        }
    }
}
