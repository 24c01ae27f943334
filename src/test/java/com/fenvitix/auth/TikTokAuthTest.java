/*
 * Robolectric tests of TikTok login, the TikTok jump and the reward bind link. Login is driven two
 * ways. One replays TikTok's redirect URI into TikTokAuthResponseActivity through back. The other
 * installs the TikTok package so that login starts an activity for result, and that result is then
 * fed back through INTLSDK.onActivityResult. Failures are read under 101 and successes under 106,
 * and the reward test reads the bind request under 108 once TikTokTTGPRewardHandler is told that
 * login has completed.
 */
package com.fenvitix.auth;

import static com.fenvitix.PluginHost.last;
import static com.fenvitix.PluginHost.params;
import static com.fenvitix.PluginHost.plugin;
import static com.fenvitix.PluginHost.start;
import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.reward.TikTokTTGPRewardBindActivity;
import com.fenvitix.reward.TikTokTTGPRewardHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TikTokAuthTest {
    @Test
    public void loginThroughTheTikTokGameSdk() {
        start("TIKTOK_APP_ID", "1", "TIKTOK_CLIENT_KEY", "ck");
        AuthInterface tiktok = plugin(AuthInterface.class, "com.fenvitix.auth.TikTokAuth");
        tiktok.login(params(101, "{}"), "");
        // A redirect with error=access_denied ends the pending login with ret_code 2.
        back("intltiktok://auth?error=access_denied");
        assertEquals(2, last(101).ret_code_);
        tiktok.login(params(101, "{}"), "");
        // A redirect carrying code abc completes the login, and the code appears in the plugin
        // data.
        back("intltiktok://auth?code=abc&state=s&scopes=user.info.basic");
        assertTrue(((INTLAuthPluginResult) last(106)).plugin_data_.contains("\"code\":\"abc\""));
    }

    @Test
    public void appLoginAnswersThroughTheGameActivityResult() {
        androidx.fragment.app.FragmentActivity game = start("TIKTOK_APP_ID", "1", "TIKTOK_CLIENT_KEY", "ck");
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        // A package with this name in the shadow package manager makes the login start an activity
        // for result with request code 0.
        app.packageName = "com.zhiliaoapp.musically";
        org.robolectric.Shadows.shadowOf(game.getPackageManager()).installPackage(app);
        plugin(AuthInterface.class, "com.fenvitix.auth.TikTokAuth").login(params(101, "{}"), "");
        assertEquals(0, org.robolectric.Shadows.shadowOf(game).getNextStartedActivityForResult().requestCode);
        // The answer has _bytedance_params_type 2 and auth code xyz, and it is returned on the
        // same request code 0 that the login used.
        Intent answer = new Intent().putExtra("_bytedance_params_type", 2).putExtra("_bytedance_params_authcode", "xyz");
        com.fenvitix.api.INTLSDK.onActivityResult(0, android.app.Activity.RESULT_OK, answer);
        assertTrue(((INTLAuthPluginResult) last(106)).plugin_data_.contains("\"code\":\"xyz\""));
    }

    @Test
    public void jumpOpensTikTok() {
        androidx.fragment.app.FragmentActivity game = start("TIKTOK_APP_ID", "1", "TIKTOK_CLIENT_KEY", "ck");
        new com.fenvitix.jump.TikTokJump().openTikTok();
        // The main looper is idled so queued work runs before the started activity is read, and
        // its data scheme must be snssdk1233.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent open = org.robolectric.Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals("snssdk1233", open.getData().getScheme());
    }

    @Test
    public void rewardLinkReachesTheBindScreenAndBindsAfterLogin() {
        androidx.fragment.app.FragmentActivity game = start();
        // The reward bind URI, sent as a browsable VIEW intent, must resolve through the manifest
        // to TikTokTTGPRewardBindActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(com.fenvitix.common.TikTokConstants.getTikTokRewardBindUri()))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(TikTokTTGPRewardBindActivity.class.getName(), game.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Once set up with that link, the bind screen starts the game's SGameGlobalActivity.
        TikTokTTGPRewardBindActivity bind = Robolectric.buildActivity(TikTokTTGPRewardBindActivity.class, link).setup().get();
        assertEquals("com.welvatix.sgameGlobal.SGameGlobalActivity",
                org.robolectric.Shadows.shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        TikTokTTGPRewardHandler.getInstance().onLoginCompleted(); // the core, after its own account login
        assertEquals(4, last(108).ret_code_); // the bind request (its back end is not rebuilt)
    }

    /** TikTok returning to the game through the redirect deep link. */
    private static void back(String uri) {
        // setup runs the activity through create, start and resume, so the redirect is handled
        // before this call returns.
        Robolectric.buildActivity(TikTokAuthResponseActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
    }
}
