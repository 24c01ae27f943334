/*
 * Wraps an AudioRecord on the microphone as a FrameSource: prepare sizes the buffer and builds the
 * recorder, start begins capture, readFrame pulls PCM bytes, and stop and release end it. Most
 * getters return fixed values; getFrameCount returns 0 until prepare has set bufferSize.
 */
package app.media.codec;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;

/**
 * The microphone: 44.1 kHz mono 16-bit PCM, encoded at 64 kbps.
 */
public class MicAudioRecorder implements FrameSource {
    public static final int SAMPLE_RATE = 44100;
    public AudioRecord record;
    public int bufferSize;

    @SuppressLint("MissingPermission")
    @Override
    public boolean prepare() {
        // getMinBufferSize returns a negative error code for an unsupported setting, and the max
        // turns that, or any minimum below 4096, into 4096 bytes.
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A record that failed to initialise stays in the field, so release still frees it.
            return record.getState() == AudioRecord.STATE_INITIALIZED;
        } catch (Exception e) {
            return false;
        }
    }

    @Override public void start() {
        // Needs a prepare that returned true; otherwise record is null or uninitialised and
        // startRecording throws.
        record.startRecording();
    }

    @Override public boolean isReady() {
        return record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    @Override public int getFormat() {
        return AudioFormat.CHANNEL_IN_MONO;
    }

    @Override public int getWidth() {
        return 1;
    }

    @Override public int getHeight() {
        return 16;
    }

    @Override public int getStride() {
        return 64000;
    }

    @Override public int getFrameCount() {
        return bufferSize;
    }

    @Override public int getTimestamp() {
        return SAMPLE_RATE;
    }

    @Override public int readFrame(ByteBuffer buffer, int size) {
        return record.read(buffer, size);
    }

    @Override public void release() {
        if (record != null) {
            record.release();
            record = null;
        }
    }

    @Override public void stop() {
        // AudioRecord.stop throws on an uninitialised record, so it is called only while
        // recording; repeated calls do nothing.
        if (record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            record.stop();
        }
    }
}
