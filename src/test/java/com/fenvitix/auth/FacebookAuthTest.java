/*
 * Drives a Facebook login to a cancelled result without PluginHost. The test initialises INTLSDK
 * with a config holding only FACEBOOK_APP_ID, loads FacebookAuth and waits for the activity it
 * starts for a result. It then answers that request code with RESULT_CANCELED and checks that the
 * game receives code 2 for sequence s1.
 */
package com.fenvitix.auth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.tools.INTLModules;
import com.fenvitix.tools.IT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FacebookAuthTest {
    @Test
    public void cancelledLoginReachesTheGameAsCancel() throws Exception {
        FragmentActivity game = Robolectric.setupActivity(FragmentActivity.class);
        INTLSDK.initialize(game);
        INTLConfig.setConfig(new HashMap<>(Collections.singletonMap("FACEBOOK_APP_ID", "1234")));
        AuthInterface auth = (AuthInterface) INTLModules.getInstance()
                .getChannelInstance(AuthInterface.class, "com.fenvitix.auth.FacebookAuth", "s1", true);
        INTLBaseParams params = new INTLBaseParams("{\"seqID\":\"s1\",\"methodID\":101}");
        // Clearing the results right before the login means the last recorded result belongs to
        // this login.
        IT.results.clear();
        auth.login(params, "");
        // The login activity can start late, so the loop idles the main looper up to 50 times, 20
        // ms apart, until it appears.
        for (int i = 0; i < 50 && Shadows.shadowOf(game).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        int requestCode = Shadows.shadowOf(game).getNextStartedActivityForResult().requestCode;
        INTLSDK.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        INTLResult result = (INTLResult) IT.results.get(IT.results.size() - 1)[2];
        assertEquals(2, result.ret_code_);
        // Index 1 of a recorded result holds the sequence id.
        assertEquals("s1", IT.results.get(IT.results.size() - 1)[1]);
    }
}
