/*
 * Encodes captured PCM audio to AAC through a MediaCodec encoder, and can mix in a decoded
 * background-music track before encoding. prepare configures the codec from values the FrameSource
 * reports. startRecording starts the source and creates one AudioThread, which first calls loadBgm
 * and then calls pumpAudio repeatedly while capturing, waiting on the base class's sync object
 * whenever a pause is requested. pumpAudio reads frames, mixes them in place with bgmData at a
 * shared, wrapping bgmOffset, and passes them to encode. The thread releases the source when it
 * ends, and release does so only when no thread exists.
 */
package app.media.codec;

import psr.media.record.core.config.AppSettings;
import psr.media.record.core.config.FeatureSwitch;
import psr.sdk.record.core.util.SrCommon;
import psr.sdk.record.core.util.ValueParser;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.rallaria.pandora.srp.sdk.MMCodecSdk;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class AudioEncoder extends AudioEncoderBase {

    private static final String TAG = "PSR MediaAudioEncoder";
    private static final String MIME_TYPE = "audio/mp4a-latm";

    /**
     * Supplies the PCM frames and the audio parameters: prepare and loadBgm read getTimestamp as
     * the sample rate and getWidth as the channel count, and pumpAudio reads getHeight as bits per
     * sample.
     */
    public final FrameSource source;

    public AudioEncoder(MuxerWrapper muxer, AudioEncoderCallback callBack,
                        FrameSource audioSource) {

        super(muxer, callBack);

        this.source = audioSource;
    }

    @Override
    public void prepare() throws IOException {
        // Resets the per-session state shared with the base class, so a reused encoder starts with
        // no muxer track and no end of stream.
        this.trackIndex = -1;
        this.isEOS = false;
        this.muxerStarted = false;

        MediaCodecInfo codecInfo = null;
        // Scans the registered codecs for an encoder that lists the AAC MIME type; the search only
        // decides whether to continue, because the encoder itself is later created by type.
        final int codecCount = MediaCodecList.getCodecCount();
        for (int i = 0; i < codecCount; i++) {
            final MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                String[] types = info.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(MIME_TYPE)) {
                        codecInfo = info;
                        break;
                    }
                }
            }
            if (codecInfo != null) {
                break;
            }
        }
        // With no matching encoder, mediaCodec is left unset and prepare returns without throwing.
        if (codecInfo == null) {
            LogUtil.e(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
            return;
        }

        // The getTimestamp value is passed as the sample rate and getWidth as the channel count,
        // for example 44100 and 2.
        final MediaFormat audio_format =
                MediaFormat.createAudioFormat(MIME_TYPE, this.source.getTimestamp(),
                        this.source.getWidth());
        audio_format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audio_format.setInteger(MediaFormat.KEY_CHANNEL_MASK, this.source.getFormat());
        // getStride supplies the bit rate, and getFormat supplies the channel mask set just above.
        audio_format.setInteger(MediaFormat.KEY_BIT_RATE, this.source.getStride());

        audio_format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, this.source.getWidth());
        // Only PCM sources set the maximum input buffer size; it comes from getFrameCount, which
        // pumpAudio also uses to size its read chunk.
        if (this.source instanceof PcmAudioSource) {
            audio_format.setLong(MediaFormat.KEY_MAX_INPUT_SIZE, this.source.getFrameCount());
        }
        // The codec is configured and started here, so it can accept input before startRecording
        // creates the reader thread.
        this.mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        this.mediaCodec.configure(audio_format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.mediaCodec.start();

    }

    @Override
    public void signalEndOfInputStream() {
    }

    @Override
    public void startRecording() {
        // The base class runs first and the source then starts producing data; only one
        // AudioThread is created, even if startRecording is called again while one exists.
        super.startRecording();
        if (this.source != null) {
            this.source.start();
        }
        if (audioThread == null) {
            audioThread = new AudioThread();
            audioThread.start();
        }
    }

    @Override
    public void release() {
        // No AudioThread ran to release the source, so it is released here.
        if (audioThread == null && this.source != null) {
            this.source.release();
        }
        // Clearing the reference lets a later startRecording create a new thread.
        audioThread = null;
        super.release();
    }

    @Override
    public void stopRecording() {
        // The source is stopped after the base class; the AudioThread also stops it when it sees
        // requestStop.
        super.stopRecording();
        if (this.source != null) {
            this.source.stop();
        }
    }

    @Override
    public void queueFrame(long presentationTimeUs, final int size, final int cmd) {

    }

    /**
     * Hold the decoded background-music PCM, its byte length, a read position that persists across
     * pumpAudio calls so the music continues instead of restarting, and whether mixing is on;
     * loadBgm fills all of them.
     */
    public byte[] bgmData = null;
    public int bgmDataSize = 0;
    public int bgmOffset = 0;
    public boolean bgmMixEnabled = false;
    /**
     * Channel count of the loaded music. It is static, so every encoder shares it, and it stays 2
     * until loadBgm reads a nonzero value from the asset.
     */
    public static int bgmChannelCount = 2;
    public static void loadBgm(final AudioEncoder encoder) {
        // The setting gives how many BGMn.aac assets exist; the default of 0 skips mixing without
        // writing a log.
        int bgmCount = (Integer) ValueParser.parseAs(AppSettings.instance.getValue("BgmAudioCount"), 0);
        if (bgmCount > 0) {
            String info = null;
            if (!FeatureSwitch.getBoolean(100004, false)) {
                info = "bgm mix settings disabled";
            } else if (SrCommon.getContext() == null) {
                info = "bgm mix failed, context is null";
            } else {
                // Picks one asset at random, numbered from 1: with a count of 3, nextInt yields 0
                // to 2, which selects BGM1.aac to BGM3.aac.
                int baseBgmIndex = new Random().nextInt(bgmCount) + 1;
                String bgmAudioFile = "BGM" + baseBgmIndex + ".aac";
                if (assetExists(SrCommon.getContext(), bgmAudioFile)) {
                    MediaFormat format =
                            getAudioMediaFormatFromAssets(SrCommon.getContext(), bgmAudioFile);
                    if (format == null) {
                        LogUtil.i(TAG, "failed to get bgm audio format.");
                        // Returning here skips the log at the end, so this is the only message
                        // written for this case.
                        return;
                    }
                    int bgmChannelCount = format.getInteger("channel-count");
                    int bgmAudioSampleRate = format.getInteger("sample-rate");
                    if (bgmChannelCount == 0 || bgmAudioSampleRate == 0) {
                        info = "failed to get bgm audio channel count or sample rate.";
                    } else {
                        // The static value is updated before the sample-rate check, so it changes
                        // even if mixing is abandoned afterwards.
                        AudioEncoder.bgmChannelCount = bgmChannelCount;
                        int recorderAudioSampleRate = 0;
                        final FrameSource audioSrc = encoder.source;
                        if (audioSrc != null && audioSrc.getTimestamp() > 0) {
                            recorderAudioSampleRate = audioSrc.getTimestamp();
                        }
                        if (recorderAudioSampleRate > 0) {
                            FileInputStream fis = null;
                            // The cached PCM is named by asset index and recorder sample rate, so
                            // each rate gets its own file; %5d pads to five characters, giving
                            // BGM2-44100.pcm or BGM2- 8000.pcm.
                            String pcmFileName =
                                    String.format("BGM%d-%5d.pcm", baseBgmIndex, recorderAudioSampleRate);
                            File file = new File(SrCommon.getContext().getDir("VRecorder",
                                    Context.MODE_PRIVATE), pcmFileName);
                            // Decoding is requested only when no cached file exists; the file is
                            // used below only if it exists after that call.
                            if (!file.exists()) {
                                MMCodecSdk mmCodecSdk = MMCodecSdk.getInstance();
                                mmCodecSdk.AudioDecode(
                                        SrCommon.getContext().getAssets(),
                                        bgmAudioFile,
                                        recorderAudioSampleRate
                                );
                            }
                            try {
                                if (file.exists()) {
                                    // Accepts only files strictly between 1000 and 10000 KiB:
                                    // 5,000,000 bytes is 4882 KiB and is loaded, while a file of
                                    // 1000 KiB or less leaves mixing off.
                                    long bgmSize = file.length() / 1024;
                                    if (bgmSize > 1000 && bgmSize < 10000) {
                                        fis = new FileInputStream(file);
                                        // The buffer is sized by available(), and mixing is
                                        // enabled only after the read call returns.
                                        encoder.bgmDataSize = fis.available();
                                        encoder.bgmData = new byte[encoder.bgmDataSize];
                                        fis.read(encoder.bgmData);
                                        encoder.bgmMixEnabled = true;
                                    }

                                }
                            } catch (Exception e) {
                                LogUtil.e(TAG, "audio mixer error", e);
                            } finally {
                                try {
                                    if (fis != null) { fis.close(); }
                                } catch (Exception e) {
                                    LogUtil.e(TAG, "audio mixer close bgm file error.", e);
                                }
                            }
                            // Returns after the load attempt whether or not it succeeded; here a
                            // failure is logged only when an exception is thrown.
                            return;
                        } else {
                            info = "failed to get recorder sample rate " + recorderAudioSampleRate;
                        }
                    }
                } else {
                    info = "src bgm file not exists, cancel mix bgm audio.";
                }
            }
            // Each early exit above stores one reason in info, and that reason is logged once
            // here.
            if (info != null) {
                LogUtil.i(TAG, info);
            }
        }
    }

    public static void pumpAudio(final AudioEncoder encoder) throws InterruptedException {
        // Reads at most 4096 bytes per call, or fewer when the source's frame count is smaller;
        // with a frame count of 2048, each read fills up to 2048 bytes.
        int chunk = Math.min(encoder.source.getFrameCount(), 4096);
        // Little-endian order makes getShort and putShort read and write 16-bit samples low byte
        // first, the same layout that bgmSample decodes; the buffer is reused for every read.
        final ByteBuffer buf = ByteBuffer.allocateDirect(chunk).order(ByteOrder.LITTLE_ENDIAN);
        // Returns to AudioThread.run as soon as capture ends or a stop, pause or end of stream is
        // requested, which lets the thread wait on sync.
        while (encoder.isCapturing && !encoder.requestStop
                && !encoder.requestPause
                && !encoder.isEOS) {
            buf.clear();
            int readBytes = encoder.source.readFrame(buf, chunk);

            if (readBytes > 0) {

                // マイク入力からの音声データを直ちにエンコーダーへ送る
                buf.limit(readBytes);
                buf.position(0);

                // Mixing runs only for 16-bit samples, with getHeight taken as bits per sample (16
                // / 8 = 2 bytes); other layouts and a zero channel count are encoded unmixed.
                if (encoder.bgmMixEnabled && encoder.source.getWidth() != 0) {
                    int subBitSize = encoder.source.getHeight() / 8;
                    if (encoder.source.getWidth() == bgmChannelCount && subBitSize == 2) {
                        // 录音与背景音频声道数相同: each 16-bit little-endian sample is averaged
                        // with the matching BGM sample.
                        for (int index = 0; index + 1 < readBytes; index += 2) {
                            // Wraps the music back to its start when fewer than 2 bytes remain, so
                            // it loops for as long as the recording lasts.
                            if (encoder.bgmOffset + 1 >= encoder.bgmDataSize) {
                                encoder.bgmOffset = 0;
                            }
                            // Averaging keeps the result within a short: a mic sample of 1000 and
                            // a music sample of -200 give 400.
                            int mixed = (buf.getShort(index) + bgmSample(encoder, encoder.bgmOffset)) / 2;
                            buf.putShort(index, (short) mixed);
                            encoder.bgmOffset += 2;
                        }
                    } else if (encoder.source.getWidth() < bgmChannelCount && subBitSize == 2) {
                        // 录音单声道、背景音频立体声
                        for (int index = 0; index + 1 < readBytes; index += 2) {
                            // Each mono sample takes one stereo BGM frame (4 bytes). The offset
                            // restarts when fewer than 4 remain.
                            if ((encoder.bgmOffset + 3) >= encoder.bgmDataSize) {
                                encoder.bgmOffset = 0;
                            }
                            // 单声道数据与立体声左右声道的平均值再平均
                            int bgm = (bgmSample(encoder, encoder.bgmOffset) + bgmSample(encoder, encoder.bgmOffset + 2)) / 2;
                            // Absolute get and put leave the buffer's position and limit
                            // untouched, so encode still sees the whole read; music left 300 and
                            // right 100 average to 200, and a mic sample of 1000 then becomes 600.
                            buf.putShort(index, (short) ((buf.getShort(index) + bgm) / 2));
                            encoder.bgmOffset = encoder.bgmOffset + 4;
                        }
                    }
                }

                // Passes the buffer, mixed or not, with its byte count and a timestamp taken from
                // the base class.
                encoder.encode(buf, readBytes, encoder.getPtsUs());
                encoder.frameAvailableSoon();
            } else {
                // Nothing was read, so the loop waits 1 ms instead of spinning.
                Thread.sleep(1);
            }
        }
    }

    /** The 16-bit little-endian BGM sample at a byte offset. */
    public static int bgmSample(AudioEncoder encoder, int offset) {
        // The low byte is masked to 0..255 and the high byte keeps its sign through the shift:
        // bytes 0x34, 0x12 give 4660, and 0x00, 0xFF give -256. offset + 1 must stay below
        // bgmDataSize, which the wrap checks in pumpAudio enforce.
        return (short) ((encoder.bgmData[offset] & 0xff) | (encoder.bgmData[offset + 1] << 8));
    }

    /**
     * Set by startRecording and cleared by release; while it is non-null, the thread is the one
     * that releases the source.
     */
    public AudioThread audioThread = null;
    public class AudioThread extends Thread {

        public AudioThread() {
            super("GR-AudioThread");
        }

        @Override
        public void run() {
            // Runs at urgent audio priority so reads from the source keep pace with capture.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            try {
                // Background music is loaded on this thread before any frames are pumped, so
                // bgmMixEnabled and bgmData are set before mixing reads them.
                AudioEncoder.loadBgm(AudioEncoder.this);
                if (AudioEncoder.this.source != null) {
                    try {
                        while (AudioEncoder.this.isCapturing) {
                            // While paused, the thread waits on the base class's sync object and
                            // rechecks the flags when notified; an interrupt ends the loop and
                            // falls through to releasing the source.
                            synchronized (AudioEncoder.this.sync) {
                                if (AudioEncoder.this.isCapturing && !AudioEncoder.this.requestStop
                                        && AudioEncoder.this.requestPause) {
                                    try {
                                        AudioEncoder.this.sync.wait();
                                    } catch (final InterruptedException e) {
                                        break;
                                    }
                                    continue;
                                }
                            }
                            if (AudioEncoder.this.isCapturing
                                    && !AudioEncoder.this.requestStop
                                    && !AudioEncoder.this.requestPause) {
                                try {
                                    // pumpAudio returns once a pause, stop, end of stream or end
                                    // of capture is seen, and the outer loop then waits or exits.
                                    pumpAudio(AudioEncoder.this);
                                    AudioEncoder.this.frameAvailableSoon();
                                } finally {
                                    // On a stop request the source is stopped here too, even if
                                    // pumpAudio threw.
                                    if (AudioEncoder.this.requestStop) {
                                        AudioEncoder.this.source.stop();
                                    }
                                }
                            }
                        }
                    } finally {
                        // The thread releases the source when its loop ends, which is why release
                        // does so only when no thread exists.
                        AudioEncoder.this.source.release();
                    }
                }
            } catch (Exception e) {
                // Any failure, including one from loadBgm, ends the thread with a log entry
                // instead of reaching the caller.
                LogUtil.e(TAG, "AudioThread#run", e);
                e.printStackTrace();
            }
        }
    }

    public static boolean assetExists(Context context, String fileName) {
        // Opening the asset is the existence test: a failed open gives false, and a successful one
        // is closed and gives true; a null context or an empty name also gives false.
        if (context != null && !TextUtils.isEmpty(fileName)) {
            InputStream is;
            try {
                is = context.getAssets().open(fileName);
            } catch (IOException e) {
                return false;
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            return true;
        } else {
            return false;
        }
    }

    // returns the format of the first audio track of the given asset, or null
    private static MediaFormat getAudioMediaFormatFromAssets(Context context, String fileName) {
        // Failures while opening or reading the asset are printed and lead to the null result.
        if (context != null && !TextUtils.isEmpty(fileName)) {
            AssetManager assets = context.getAssets();
            AssetFileDescriptor descriptor = null;
            MediaExtractor extractor = null;
            try {
                descriptor = assets.openFd(fileName);
                extractor = new MediaExtractor();
                extractor.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                int audioTrackIndex = -1;
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat trackFormat = extractor.getTrackFormat(i);
                    if (trackFormat != null && trackFormat.getString("mime").startsWith("audio/")) {
                        audioTrackIndex = i;
                        break;
                    }
                }
                if (audioTrackIndex >= 0) {
                    return extractor.getTrackFormat(audioTrackIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The extractor and descriptor are released even after the return above, because
                // finally runs before the method exits.
                if (extractor != null) {
                    extractor.release();
                }
                if (descriptor != null) {
                    try {
                        descriptor.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return null;
    }
}
