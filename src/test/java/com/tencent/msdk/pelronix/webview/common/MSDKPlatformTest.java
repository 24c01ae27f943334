/*
 * Checks how the platform bridge buffers activity lifecycle events until the js library reports it
 * has loaded. A Robolectric shadow replaces the native hand-off so that the event codes are
 * recorded, and the events' parameters are read back through MSDKPIXLifeCycleManager. Two smaller
 * tests check query decoding in CommonTools, and check that MSDKFile leaves a file unchanged when
 * given bad Base64.
 */
package com.tencent.msdk.pelronix.webview.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.msdk.pelronix.webview.common.JSMessageDefine.LifeCycleMethod;
import com.tencent.msdk.pixui.webview.common.CommonTools;
import com.tencent.msdk.pixui.webview.common.MSDKFile;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MSDKPlatformTest.ShadowLifeCycleManager.class)
public class MSDKPlatformTest {
    /** Records what the js library is handed (the native side under the host). */
    @Implements(MSDKPIXLifeCycleManager.class)
    public static class ShadowLifeCycleManager {
        /**
         * The list is static, so it collects events across the whole run; the test therefore only
         * checks containment or the last entry.
         */
        static final List<Long> handedOn = new ArrayList<>();

        @Implementation
        protected static void onLifeCycleEvent(long method) {
            handedOn.add(method);
        }
    }

    @Test public void cachesEventsAndHandsThemOnOnceLibraryLoads() throws Exception {
        // This clears any activity left by an earlier test, so the next call meets the
        // uninitialised bridge.
        MSDKPlatform.releaseActivity();
        MSDKPlatform.onActivityResult(1, 1, null); // before initialize: dropped
        // The launch intent's action lets the test find this intent later as the onCreate
        // parameter.
        ActivityController<UnityPlayerActivity> ctl = Robolectric.buildActivity(UnityPlayerActivity.class, new Intent("launch")).setup();
        Activity game = ctl.get();
        assertTrue(MSDKPlatform.initialize(game));
        MSDKPlatform.onActivityResult(7, Activity.RESULT_OK, new Intent("result"));
        // Nothing is handed on before the library has loaded.
        assertTrue(ShadowLifeCycleManager.handedOn.isEmpty());

        // The method is not public and is static, so it is reached by reflection and invoked with
        // a null receiver.
        Method loaded = MSDKPIXInit.class.getDeclaredMethod("jsDidLoadExtJavaLib");
        loaded.setAccessible(true);
        loaded.invoke(null); // what the js library does when it has loaded
        // Both the earlier onCreate and the cached result are handed on once the library has
        // loaded.
        assertTrue(ShadowLifeCycleManager.handedOn.contains(LifeCycleMethod.onCreate.getValue()));
        assertTrue(ShadowLifeCycleManager.handedOn.contains(LifeCycleMethod.onActivityResult.getValue()));

        long result = LifeCycleMethod.onActivityResult.getValue();
        // Parameters are stored by type, so requestCode is read as a long and has no object form.
        assertEquals(7L, MSDKPIXLifeCycleManager.getParameterLong("requestCode", result));
        assertNull(MSDKPIXLifeCycleManager.getParameterObject("requestCode", result));
        assertEquals("launch", ((Intent) MSDKPIXLifeCycleManager.getParameterObject("intent", LifeCycleMethod.onCreate.getValue())).getAction());

        ctl.pause().resume();
        // Events from a second activity must not replace the game activity's resume parameters.
        Robolectric.buildActivity(Activity.class).setup(); // another activity's events are not the game's
        assertSame(game, MSDKPIXLifeCycleManager.getParameterObject("activity", LifeCycleMethod.onActivityResumed.getValue()));

        MSDKPlatform.onNewIntent(new Intent("deeplink"));
        // Now that the library has loaded, onNewIntent is handed on at once and becomes the last
        // recorded code.
        assertEquals(LifeCycleMethod.onReceiveIntent.getValue(), (long) ShadowLifeCycleManager.handedOn.get(ShadowLifeCycleManager.handedOn.size() - 1));
        assertEquals("deeplink", ((Intent) MSDKPIXLifeCycleManager.getParameterObject("intent", LifeCycleMethod.onReceiveIntent.getValue())).getAction());
    }

    @Test public void anEncodedAmpersandInAQueryValueStaysInTheValue() throws Exception {
        // %26 must be decoded only after the query is split on &; otherwise b and c would become
        // separate pairs.
        assertEquals("b&c", new JSONObject(CommonTools.parseUriQuery2Json(Uri.parse("x://h?a=b%26c"))).getString("a"));
    }

    @Test public void writingInvalidBase64LeavesTheFileAsItWas() {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.bin").getPath();
        assertTrue(MSDKFile.writeFile(path, "aGVsbG8=")); // "hello"
        // A lone character is not valid Base64, so the write fails before the file is touched.
        assertFalse(MSDKFile.writeFile(path, "a"));
        // The file still holds the five bytes of the first write.
        assertEquals(5, new File(path).length());
    }
}
