/*
 * Robolectric tests of the Twitter login plugin. In the web path, login starts TwitterWebActivity.
 * The test builds that page from the started intent, finds its WebView and delivers a JavaScript
 * prompt message to its WebChromeClient, then expects the plugin data under 106 and the page to
 * finish. A second test checks the web path with no URL configured, and the SDK path's cancel
 * arriving through INTLSDK.onActivityResult.
 */
package com.fenvitix.auth;

import static com.fenvitix.PluginHost.last;
import static com.fenvitix.PluginHost.params;
import static com.fenvitix.PluginHost.plugin;
import static com.fenvitix.PluginHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.wrapper.TwitterWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwitterAuthTest {
    @Test
    public void webLoginPageResultBecomesPluginData() {
        // TWITTER_WEB_URL points the web login at a local address.
        FragmentActivity game = start("TWITTER_WEB_URL", "http://localhost/twitter");
        plugin(AuthInterface.class, "com.fenvitix.auth.TwitterAuth").login(params(101, "{}"), "");
        Intent started = shadowOf(game).getNextStartedActivity();
        TwitterWebActivity page = Robolectric.buildActivity(TwitterWebActivity.class, started).setup().get();
        // The page looks up its holder layout by name through getId, and the WebView is taken as
        // the holder's first child.
        FrameLayout holder = page.findViewById(page.getId(page, "id", "twitter_web_view_layout"));
        WebView web = (WebView) holder.getChildAt(0);
        // The message is JSON nested as strings four levels deep, with one extra round of escaping
        // per level: INTLMethod jsSendResult carries data, data carries channelAuthResult, and
        // that carries ret_code 0 and plugin_data with oauth_token tk and oauth_secret sc.
        String msg = "{\"INTLMethod\":\"jsSendResult\",\"data\":\"{\\\"channelAuthResult\\\":\\\"{\\\\\\\"ret_code\\\\\\\":0,"
                + "\\\\\\\"plugin_data\\\\\\\":\\\\\\\"{\\\\\\\\\\\\\\\"oauth_token\\\\\\\\\\\\\\\":\\\\\\\\\\\\\\\"tk\\\\\\\\\\\\\\\","
                + "\\\\\\\\\\\\\\\"oauth_secret\\\\\\\\\\\\\\\":\\\\\\\\\\\\\\\"sc\\\\\\\\\\\\\\\"}\\\\\\\"}\\\"}\"}";
        // Calling onJsPrompt on the client the page installed delivers the message as a page's
        // JavaScript prompt would.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "", msg, "", null);
        assertTrue(((INTLAuthPluginResult) last(106)).plugin_data_.contains("tk"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void webLoginWithoutUrlAndSdkLoginCancel() {
        start();
        plugin(AuthInterface.class, "com.fenvitix.auth.TwitterAuth").login(params(101, "{}"), "");
        // With no TWITTER_WEB_URL, the web login files ret_code 11.
        assertEquals(11, last(101).ret_code_);
        // TWITTER_CONSUMER_USE_SDK with a key and a secret sends login through the SDK, whose
        // cancel on request code 140 files ret_code 2.
        start("TWITTER_CONSUMER_USE_SDK", "1", "TWITTER_CONSUMER_KEY", "k", "TWITTER_CONSUMER_SECRET", "s");
        plugin(AuthInterface.class, "com.fenvitix.auth.TwitterAuth").login(params(101, "{}"), "");
        INTLSDK.onActivityResult(140, Activity.RESULT_CANCELED, new Intent());
        assertEquals(2, last(101).ret_code_);
    }
}
