/*
 * Robolectric tests of the QR plugin INTLQRCode and its screens. Robolectric only records the
 * activities the code starts, so each test builds the next screen from the recorded intent: the
 * display screen from showQRCode, and the scan screen from openQRScanner, which in turn leads to
 * the album picker or the my-code screen. The album test stores a real QR image in the media store
 * and picks it from the grid. It then hands the album's result back to the scanner, and the
 * decoded text must arrive under 2401. Looper idling and polling loops let asynchronous loading,
 * layout and decoding finish.
 */
package com.fenvitix.qrcode;

import static com.fenvitix.PluginHost.params;
import static com.fenvitix.PluginHost.start;
import static com.fenvitix.PluginHost.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitix.api.qrcode.INTLQRCodeResult;
import com.fenvitix.tools.IT;
import com.fenvitix.view.QRCodeAlbumActivity;
import com.fenvitix.view.QRCodeDisplayActivity;
import com.fenvitix.view.QRCodeScanActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class INTLQRCodeTest {
    @Test
    public void showQRCodeDrawsTheCode() {
        FragmentActivity game = start();
        // showQRCode starts QRCodeDisplayActivity, which is built here from the recorded intent.
        new INTLQRCode().showQRCode(params(2402, ""), "https://game.example/friend/42");
        Intent started = shadowOf(game).getNextStartedActivity();
        QRCodeDisplayActivity shown = Robolectric.buildActivity(QRCodeDisplayActivity.class, started).setup().get();
        // The main looper is idled so the bitmap is in place before the ImageView is checked.
        ShadowLooper.idleMainLooper();
        ImageView image = shown.findViewById(R.id.image_qrcode);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
    }

    @Test
    public void scannerOpensWithTheCallersParamsAndWaitsForFrames() {
        FragmentActivity game = start();
        new INTLQRCode().openQRScanner(params(2401, ""), "my-code");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(QRCodeScanActivity.class.getName(), started.getComponent().getClassName());
        // The caller's params travel as JSON under INTL_BASE_PARAMS, with methodID 2401.
        assertTrue(started.getStringExtra(INTLQRCode.INTL_BASE_PARAMS).contains("\"methodID\":2401"));
        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class, started).setup().get();
        assertNotNull(scan.findViewById(R.id.preview_view));
        ShadowLooper.idleMainLooper();
        // While the scanner waits for camera frames, nothing is filed.
        assertEquals(0, IT.results.size());
        scan.findViewById(R.id.qrcode_my_qrcode_button).performClick();
        // The my-code button opens a screen that carries the string passed to openQRScanner,
        // my-code, as ENCODE_DATA.
        assertEquals("my-code", shadowOf(scan).getNextStartedActivity().getStringExtra("ENCODE_DATA"));
        // The camera is asked for; a refusal is told and closes the screen.
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(scan.getString(R.string.intl_qrcode_permission_deny_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels through PNG encode and decode
    public void albumPickIsDecodedAndGoesToTheGame() throws Exception {
        FragmentActivity game = start();
        new INTLQRCode().openQRScanner(params(2401, ""), "my-code");
        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        scan.findViewById(R.id.qrcode_gallery_button).performClick();
        // The gallery button starts the album picker for result. Its intent is kept to build the
        // album activity and later to return the picked result.
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        // one photo of a code in the host's media store
        BitMatrix m = new QRCodeWriter().encode("https://game.example/friend/7", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                code.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "code.png");
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The PNG is stored as a new external image in the media store, which is where the album
        // lists photos from.
        Uri uri = game.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        try (OutputStream out = game.getContentResolver().openOutputStream(uri)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        QRCodeAlbumActivity album = Robolectric.buildActivity(QRCodeAlbumActivity.class, pick).setup().get();
        RecyclerView grid = album.findViewById(R.id.album_recyclerView);
        // The album loads its items asynchronously, so the loop polls up to 100 times at 20 ms
        // until two items are present.
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, grid.getAdapter().getItemCount()); // the add tile and the photo
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // the next frame lays the grid out
        // The photo sits at position 1, after the add tile at position 0.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView).performClick();
        for (int i = 0; i < 100 && !album.isFinishing(); i++) { // decoded off the UI thread
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The album's result code and intent are handed to the scanner by hand, as the system
        // would do when the picker returns.
        shadowOf(scan).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        INTLQRCodeResult r = (INTLQRCodeResult) last(2401);
        // The decoded text of the picked photo must be the encoded URL, and the scanner must
        // close.
        assertEquals("https://game.example/friend/7", r.qr_code_json_);
        assertTrue(scan.isFinishing());
    }
}
