/*
 * Sends one camera preview frame to a Handler. setHandler sets the target and message code. The
 * next frame that arrives while a camera resolution is known is sent as that message, with width
 * and height in the message arguments. The handler is then cleared, so later frames are ignored
 * until setHandler is called again.
 */
package com.fenvitix.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * 预览回调
 */
@SuppressWarnings("deprecation")
// camera APIs
final class PreviewCallback implements Camera.PreviewCallback {

    private final CameraConfigurationManager configManager;
    private Handler previewHandler;
    private int previewMessage;

    public PreviewCallback(CameraConfigurationManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        // The field is read once into a local, so the null check and the send use the same
        // handler.
        Handler thePreviewHandler = previewHandler;
        if (cameraResolution != null && thePreviewHandler != null) {
            // Clearing the handler here makes each setHandler call yield only one frame.
            previewHandler = null;
            Message message = null;
            Point screenResolution = configManager.getScreenResolution();
            // On a portrait screen the camera dimensions are swapped. For example, a 1920x1080
            // camera on a 1080x1920 screen sends arg1 1080 and arg2 1920.
            if (screenResolution.x < screenResolution.y) {
                message = thePreviewHandler.obtainMessage(previewMessage, cameraResolution.y,
                        cameraResolution.x, data);
            } else {
                message = thePreviewHandler.obtainMessage(previewMessage,
                        cameraResolution.x, cameraResolution.y, data);
            }
            message.sendToTarget();
        }
    }

    public void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

}
