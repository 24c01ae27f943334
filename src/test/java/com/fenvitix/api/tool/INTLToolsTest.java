/*
 * Checks static INTLTools helpers after a plain PluginHost.start. A Block Store read without Play
 * Services still answers through the plugin callback, and the reinstall auto-login flag flips
 * after its first read.
 */
package com.fenvitix.api.tool;

import static com.fenvitix.PluginHost.last;
import static com.fenvitix.PluginHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class INTLToolsTest {
    @Test
    public void blockStoreReadWithoutPlayServicesAnswersEmptyWithTheCallersParams() throws Exception {
        start();
        // The read answers on callback 2301 with empty auth_data and echoes the caller's JSON back
        // as base_params.
        INTLTools.readAuthDataFromBlockStore("{\"seqID\":\"b1\"}");
        JSONObject extra = new JSONObject(last(2301).extra_json_);
        assertEquals("", extra.getString("auth_data"));
        assertEquals("{\"seqID\":\"b1\"}", extra.getString("base_params"));
    }

    @Test
    public void reinstallAutoLoginIsTriedOnceAndChannelFallsBack() {
        start();
        // The first call reports false and records the try, so the next call reports true.
        assertFalse(INTLTools.hasTriedAutoLoginAfterReInstall());
        assertTrue(INTLTools.hasTriedAutoLoginAfterReInstall());
        // No channel id is configured, so the fallback 00000000 comes back.
        assertEquals("00000000", INTLTools.getConfigChannelID("t"));
        assertEquals(1, INTLTools.parseAnalyticsBlockKeysFromExtraJson("{\"block_event_keys\":{\"AF\":[\"k\"]}}", "AF").size());
    }
}
