/*
 * Calls run in order: openDriver, startPreview, then requestPreviewFrame once per wanted frame.
 * stopPreview and closeDriver undo them. Closing drops the cached framing rects, so they are
 * worked out again from the next configuration. The scan screen requests frames from the main
 * thread and builds luminance sources on its decode thread, so the methods that touch the camera
 * or the cached rects are synchronized.
 */
package com.fenvitix.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Opens the back camera, runs its preview into a surface and hands single preview frames to a
 * handler. The framing rect is the centred square the scanner view draws; frames are cropped to it.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    private final CameraConfigurationManager configManager;
    private final PreviewCallback previewCallback;
    /**
     * Null while closed; every camera call checks it first.
     */
    private Camera camera;
    /**
     * Keeps startPreview and stopPreview from running twice in a row.
     */
    private boolean previewing;
    private Rect framingRect;
    private Rect framingRectInPreview;

    public CameraManager(Context context) {
        configManager = new CameraConfigurationManager(context);
        previewCallback = new PreviewCallback(configManager);
    }

    /** Throws IOException when there is no camera to open. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // An already open camera is reused. A second call only attaches the new surface and
        // configures again.
        Camera theCamera = camera;
        if (theCamera == null) {
            try {
                // Camera.open takes the first back-facing camera and returns null when there is
                // none. A failure to open is rethrown as IOException.
                theCamera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("camera not available: " + e.getMessage(), e);
            }
            if (theCamera == null) {
                throw new IOException("no camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        // Screen and preview sizes are read again on each open, after the surface is attached.
        configManager.initFromCameraParameters(theCamera);
        configManager.setDesiredCameraParameters(theCamera);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // The cached rects depend on the preview size, which the next open may change.
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            // Clears the handler the callback posts to, so no frame is handed on after the preview
            // stops.
            previewCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    public synchronized void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
        }
    }

    /** The next preview frame goes to handler as message what, with width, height and the bytes. */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        // Ignored while closed or stopped, so a late request posts nothing and the decode loop
        // ends.
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, what);
            // A one-shot callback fires for one frame only, so each frame needs its own request.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** A centred square of 5/8 of the screen's short side, in screen pixels. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            Point screen = configManager.getScreenResolution();
            // Null before the first openDriver, because the screen size is unknown until then.
            if (screen == null) {
                return null;
            }
            // On a 1080x1920 screen: side 675, left 202, top 622, giving Rect(202, 622, 877,
            // 1297).
            int side = Math.min(screen.x, screen.y) * 5 / 8;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** The framing rect in preview-frame pixels (the preview is rotated to the screen's portrait). */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect frame = getFramingRect();
            Point camera = configManager.getCameraResolution();
            Point screen = configManager.getScreenResolution();
            if (frame == null || camera == null) {
                return null;
            }
            boolean portrait = screen.x < screen.y;
            // A portrait screen swaps the camera's sides. With a 1280x720 preview, cw is 720 and
            // ch is 1280. The rect above then scales to Rect(134, 414, 584, 864), a 450-pixel
            // square.
            int cw = portrait ? camera.y : camera.x;
            int ch = portrait ? camera.x : camera.y;
            framingRectInPreview = new Rect(frame.left * cw / screen.x, frame.top * ch / screen.y,
                    frame.right * cw / screen.x, frame.bottom * ch / screen.y);
        }
        return framingRectInPreview;
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        // The crop must lie inside width by height, or PlanarYUVLuminanceSource throws
        // IllegalArgumentException.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }
}
