/*
 * Sets up one EGL display and GLES context, then creates window and pbuffer surfaces with the
 * chosen config and makes them current against that context. The constructor initialises the
 * display and tries each requested GLES version in turn through chooseConfig. It keeps the first
 * config and context that both succeed, so either config and context are set together or the
 * constructor throws. Surfaces made here are destroyed with releaseSurface. release() unbinds and
 * destroys the context, terminates the display and resets the fields to their empty values.
 */
package app.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL display and GLES context, shared with sharedContext when given. Flag 1 asks for a
 * config that can feed a video encoder, flag 2 tries GLES 3 before GLES 2.
 */
public final class EglCore {
    /**
     * Bit flags that may be combined; for example 3 asks for both a recordable config and a GLES 3
     * attempt.
     */
    public static final int FLAG_RECORDABLE = 1;
    public static final int FLAG_TRY_GLES3 = 2;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * These start as the EGL "no" values and return to them in release(), which checks display
     * before tearing anything down.
     */
    public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    public EGLContext context = EGL14.EGL_NO_CONTEXT;
    public EGLConfig config;

    public EglCore(EGLContext sharedContext, int flags) {
        // A null shared context gives a context that shares nothing.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // The major version lands at index 0 and the minor version at index 1.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }
        // With FLAG_TRY_GLES3 the loop tries 3 and then 2, so a device without GLES 3 falls back;
        // without the flag only 2 is tried.
        int[] versions = (flags & FLAG_TRY_GLES3) != 0 ? new int[] {3, 2} : new int[] {2};
        for (int glVersion : versions) {
            EGLConfig cfg = chooseConfig(flags, glVersion);
            if (cfg == null) {
                continue;
            }
            int[] attrs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE};
            EGLContext ctx = EGL14.eglCreateContext(display, cfg, sharedContext, attrs, 0);
            // eglGetError is also checked, so a context that came back with an error is dropped
            // and the next version is tried.
            if (ctx != null && ctx != EGL14.EGL_NO_CONTEXT && EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                config = cfg;
                context = ctx;
                return;
            }
        }
        // Reached when no version gave both a config and a context.
        throw new RuntimeException("unable to create EGL context");
    }

    private EGLConfig chooseConfig(int flags, int glVersion) {
        int renderable = glVersion >= 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT;
        // The array has 13 entries and the "EGL_NONE, 0" pair at indexes 10 and 11 is a spare
        // slot: without the recordable flag the first EGL_NONE ends the list there, and with it
        // the slot becomes EGL_RECORDABLE_ANDROID, 1 and the last EGL_NONE ends the list.
        int[] attrs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, renderable,
                EGL14.EGL_NONE, 0, EGL14.EGL_NONE};
        if ((flags & FLAG_RECORDABLE) != 0) {
            attrs[attrs.length - 3] = EGL_RECORDABLE_ANDROID;
            attrs[attrs.length - 2] = 1;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one config is requested; null is returned when the call fails or nothing
        // matches, so the constructor moves on to the next version.
        if (!EGL14.eglChooseConfig(display, attrs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            return null;
        }
        return configs[0];
    }

    public EGLSurface createWindowSurface(Surface surface) {
        int[] attrs = {EGL14.EGL_NONE};
        // Uses the config picked in the constructor, and throws rather than returning
        // EGL_NO_SURFACE.
        EGLSurface s = EGL14.eglCreateWindowSurface(display, config, surface, attrs, 0);
        if (s == null || s == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed");
        }
        return s;
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        int[] attrs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        EGLSurface s = EGL14.eglCreatePbufferSurface(display, config, attrs, 0);
        if (s == null || s == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreatePbufferSurface failed");
        }
        return s;
    }

    public void makeCurrent(EGLSurface surface) {
        // The same surface serves for both drawing and reading.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Returns EGL's result instead of throwing, so callers decide what a failed swap means.
     */
    public boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(display, surface);
    }

    /**
     * Sets the timestamp for the next frame swapped on this surface, so it has to be called before
     * swapBuffers.
     */
    public void setPresentationTime(EGLSurface surface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
    }

    public void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(display, surface);
    }

    public void release() {
        // Skipped once release has already run, so a second call only resets the fields.
        if (display != null && display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context from this thread before destroying it.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }
}
