package com.rallaria.pandora.srp.sdk;

import android.content.res.AssetManager;

import java.nio.ByteBuffer;

/**
 * The recorder's native codec library: log level, the game audio (Wwise) listener, the
 * is-recording variable, BGM decoding to the PCM cache and the game's PCM. Those stay native;
 * whether the library loaded is answered here.
 */
public final class MMCodecSdk {
    private static final MMCodecSdk INSTANCE = new MMCodecSdk();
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

    /** Decodes an AAC asset to the PCM cache file BGM<n>-<rate>.pcm in the VRecorder dir. */
    public native void AudioDecode(AssetManager assets, String fileName, int sampleRate);

    /** Copies up to size bytes of the game's 16-bit PCM into buffer; the count, 0 when none. */
    public native int ReadPcmData(ByteBuffer buffer, int size);
}
