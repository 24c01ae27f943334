/*
 * Checks the web overlay that the game drives through TVSDK.tvWebHelper. OpenWeb adds a TVWebView
 * tagged by the params' tag to the activity's decor view, and opening the same tag again reuses
 * that view. The close button and the page's bridge send messages to the Unity object named in the
 * latest params, and CloseWeb removes the view. Every call goes through web(), which expects 0
 * back and then idles the main looper so that posted UI work has run before the asserts.
 */
package com.tencent.tv.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.tencent.tv.core.TVSDK;
import com.unity3d.player.UnityPlayer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TVJSUtilsTest {
    /**
     * The tag news becomes the view tag TvWeb_news, showClose 1 makes the close button visible,
     * and gameCallObjName and gameCallObjMethod name the game-side receiver.
     */
    private static final String OPEN = "{\"tag\":\"news\",\"url\":\"about:blank\",\"showClose\":1,"
            + "\"gameCallObjName\":\"TVRoot\",\"gameCallObjMethod\":\"OnWeb\"}";

    private static void web(String method, String params) {
        assertEquals(0L, TVSDK.tvWebHelper(method, params));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openShowsTheOverlayWhoseCloseButtonTellsTheGameAndCloseRemovesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The SDK is initialised with an empty JSON config before the first web call, and
        // releaseSDK ends the test.
        TVSDK.initSDK("{}");

        web("OpenWeb", OPEN);
        TVWebView view = decor.findViewWithTag("TvWeb_news");
        assertEquals(View.VISIBLE, view.getVisibility());
        // Child 1 of the web view is its close button.
        View close = view.getChildAt(1);
        assertEquals(View.VISIBLE, close.getVisibility());

        // Opening a tag that is already shown keeps the one attached view and takes the new params.
        int children = decor.getChildCount();
        web("OpenWeb", OPEN.replace("TVRoot", "TVRoot2"));
        assertSame(view, decor.findViewWithTag("TvWeb_news"));
        assertEquals(children, decor.getChildCount());

        // Clearing the recorded messages makes index 0 the close message and index 1 the bridge
        // message below.
        UnityPlayer.sentMessages.clear();
        close.performClick();
        String[] sent = UnityPlayer.sentMessages.get(0);
        // The receiver comes from the second open's params, TVRoot2, not from the first.
        assertEquals("TVRoot2", sent[0]);
        JSONObject msg = new JSONObject(sent[2]);
        assertEquals("WebClosed", msg.getString("method"));
        assertEquals("news", msg.getJSONObject("data").getString("tag"));

        // The page's bridge hands its data to the game with the web view's tag.
        view.getJsReceiver().jsToUnity("{\"score\":3}");
        msg = new JSONObject(UnityPlayer.sentMessages.get(1)[2]);
        assertEquals("JsToUnity", msg.getString("method"));
        assertEquals(3, msg.getJSONObject("data").getInt("score"));
        assertEquals("news", msg.getJSONObject("data").getString("tag"));

        web("CloseWeb", "{\"tag\":\"news\"}");
        assertNull(decor.findViewWithTag("TvWeb_news"));
        TVSDK.releaseSDK();
    }
}
