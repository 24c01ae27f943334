/*
 * initFromCameraParameters must run first. It reads the screen size and picks the preview size.
 * setDesiredCameraParameters then applies that size, sets continuous focus where the camera
 * supports it, and turns the display a quarter turn on a portrait screen. Both getters return null
 * before the first init.
 */
package com.fenvitix.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/** Picks the camera preview size closest to the screen's shape and applies it. */
@SuppressWarnings("deprecation")
final class CameraConfigurationManager {
    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    void initFromCameraParameters(Camera camera) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        // Camera sizes are given in landscape, so compare with the screen's long side first.
        int longSide = Math.max(screenResolution.x, screenResolution.y);
        int shortSide = Math.min(screenResolution.x, screenResolution.y);
        Camera.Size best = null;
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                // Compares shapes by cross-multiplying: the difference is zero when width/height
                // equals long/short. On a 1080x1920 screen, 1280x720 gives 1280*1080 - 720*1920 =
                // 0. 640x480 gives 230400 and loses. On a tie the wider size wins.
                if (best == null || Math.abs(s.width * shortSide - s.height * longSide) < Math.abs(best.width * shortSide - best.height * longSide)
                        || (Math.abs(s.width * shortSide - s.height * longSide) == Math.abs(best.width * shortSide - best.height * longSide) && s.width > best.width)) {
                    best = s;
                }
            }
        }
        Camera.Size current = camera.getParameters().getPreviewSize();
        // With no list of supported sizes, the camera's current preview size is kept.
        cameraResolution = best != null ? new Point(best.width, best.height) : new Point(current.width, current.height);
    }

    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        List<String> focus = parameters.getSupportedFocusModes();
        if (focus != null && focus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // Only a portrait screen turns the display; a landscape one keeps the camera's
        // orientation.
        if (screenResolution.x < screenResolution.y) {
            camera.setDisplayOrientation(90);
        }
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    Point getScreenResolution() {
        return screenResolution;
    }
}
