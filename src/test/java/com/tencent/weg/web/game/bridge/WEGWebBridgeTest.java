package com.tencent.weg.web.game.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebActionService;
import com.tencent.weg.web.api.service.WebUIFactoryService;
import com.tencent.weg.web.base.service.DefaultWebActionService;
import com.tencent.weg.web.base.ui.WebFragment;
import com.tencent.weg.web.base.ui.WebPageActivity;
import com.tencent.weg.web.offlinepackage.core.OfflinePackageService;
import com.tencent.weg.web.ui.hok.ui.WebUIFactoryServiceImpl;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWEGWebBridge.class)
public class WEGWebBridgeTest {
    private Activity game;

    @Before
    public void setUp() {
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initRegistersTheInitializersAndReleaseClearsThem() {
        assertTrue(WebServiceManager.get(WebActionService.class) instanceof DefaultWebActionService);
        assertTrue(WebServiceManager.get(WebUIFactoryService.class) instanceof WebUIFactoryServiceImpl);
        WEGWebBridge.release();
        idle();
        assertEquals(-1, WEGWebBridge.openPage("https://example.test/", "{}"));
    }

    @Test
    public void openPageShowsWebPageActivityWithItsFragment() {
        int id = WEGWebBridge.openPage("https://example.test/page", "{}");
        idle();
        assertTrue(id > 0);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        idle();
        WebFragment fragment = (WebFragment) page.getFragmentManager().findFragmentById(id);
        assertNotNull(fragment);
        assertNotNull(fragment.getView().findViewById(R.id.web_container));
        assertTrue(ShadowWEGWebBridge.calls.contains("dispatchWebEvent " + id + " open_page "));
    }
}
