/*
 * Robolectric test of AudioEncoder's background-music mix. A fake source delivers two mono samples
 * once and then stops capture. After pumpAudio mixes them with two BGM samples, the test checks
 * each result is their average.
 */
package app.media.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class AudioEncoderTest {
    /** One read of mono 16-bit samples {128, -300}, after which capture stops. */
    static class OneRead extends PcmAudioSource {
        ByteBuffer seen;
        AudioEncoder encoder;

        @Override public int getWidth() {
            return 1;
        }

        @Override public int readFrame(ByteBuffer buffer, int size) {
            seen = buffer;
            // These are absolute puts, so the buffer's position is left unchanged.
            buffer.putShort(0, (short) 128).putShort(2, (short) -300);
            // Stopping from inside the read ends the pump after this single frame.
            encoder.requestStop = true;
            return 4;
        }
    }

    @Test
    public void bgmMixAveragesWholeSamples() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mix.mp4");
        OneRead source = new OneRead();
        AudioEncoder encoder = new AudioEncoder(new MuxerWrapper(out.getPath(), null), null, source);
        source.encoder = encoder;
        encoder.isCapturing = true;
        encoder.bgmMixEnabled = true;
        // As little-endian 16-bit samples these bytes are 0 and 100, so the averages are (128 + 0)
        // / 2 = 64 and (-300 + 100) / 2 = -100.
        encoder.bgmData = new byte[] {0, 0, 100, 0};
        encoder.bgmDataSize = 4;
        // This is a static field, so the value stays set for later tests loaded by the same class
        // loader.
        AudioEncoder.bgmChannelCount = 1;
        AudioEncoder.pumpAudio(encoder);
        assertEquals(64, source.seen.getShort(0));
        assertEquals(-100, source.seen.getShort(2));
    }
}
