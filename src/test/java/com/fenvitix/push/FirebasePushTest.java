/*
 * Robolectric test of Firebase Cloud Messaging through the push plugin, loaded by class name
 * through PluginHost. registerPush and setTag both answer asynchronously, so next waits for each
 * answer and takes it off IT.results in the order the answers arrive. Each answer is checked for
 * its method id, ret_code and third_msg.
 */
package com.fenvitix.push;

import static com.fenvitix.PluginHost.params;
import static com.fenvitix.PluginHost.plugin;
import static com.fenvitix.PluginHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvitix.api.INTLResult;
import com.fenvitix.core.push.PushInterface;
import com.fenvitix.tools.IT;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** FCM through the push plugin, with FirebaseApp set up from the manifest's components and the placeholder project. */
@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {
    /**
     * Polls up to 200 times at 50 ms, idling the main looper each round, until IT.results has an
     * entry. It then removes the oldest entry and returns its third element as an INTLResult, and
     * the removal lets the next call wait for the following answer.
     */
    private static INTLResult next() throws InterruptedException {
        for (int i = 0; i < 200 && IT.results.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return (INTLResult) IT.results.remove(0)[2];
    }

    @Test
    public void tokenAndTopicsFailWithoutAProjectOrPlayServices() throws Exception {
        start();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        PushInterface push = plugin(PushInterface.class, "com.fenvitix.push.FirebasePush"); // as the core loads it
        // Token registration files 9999, with a third_msg that mentions an API key.
        push.registerPush(params(3, "{}"), "");
        INTLResult token = next();
        assertEquals(9999, token.ret_code_);
        assertTrue(token.third_msg_.contains("API key"));
        // setTag for topic news answers with the params' method id 4, ret_code 9999 and the
        // message google api not available.
        push.setTag(params(4, "{}"), "news");
        INTLResult topic = next();
        assertEquals(4, topic.method_id_);
        assertEquals(9999, topic.ret_code_);
        assertEquals("google api not available", topic.third_msg_);
    }
}
