/*
 * Runs the debug entry of a floating web from end to end. With debug on at init, the web from
 * addWeb carries a float ball view. The test renders the whole window to a bitmap to see the
 * ball's green, taps it through the decor view, and builds the WebDebugPanelActivity that the tap
 * starts. Native graphics mode makes the drawn pixels hold real colours, and ShadowWEGWebBridge
 * takes the calls that are meant for the native library. The panel's menu buttons then switch
 * pages, and each page is checked by a view that it holds.
 */
package com.tencent.weg.web.game.bridge;

import static com.tencent.weg.web.game.bridge.WEGWebBridgeTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.constant.WebViewConstant;
import com.tencent.weg.web.api.service.WebActionService;
import com.tencent.weg.web.debug.panel.WebDebugPanelActivity;
import com.tencent.weg.web.offlinepackage.core.OfflinePackageService;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWEGWebBridge.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugPanelBridgeTest {

    /**
     * Release and then idle after each test, so the posted teardown has run before the next test
     * inits again.
     */
    @After
    public void tearDown() {
        WEGWebBridge.release();
        idle();
    }

    @Test
    public void inDebugBuildsTheFloatBallOpensThePanelWithItsPages() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        Robolectric.buildService(OfflinePackageService.class).create();
        // The first argument, true, is the debug switch this test relies on for the float ball,
        // and multi-process is off so the offline package service built above runs in this
        // process.
        WEGWebBridge.init(true, "{\"useMultiProcess\":false}");
        idle();
        // addWeb takes width, height, left, top, url and params, and returns the id the web is
        // found by below.
        int id = WEGWebBridge.addWeb(300, 200, 0, 0, "https://example.test/float", "{}");
        idle();
        // The ball is the view with DEBUG_VIEW_ID inside the web that the action service finds by
        // id.
        View ball = WebServiceManager.get(WebActionService.class).findWebView(id).findViewById(WebViewConstant.DEBUG_VIEW_ID);
        assertTrue(WEGWebBridge.isDebugEntryVisible(id));
        // The page is still loading (the host's WebView loads nothing), and the green ball shows on the screen.
        View screen = game.getWindow().getDecorView();
        // The full decor view is drawn into an ARGB bitmap the size of the window, so the pixel
        // read below is what the screen shows.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        int[] at = new int[2];
        ball.getLocationInWindow(at);
        // The sampled point is the ball's horizontal centre, a quarter of its height down from its
        // top, in window coordinates; a 40 by 40 ball at (100, 200) gives (120, 210), and the tap
        // below hits the same point.
        int x = at[0] + ball.getWidth() / 2, y = at[1] + ball.getHeight() / 4;
        int pixel = shot.getPixel(x, y);
        // Green must exceed red by more than 64 of 255, and the pixel's hex value is the failure
        // message.
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > Color.red(pixel) + 64);
        // A tap on that spot of the screen.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebDebugPanelActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<WebDebugPanelActivity> controller = Robolectric.buildActivity(WebDebugPanelActivity.class, intent).setup();
        Activity panel = controller.get();
        idle();
        // The info page's tables go to the info page, not to the game's web whose bridge gets ready meanwhile.
        android.webkit.WebView gameWeb = WEGWebBridgeTest.webViewOf(id);
        shadowOf(gameWeb).getWebChromeClient().onConsoleMessage(new android.webkit.ConsoleMessage("WEG Web JS Bridge is ready", "", 1, android.webkit.ConsoleMessage.MessageLevel.LOG));
        assertFalse(String.valueOf(shadowOf(gameWeb).getLastEvaluatedJavascript()).startsWith("generateTables"));
        // btn_toggle opens the page that holds switch_open_debug.
        panel.findViewById(R.id.btn_toggle).performClick();
        assertNotNull(panel.findViewById(R.id.switch_open_debug));
        // getCurrent picks the drawable for the button's present state, so this is the toggle's
        // colour while its page is open.
        int marked = ((ColorDrawable) panel.findViewById(R.id.btn_toggle).getBackground().getCurrent()).getColor();
        assertNotEquals(((ColorDrawable) panel.findViewById(R.id.btn_base_info).getBackground().getCurrent()).getColor(), marked); // the open page's menu is told apart
        panel.findViewById(R.id.btn_offline_package).performClick();
        assertNotNull(panel.findViewById(R.id.offline_package_table));
        panel.findViewById(R.id.btn_web_console_log).performClick();
        assertNotNull(panel.findViewById(R.id.console_message_list));
        controller.destroy();
    }
}
