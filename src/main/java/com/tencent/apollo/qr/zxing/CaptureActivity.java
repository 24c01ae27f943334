package com.tencent.apollo.qr.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.tencent.apollo.qr.utils.GlobalManager;
import com.tencent.apollo.qr.utils.ResourceUtil;
import com.tencent.apollo.qr.zxing.camera.CameraManager;

import java.io.IOException;

/**
 * The scan screen: shows the camera preview, decodes frames on DecodeThread and returns the text
 * of the first code found, with the request's "tag", to the activity that opened it.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "CaptureActivity";

    private CameraManager cameraManager;
    private CaptureActivityHandler handler;
    private SurfaceView scanPreview;
    private boolean hasSurface = false;
    private Rect mCropRect = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "apolloqr_capture"));
        scanPreview = (SurfaceView) findViewById(ResourceUtil.getId(this, "apolloqr_capture_preview"));

        GlobalManager settings = GlobalManager.self();
        setImage((ImageView) findViewById(ResourceUtil.getId(this, "apolloqr_capture_crop_view")), settings.getImageName());
        setText((TextView) findViewById(ResourceUtil.getId(this, "apolloqr_scan_text1")), settings.getScanText1(), settings.getTextColor1());
        setText((TextView) findViewById(ResourceUtil.getId(this, "apolloqr_scan_text2")), settings.getScanText2(), settings.getTextColor2());
        View back = findViewById(ResourceUtil.getId(this, "apolloqr_back"));
        if (settings.getBackImageName() != null && BitmapFactory.decodeFile(settings.getBackImageName()) != null) {
            back.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(settings.getBackImageName())));
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void setImage(ImageView view, String path) {
        if (path != null && BitmapFactory.decodeFile(path) != null) {
            view.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    private void setText(TextView view, String text, String color) {
        if (text != null) {
            view.setText(text);
        }
        if (color != null) {
            try {
                view.setTextColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "bad text color " + color);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager();
        handler = null;
        if (hasSurface) {
            initCamera(scanPreview.getHolder());
        } else {
            scanPreview.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();
        if (!hasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        try {
            int orientation = cameraManager.openDriver(surfaceHolder, degrees);
            GlobalManager.self().setOrientation(orientation);
            initCrop(orientation);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, cameraManager, DecodeThread.QRCODE_MODE);
            }
        } catch (IOException | RuntimeException e) {
            // No usable camera: the scan ends as cancelled.
            Log.e(TAG, "initCamera " + e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The crop is the centred square, three fifths of the shorter side, of the frame as the
     * decoder sees it, that is after turning it by orientation.
     */
    private void initCrop(int orientation) {
        Camera.Size size = cameraManager.getPreviewSize();
        boolean turned = orientation == 90 || orientation == 270;
        int width = turned ? size.height : size.width;
        int height = turned ? size.width : size.height;
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        mCropRect = new Rect(left, top, left + side, top + side);
    }

    /**
     * Returns the code's text and the request's tag to the opener.
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", rawResult.getText());
        resultIntent.putExtra("tag", getIntent().getIntExtra("tag", -1));
        if (handler != null) {
            Message.obtain(handler, ResourceUtil.getId(this, "apolloqr_return_scan_result"), resultIntent).sendToTarget();
        }
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Handler getHandler() {
        return handler;
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
