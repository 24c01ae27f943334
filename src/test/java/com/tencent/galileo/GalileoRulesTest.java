/*
 * Covers the telemetry module's rules away from the main path. It checks the status codes for
 * commands sent before init and for unknown methods, and that spans without a named parent get
 * fresh trace ids. Bypassing the command layer, it also checks the JSON shape of metrics and span
 * links sent to a MockWebServer, and the budget of the rate-limiting sampler. The metric and link
 * tests turn encryption off so the bodies can be read as plain JSON.
 */
package com.tencent.galileo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.tencent.galileo.android.sdk.GalileoAndroidSdk;
import com.tencent.galileo.exporter.metric.GalileoEncryptedMetricExporter;
import com.tencent.galileo.sampler.RateLimitSampler;
import com.tencent.tv.core.TVSDK;
import com.tencent.tv.core.galileo.SpanProvider;
import com.unity3d.player.UnityPlayer;
import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.trace.SpanKind;
import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.metrics.SdkMeterProvider;
import io.opentelemetry.sdk.metrics.export.PeriodicMetricReader;
import io.opentelemetry.sdk.trace.samplers.SamplingDecision;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalileoRulesTest {

    /**
     * Sends a galileo command through the result path and returns only the statusCode from its
     * data object.
     */
    private static long galileo(String method, String data) throws Exception {
        return new JSONObject(TVSDK.sendCommandForResult("{\"module\":\"galileo\",\"method\":\"" + method
                + "\",\"data\":" + data + "}")).getJSONObject("data").getLong("statusCode");
    }

    @Test
    public void commandsBeforeInitAndBadSpanActionsAreRefused() throws Exception {
        // Releasing first ensures that no SDK built by another test is live, so the commands below
        // meet an uninitialised module.
        TVSDK.releaseSDK();
        assertEquals(2L, galileo("SetSilentMode", "{\"silentMode\":1}"));
        assertEquals(2L, galileo("SpanAction", "{\"action\":0,\"spanName\":\"s\"}"));
        // An unknown method answers 3 rather than the 2 of the calls above, so the method lookup
        // decides before the init check does.
        assertEquals(3L, galileo("Unknown", "{}"));
        // GetSpanInfo answers 4, not 2, when no SDK is live.
        assertEquals(4L, galileo("GetSpanInfo", "{\"spanName\":\"s\"}"));
        // On the older path, init with empty data answers 1, the same code that GalileoExportTest
        // gets through the result path.
        assertEquals(1L, TVSDK.sendCommand("{\"module\":\"galileo\",\"method\":\"InitGalileo\",\"data\":{}}"));
    }

    @Test
    public void spansWithoutANamedParentAreRoots() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // No activity, so this build leaves the process's one retry task to GalileoExportTest.
        UnityPlayer.currentActivity = null;
        assertEquals(200L, galileo("InitGalileo", "{\"target\":\"Android.tv\",\"samplingRate\":1,\"endpoint\":\""
                + server.url("") + "\"}"));
        String[] traceIds = new String[2];
        // Both spans name no parent, so each one starts its own trace.
        for (int i = 0; i < 2; i++) {
            traceIds[i] = new JSONObject(TVSDK.sendCommandForResult("{\"module\":\"galileo\",\"method\":\"SpanAction\","
                    + "\"data\":{\"action\":0,\"name\":\"tv\",\"spanName\":\"root" + i + "\"}}"))
                    .getJSONObject("data").getJSONObject("spanInfo").getString("traceId");
        }
        assertNotEquals(traceIds[0], traceIds[1]);
        TVSDK.releaseSDK();
        server.shutdown();
    }

    @Test
    public void metricsGoToTheCollectorAsJsonDataPoints() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        server.start();
        // The exporter posts unencrypted to the given metrics URL, and the periodic reader is
        // flushed by hand below rather than waiting for its period.
        SdkMeterProvider meters = SdkMeterProvider.builder().registerMetricReader(PeriodicMetricReader.builder(
                GalileoEncryptedMetricExporter.builder().setEndpoint(server.url("/v1/metrics").toString())
                        .isEncrypted(false).build()).build()).build();
        // The counter plays is increased by 3 with the attribute room=a, which gives one data
        // point to find.
        meters.get("tv").counterBuilder("plays").build().add(3, Attributes.of(AttributeKey.stringKey("room"), "a"));
        // forceFlush exports at once, and join bounds the wait to 5 s.
        meters.forceFlush().join(5, TimeUnit.SECONDS);

        // The body uses snake_case keys, so the walk goes resource_metrics, then scope_metrics,
        // then metrics, taking the first entry at each level.
        JSONObject metric = new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8())
                .getJSONArray("resource_metrics").getJSONObject(0).getJSONArray("scope_metrics").getJSONObject(0)
                .getJSONArray("metrics").getJSONObject(0);
        assertEquals("plays", metric.getString("name"));
        JSONObject point = metric.getJSONArray("data_points").getJSONObject(0);
        assertEquals(3, point.getLong("as_int"));
        assertEquals("a", point.getJSONArray("attributes").getJSONObject(0).getString("value"));
        server.shutdown();
    }

    @Test
    public void aSpanCarriesItsLinkToTheCollector() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // The SDK is built directly rather than through commands, with regisGlobal(false) and no
        // encryption, against the server root.
        GalileoAndroidSdk sdk = GalileoAndroidSdk.builder().target("Android.tv").regisGlobal(false).isEncrypted(false)
                .endpoint(server.url("").toString().replaceAll("/$", "")).build();
        SpanProvider spans = new SpanProvider();
        // The menu span is left open and is referenced only by its name.
        SpanProvider.SpanInfo menu = spans.newSpan(sdk, new JSONObject("{\"name\":\"tv\",\"spanName\":\"menu\"}"));
        // linkSpan names an earlier span of the same provider. Only play is ended, and a span is
        // exported on end, so play is the span the flush sends.
        spans.newSpan(sdk, new JSONObject("{\"name\":\"tv\",\"spanName\":\"play\",\"linkSpan\":\"menu\"}")).getSpan().end();
        sdk.getTracerProvider().forceFlush().join(5, TimeUnit.SECONDS);

        JSONObject play = new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8())
                .getJSONArray("resource_spans").getJSONObject(0).getJSONArray("scope_spans").getJSONObject(0)
                .getJSONArray("spans").getJSONObject(0);
        // The exported link holds the menu span's id, which is read from the live span object.
        assertEquals(menu.getSpan().getSpanContext().getSpanId(), play.getJSONArray("links").getJSONObject(0).getString("span_id"));
        server.shutdown();
    }

    @Test
    public void rateLimitSamplerLetsOnlyTheBudgetThrough() {
        // Three back-to-back calls run against a limit of 2. The second is still sampled and the
        // third dropped; the first is not checked.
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
