/*
 * Holds one EGL surface tied to an EglCore, makes it current and destroys it; the protected
 * constructor lets subclasses create a different kind of surface.
 */
package app.gl;

import android.opengl.EGLSurface;

/**
 * A pbuffer surface, to make the context current without a window.
 */
public class OffscreenSurface {
    protected EglCore eglCore;
    protected EGLSurface surface;

    protected OffscreenSurface(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.surface = eglCore.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(surface);
    }

    public void release() {
        // surface is set to null afterwards, so a second release does nothing.
        if (surface != null) {
            eglCore.releaseSurface(surface);
            surface = null;
        }
    }
}
