/*
 * Frame-available callback for a SurfaceDataSource.SurfaceDataThread: it limits drawing to one
 * frame per SurfaceDataSource.frameIntervalUs and renders each kept frame through the owner's
 * drawer and imageFilter into its window surface.
 */
package app.media.codec;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.rallaria.pandora.srp.util.log.LogUtil;

/**
 * Frame listener.
 */
public class SurfaceFrameListener implements SurfaceTexture.OnFrameAvailableListener {
    public final SurfaceDataSource.SurfaceDataThread owner;

    public SurfaceFrameListener(SurfaceDataSource.SurfaceDataThread owner) {
        this.owner = owner;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // A null surfaceTexture means the owner has already released it, so late callbacks stop
        // here.
        if (owner.surfaceTexture == null) {
            LogUtil.w("PSR GetSurfaceData", "frameAvailableSoon, released already.");
            return;
        }
        long timestampUs = System.nanoTime() / 1000L;
        boolean drop = false;
        // frameTimestamp holds the microsecond time of the last drawn frame and advances only for
        // kept frames, so dropped frames do not delay the next kept one.
        if (owner.frameTimestamp == 0 ||
                timestampUs - owner.frameTimestamp >= SurfaceDataSource.frameIntervalUs) {
            owner.frameTimestamp = timestampUs;
        } else {
            drop = true;
        }
        // The image is latched even for dropped frames so that the pending buffer is consumed.
        owner.surfaceTexture.updateTexImage();
        if (!drop) {
            try {
                owner.surfaceTexture.getTransformMatrix(owner.transformMatrix);
                owner.windowSurface.makeCurrent();
                GLES20.glViewport(0, 0, owner.width, owner.height);
                owner.drawer.drawFrame(owner.textureId, owner.transformMatrix);
                owner.imageFilter.draw();
                // The encoder gets the SurfaceTexture's own timestamp rather than the throttle
                // clock.
                owner.windowSurface.setPresentationTime(owner.surfaceTexture.getTimestamp());
                owner.windowSurface.swapBuffers();
            } catch (Exception e) {
                LogUtil.e("PSR GetSurfaceData", "frameAvailableSoon exception", e);
            }
        }
    }
}
