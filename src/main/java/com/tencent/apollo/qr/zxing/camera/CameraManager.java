package com.tencent.apollo.qr.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera, shows its preview on the scan screen and hands single preview frames to
 * the decoder.
 */
public class CameraManager {
    private Camera mCamera;
    private boolean mPreviewing;
    private Handler mPreviewHandler;
    private int mPreviewMessage;

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = mPreviewHandler;
            if (handler != null && data != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(mPreviewMessage, size.width, size.height, data).sendToTarget();
                mPreviewHandler = null;
            }
        }
    };

    /**
     * Opens the first back camera, or the first camera when there is no back one. Returns the
     * degrees by which the preview is turned to match the screen's rotation in degrees.
     */
    public int openDriver(SurfaceHolder holder, int displayRotation) throws IOException {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            throw new IOException("no camera");
        }
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        mCamera = Camera.open(cameraId);
        if (mCamera == null) {
            throw new IOException("camera " + cameraId + " cannot be opened");
        }
        int orientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            orientation = (360 - (info.orientation + displayRotation) % 360) % 360;
        } else {
            orientation = (info.orientation - displayRotation + 360) % 360;
        }
        mCamera.setDisplayOrientation(orientation);
        mCamera.setPreviewDisplay(holder);
        return orientation;
    }

    public void closeDriver() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
        mPreviewHandler = null;
    }

    /**
     * The next preview frame goes to handler as message what, with the frame's width and height.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (mCamera != null && mPreviewing) {
            mPreviewHandler = handler;
            mPreviewMessage = what;
            mCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    /**
     * A fresh Size each call; null before the camera is open.
     */
    public Camera.Size getPreviewSize() {
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getPreviewSize();
    }
}
