/*
 * Robolectric tests of the QQ, LINE and VK login plugins, each loaded by class name through
 * PluginHost. Each test starts a login, then answers it by passing a request code and an Intent to
 * INTLSDK.onActivityResult, the way the game activity hands on an SDK result. Outcomes are read
 * back through last, with cancels checked under 101 and successes read as INTLAuthPluginResult
 * under 106. start takes key and value pairs of configuration, and each call sets up a fresh host,
 * so a test can change its settings between two logins.
 */
package com.fenvitix.auth;

import static com.fenvitix.PluginHost.last;
import static com.fenvitix.PluginHost.params;
import static com.fenvitix.PluginHost.plugin;
import static com.fenvitix.PluginHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.core.auth.AuthInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logins whose SDKs stand in: the SDK answers through the game activity's result, as it would. */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {
    @Test
    public void qqWithoutAppIdAsksForConfigAndWithoutQQFails() {
        start();
        plugin(AuthInterface.class, "com.fenvitix.auth.QQAuth").login(params(101, ""), "");
        assertEquals(17, last(101).ret_code_);
        // With QQ_APP_ID set to 1, the same login moves from ret_code 17 to 9999.
        start("QQ_APP_ID", "1");
        plugin(AuthInterface.class, "com.fenvitix.auth.QQAuth").login(params(101, ""), "");
        assertEquals(9999, last(101).ret_code_);
    }

    @Test
    public void qqResponseBecomesPluginData() {
        start("QQ_APP_ID", "1");
        plugin(AuthInterface.class, "com.fenvitix.auth.QQAuth").login(params(101, "{\"qrcode_mode\":\"force_app\"}"), "");
        // The QQ answer comes back on request code 11101 as one JSON string under key_response,
        // and its openid becomes channel_openid_.
        INTLSDK.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"expires_in\":\"7776000\",\"access_token\":\"t\",\"openid\":\"o\",\"pay_token\":\"p\"}"));
        INTLAuthPluginResult r = (INTLAuthPluginResult) last(106);
        assertEquals("o", r.channel_openid_);
        assertTrue(r.plugin_data_.contains("\"access_token\":\"t\""));
        // the handler answered once and is gone
        INTLSDK.onActivityResult(11101, Activity.RESULT_CANCELED, null);
        // IT.results holds arrays whose first element is an id, so the newest entry still being
        // 106 shows that the later cancel filed nothing new.
        assertEquals(106, com.fenvitix.tools.IT.results.get(com.fenvitix.tools.IT.results.size() - 1)[0]);
    }

    @Test
    public void lineLoginCancelAndSuccess() {
        start("LINE_CHANNEL_ID", "1", "LINE_CHECK_SDK_VERSION_ENABLE", "0");
        AuthInterface line = plugin(AuthInterface.class, "com.fenvitix.auth.LineAuth");
        line.login(params(101, ""), "");
        // Request code 14 carries the LINE answer, and a cancel files ret_code 2 under 101.
        INTLSDK.onActivityResult(14, Activity.RESULT_CANCELED, null);
        assertEquals(2, last(101).ret_code_);
        // The second login passes profile as its extra argument, and the success intent's
        // access_token lt becomes the whole plugin data JSON, with no other keys.
        line.login(params(101, ""), "profile");
        INTLSDK.onActivityResult(14, Activity.RESULT_OK, new Intent().putExtra("response_code", "SUCCESS").putExtra("access_token", "lt"));
        assertEquals("{\"access_token\":\"lt\"}", ((INTLAuthPluginResult) last(106)).plugin_data_);
    }

    @Test
    public void vkLoginGivesTokenAndAppId() {
        start("VK_APP_ID", "77");
        AuthInterface vk = plugin(AuthInterface.class, "com.fenvitix.auth.VKAuth");
        vk.login(params(101, ""), "FRIENDS,WALL");
        // Request code 282 carries the VK answer, and a cancel after a login asking for
        // FRIENDS,WALL files ret_code 2.
        INTLSDK.onActivityResult(282, Activity.RESULT_CANCELED, null);
        assertEquals(2, last(101).ret_code_);
        vk.login(params(101, ""), "");
        // On success, the plugin data holds the access_token vt as token and the configured
        // VK_APP_ID 77 as app_id, while user_id 5 is not included.
        INTLSDK.onActivityResult(282, Activity.RESULT_OK, new Intent().putExtra("access_token", "vt").putExtra("user_id", 5));
        assertEquals("{\"token\":\"vt\",\"app_id\":\"77\"}", ((INTLAuthPluginResult) last(106)).plugin_data_);
    }
}
