/*
 * Runs the game-side web bridge against the web process service inside Robolectric, with every
 * binder call pushed through Parcel marshalling by overTheWire. setUp clears the recorded bridge
 * callbacks, installs a plain activity as UnityPlayer.currentActivity, creates the offline package
 * service, and registers the wrapped WebProcessService binder so a bindService to that component
 * receives it. Only after that does it call init and drain the looper. The tests check four
 * things: openPage starts the multi-process page activity on a pre-created pooled web view, script
 * results come back as onJSCallback, MainProcessService forwards events and keeps values, and
 * release copes with having no binding. tearDown releases the bridge after each test.
 */
package com.tencent.weg.web.game.bridge;

import static com.tencent.weg.web.game.bridge.WEGWebBridgeTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.webkit.WebView;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebViewPoolService;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.base.process.MainProcessService;
import com.tencent.weg.web.base.process.WebProcessActionDelegate;
import com.tencent.weg.web.base.process.WebProcessService;
import com.tencent.weg.web.base.ui.WebPageMultiProcessActivity;
import com.tencent.weg.web.offlinepackage.core.OfflinePackageService;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWEGWebBridge.class)
public class WebProcessBridgeTest {
    /**
     * Host activity that setUp installs as UnityPlayer.currentActivity; the page intent the bridge
     * starts is read back from its shadow.
     */
    private Activity game;

    /** Stands in for the binder driver: calls reach the service's stub only as parcels. */
    static IBinder overTheWire(IBinder stub) {
        // A bare Binder has no attached interface, so AIDL asInterface finds no local object and
        // returns a proxy. Every call is then written to a Parcel and replayed into the real stub,
        // as it would be across processes.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Code, data, reply and flags are passed on unchanged, so the stub reads the
                // proxy's parcel and writes its answer into the reply the proxy reads.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Before
    public void setUp() {
        // calls is static in the shadow, so entries from earlier tests would otherwise satisfy
        // later contains checks.
        ShadowWEGWebBridge.calls.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before init runs, so anything that reads currentActivity during init sees this
        // activity.
        UnityPlayer.currentActivity = game;
        Robolectric.buildService(OfflinePackageService.class).create();
        // The stub comes from onBind with an empty intent on the built service.
        IBinder web = Robolectric.buildService(WebProcessService.class).get().onBind(new Intent());
        // Without this registration, Robolectric has no binder to hand to a bindService for
        // WebProcessService.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, WebProcessService.class), overTheWire(web));
        WEGWebBridge.init(false, "{}");
        // Lets the work that init posted, such as binding callbacks, run before any test starts.
        idle();
    }

    @After
    public void tearDown() {
        // Releases the bridge and drains its posted work, so no binding or open page carries into
        // the next test's setUp.
        WEGWebBridge.release();
        idle();
    }

    @Test
    public void pagesOpenOnWebViewsThatTheWebProcessPreparedAndAnswerScripts() {
        int id = WEGWebBridge.openPage("https://example.test/page", "{}");
        idle();
        // openPage is expected to return a positive page id, which is then used to find the web
        // view in the pool.
        assertTrue(id > 0);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebPageMultiProcessActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the started intent runs its create, start and resume; the
        // following idle lets its posted setup finish.
        ActivityController<WebPageMultiProcessActivity> controller =
                Robolectric.buildActivity(WebPageMultiProcessActivity.class, intent).setup();
        WebPageMultiProcessActivity page = controller.get();
        idle();
        // The pool is looked up by the same id openPage returned; that view must belong to the
        // page activity and carry is_pre_create_web_view set to true.
        BaseWEGWebView webView = WebServiceManager.get(WebViewPoolService.class).getWebView(id);
        assertEquals(page, UIUtil.getActivityFromView(webView));
        assertTrue(webView.getValueStore().get("is_pre_create_web_view", Boolean.class, false));

        // 9 is the callback id; with page id 1 the expected record reads onJSCallback 1 9 "t".
        WEGWebBridge.executeJavaScript(id, "document.title", 9L);
        idle();
        ShadowWebView shadow = shadowOf((WebView) webView.getWebView().getView());
        // ShadowWebView runs no script, so the test answers the last evaluateJavascript callback
        // itself with the JSON string "t".
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"t\"");
        idle();
        assertTrue(ShadowWEGWebBridge.calls.contains("onJSCallback " + id + " 9 \"t\""));
        // Destroys the page activity so its web view does not outlive the test.
        controller.destroy();
    }

    @Test
    public void theMainProcessServiceHandsWebProcessEventsToTheGameAndKeepsItsValues() throws RemoteException {
        // The service is created and then bound; wrapping its binder makes the calls below arrive
        // as parcels, as they would from the web process.
        IBinder binder = Robolectric.buildService(MainProcessService.class).create().get().onBind(new Intent());
        com.tencent.weg.web.api.IMainProcessAidlInterface main =
                com.tencent.weg.web.api.IMainProcessAidlInterface.Stub.asInterface(overTheWire(binder));
        // Event 3 named share with payload {} is expected to reach the game as the record
        // "dispatchWebEvent 3 share {}".
        main.onReceiveEvent(3, "share", "{}");
        idle();
        assertTrue(ShadowWEGWebBridge.calls.contains("dispatchWebEvent 3 share {}"));
        // The value is stored with type "float" and read with "float_with_default" and default
        // "1.0"; getting "0.5" back shows the stored value wins over the default.
        main.putSpValue("volume", "0.5", "float");
        assertEquals("0.5", main.getSpValue("volume", "float_with_default", "1.0"));
    }

    @Test
    public void releaseWithoutABindingDoesNotThrow() {
        // Makes unbindService throw IllegalArgumentException, as Android does for a connection
        // that is not bound; a fresh delegate's release must not let it escape, and finally turns
        // the flag off even if it does.
        shadowOf(game.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        try {
            new WebProcessActionDelegate().release();
        } finally {
            shadowOf(game.getApplication()).setUnbindServiceShouldThrowIllegalArgument(false);
        }
    }
}
