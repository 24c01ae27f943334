/*
 * Robolectric tests of the extend plugins for AppsFlyer, Firebase and WeChat, called by reflection
 * the way the core reaches them. The extend helper builds each plugin from a channel name and
 * invokes a method by name with a params string and a sequence id. Each test checks the result
 * filed under 1301. The Firebase call answers later, so its test polls the looper until a result
 * is recorded.
 */
package com.fenvitix.extend;

import static com.fenvitix.PluginHost.last;
import static com.fenvitix.PluginHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvitix.api.INTLResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Extend calls as the core makes them: the plugin by class name, the method by name with (params, seqID). */
@RunWith(RobolectricTestRunner.class)
public class ExtendTest {
    /**
     * Builds the class name from the channel, so AppsFlyer gives
     * com.fenvitix.extend.AppsFlyerExtend. It constructs the plugin with the string e1, invokes
     * the named method with params and e1 as its two String arguments, and returns the method's
     * return value. Reflection failures come out as the test's exception.
     */
    private static Object extend(String channel, String method, String params) throws Exception {
        Class<?> cls = Class.forName("com.fenvitix.extend." + channel + "Extend");
        Object plugin = cls.getConstructor(String.class).newInstance("e1");
        return cls.getMethod(method, String.class, String.class).invoke(plugin, params, "e1");
    }

    @Test
    public void appsFlyerUid() throws Exception {
        start();
        String uid = (String) extend("AppsFlyer", "getAppsFlyerUID", "");
        assertFalse(uid.isEmpty());
        INTLResult r = last(1301);
        // getAppsFlyerUID both returns a non-empty uid and files that same uid as ret_msg under
        // 1301 with ret_code 0.
        assertEquals(uid, r.ret_msg_);
        assertEquals(0, r.ret_code_);
    }

    @Test
    public void appsFlyerLogEventEchoesItsParams() throws Exception {
        start();
        extend("AppsFlyer", "logEvent", "{\"af_revenue\":\"1.99\"}");
        INTLResult r = last(1301);
        assertEquals(0, r.ret_code_);
        // logEvent files its params string unchanged as ret_msg.
        assertEquals("{\"af_revenue\":\"1.99\"}", r.ret_msg_);
    }

    @Test
    public void firebaseInstanceIdAnswersThroughTheCallback() throws Exception {
        start();
        // FirebaseApp is initialized from the test application before the call that needs it.
        com.google.firebase.FirebaseApp.initializeApp(org.robolectric.RuntimeEnvironment.getApplication());
        extend("Firebase", "getInstanceIDAsync", "");
        // The loop polls up to 100 times, sleeping 50 ms and idling the main looper each round,
        // about five seconds in all, until IT.results has an entry.
        for (int i = 0; i < 100 && com.fenvitix.tools.IT.results.isEmpty(); i++) {
            Thread.sleep(50);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertEquals(0, last(1301).ret_code_);
    }

    @Test
    public void weChatReauthorizeRunsTheWeChatLogin() throws Exception {
        start();
        extend("WeChat", "reauthorizeWeChatFriend", "{}");
        // reauthorizeWeChatFriend with an empty JSON object files ret_code 17 under 1301.
        assertEquals(17, last(1301).ret_code_);
    }
}
