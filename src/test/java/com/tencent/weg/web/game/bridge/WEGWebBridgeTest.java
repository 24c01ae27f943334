/*
 * Exercises WEGWebBridge, the static API the game calls. setUp inits the bridge with multi-process
 * off, over a plain activity set as Unity's current activity, and tearDown releases it. Bridge
 * calls post work to the main looper, so the tests idle before they check views.
 * ShadowWEGWebBridge records the calls into native code, webViewOf reaches the system WebView
 * behind a web id, and invoke plays the page's side of the JS bridge; the other bridge tests reuse
 * idle, webViewOf and invoke.
 */
package com.tencent.weg.web.game.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.robolectric.shadows.ShadowWebView;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebActionService;
import com.tencent.weg.web.api.service.WebStorageService;
import com.tencent.weg.web.api.service.WebViewPoolService;
import com.tencent.weg.web.api.service.WebUIFactoryService;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.base.WEGWebSDK;
import com.tencent.weg.web.base.bridge.BridgeJavaScriptInterface;
import com.tencent.weg.web.base.service.DefaultWebActionService;
import com.tencent.weg.web.base.ui.WebFragment;
import com.tencent.weg.web.base.ui.WebPageActivity;
import com.tencent.weg.web.debug.panel.WebDebugPanelActivity;
import com.tencent.weg.web.offlinepackage.core.OfflinePackageService;
import com.tencent.weg.web.ui.hok.ui.WebUIFactoryServiceImpl;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWEGWebBridge.class)
public class WEGWebBridgeTest {
    /**
     * The host activity for each test: openPage starts its pages from it, and addWeb puts floating
     * webs into its decor view.
     */
    private Activity game;

    @Before
    public void setUp() {
        // Cleared first, because the recorded calls are static and outlive the previous test.
        ShadowWEGWebBridge.calls.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // The offline package service's process is this one under the host.
        Robolectric.buildService(OfflinePackageService.class).create();
        WEGWebBridge.init(false, "{\"useMultiProcess\":false}");
        idle();
    }

    @After
    public void tearDown() {
        WEGWebBridge.release();
        idle();
    }

    /**
     * Runs everything on the main looper that is due now.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's looper leaves idle handlers to the test: run them as an idle main looper does. */
    static void runIdleHandlers() {
        // mIdleHandlers is read by reflection and copied before the loop, because a handler that
        // returns false is removed from the queue during it.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        List<MessageQueue.IdleHandler> handlers = ReflectionHelpers.getField(queue, "mIdleHandlers");
        for (MessageQueue.IdleHandler handler : new ArrayList<>(handlers)) {
            if (!handler.queueIdle()) {
                queue.removeIdleHandler(handler);
            }
        }
    }

    @Test
    public void initRegistersTheInitializersAndReleaseClearsThem() {
        // init registers service implementations, which WebServiceManager hands back by interface.
        assertTrue(WebServiceManager.get(WebActionService.class) instanceof DefaultWebActionService);
        assertTrue(WebServiceManager.get(WebUIFactoryService.class) instanceof WebUIFactoryServiceImpl);
        WEGWebBridge.release();
        idle();
        // After release, openPage answers -1.
        assertEquals(-1, WEGWebBridge.openPage("https://example.test/", "{}"));
    }

    @Test
    public void anInitDeferredByAReleaseRunsOnceAndNotAgainAfterTheNextRelease() {
        // mIsUnInitialing is set by hand to act as a release that is still running.
        AtomicBoolean releasing = ReflectionHelpers.getStaticField(WEGWebSDK.class, "mIsUnInitialing");
        releasing.set(true); // the game inits while a release runs on the UI thread
        WEGWebBridge.init(false, "{\"useMultiProcess\":false}");
        releasing.set(false);
        WEGWebBridge.release(); // ends by running the deferred init
        idle();
        // The deferred init ran, so openPage now returns a positive id.
        assertTrue(WEGWebBridge.openPage("https://example.test/", "{}") > 0);
        WEGWebBridge.release();
        idle();
        // The second release does not run that init again, so openPage fails with -1.
        assertEquals(-1, WEGWebBridge.openPage("https://example.test/", "{}"));
    }

    @Test
    public void openPageShowsWebPageActivityWithItsFragment() {
        // openPage starts WebPageActivity from the game and returns the id under which the page's
        // WebFragment and web are found.
        int id = WEGWebBridge.openPage("https://example.test/page", "{}");
        idle();
        assertTrue(id > 0);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebPageActivity> controller = Robolectric.buildActivity(WebPageActivity.class, intent).setup();
        WebPageActivity page = controller.get();
        idle();
        WebFragment fragment = (WebFragment) page.getFragmentManager().findFragmentById(id);
        assertNotNull(fragment);
        assertNotNull(fragment.getView().findViewById(R.id.web_container));
        // The open_page event reaches the game with an empty json, so the recorded line ends in a
        // space.
        assertTrue(ShadowWEGWebBridge.calls.contains("dispatchWebEvent " + id + " open_page "));
        // The tab bar follows its own page: a floating web that starts loading leaves its refresh button alone.
        WebView pageView = webViewOf(id);
        // The page finishes loading first, so its refresh button starts out not selected.
        shadowOf(pageView).getWebViewClient().onPageFinished(pageView, "https://example.test/page");
        int floatId = WEGWebBridge.addWeb(300, 200, 0, 0, "https://example.test/float", "{}");
        idle();
        WebView floatView = webViewOf(floatId);
        shadowOf(floatView).getWebViewClient().onPageStarted(floatView, "https://example.test/float", null);
        // The floating web's load start must leave the page's refresh button unselected.
        assertFalse(page.findViewById(R.id.btn_refresh).isSelected());
        shadowOf(pageView).getWebViewClient().onPageStarted(pageView, "https://example.test/page", null);
        View refresh = page.findViewById(R.id.btn_refresh); // loading: selected, and seen so
        assertTrue(refresh.isSelected());
        // A colour other than 0, which is transparent, means the selected state is drawn.
        assertNotEquals(0, ((android.graphics.drawable.ColorDrawable) refresh.getBackground().getCurrent()).getColor());
        // The page hides its tab bar: its own close button shows, whole, the floating web's stays hidden.
        WEGWebBridgeTest.invoke(shadowOf(pageView), "hideTabBar", "{}", "call");
        // The page's close button is child 0 of its custom container.
        View close = ((ViewGroup) page.findViewById(R.id.web_custom_container)).getChildAt(0);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Equal width and height mean that the square button is laid out whole.
        assertEquals(close.getWidth(), close.getHeight()); // not cut off by the screen's bottom
        // The floating web's own custom container, found under its id inside the page, keeps its
        // close button gone.
        View floatClose = ((ViewGroup) page.findViewById(floatId).findViewById(R.id.web_custom_container)).getChildAt(0);
        assertEquals(View.GONE, floatClose.getVisibility());
        // A page started without startup params closes at once, as the system then destroys it.
        ActivityController<WebPageActivity> bad = Robolectric.buildActivity(WebPageActivity.class).create();
        assertTrue(bad.get().isFinishing());
        bad.destroy();
        controller.destroy();
    }

    @Test
    public void aRecreatedPageHoldsOneWebFragment() {
        WEGWebBridge.openPage("https://example.test/page", "{}");
        idle();
        ActivityController<WebPageActivity> controller = Robolectric.buildActivity(WebPageActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        idle();
        // recreate takes the activity through destroy and create again with its saved state; the
        // count checks that no second WebFragment is added.
        controller.recreate();
        idle();
        int fragments = 0;
        for (Fragment fragment : controller.get().getFragmentManager().getFragments()) {
            fragments += fragment instanceof WebFragment ? 1 : 0;
        }
        assertEquals(1, fragments);
        controller.destroy();
    }

    @Test
    public void thePageAndTheDebugPanelHandOverAnimationsThatLoad() {
        int id = WEGWebBridge.openPage("https://example.test/page", "{}");
        idle();
        ActivityController<WebPageActivity> controller = Robolectric.buildActivity(WebPageActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // The enter and exit transitions are checked both on opening and after finish, for the
        // page and for the debug panel.
        assertTransitionsLoad(controller.get());
        controller.get().finish();
        assertTransitionsLoad(controller.get());
        ActivityController<WebDebugPanelActivity> panel = Robolectric.buildActivity(WebDebugPanelActivity.class,
                new Intent().putExtra(WebDebugPanelActivity.KEY_WEB_ID, id)).create();
        assertTransitionsLoad(panel.get());
        panel.get().finish();
        assertTransitionsLoad(panel.get());
        panel.destroy();
        controller.destroy();
    }

    /**
     * Each pending transition resource id must load as an animation; loadAnimation throws for an
     * id that is not an animation resource.
     */
    private static void assertTransitionsLoad(Activity activity) {
        assertNotNull(AnimationUtils.loadAnimation(activity, shadowOf(activity).getPendingTransitionEnterAnimationResourceId()));
        assertNotNull(AnimationUtils.loadAnimation(activity, shadowOf(activity).getPendingTransitionExitAnimationResourceId()));
    }

    /** The system WebView inside the WEGWebView of a web id. */
    static WebView webViewOf(int id) {
        // findWebView gives the WEGWebView, and getWebView().getView() is the
        // android.webkit.WebView under it, which Robolectric shadows.
        return (WebView) WebServiceManager.get(WebActionService.class).findWebView(id).getWebView().getView();
    }

    @Test
    public void addWebPlacesAFloatingWebThatTheGameMovesResizesHidesAndCloses() {
        // Width 300, height 200, left 10, top 20: the container in the decor view gets these as
        // its FrameLayout size and margins.
        int id = WEGWebBridge.addWeb(300, 200, 10, 20, "https://example.test/float", "{}");
        idle();
        View container = game.getWindow().getDecorView().findViewById(id);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(300, lp.width);
        assertEquals(20, lp.topMargin);
        ShadowWebView web = shadowOf(webViewOf(id));
        assertEquals("https://example.test/float", web.getLastLoadedUrl());

        // Move, resize and hide are posted, so one idle applies all three.
        WEGWebBridge.moveWeb(id, 50, 60);
        WEGWebBridge.resizeWeb(id, 400, 100);
        WEGWebBridge.hideWeb(id);
        idle();
        assertEquals(50, lp.leftMargin);
        assertEquals(100, container.getLayoutParams().height);
        assertEquals(View.GONE, container.getVisibility());
        WEGWebBridge.showWeb(id);
        WEGWebBridge.loadUrl(id, "https://example.test/next");
        WEGWebBridge.reloadWeb(id);
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("https://example.test/next", web.getLastLoadedUrl());
        assertEquals(1, web.getReloadInvocations());
        byte[] png = WEGWebBridge.getScreenshot(id);
        // 0x89 is the first byte of the PNG signature, so the screenshot comes back PNG-encoded.
        assertEquals((byte) 0x89, png[0]);
        // Index 2 holds the width, which is 400 after the resize.
        assertEquals(400, WEGWebBridge.getWebPositionAndSize(id)[2]);

        WEGWebBridge.closeWeb(id);
        idle();
        // closeWeb detaches the container from its parent.
        assertNull(container.getParent());
    }

    @Test
    public void aPageBridgeCallReachesItsJsapiMethodAndIsAnswered() {
        int id = WEGWebBridge.addWeb(300, 200, 0, 0, "https://example.test/float", "{}");
        idle();
        ShadowWebView web = shadowOf(webViewOf(id));
        // putString stores v under k in the storage service and answers the page through
        // handleNativeCallback with callbackId cb_1 and succeed true.
        invoke(web, "putString", "{\"key\":\"k\",\"value\":\"v\"}", "call");
        assertEquals("v", WebServiceManager.get(WebStorageService.class).getString("k"));
        String answer = web.getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("javascript:window.wegWeb&&window.wegWeb.handleNativeCallback("));
        assertTrue(answer, answer.contains("\"callbackId\":\"cb_1\"") && answer.contains("\"succeed\":true"));
    }

    /** What the page's script does: hands a message to the bridge object the container added. */
    static void invoke(ShadowWebView web, String func, String params, String type) {
        // WEGWebJSBridgeObject is the name the interface is registered under. params goes in as
        // raw JSON, so invoke(web, "putString", "{}", "call") sends
        // {"call_func":"putString","call_params":{},"call_type":"call","callbackId":"cb_1"}.
        BridgeJavaScriptInterface bridge = (BridgeJavaScriptInterface) web.getJavascriptInterface("WEGWebJSBridgeObject");
        bridge.invoke("{\"call_func\":\"" + func + "\",\"call_params\":" + params + ",\"call_type\":\"" + type + "\",\"callbackId\":\"cb_1\"}");
        idle();
    }

    @Test
    public void bridgeCallsThatCannotRunAreAnsweredWithAnErrorAndEventsReachTheGame() {
        int id = WEGWebBridge.addWeb(300, 200, 0, 0, "https://example.test/float", "{}");
        idle();
        ShadowWebView web = shadowOf(webViewOf(id));
        // An unknown function is answered with method not found.
        invoke(web, "noSuchApi", "{}", "call");
        assertTrue(web.getLastEvaluatedJavascript().contains("\"message\":\"method not found\""));
        // putString without a value fails and stores nothing under k2.
        invoke(web, "putString", "{\"key\":\"k2\"}", "call");
        assertTrue(web.getLastEvaluatedJavascript().contains("\"succeed\":false"));
        assertEquals("", WebServiceManager.get(WebStorageService.class).getStringOrDefault("k2", ""));
        // A screen orientation request is refused in float mode.
        invoke(web, "requestScreenOrientation", "{\"orientation\":2}", "call");
        assertTrue(web.getLastEvaluatedJavascript().contains("not support in float mode"));

        // call_type event sends the call to the game as dispatchWebEvent, with the function as the
        // event name and the params as the json.
        invoke(web, "gameScore", "{\"a\":1}", "event");
        assertTrue(ShadowWEGWebBridge.calls.contains("dispatchWebEvent " + id + " gameScore {\"a\":1}"));
    }

    @Test
    public void eachWebShowsItsOwnLoadingAndErrorPage() {
        // Two webs at different tops; only the other one finishes loading.
        int failing = WEGWebBridge.addWeb(300, 200, 0, 0, "https://example.test/a", "{}");
        int other = WEGWebBridge.addWeb(300, 200, 0, 200, "https://example.test/b", "{}");
        idle();
        View screen = game.getWindow().getDecorView();
        WebView otherView = webViewOf(other);
        shadowOf(otherView).getWebViewClient().onPageFinished(otherView, "https://example.test/b");
        // R.id.root is the loading view: it stays visible on the web that is still loading and is
        // gone on the one that finished.
        assertEquals(View.VISIBLE, screen.findViewById(failing).findViewById(R.id.root).getVisibility());
        assertEquals(View.GONE, screen.findViewById(other).findViewById(R.id.root).getVisibility());
        WebView view = webViewOf(failing);
        // The older onReceivedError form with code -2 shows the error view only on the web that
        // failed.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.test/a");
        assertEquals(View.VISIBLE, screen.findViewById(failing).findViewById(R.id.error_root).getVisibility());
        assertEquals(View.GONE, screen.findViewById(other).findViewById(R.id.error_root).getVisibility());
    }

    @Test
    public void aMainFrameErrorIsReportedToTheGameOnce() {
        int id = WEGWebBridge.addWeb(300, 200, 0, 0, "https://example.test/a", "{}");
        idle();
        WebView view = webViewOf(id);
        // A hand-built main-frame request and error go through the newer onReceivedError overload.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://example.test/a"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        shadowOf(view).getWebViewClient().onReceivedError(view, request, error);
        idle();
        // Exactly one report with type 1 and tag load_error is recorded; the count matches by
        // prefix, so the report's arguments do not matter.
        assertEquals(1, ShadowWEGWebBridge.calls.stream().filter(c -> c.startsWith("onReport 1 load_error ")).count());
    }

    @Test
    public void nativeCallsReachThePageAndBringResultsBack() {
        int id = WEGWebBridge.addWeb(300, 200, 0, 0, "https://example.test/float", "{}");
        idle();
        WebView view = webViewOf(id);
        ShadowWebView web = shadowOf(view);
        // executeJavaScript evaluates the script and keeps callback id 7 for its result.
        WEGWebBridge.executeJavaScript(id, "1+1", 7L);
        idle();
        assertEquals("1+1", web.getLastEvaluatedJavascript());
        // The value the WebView hands back, 2, reaches the game as onJSCallback with the web id
        // and callback id 7.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        idle();
        assertTrue(ShadowWEGWebBridge.calls.contains("onJSCallback " + id + " 7 2"));

        // The injected data is evaluated as window.__preInjectData__ once the page finishes.
        WEGWebBridge.injectDataToWeb("{\"x\":1}");
        web.getWebViewClient().onPageFinished(view, "https://example.test/float");
        idle();
        assertEquals("window.__preInjectData__={\"x\":1}", web.getLastEvaluatedJavascript());
        // The bridge script from the assets was injected before the data.
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:") && web.getLastLoadedUrl().contains("WEG Web JS Bridge is ready"));

        // An event sent before the bridge is ready waits for this web's own load, not another web's.
        WEGWebBridge.sendEventToTargetWeb(id, "early", "{}");
        idle();
        int otherId = WEGWebBridge.addWeb(300, 200, 0, 0, "https://example.test/other", "{}");
        idle();
        WebView other = webViewOf(otherId);
        // Another web finishing leaves the event held for the first web unsent.
        shadowOf(other).getWebViewClient().onPageFinished(other, "https://example.test/other");
        assertEquals("window.__preInjectData__={\"x\":1}", web.getLastEvaluatedJavascript());
        // This web's own finish sends the held event after the injected data.
        web.getWebViewClient().onPageFinished(view, "https://example.test/float");
        assertEquals("window.wegWeb&&window.wegWeb.handleNativeEvent('early',{})", web.getLastEvaluatedJavascript());

        // The console line WEG Web JS Bridge is ready marks the bridge ready, so the next event is
        // evaluated right after idle.
        web.getWebChromeClient().onConsoleMessage(new ConsoleMessage("WEG Web JS Bridge is ready", "", 1, ConsoleMessage.MessageLevel.LOG));
        WEGWebBridge.sendEventToTargetWeb(id, "score", "{\"a\":1}");
        idle();
        assertEquals("window.wegWeb&&window.wegWeb.handleNativeEvent('score',{\"a\":1})", web.getLastEvaluatedJavascript());
    }

    @Test
    public void thePoolIsPreparedClearedAndFreedOnMemoryTrim() {
        WebViewPoolService pool = WebServiceManager.get(WebViewPoolService.class);
        // The pool is cleared first so that the count starts at 0.
        WEGWebBridge.clearPreparedWebView();
        idle();
        assertEquals(0, pool.getAllPoolWebView().size());
        WEGWebBridge.prepareWebView(2, "about:blank");
        idle();
        // Pooled views are built from idle handlers, which the host's looper does not run by
        // itself, so they are run here before the count of 2.
        runIdleHandlers();
        assertEquals(2, pool.getAllPoolWebView().size());
        // TRIM_MEMORY_COMPLETE on the application empties the pool.
        game.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        idle();
        assertEquals(0, pool.getAllPoolWebView().size());
    }

    @Test
    public void clearPreparedWebViewDestroysPooledViewsButNotAnOpenPage() {
        int id = WEGWebBridge.openPage("https://example.test/page", "{}");
        idle();
        ActivityController<WebPageActivity> controller = Robolectric.buildActivity(WebPageActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        idle();
        WebView open = webViewOf(id);
        WEGWebBridge.prepareWebView(1, "about:blank");
        idle();
        runIdleHandlers();
        // The one prepared view is the pool's first entry.
        BaseWEGWebView pooled = WebServiceManager.get(WebViewPoolService.class).getAllPoolWebView().get(0);
        WEGWebBridge.clearPreparedWebView();
        idle();
        // Clearing destroys the pooled WebView and leaves the open page's WebView undestroyed.
        assertTrue(shadowOf((WebView) pooled.getWebView().getView()).wasDestroyCalled());
        assertFalse(shadowOf(open).wasDestroyCalled());
        controller.destroy();
    }
}
