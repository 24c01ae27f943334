package com.tencent.galileo;

import static org.junit.Assert.assertEquals;

import com.tencent.galileo.sampler.RateLimitSampler;
import com.tencent.tv.core.TVSDK;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.trace.SpanKind;
import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.trace.samplers.SamplingDecision;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalileoRulesTest {

    private static long galileo(String method, String data) throws Exception {
        return new JSONObject(TVSDK.sendCommandForResult("{\"module\":\"galileo\",\"method\":\"" + method
                + "\",\"data\":" + data + "}")).getJSONObject("data").getLong("statusCode");
    }

    @Test
    public void commandsBeforeInitAndBadSpanActionsAreRefused() throws Exception {
        TVSDK.releaseSDK();
        assertEquals(2L, galileo("SetSilentMode", "{\"silentMode\":1}"));
        assertEquals(2L, galileo("SpanAction", "{\"action\":0,\"spanName\":\"s\"}"));
        assertEquals(3L, galileo("Unknown", "{}"));
        assertEquals(4L, galileo("GetSpanInfo", "{\"spanName\":\"s\"}"));
        assertEquals(1L, TVSDK.sendCommand("{\"module\":\"galileo\",\"method\":\"InitGalileo\",\"data\":{}}"));
    }

    @Test
    public void rateLimitSamplerLetsOnlyTheBudgetThrough() {
        RateLimitSampler sampler = new RateLimitSampler(2);
        SamplingDecision[] got = new SamplingDecision[3];
        for (int i = 0; i < 3; i++) {
            got[i] = sampler.shouldSample(Context.root(), "00000000000000000000000000000001", "s", SpanKind.INTERNAL,
                    Attributes.empty(), Collections.emptyList()).getDecision();
        }
        assertEquals(SamplingDecision.RECORD_AND_SAMPLE, got[1]);
        assertEquals(SamplingDecision.DROP, got[2]);
    }
}
