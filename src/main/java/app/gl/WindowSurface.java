/*
 * A window-backed surface that adds buffer swaps and presentation timestamps, and can also release
 * the Android Surface it draws into.
 */
package app.gl;

import android.view.Surface;

/**
 * An EGL window surface over an Android Surface, such as an encoder's input.
 */
public class WindowSurface extends OffscreenSurface {
    private Surface target;
    /**
     * When true, release() also releases target; when false, the caller keeps it.
     */
    private final boolean releaseSurface;

    public WindowSurface(EglCore eglCore, Surface target, boolean releaseSurface) {
        super(eglCore);
        this.surface = eglCore.createWindowSurface(target);
        this.target = target;
        this.releaseSurface = releaseSurface;
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(surface);
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(surface, nsecs);
    }

    @Override
    public void release() {
        // The EGL surface is destroyed before the Android Surface it was made over.
        super.release();
        if (target != null && releaseSurface) {
            target.release();
        }
        target = null;
    }
}
