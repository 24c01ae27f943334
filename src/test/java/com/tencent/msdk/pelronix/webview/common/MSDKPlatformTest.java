package com.tencent.msdk.pelronix.webview.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.tencent.msdk.pelronix.webview.common.JSMessageDefine.LifeCycleMethod;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MSDKPlatformTest.ShadowLifeCycleManager.class)
public class MSDKPlatformTest {
    /** Records what the js library is handed (the native side under the host). */
    @Implements(MSDKPIXLifeCycleManager.class)
    public static class ShadowLifeCycleManager {
        static final List<Long> handedOn = new ArrayList<>();

        @Implementation
        protected static void onLifeCycleEvent(long method) {
            handedOn.add(method);
        }
    }

    @Test public void cachesEventsAndHandsThemOnOnceLibraryLoads() throws Exception {
        MSDKPlatform.releaseActivity();
        MSDKPlatform.onActivityResult(1, 1, null); // before initialize: dropped
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class, new Intent("launch")).setup().get();
        assertTrue(MSDKPlatform.initialize(game));
        MSDKPlatform.onActivityResult(7, Activity.RESULT_OK, new Intent("result"));
        assertTrue(ShadowLifeCycleManager.handedOn.isEmpty());

        Method loaded = MSDKPIXInit.class.getDeclaredMethod("jsDidLoadExtJavaLib");
        loaded.setAccessible(true);
        loaded.invoke(null); // what the js library does when it has loaded
        assertTrue(ShadowLifeCycleManager.handedOn.contains(LifeCycleMethod.onCreate.getValue()));
        assertTrue(ShadowLifeCycleManager.handedOn.contains(LifeCycleMethod.onActivityResult.getValue()));

        long result = LifeCycleMethod.onActivityResult.getValue();
        assertEquals(7L, MSDKPIXLifeCycleManager.getParameterLong("requestCode", result));
        assertNull(MSDKPIXLifeCycleManager.getParameterObject("requestCode", result));
        assertEquals("launch", ((Intent) MSDKPIXLifeCycleManager.getParameterObject("intent", LifeCycleMethod.onCreate.getValue())).getAction());

        MSDKPlatform.onNewIntent(new Intent("deeplink"));
        assertEquals(LifeCycleMethod.onReceiveIntent.getValue(), (long) ShadowLifeCycleManager.handedOn.get(ShadowLifeCycleManager.handedOn.size() - 1));
        assertEquals("deeplink", ((Intent) MSDKPIXLifeCycleManager.getParameterObject("intent", LifeCycleMethod.onReceiveIntent.getValue())).getAction());
    }
}
