/*
 * Robolectric tests of QRCodeAPI, which writes QR code images and runs a camera scan, answering
 * the game through UnityPlayer messages to "ApolloQRCode". NATIVE graphics mode gives bitmaps real
 * pixels, so the written files can be decoded with ZXing and their pixels inspected. setUp makes a
 * Unity activity the current activity and clears the message list, and each test calls Initialize
 * on the singleton before asking for an image or a scan. Replies arrive from other threads, so
 * awaitMessage keeps idling the main looper and scanning the message list until the wanted method
 * appears.
 */
package com.tencent.apollo.qr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.apollo.qr.utils.ResourceUtil;
import com.tencent.apollo.qr.zxing.CaptureActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeAPITest {
    private Activity game;

    @Before public void setUp() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.currentActivity = game;
        UnityPlayer.sentMessages.clear();
    }

    private JSONObject awaitMessage(String method) throws Exception {
        // Tries up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each
        // round; it returns the first matching message, so tests clear or remove an earlier reply
        // of the same method first.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String[] m : UnityPlayer.sentMessages) {
                if (m[0].equals("ApolloQRCode") && m[1].equals(method)) return new JSONObject(m[2]);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + method);
    }

    @Test public void generatesQrImageThatDecodesToContent() throws Exception {
        QRCodeAPI api = QRCodeAPI.getInstance();
        assertTrue(api.Initialize(game));
        assertTrue(api.SetQRImageParam(300, 300, Color.BLACK, Color.WHITE));
        // The tag 7 comes back as callbackTag next to retCode 0 and the written image path.
        api.GenerateQRNormalImage(7, "https://portal.example/invite?id=42");
        JSONObject r = awaitMessage("OnGenerateQRImage");
        assertEquals(0, r.getInt("retCode"));
        assertEquals(7, r.getInt("callbackTag"));
        Bitmap b = BitmapFactory.decodeFile(r.getString("imagePath"));
        // Reading the file's pixels and decoding them with ZXing's reader must give back the exact
        // text that was encoded.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        assertEquals("https://portal.example/invite?id=42", new QRCodeReader().decode(bin).getText());
    }

    @Test public void twoCodesAskedAMomentApartAnswerEachItsOwnFile() throws Exception {
        QRCodeAPI.getInstance().Initialize(game);
        QRCodeAPI.getInstance().GenerateQRNormalImage(1, "first");
        String first = awaitMessage("OnGenerateQRImage").getString("imagePath");
        UnityPlayer.sentMessages.clear();
        // Moving the main looper clock on by 1 ms puts the second request a moment after the
        // first; its file must still differ.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1));
        QRCodeAPI.getInstance().GenerateQRNormalImage(2, "second");
        assertNotEquals(first, awaitMessage("OnGenerateQRImage").getString("imagePath"));
    }

    @Test public void twoCodesAskedBackToBackAnswerEachItsOwnFile() throws Exception {
        QRCodeAPI.getInstance().Initialize(game);
        QRCodeAPI.getInstance().GenerateQRNormalImage(1, "first");
        // Here the two requests follow with no clock change, and each reply must still name its
        // own file.
        QRCodeAPI.getInstance().GenerateQRNormalImage(2, "second");
        String first = awaitMessage("OnGenerateQRImage").getString("imagePath");
        // Removing the first reply lets awaitMessage find the second one.
        UnityPlayer.sentMessages.remove(UnityPlayer.sentMessages.stream().filter(m -> m[1].equals("OnGenerateQRImage")).findFirst().get());
        assertNotEquals(first, awaitMessage("OnGenerateQRImage").getString("imagePath"));
    }

    @Test public void logoImageSitsInCodeCentre() throws Exception {
        java.io.File logo = new java.io.File(game.getFilesDir(), "logo.png");
        // A 20 by 20 red PNG serves as the logo.
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(logo)) { red.compress(Bitmap.CompressFormat.PNG, 100, out); }
        QRCodeAPI.getInstance().Initialize(game);
        QRCodeAPI.getInstance().GenerateQRLogoImage(4, "with logo", logo.getPath());
        JSONObject r = awaitMessage("OnGenerateQRImage");
        assertEquals(0, r.getInt("retCode"));
        Bitmap b = BitmapFactory.decodeFile(r.getString("imagePath"));
        // The centre pixel must be strongly red and weakly green, so the logo covers the middle of
        // the code.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        assertTrue(Color.red(c) > 200 && Color.green(c) < 60);
    }

    @Test public void logoThatIsNoImageAnswersTen() throws Exception {
        QRCodeAPI.getInstance().Initialize(game);
        // A logo path with no image behind it answers retCode 10.
        QRCodeAPI.getInstance().GenerateQRLogoImage(3, "x", "/no/such/logo.png");
        assertEquals(10, awaitMessage("OnGenerateQRImage").getInt("retCode"));
    }

    @Test public void scanWithoutCameraPermissionAnswersThirteen() throws Exception {
        QRCodeAPI.getInstance().Initialize(game);
        // Without the CAMERA permission granted, a scan answers retCode 13.
        QRCodeAPI.getInstance().ScanQRImage(5);
        assertEquals(13, awaitMessage("OnScanQRImage").getInt("retCode"));
    }

    @Test public void scanScreenDecodesCameraFrameAndAnswersGame() throws Exception {
        // Granting the camera permission and registering one back-facing camera at id 0 lets the
        // scan open a shadow camera.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        QRCodeAPI.getInstance().Initialize(game);
        QRCodeAPI.getInstance().ScanQRImage(9);
        // ScanQRImage starts an activity for result; its intent is replayed into a built
        // CaptureActivity.
        Intent scan = shadowOf(game).getNextStartedActivityForResult().intent;

        ActivityController<CaptureActivity> ctl = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
        CaptureActivity capture = ctl.get();
        SurfaceView preview = capture.findViewById(ResourceUtil.getId(capture, "capture_preview"));
        // Firing surfaceCreated on the fake holder's callbacks lets the activity start its camera
        // preview.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(preview.getHolder());

        Camera.Size size = capture.getCameraManager().getPreviewSize();
        // The frame holds a luminance plane of width times height bytes plus half that again for
        // chroma; a 640 by 480 preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All bytes at 255 make a white frame, and each dark module of the centred 200 by 200 code
        // sets its luminance byte to 0.
        java.util.Arrays.fill(frame, (byte) 255);
        BitMatrix m = new QRCodeWriter().encode("room-77", BarcodeFormat.QR_CODE, 200, 200);
        // x0 and y0 centre the code, for example (640 - 200) / 2 = 220 for a 640-wide preview.
        int x0 = (size.width - 200) / 2, y0 = (size.height - 200) / 2;
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) if (m.get(x, y)) frame[(y0 + y) * size.width + x0 + x] = 0;
        // The camera sits in the manager's private mCamera field, read by reflection to fire the
        // preview callback with the frame.
        Field f = capture.getCameraManager().getClass().getDeclaredField("mCamera");
        f.setAccessible(true);
        shadowOf((Camera) f.get(capture.getCameraManager())).invokePreviewCallback(frame);
        // Waits up to about 5 seconds, idling the looper, until decoding makes the capture
        // activity finish.
        for (int i = 0; i < 500 && !capture.isFinishing(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }

        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Handing the capture's result to onActivityResult under 9527 makes the API answer the
        // game with the decoded text and the original tag 9.
        QRCodeAPI.getInstance().onActivityResult(9527, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        JSONObject r = awaitMessage("OnScanQRImage");
        assertEquals("room-77", r.getString("message"));
        assertEquals(9, r.getInt("callbackTag"));
        ctl.pause();
    }
}
