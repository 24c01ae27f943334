package psr.media.record.core;

/**
 * Told when the engine's texture has been taken for a frame.
 */
public interface TextureCallback {
    void onTextureUpdated(long textureId, long timeMs);
}
