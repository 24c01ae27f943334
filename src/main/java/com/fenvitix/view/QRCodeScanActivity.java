/*
 * Decoding runs as a loop between two handlers. surfaceCreated asks the camera for one frame for
 * decodeHandler. The worker decodes it and posts the text or null to mainHandler. mainHandler
 * closes the screen on text and asks for the next frame on null. onResume builds a new worker
 * thread and attaches the surface callback. onPause detaches it, closes the camera and quits the
 * thread, so each resume starts a fresh loop.
 */
package com.fenvitix.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.qrcode.INTLQRCode;
import com.fenvitix.qrcode.R;
import com.fenvitix.util.QRCodeMsgHandler;
import com.fenvitix.zxing.ViewfinderResultPointCallback;
import com.fenvitix.zxing.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera scan screen INTLQRCode.openQRScanner starts: the camera preview under the scanner
 * view, frames decoded on a worker thread; the first code found goes to QRCodeMsgHandler as a
 * scan result (type 1) and the screen closes. Without a camera it shows the frame and waits. The
 * gallery button opens the album, which decodes the picked image; its text goes to the game as a
 * gallery result (type 2, or 3 when the image holds no code) and the screen closes. The camera
 * opens once its permission is granted; a refusal is told and closes the screen.
 */
public class QRCodeScanActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    /**
     * DECODE asks the worker to decode one frame. DECODED carries the result back to the main
     * thread.
     */
    private static final int DECODE = 1;
    private static final int DECODED = 2;
    private CameraManager cameraManager;
    private INTLQRScannerView scannerView;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Current flash state. It starts off, and the flash button flips it.
     */
    private boolean torch;
    private ActivityResultLauncher<Intent> album;
    private ActivityResultLauncher<String> cameraPermission;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * A null result means the frame held no code, so one more frame is requested. After onPause
     * the camera is closed and requestPreviewFrame does nothing, so a late null ends the loop
     * quietly.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DECODED) {
                if (msg.obj != null) {
                    onScanned(INTLQRCode.MESSAGE_QRCODE_SCAN_SUCCESS, (String) msg.obj);
                } else {
                    cameraManager.requestPreviewFrame(decodeHandler, DECODE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intl_qrcode_scan_activity);
        cameraManager = new CameraManager(getApplication());
        // Built in code and given the camera manager, so it can draw the framing rect. It goes in
        // at index 1, over the first child of the layout, which must already exist or addView
        // throws.
        scannerView = new INTLQRScannerView(this, null);
        scannerView.setCameraManager(cameraManager);
        ((FrameLayout) findViewById(R.id.main)).addView(scannerView, 1,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The result point callback lets the scanner view draw candidate points while a frame is
        // being decoded.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(scannerView));
        reader.setHints(hints);
        final Button flash = findViewById(R.id.qrcode_flash_light_button);
        flash.setOnClickListener(v -> {
            torch = !torch;
            cameraManager.setTorch(torch);
            flash.setText(torch ? R.string.intl_qrcode_button_flash_close : R.string.intl_qrcode_button_flash_open);
        });
        // Opens the display screen with this screen's content extra. That extra may be null.
        findViewById(R.id.qrcode_my_qrcode_button).setOnClickListener(v -> {
            Intent show = new Intent(this, QRCodeDisplayActivity.class);
            show.setAction("com.fenvitix.zxing.ENCODE");
            show.putExtra("ENCODE_DATA", getIntent().getStringExtra(INTLQRCode.QRCODE_CONTENT));
            startActivity(show);
        });
        // Only an OK result with data counts; a cancel leaves the scan screen open. A missing
        // "content" extra sends the fail type with null text.
        album = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), picked -> {
            if (picked.getResultCode() == RESULT_OK && picked.getData() != null) {
                String text = picked.getData().getStringExtra("content");
                onScanned(text != null ? INTLQRCode.MESSAGE_QRCODE_DECODE_GALLERY_PHOTO_SUCCESS
                        : INTLQRCode.MESSAGE_QRCODE_DECODE_GALLERY_PHOTO_FAIL, text);
            }
        });
        findViewById(R.id.qrcode_gallery_button).setOnClickListener(v -> album.launch(new Intent(this, QRCodeAlbumActivity.class)));
        // On a grant the surface may already exist, and its earlier surfaceCreated returned early
        // for lack of permission. So the camera is opened here, but only if the surface is valid
        // and the screen is resumed; otherwise onResume opens it.
        cameraPermission = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
            if (!granted) {
                Toast.makeText(this, R.string.intl_qrcode_permission_deny_camera, Toast.LENGTH_LONG).show();
                finish();
            } else if (holder.getSurface().isValid()
                    && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                surfaceCreated(holder);
            }
        });
        // Asks only when the permission is missing. The callback above handles both answers.
        if (!cameraAllowed()) {
            cameraPermission.launch(Manifest.permission.CAMERA);
        }
    }

    private boolean cameraAllowed() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread each time, because onPause quits the old one and a quit HandlerThread
        // cannot be started again.
        decodeThread = new HandlerThread("qrcode-decode");
        decodeThread.start();
        // arg1 and arg2 carry the frame's width and height. The result is posted back even when
        // null, so the loop can go on.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    mainHandler.obtainMessage(DECODED, decode((byte[]) msg.obj, msg.arg1, msg.arg2)).sendToTarget();
                }
            }
        };
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // Lets a surface created later call surfaceCreated itself.
        holder.addCallback(this);
        // A surface that is already valid fires no new surfaceCreated, so the camera is opened
        // directly.
        if (holder.getSurface() != null && holder.getSurface().isValid()) { // the host's holder has no Surface
            surfaceCreated(holder);
        }
    }

    @Override
    protected void onPause() {
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        // Preview stops before the camera is released. quitSafely lets a decode already queued run
        // to its end.
        cameraManager.stopPreview();
        cameraManager.closeDriver();
        decodeThread.quitSafely();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without permission nothing opens; the permission callback tries again after a grant.
        if (!cameraAllowed()) {
            return;
        }
        try {
            cameraManager.openDriver(holder);
            cameraManager.startPreview();
            scannerView.drawViewfinder();
            // The first frame request starts the decode loop.
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        } catch (IOException e) {
            INTLLog.e("QRCodeScanActivity: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** The text of the code in the frame, or null. A portrait frame arrives as width < height and is turned upright first. */
    String decode(byte[] data, int width, int height) {
        // The raw bytes hold width rows of height pixels. The loops turn them a quarter turn
        // clockwise into height rows of width pixels. For width 2 and height 3, source byte 0
        // lands at index 1 and source byte 3 at index 0. Only the first width*height luminance
        // bytes are moved; the rest stay zero and are not read.
        if (width < height) {
            byte[] rotated = new byte[data.length];
            for (int y = 0; y < width; y++) {
                for (int x = 0; x < height; x++) {
                    rotated[x * width + width - y - 1] = data[x + y * height];
                }
            }
            data = rotated;
        }
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
        // No framing rect yet counts as no code in the frame.
        if (source == null) {
            return null;
        }
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Clears the reader's state after every frame, found or not.
            reader.reset();
        }
    }

    private void onScanned(int type, String text) {
        try {
            // The text goes under SCAN_RESULT. A null text leaves the key out, because
            // JSONObject.put with null removes it.
            QRCodeMsgHandler.handleMsg(type, new JSONObject().put("SCAN_RESULT", text),
                    getIntent().getStringExtra(INTLQRCode.INTL_BASE_PARAMS));
        } catch (JSONException e) {
            INTLLog.e("QRCodeScanActivity: " + e.getMessage());
        }
        // Runs even when building the message failed, so the screen always closes here.
        finish();
    }
}
