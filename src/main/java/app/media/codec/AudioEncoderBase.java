/*
 * Runs a MediaCodec encoder with its own thread that drains output into a shared MuxerWrapper.
 * Control threads set volatile flags or bump a drain counter under sync and notify it. run() reads
 * them under the same lock and drains once per request, otherwise waiting 50 ms while capturing or
 * 1 s while idle. On a stop request it drains, ends the stream, drains again and releases.
 * encode() feeds input from the caller's thread, and drain() adds the track when the codec reports
 * its output format before writing timestamped samples.
 */
package app.media.codec;

import android.media.MediaCodec;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

import sdk.screen.recorder.service.RecordService;

/**
 * One MediaCodec encoder on its own drain thread, writing into a MuxerWrapper. Subclasses create
 * and start mediaCodec in prepare(); startRecording() begins capture, frameAvailableSoon() asks
 * for a drain, stopRecording() ends the stream, drains what is left and releases the codec.
 */
public abstract class AudioEncoderBase implements Runnable {
    private static final String TAG = "PSR MediaEncoder";

    /** What the encoders and capture threads report to their record service. */
    public interface AudioEncoderCallback extends RecordService.RecordCallback {
        void onStartSuccess();

        void onStopFail(AudioEncoderBase encoder);

        void onCreateVirtualDisplayFail();

        void onCreateSurfaceFail();

        void onAudioRecordFail();

        void onCreateWindowSurfaceFail();

        @Override
        default void onEglInitFailed() {
            onCreateSurfaceFail();
        }

        @Override
        default void onOffscreenSurfaceError() {
            onCreateSurfaceFail();
        }

        @Override
        default void onPrepareFailed() {
            onCreateWindowSurfaceFail();
        }

        @Override
        default void onWindowSurfaceError() {
            onCreateWindowSurfaceFail();
        }

        @Override
        default void onNoAudioTrack() {
            onAudioRecordFail();
        }
    }

    /**
     * Lock and monitor for all the request state: run() and startThread wait on it and every
     * request method notifies it.
     */
    public final Object sync = new Object();
    public final MuxerWrapper muxer;
    public final AudioEncoderCallback callback;
    public MediaCodec mediaCodec;
    /**
     * These flags are volatile because control threads set them while the drain thread's loops
     * read them.
     */
    public volatile boolean isCapturing;
    public volatile boolean requestStop;
    public volatile boolean requestPause;
    /**
     * Set once the end of stream has been queued; it makes drain allow 100 empty polls instead of
     * 5.
     */
    public boolean isEOS;
    public boolean muxerStarted;
    /**
     * Stays -1 until the codec's output format has been added to the muxer.
     */
    public int trackIndex = -1;
    /**
     * Pending drain requests: each frameAvailableSoon adds one and each pass of run takes one;
     * guarded by sync.
     */
    private int requestDrain;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Timestamp of the last written sample, used by getPtsUs as its lower bound.
     */
    private long prevPtsUs;

    public AudioEncoderBase(MuxerWrapper muxer, AudioEncoderCallback callback) {
        this.muxer = muxer;
        this.callback = callback;
        // The encoder registers with the muxer as soon as it is built, before prepare.
        muxer.addEncoder(this);
    }

    public abstract void prepare() throws IOException;

    /** Starts the drain thread and returns once it runs. */
    public void startThread(String name) {
        synchronized (sync) {
            new Thread(this, name).start();
            try {
                // Waits until run() notifies, for at most one second; it returns after a timeout
                // or interrupt as well.
                sync.wait(1000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public void startRecording() {
        synchronized (sync) {
            // Clears any stop or pause request left from before.
            isCapturing = true;
            requestStop = false;
            requestPause = false;
            sync.notifyAll();
        }
    }

    public void stopRecording() {
        synchronized (sync) {
            // A second stop request is ignored.
            if (requestStop) {
                return;
            }
            requestStop = true;
            sync.notifyAll();
        }
    }

    public void pauseRecording() {
        synchronized (sync) {
            requestPause = true;
            sync.notifyAll();
        }
    }

    public void resumeRecording() {
        synchronized (sync) {
            requestPause = false;
            sync.notifyAll();
        }
    }

    public void frameAvailableSoon() {
        synchronized (sync) {
            // Drain requests are dropped before capture starts and after a stop.
            if (!isCapturing || requestStop) {
                return;
            }
            requestDrain++;
            sync.notifyAll();
        }
    }

    /** Used by texture encoders; other encoders take no frame calls. */
    public void queueFrame(long presentationTimeUs, int size, int cmd) {
    }

    @Override
    public void run() {
        synchronized (sync) {
            // Clears stale requests and wakes the thread waiting in startThread.
            requestStop = false;
            requestDrain = 0;
            sync.notifyAll();
        }
        while (true) {
            boolean stop;
            boolean drain;
            synchronized (sync) {
                // Flags are copied under the lock but the drain runs outside it, so request
                // methods only wait for this short read.
                stop = requestStop;
                drain = requestDrain > 0;
                if (drain) {
                    requestDrain--;
                }
            }
            // A stop request takes precedence over pending drains, which are then dropped.
            if (stop) {
                // Only an encoder still capturing drains what is queued, ends the stream and
                // drains the last buffers; one that never started goes straight to release.
                if (isCapturing) {
                    drain();
                    signalEndOfInputStream();
                    drain();
                }
                release();
                break;
            }
            if (drain) {
                drain();
            } else {
                synchronized (sync) {
                    try {
                        // The 50 ms timeout keeps output draining while capturing even without
                        // requests.
                        sync.wait(isCapturing ? 50 : 1000);
                    } catch (InterruptedException e) {
                        // An interrupt leaves the loop without calling release().
                        break;
                    }
                }
            }
        }
        synchronized (sync) {
            // Marks the encoder stopped however the loop ended, so later frameAvailableSoon calls
            // are ignored.
            requestStop = true;
            isCapturing = false;
        }
    }

    public void signalEndOfInputStream() {
        // End of stream is a zero-length input at the current timestamp.
        encode(null, 0, getPtsUs());
    }

    /** Queues len bytes of buffer (none and len 0 ends the stream). */
    public void encode(ByteBuffer buffer, int len, long ptsUs) {
        if (!isCapturing || mediaCodec == null) {
            return;
        }
        // Each dequeue waits up to 10 ms, and the loop keeps retrying until a buffer frees up or
        // capture ends, blocking the caller meanwhile.
        while (isCapturing) {
            int index = mediaCodec.dequeueInputBuffer(10000);
            if (index >= 0) {
                ByteBuffer in = mediaCodec.getInputBuffer(index);
                in.clear();
                if (buffer != null) {
                    // Copies buffer from its position to its limit; len is the size the codec is
                    // told, so it should match the bytes copied.
                    in.put(buffer);
                }
                // Any len of 0 or less ends the stream, even when bytes were copied.
                if (len <= 0) {
                    isEOS = true;
                    mediaCodec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    mediaCodec.queueInputBuffer(index, 0, len, ptsUs, 0);
                }
                return;
            }
        }
    }

    /** Writes the codec's output to the muxer, adding the track on the format change. */
    public void drain() {
        if (mediaCodec == null) {
            return;
        }
        // Counts empty polls in a row; it is reset only when a sample is written.
        int tries = 0;
        while (isCapturing) {
            int index;
            try {
                index = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000);
            } catch (IllegalStateException e) {
                return;
            }
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER || index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // After the end of stream it waits up to a second for the codec's last buffer.
                if (++tries > (isEOS ? 100 : 5)) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Samples are written only after this sets muxerStarted, and awaitStart runs
                // before the first one.
                trackIndex = muxer.addTrack(mediaCodec.getOutputFormat());
                muxerStarted = true;
                muxer.startMuxer();
                muxer.awaitStart(this);
            } else if (index >= 0) {
                ByteBuffer out = mediaCodec.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is never written as a sample: zeroing size makes the write
                    // check skip it.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0 && muxerStarted && out != null) {
                    tries = 0;
                    // The codec's timestamp is replaced with the clock value clamped by prevPtsUs,
                    // so written times never go backwards.
                    bufferInfo.presentationTimeUs = getPtsUs();
                    muxer.writeSampleData(trackIndex, out, bufferInfo);
                    prevPtsUs = bufferInfo.presentationTimeUs;
                }
                // The buffer goes back to the codec whether it was written or not.
                mediaCodec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // Clearing isCapturing also makes later encode and drain calls return at once.
                    isCapturing = false;
                    return;
                }
            }
        }
    }

    public void release() {
        isCapturing = false;
        if (mediaCodec != null) {
            // A failure in either call is logged and reported through onStopFail; mediaCodec
            // becomes null either way.
            try {
                mediaCodec.stop();
                mediaCodec.release();
            } catch (Exception e) {
                LogUtil.e(TAG, "release: " + e);
                callback.onStopFail(this);
            }
            mediaCodec = null;
        }
        // The muxer is told even when there was no codec.
        muxer.onEncoderReleased(this);
    }

    /** Presentation time in microseconds, never going back. */
    public long getPtsUs() {
        // For example, with now = 1 000 000 and prevPtsUs = 1 000 020 the result is 1 000 020.
        long now = System.nanoTime() / 1000L;
        return Math.max(now, prevPtsUs);
    }
}
