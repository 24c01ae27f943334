package com.fenvitix.qrcode;

import static com.fenvitix.PluginHost.params;
import static com.fenvitix.PluginHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.fenvitix.tools.IT;
import com.fenvitix.view.QRCodeDisplayActivity;
import com.fenvitix.view.QRCodeScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class INTLQRCodeTest {
    @Test
    public void showQRCodeDrawsTheCode() {
        FragmentActivity game = start();
        new INTLQRCode().showQRCode(params(2402, ""), "https://game.example/friend/42");
        Intent started = shadowOf(game).getNextStartedActivity();
        QRCodeDisplayActivity shown = Robolectric.buildActivity(QRCodeDisplayActivity.class, started).setup().get();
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
        assertTrue(started.getStringExtra(INTLQRCode.INTL_BASE_PARAMS).contains("\"methodID\":2401"));
        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class, started).setup().get();
        assertNotNull(scan.findViewById(R.id.preview_view));
        ShadowLooper.idleMainLooper();
        assertEquals(0, IT.results.size());
        scan.findViewById(R.id.qrcode_my_qrcode_button).performClick();
        assertEquals("my-code", shadowOf(scan).getNextStartedActivity().getStringExtra("ENCODE_DATA"));
    }
}
