/*
 * Loads the MMCodec native library once, when the class initialises, and exposes its functions
 * through a single instance; isSystemLoadSuccess tells whether the load worked, which the native
 * methods need. AudioDecode decodes an AAC asset with MediaExtractor and MediaCodec into memory,
 * converts it to the wanted rate with resample, then writes the cache file.
 */
package com.rallaria.pandora.srp.sdk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import psr.sdk.record.core.util.SrCommon;

/**
 * The recorder's native codec library: log level, the game audio (Wwise) listener, the
 * is-recording variable and the game's PCM stay native. Whether the library loaded, and the BGM
 * decoding to the PCM cache, are answered here.
 */
public final class MMCodecSdk {
    private static final MMCodecSdk INSTANCE = new MMCodecSdk();
    /**
     * False when loading failed; calling a native method then throws UnsatisfiedLinkError.
     */
    private static boolean loaded;

    static {
        try {
            System.loadLibrary("MMCodec");
            loaded = true;
        } catch (Throwable t) {
            loaded = false;
        }
    }

    public static MMCodecSdk getInstance() {
        return INSTANCE;
    }

    public boolean isSystemLoadSuccess() {
        return loaded;
    }

    public native void SetLogLevel(int level);

    public native void SetWwiseListenerStatus(boolean status);

    public native void EnableVariableIsRecording(boolean flag);

    /**
     * Decodes an AAC asset ("BGM<n>.aac") to 16-bit PCM at sampleRate, keeping its channels, into
     * the cache file "BGM<n>-<rate>.pcm" of the app's VRecorder dir that AudioEncoder mixes from.
     * On failure no file is written.
     */
    public void AudioDecode(AssetManager assets, String fileName, int sampleRate) {
        Context context = SrCommon.getContext();
        // Without an app context there is no cache dir, so nothing is decoded.
        if (context == null) {
            return;
        }
        // For BGM1.aac at 44100 the name is BGM1-44100.pcm.
        String name = fileName.replaceAll("\\.aac$", "") + String.format("-%5d.pcm", sampleRate);
        File out = new File(context.getDir("VRecorder", Context.MODE_PRIVATE), name);
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try (AssetFileDescriptor fd = assets.openFd(fileName)) {
            extractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            MediaFormat format = extractor.getTrackFormat(0);
            extractor.selectTrack(0);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            int idle = 0;
            while (true) {
                if (!inputDone) {
                    // Waits at most 10 ms for each buffer, so input and output are polled in turn
                    // without blocking each other.
                    int in = decoder.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                        // When the extractor runs out, an empty buffer flagged end of stream is
                        // queued so the decoder flushes its last output.
                        inputDone = size < 0;
                        decoder.queueInputBuffer(in, 0, Math.max(size, 0), extractor.getSampleTime(),
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        extractor.advance();
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    ByteBuffer data = decoder.getOutputBuffer(outIndex);
                    byte[] chunk = new byte[info.size];
                    data.position(info.offset);
                    data.get(chunk);
                    pcm.write(chunk);
                    decoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The output format replaces the extractor's, so the channel count and sample
                    // rate read below describe the decoded PCM.
                    format = decoder.getOutputFormat();
                } else if (inputDone && ++idle > 100) {
                    throw new IllegalStateException("decoder gave no end of stream");
                }
            }
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            byte[] resampled = resample(pcm.toByteArray(), channels,
                    format.getInteger(MediaFormat.KEY_SAMPLE_RATE), sampleRate);
            try (FileOutputStream os = new FileOutputStream(out)) {
                os.write(resampled);
            }
        } catch (Exception e) {
            LogUtil.e("PSR MMCodecSdk", "AudioDecode " + fileName + ": " + e);
            // Removes any partial file, so a failed decode leaves no cache entry.
            out.delete();
        } finally {
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
        }
    }

    /** Linear resampling of interleaved 16-bit little-endian PCM. */
    public static byte[] resample(byte[] pcm, int channels, int fromRate, int toRate) {
        // Equal rates return the input array itself, not a copy.
        if (fromRate == toRate) {
            return pcm;
        }
        ShortBuffer in = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int frames = in.remaining() / channels;
        // Example: 4410 frames from 44100 to 48000 give 4410 * 48000 / 44100 = 4800 frames; the
        // long product keeps large inputs from overflowing.
        int outFrames = (int) ((long) frames * toRate / fromRate);
        ByteBuffer out = ByteBuffer.allocate(outFrames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < outFrames; i++) {
            // With those rates, output frame 1 maps to source position 0.91875, mixing frame 0 at
            // weight 0.08125 and frame 1 at 0.91875.
            double pos = (double) i * fromRate / toRate;
            int a = (int) pos;
            // Past the end of the input the last frame is reused, so no read goes out of range.
            int b = Math.min(a + 1, frames - 1);
            double t = pos - a;
            for (int c = 0; c < channels; c++) {
                out.putShort((short) (in.get(a * channels + c) * (1 - t) + in.get(b * channels + c) * t));
            }
        }
        return out.array();
    }

    /** Copies up to size bytes of the game's 16-bit PCM into buffer; the count, 0 when none. */
    public native int ReadPcmData(ByteBuffer buffer, int size);
}
