/*
 * Checks the TV SDK's command router. Malformed, unknown and empty commands get distinct status
 * codes, and logging reaches Android's log under the SDK tag prefix. An answer that names no
 * target goes to the Unity object set by initSDK, and the result-returning path wraps its status
 * in a data object.
 */
package com.tencent.tv.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.tencent.tv.core.log.TLogHelper;
import com.unity3d.player.UnityPlayer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TVSDKTest {

    @Test
    public void commandsReachTheirModuleAndAnswer() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0L, TVSDK.initSDK("{\"gameCallObjName\":\"TVRoot\",\"gameCallObjMethod\":\"OnTV\"}"));

        // Empty text answers 2, while a lone brace, which is not valid JSON, answers 1 in the test
        // below.
        assertEquals(2L, TVSDK.sendCommand(""));
        assertEquals(3L, TVSDK.sendCommand("{\"module\":\"nope\"}"));
        // A log call with an empty method answers 4.
        assertEquals(4L, TVSDK.log("", "{}"));
        assertEquals(0L, TVSDK.log("PrintLog", "{\"level\":3,\"tag\":\"t\",\"msg\":\"m\",\"needPrint\":1}"));
        // The log tag is the SDK prefix followed by the given tag.
        assertEquals("m", ShadowLog.getLogsForTag(TLogHelper.SDK_TAG + "t").get(0).msg);

        // GetVolume answers through Unity, to the target initSDK set since the call names none.
        UnityPlayer.sentMessages.clear();
        assertEquals(0L, TVSDK.sendCommand("{\"module\":\"systemSet\",\"method\":\"GetVolume\",\"data\":{}}"));
        String[] sent = UnityPlayer.sentMessages.get(0);
        assertEquals("TVRoot", sent[0]);
        assertEquals("OnTV", sent[1]);
        JSONObject msg = new JSONObject(sent[2]);
        assertEquals("Volume", msg.getString("method"));
        assertEquals(true, msg.getJSONObject("data").has("volume"));

        JSONObject answer = new JSONObject(TVSDK.sendCommandForResult("{\"module\":\"galileo\",\"method\":\"LogAction\",\"data\":{}}"));
        // LogAction before InitGalileo answers 2 from the galileo module.
        assertEquals(2L, answer.getJSONObject("data").getLong("statusCode"));
        answer = new JSONObject(TVSDK.sendCommandForResult("{\"module\":\"systemSet\",\"method\":\"x\"}"));
        // An unknown method of a known module answers 3.
        assertEquals(3L, answer.getJSONObject("data").getLong("statusCode"));

        // releaseSDK is routed as a module name and answers 0.
        assertEquals(0L, TVSDK.sendCommand("{\"module\":\"releaseSDK\"}"));
    }

    @Test
    public void aCommandThatIsNoJsonAnswersOne() {
        assertEquals(1L, TVSDK.sendCommand("{"));
    }
}
