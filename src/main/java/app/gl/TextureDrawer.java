/*
 * Pairs a TextureProgram with a full-target quad: four corners in clip space and matching texture
 * coordinates, kept in direct buffers and passed to the program on every draw.
 */
package app.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole current surface with its program.
 */
public class TextureDrawer {
    /**
     * Corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right); texture
     * coordinate pair i belongs to vertex pair i.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private final FloatBuffer vertices = buffer(VERTICES);
    private final FloatBuffer texCoords = buffer(TEX_COORDS);
    public TextureProgram program;

    public TextureDrawer(TextureProgram program) {
        this.program = program;
    }

    private static FloatBuffer buffer(float[] values) {
        // GL reads the buffer directly, so it is direct and in native byte order at 4 bytes per
        // float; the position is reset to 0 so reading starts at the first value.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    public int createTextureObject() {
        return program.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        program.draw(textureId, texMatrix, vertices, texCoords);
    }

    /** Frees the program, and with deleteProgram the GL object too. */
    public void release(boolean deleteProgram) {
        if (program != null) {
            if (deleteProgram) {
                program.release();
            }
            program = null;
        }
        // Waits until every queued GL command has finished, whether or not the program was
        // deleted.
        GLES20.glFinish();
    }
}
