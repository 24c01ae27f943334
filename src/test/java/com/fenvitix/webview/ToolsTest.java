/*
 * Robolectric tests of the routes through which outside messages reach the game: a scheme deep
 * link, QR messages sent to QRCodeMsgHandler, and a web-view share message sent to
 * WebViewMsgUtils. Each test checks the result filed under the id that route uses: 1201 for the
 * deep link, 2401 for QR and 301 for the web share observer.
 */
package com.fenvitix.webview;

import static com.fenvitix.PluginHost.last;
import static com.fenvitix.PluginHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.fenvitix.SchemeActivity;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.qrcode.INTLQRCodeResult;
import com.fenvitix.util.QRCodeMsgHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web-view, deep-link and QR message routes of the plugins. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Test
    public void schemeLinkRelaunchesTheGameAndReachesItAsDeepLink() {
        start();
        // The link's query parameters become decoded string extras on the relaunch intent, so
        // name=a%20b arrives as a b.
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("intl123://open?room=7&name=a%20b"))).setup().get();
        Intent relaunch = shadowOf(scheme).getNextStartedActivity();
        assertEquals("com.welvatix.sgameGlobal.SGameGlobalActivity", relaunch.getComponent().getClassName());
        assertEquals("7", relaunch.getStringExtra("room"));
        assertEquals("a b", relaunch.getStringExtra("name"));
        assertTrue(scheme.isFinishing());
        // Passing the relaunch intent to INTLSDK.onNewIntent files the deep link under 1201, with
        // the link's path and query in its extra JSON.
        INTLSDK.onNewIntent(relaunch);
        assertTrue(last(1201).extra_json_.contains("open?room=7"));
    }

    @Test
    public void qrMessagesBecomeQrResults() throws Exception {
        start();
        // base is the params JSON with seqID q1 and methodID -1, yet the result carries method id
        // 2401, so the handler sets its own.
        String base = "{\"seqID\":\"q1\",\"methodID\":-1,\"channel\":\"\",\"extraJson\":\"\"}";
        QRCodeMsgHandler.handleMsg(1, new JSONObject().put("SCAN_RESULT", "hello"), base);
        INTLQRCodeResult r = (INTLQRCodeResult) last(2401);
        assertEquals("hello", r.qr_code_json_);
        assertEquals(2401, r.method_id_);
        // Message type 3 with an empty object files ret_code -1.
        QRCodeMsgHandler.handleMsg(3, new JSONObject(), base);
        assertEquals(-1, last(2401).ret_code_);
    }

    @Test
    public void webShareOfMissingChannelAnswersNotInstalled() {
        FragmentActivity game = start();
        // Message 103 asks for a web share to a channel named Nowhere, with the toast off. The
        // result is filed under the observer id 301 from the last argument, with ret_code 15.
        WebViewMsgUtils.handleMsg(103, "{\"channel\":\"Nowhere\",\"isToastShow\":false}", "",
                "{\"INTL_KEY_SEQ_ID\":\"w1\",\"INTL_KEY_OBSERVER_ID\":301,\"INTL_KEY_METHOD_ID\":-1}");
        assertEquals(15, last(301).ret_code_);
    }
}
