/*
 * A video encoder that configures an H.264 codec for surface input at the given size and bit rate,
 * with one key frame per second. prepare() creates inputSurface and starts the codec. Frames come
 * through that surface rather than encode(), so the end of stream uses the codec's own signal and
 * onFrameAvailable only asks for a drain.
 */
package app.media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

import psr.media.record.core.config.FeatureSwitch;

/**
 * An H.264 encoder fed through its input surface: frame rate from switch 100025 (30), high
 * profile with switch 100024. Whatever draws into inputSurface calls onFrameAvailable per frame.
 */
public class Encoder extends AudioEncoderBase {
    public final int width;
    public final int height;
    public final int bitRate;
    public Surface inputSurface;

    public Encoder(MuxerWrapper muxer, AudioEncoderCallback callback, int width, int height, int bitRate) {
        super(muxer, callback);
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
    }

    @Override
    public void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // Surface colour format is what lets createInputSurface work, and MediaCodec needs
        // configure, then createInputSurface, then start, in that order.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FeatureSwitch.getInt(100025, 30));
        // The key frame interval is in seconds.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        if (FeatureSwitch.getBoolean(100024, false)) {
            format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
        }
        mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = mediaCodec.createInputSurface();
        mediaCodec.start();
    }

    @Override
    public void startRecording() {
        super.startRecording();
        // Success is reported once the recording flags are set.
        callback.onStartSuccess();
    }

    @Override
    public void signalEndOfInputStream() {
        if (mediaCodec != null) {
            // Surface input has no input buffers to queue, so the end of stream is signalled on
            // the codec; isEOS still makes drain wait longer for the last buffer.
            mediaCodec.signalEndOfInputStream();
            isEOS = true;
        }
    }

    /** A frame was drawn into inputSurface. */
    public void onFrameAvailable() {
        frameAvailableSoon();
    }

    /** The engine's texture for the next frames; only texture encoders use it. */
    public void setTexture(long ts, int textureId, int screenRotation) {
    }

    @Override
    public void release() {
        // The codec is stopped and released before the input surface it created.
        super.release();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
