/*
 * Throttles screen frames to ScreenCapture.frameInterval and draws each kept frame from the
 * capture thread's external texture into its window surface, stamping it with the SurfaceTexture
 * timestamp.
 */
package app.media.codec;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.rallaria.pandora.srp.util.log.LogUtil;

public class ScreenFrameListener implements SurfaceTexture.OnFrameAvailableListener {
    public final ScreenCapture.ScreenCaptureThread owner;

    public ScreenFrameListener(ScreenCapture.ScreenCaptureThread owner) {
        this.owner = owner;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (owner.surfaceTexture == null) {
            LogUtil.w("PSR GetScreenData", "frameAvailableSoon, released already.");
            return;
        }
        long timestampUs = System.nanoTime() / 1000L;
        boolean drop = false;
        // A frame is kept when none has been kept yet or when at least frameInterval has passed
        // since the last kept one. Example with 33333: kept at 1000000, dropped at 1020000, kept
        // at 1040000.
        if (owner.lastFrameTimeUs == 0 ||
                timestampUs - owner.lastFrameTimeUs >= ScreenCapture.frameInterval) {
            owner.lastFrameTimeUs = timestampUs;
        } else {
            drop = true;
        }
        // Called even for dropped frames so that the pending buffer is consumed and the producer
        // can keep delivering.
        owner.surfaceTexture.updateTexImage();
        if (!drop) {
            try {
                owner.surfaceTexture.getTransformMatrix(owner.texMatrix);
                owner.windowSurface.makeCurrent();
                GLES20.glViewport(0, 0, owner.width, owner.height);
                owner.drawer.drawFrame(owner.textureId, owner.texMatrix);
                owner.scaler.draw();
                owner.windowSurface.setPresentationTime(owner.surfaceTexture.getTimestamp());
                owner.windowSurface.swapBuffers();
            } catch (Exception e) {
                LogUtil.e("PSR GetScreenData", "frameAvailableSoon exception", e);
            }
        }
    }
}
