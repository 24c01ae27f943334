/*
 * Feeds PCM from MMCodecSdk as a FrameSource gated by one flag: start sets running, stop and
 * release clear it, and prepare always succeeds because there is nothing to open.
 */
package app.media.codec;

import android.media.AudioFormat;

import com.rallaria.pandora.srp.sdk.MMCodecSdk;

import java.nio.ByteBuffer;

/**
 * The game's own sound (Wwise): 48 kHz stereo 16-bit PCM taken from the codec library, encoded at
 * 128 kbps.
 */
public class PcmAudioSource implements FrameSource {
    public static final int SAMPLE_RATE = 48000;
    /**
     * Volatile so that a thread calling readFrame sees a stop made on another thread.
     */
    public volatile boolean running;

    @Override public boolean prepare() {
        return true;
    }

    @Override public void start() {
        running = true;
    }

    @Override public boolean isReady() {
        return running;
    }

    @Override public int getFormat() {
        return AudioFormat.CHANNEL_IN_STEREO;
    }

    @Override public int getWidth() {
        return 2;
    }

    @Override public int getHeight() {
        return 16;
    }

    @Override public int getStride() {
        return 128000;
    }

    @Override public int getFrameCount() {
        return 8192;
    }

    @Override public int getTimestamp() {
        return SAMPLE_RATE;
    }

    @Override public int readFrame(ByteBuffer buffer, int size) {
        // Once stopped this returns 0 without calling the library, so a reader loop gets no data
        // instead of a failing call.
        return running ? MMCodecSdk.getInstance().ReadPcmData(buffer, size) : 0;
    }

    @Override public void release() {
        running = false;
    }

    @Override public void stop() {
        running = false;
    }
}
