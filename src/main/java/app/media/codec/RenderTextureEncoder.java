/*
 * Drives a RenderTextureRecorder thread through its static commandQueue of longs: prepare starts
 * the thread and queues -1, each frame queues a texture id of 0 or more, and release queues -2
 * then -3 before the base encoder is released.
 */
package app.media.codec;

import java.io.IOException;

/**
 * Encodes the engine's texture: RenderTextureRecorder draws it into the input surface on each
 * rendered frame.
 */
public class RenderTextureEncoder extends Encoder {
    public RenderTextureRecorder recorder;
    public volatile long textureId;

    public RenderTextureEncoder(MuxerWrapper muxer, AudioEncoderCallback callback, int width, int height, int bitRate) {
        super(muxer, callback, width, height, bitRate);
    }

    @Override
    public void prepare() throws IOException {
        super.prepare();
        // Runs after super.prepare because it takes inputSurface.
        recorder = new RenderTextureRecorder(width, height, inputSurface, callback);
        textureId = recorder.mTextureId;
        recorder.renderThread.setName("GR-RenderTexture");
        recorder.renderThread.start();
        RenderTextureRecorder.commandQueue.offer(-1L);
    }

    @Override
    public void setTexture(long ts, int textureId, int screenRotation) {
        this.textureId = textureId;
    }

    @Override
    public void onFrameAvailable() {
        // A frame is queued only with a positive id or under Vulkan. Under Vulkan with an id of
        // -1, Math.max sends 0.
        if (textureId > 0 || recorder.useVulkan) {
            RenderTextureRecorder.commandQueue.offer(Math.max(0L, textureId));
        }
        frameAvailableSoon();
    }

    @Override
    public void release() {
        RenderTextureRecorder.commandQueue.offer(-2L);
        RenderTextureRecorder.commandQueue.offer(-3L);
        super.release();
    }
}
