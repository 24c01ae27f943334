package app.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.srp.OnRecordListener;
import com.rallaria.pandora.srp.ScreenRecordAssistant;
import com.rallaria.pandora.srp.util.log.LogUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import sdk.screen.recorder.core.report.ReportOptions;
import sdk.screen.recorder.core.report.SamplingRule;
import sdk.screen.recorder.core.report.StatusReporter;
import sdk.screen.recorder.service.RecordService;

/**
 * One mp4 file and the encoders writing into it. The muxer starts once every encoder has added
 * its track; samples written while paused are dropped and the paused time is left out of the
 * time line. When the last encoder is released the file is closed and the callback told.
 */
public class MuxerWrapper {
    private static final String TAG = "PSR MuxerWrapper";

    /** Told when the file is done: by default the recorder's listener gets event 2. */
    public interface MuxerCallback {
        default void onFinished(String path, boolean success) {
            StatusReporter.report(new SamplingRule("RecordStatus", null), success ? 1000 : 1001,
                    ReportOptions.Priority.NORMAL, new Object[] {path});
            OnRecordListener listener = RecordService.recordListener;
            if (listener == null) {
                return;
            }
            IRecorderProtocol recorder = ScreenRecordAssistant.mScreenRecordMgr;
            int type = recorder != null ? recorder.recordType : -1;
            try {
                if (success) {
                    listener.onRecordResult(2, 1000,
                            new JSONObject().put("type", type).put("dest", path).toString());
                } else {
                    listener.onRecordResult(2, -911, "no video written");
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "onFinished: " + e);
            }
        }
    }

    public final String path;
    public final MuxerCallback callback;
    private final MediaMuxer muxer;
    private final List<AudioEncoderBase> encoders = new ArrayList<>();
    private int trackCount;
    private int released;
    private boolean started;
    private boolean finished;
    private boolean wroteSamples;
    private boolean paused;
    private long pausedAtUs;
    private long pausedTotalUs;

    public MuxerWrapper(String path, MuxerCallback callback) throws IOException {
        this.path = path;
        this.callback = callback;
        this.muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    synchronized void addEncoder(AudioEncoderBase encoder) {
        encoders.add(encoder);
    }

    /** Prepares each encoder; one that finds no codec is stopped and left out of the file. */
    public void prepare() throws IOException {
        for (AudioEncoderBase encoder : new ArrayList<>(encoders)) {
            encoder.prepare();
            if (encoder.mediaCodec == null) {
                synchronized (this) {
                    encoders.remove(encoder);
                }
                encoder.stopRecording();
            }
        }
    }

    public void start() {
        for (AudioEncoderBase encoder : new ArrayList<>(encoders)) {
            encoder.startRecording();
        }
    }

    public void stop() {
        for (AudioEncoderBase encoder : new ArrayList<>(encoders)) {
            encoder.stopRecording();
        }
    }

    public synchronized void pause() {
        if (!paused) {
            paused = true;
            pausedAtUs = System.nanoTime() / 1000L;
        }
    }

    public synchronized void resume() {
        if (paused) {
            paused = false;
            pausedTotalUs += System.nanoTime() / 1000L - pausedAtUs;
        }
    }

    /** The track's index, or -1 when the muxer already runs without it. */
    public synchronized int addTrack(MediaFormat format) {
        if (started) {
            return -1;
        }
        trackCount++;
        return muxer.addTrack(format);
    }

    /** Starts the muxer once every encoder has its track. */
    public synchronized boolean startMuxer() {
        if (!started && trackCount >= encoders.size()) {
            muxer.start();
            started = true;
            notifyAll();
        }
        return started;
    }

    /**
     * Waits until the muxer runs or the encoder stops. An encoder whose track is still missing after
     * two seconds (a source that gives no sound) is left out: the muxer starts without it.
     */
    public synchronized void awaitStart(AudioEncoderBase encoder) {
        long deadline = System.currentTimeMillis() + 2000;
        while (!started && encoder.isCapturing && !encoder.requestStop) {
            if (System.currentTimeMillis() >= deadline) {
                muxer.start();
                started = true;
                notifyAll();
                return;
            }
            try {
                wait(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public synchronized void writeSampleData(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (!started || paused || finished || track < 0) {
            return;
        }
        info.presentationTimeUs -= pausedTotalUs;
        muxer.writeSampleData(track, buffer, info);
        wroteSamples = true;
    }

    synchronized void onEncoderReleased(AudioEncoderBase encoder) {
        if (!encoders.contains(encoder) || ++released < encoders.size() || finished) {
            return;
        }
        finished = true;
        boolean ok = started && wroteSamples;
        try {
            if (started) {
                muxer.stop();
            }
            muxer.release();
        } catch (Exception e) {
            LogUtil.e(TAG, "stop muxer: " + e);
            ok = false;
        }
        if (!ok) {
            new File(path).delete();
        }
        synchronized (RecordLock.LOCK) {
            RecordLock.LOCK.notifyAll();
        }
        callback.onFinished(path, ok);
    }
}
