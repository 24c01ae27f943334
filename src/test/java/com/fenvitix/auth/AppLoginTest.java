/*
 * Each test starts the game through PluginHost, drives one auth plugin as the INTL core would, and
 * reads its answer from the recorded results. WeChat and WhatsApp hand control to another app and
 * come back through an intent to the game or a deep-link activity. Discord opens a web login page
 * whose messages arrive through WebViewMsgUtils.handleMsg.
 */
package com.fenvitix.auth;

import static com.fenvitix.PluginHost.last;
import static com.fenvitix.PluginHost.params;
import static com.fenvitix.PluginHost.plugin;
import static com.fenvitix.PluginHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.webview.WebViewMsgUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Logins through another app or a web page: WeChat, WhatsApp, Discord. */
@RunWith(RobolectricTestRunner.class)
public class AppLoginTest {
    @Test
    public void weChatNeedsAppIdAndAppThenWakesTheGame() {
        start();
        com.fenvitix.WeChatAgentActivity.mWXApi = null; // as before the first WeChat use
        plugin(AuthInterface.class, "com.fenvitix.auth.WeChatAuth").login(params(101, "{}"), "");
        // Without WECHAT_APP_ID configured, the login answers 17 on callback 101.
        assertEquals(17, last(101).ret_code_);
        start("WECHAT_APP_ID", "wx1");
        plugin(AuthInterface.class, "com.fenvitix.auth.WeChatAuth").login(params(101, "{}"), "");
        // Once the id is configured, the answer changes to 15.
        assertEquals(15, last(101).ret_code_);
        // WeChatAgentActivity sends the game back these extras after WeChat answered
        INTLSDK.onNewIntent(new Intent().putExtra("platform", "WeChat").putExtra("pluginData", "{\"code\":\"c\"}").putExtra("openid", "o"));
        // The agent's extras come back as an auth result on callback 104, with pluginData as
        // plugin_data_ and openid as channel_openid_.
        INTLAuthPluginResult r = (INTLAuthPluginResult) last(104);
        assertEquals("{\"code\":\"c\"}", r.plugin_data_);
        assertEquals("o", r.channel_openid_);
    }

    @Test
    public void whatsAppMessageThenDeepLinkLogsIn() throws Exception {
        // SDK_KEY is 16 bytes, the AES-128 key used to encrypt the info sent back below.
        FragmentActivity game = start("WHATSAPP_SERVICE_ID", "15550001", "SDK_KEY", "0123456789abcdef");
        AuthInterface wa = plugin(AuthInterface.class, "com.fenvitix.auth.WhatsAppAuth");
        wa.login(params(101, "{}"), "");
        assertEquals(4, last(101).ret_code_); // step 1 asks the SDK back end for the message
        // The second step, carrying the message and code from the back end, opens wa.me for the
        // service id with the message as its text.
        wa.login(params(101, "{\"whatsapp_msg\":\"hi\",\"whatsapp_code\":\"c1\"}"), "");
        assertEquals("https://wa.me/15550001/?text=hi", shadowOf(game).getNextStartedActivity().getDataString());
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = new byte[16];
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] enc = c.doFinal("{\"openid\":\"w1\"}".getBytes(StandardCharsets.UTF_8));
        // The info parameter is 16 leading bytes equal to the IV, followed by the ciphertext,
        // encoded as URL-safe Base64 without line breaks.
        byte[] all = new byte[16 + enc.length];
        System.arraycopy(enc, 0, all, 16, enc.length);
        String info = Base64.encodeToString(all, Base64.URL_SAFE | Base64.NO_WRAP);
        // the link of WhatsApp's answer, on the ini's web domain, reaches the activity through the manifest
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(INTLConfig.getJSSDKCommonWebDomainUrl("whatsapp?info=" + info)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest's filter sends this browsable link to WhatsAppDeeplinkActivity.
        assertEquals(WhatsAppDeeplinkActivity.class.getName(), game.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(WhatsAppDeeplinkActivity.class, link).setup();
        // The decrypted openid arrives on callback 106 together with the code c1 kept from the
        // second login step.
        String data = ((INTLAuthPluginResult) last(106)).plugin_data_;
        assertTrue(data, data.contains("\"openid\":\"w1\"") && data.contains("\"code\":\"c1\""));
    }

    @Test
    public void discordWebPageResultReachesTheObserver() {
        FragmentActivity game = start(); // the ini's login page, on its INTL web domain
        plugin(AuthInterface.class, "com.fenvitix.auth.DiscordAuth").login(params(101, "{}"), "");
        Intent page = shadowOf(game).getNextStartedActivity();
        // The page URL carries the game id and channel id 26, URL-encoded, in extra_params.
        assertTrue(page.getDataString().startsWith("https://game.example/jssdk/webview-thirdlogin.html?gameid=0&extra_params=channelid%3d26"));
        // A message from the page's own URL with flag 0 answers callback 111 with code 0 for login
        // method 101.
        WebViewMsgUtils.handleMsg(113, "{\"flag\":0}", page.getDataString(), page.getStringExtra("extraJson"));
        INTLResult r = last(111);
        assertEquals(0, r.ret_code_);
        assertEquals(101, r.method_id_);
        // The same message from a URL outside the web domain is refused with 19.
        WebViewMsgUtils.handleMsg(113, "{}", "http://evil.example/", page.getStringExtra("extraJson"));
        assertEquals(19, last(111).ret_code_);
    }

    @Test
    public void weChatQrScreenShowsTheCodeAndItsBackCancelsTheLogin() throws Exception {
        FragmentActivity game = start("WECHAT_APP_ID", "wx1");
        WeChatAuth wechat = (WeChatAuth) plugin(AuthInterface.class, "com.fenvitix.auth.WeChatAuth");
        // Encodes an empty 8x8 bitmap as PNG to pass as the QR bytes.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        wechat.onAuthGotQrcode("", png.toByteArray()); // the WeChat QR SDK's callback
        // onAuthGotQrcode starts WeChatQRCodeActivity from the game, and building that started
        // intent brings up the QR screen.
        WeChatQRCodeActivity qr = Robolectric.buildActivity(WeChatQRCodeActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        android.widget.ImageView image = qr.findViewById(com.fenvitix.wechat.R.id.qrCodeImage);
        assertTrue(image.getDrawable() != null);
        qr.findViewById(com.fenvitix.wechat.R.id.back_text).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Going back on the QR screen answers the login with code 2, the same code the Facebook
        // test gets for a cancelled login.
        assertEquals(2, last(101).ret_code_);
    }
}
