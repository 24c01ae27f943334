/*
 * Builds a GLSL program from the words in its type's name. A name starting with TEXTURE_EXT
 * samples an external OES texture, BGRA swaps channels, GAMMA raises the colour to 1/2.2, and a
 * name ending in YFLIP flips the vertical coordinate. The constructor compiles and links the
 * program and looks up its attribute and uniform locations. draw then binds everything, draws a
 * 4-vertex strip and unbinds, and createTextureObject makes textures for the same target. Every
 * call needs a current GLES context.
 */
package app.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GLES program drawing a texture over the whole target: 2D or external (OES) textures, BGRA
 * channel order, gamma correction of linear colour, and the upside-down variants.
 */
public class TextureProgram {
    /**
     * Only the name's words matter: the TEXTURE_EXT prefix, the YFLIP suffix, and BGRA or GAMMA
     * anywhere in the name pick the shader pieces.
     */
    public enum TextureProgramType {
        TEXTURE_2D, TEXTURE_2D_YFLIP, TEXTURE_2D_GAMMA_CORRECTION, TEXTURE_2D_GAMMA_CORRECTION_YFLIP,
        TEXTURE_2D_BGRA, TEXTURE_2D_BGRA_YFLIP, TEXTURE_2D_BGRA_GAMMA_CORRECTION,
        TEXTURE_2D_BGRA_GAMMA_CORRECTION_YFLIP, TEXTURE_EXT, TEXTURE_EXT_GAMMA_CORRECTION
    }

    public final TextureProgramType type;
    public final int textureTarget;
    public int program;
    private final int aPosition;
    private final int aTexCoord;
    private final int uTexMatrix;

    public TextureProgram(TextureProgramType type) {
        this.type = type;
        String name = type.name();
        // For example, TEXTURE_EXT_GAMMA_CORRECTION gives the external target, no flip and gamma
        // on.
        boolean ext = name.startsWith("TEXTURE_EXT");
        textureTarget = ext ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // The flip is applied after the matrix, so a matrix result of t.y = 0.25 is sampled at
        // 0.75.
        String vertex = "uniform mat4 uTexMatrix;\n"
                + "attribute vec4 aPosition;\nattribute vec4 aTexCoord;\nvarying vec2 vTexCoord;\n"
                + "void main() {\n  gl_Position = aPosition;\n"
                + "  vec2 t = (uTexMatrix * aTexCoord).xy;\n"
                + (name.endsWith("YFLIP") ? "  t.y = 1.0 - t.y;\n" : "")
                + "  vTexCoord = t;\n}\n";
        // The .bgra swizzle reorders the components, so the output's red comes from the texture's
        // blue.
        String color = "texture2D(sTexture, vTexCoord)" + (name.contains("BGRA") ? ".bgra" : "");
        // External textures need the extension line first and a samplerExternalOES in place of
        // sampler2D.
        String fragment = (ext ? "#extension GL_OES_EGL_image_external : require\n" : "")
                + "precision mediump float;\nvarying vec2 vTexCoord;\n"
                + (ext ? "uniform samplerExternalOES sTexture;\n" : "uniform sampler2D sTexture;\n")
                + "void main() {\n  vec4 c = " + color + ";\n"
                + (name.contains("GAMMA") ? "  c.rgb = pow(c.rgb, vec3(1.0 / 2.2));\n" : "")
                + "  gl_FragColor = c;\n}\n";
        program = link(vertex, fragment);
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
    }

    /**
     * On a failed link the program is deleted and the exception carries GL's link log.
     */
    private static int link(String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            throw new RuntimeException("glCreateProgram failed");
        }
        int vs = compile(GLES20.GL_VERTEX_SHADER, vertex);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, fragment);
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        // Attached shaders are only flagged here; GL frees them with the program.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("link failed: " + log);
        }
        return program;
    }

    private static int compile(int kind, String source) {
        int shader = GLES20.glCreateShader(kind);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 means compilation failed; the shader is deleted and the exception carries
        // its log.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("compile failed: " + log);
        }
        return shader;
    }

    /**
     * Leaves the new texture bound to textureTarget, with linear filtering and clamping to the
     * edge on both axes.
     */
    public int createTextureObject() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(textureTarget, tex[0]);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return tex[0];
    }

    public void draw(int textureId, float[] texMatrix, FloatBuffer vertices, FloatBuffer texCoords) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        // texMatrix must hold at least 16 floats, read in column-major order since transpose is
        // false.
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(aPosition);
        // Two floats per vertex, so the stride is 2 × 4 = 8 bytes.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        // Four vertices as a strip make two triangles that cover the whole target.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
        // Unbinding the texture and program afterwards leaves no state from this draw behind.
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        GLES20.glDeleteProgram(program);
        // -1 marks the program as released.
        program = -1;
    }
}
