/*
 * Decides per span whether to record and sample. It checks the parent's sampled flag first, then a
 * dye flag refreshed in the background from AndroidSamplerClient, then the span's "type"
 * attribute, with a trace-id ratio sampler as the fallback. The constructor starts a daemon thread
 * that stores each getDyeResult answer in isSampled. shouldSample only reads that flag, so until
 * the first sync finishes, spans go through the type and ratio path.
 */
package com.tencent.galileo.sampler;

import com.tencent.galileo.sampler.client.AndroidSamplerClient;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.trace.SpanKind;
import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.sdk.trace.data.LinkData;
import io.opentelemetry.sdk.trace.samplers.Sampler;
import io.opentelemetry.sdk.trace.samplers.SamplingDecision;
import io.opentelemetry.sdk.trace.samplers.SamplingResult;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AttributeKeys;

/**
 * Android染色采样
 * <br>
 * 1.如果当前有传播过来的采样标志，则采样。
 * <br>
 * 2.如果服务端返回的染色结果为采样，则采样。
 * <br>
 * 3.兜底采样。
 */
public class AndroidDyeSampler implements Sampler {
    /**
     * Used when newInstance gets a fraction outside 0..1; with 0.001 the ratio sampler keeps
     * roughly one trace id in a thousand.
     */
    private static double DEFAULT_FRACTION = 0.001;

    /**
     * Delay in milliseconds (60 000, one minute) used when newInstance is passed exactly 0.
     */
    private static long DEFAULT_SYNC_INTERVAL = 60 * 1000;

    private AndroidSamplerClient samplerClient;

    /**
     * Written only by the sync thread and read by shouldSample on caller threads; it starts false,
     * so no dye-based sampling happens before the first sync returns.
     */
    private AtomicBoolean isSampled = new AtomicBoolean(false);

    private final String target;
    private final double fraction;

    private final Resource resource;

    private Sampler traceIdRatioBasedSampler;

    private AndroidDyeSampler(String target, double fraction, Resource resource, long syncIntervalMillis) {
        this.target = target;
        this.fraction = fraction;
        this.resource = resource;
        this.traceIdRatioBasedSampler = Sampler.traceIdRatioBased(fraction);

        // The sync thread is scheduled only after this check, so a null target starts no thread.
        if (target == null) {
            throw new IllegalArgumentException("<target> 属性未设置");
        }
        // An initial delay of 0 runs the first dye query at once; each later query waits
        // syncIntervalMillis after the previous one returns, and the daemon flag keeps this thread
        // from holding the process open.
        Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "AndroidDyeSampler-sync");
            t.setDaemon(true);
            return t;
        }).scheduleWithFixedDelay(
                syncDyeingData(),
                0,
                syncIntervalMillis,
                TimeUnit.MILLISECONDS
        );
    }

    private AndroidSamplerClient getSamplerClient() {
        if (samplerClient == null) {
            // The client is created lazily on the sync thread's first run; the lock is on the
            // class, so it is shared by all AndroidDyeSampler instances.
            synchronized (AndroidDyeSampler.class) {
                if (samplerClient == null) {
                    samplerClient = AndroidSamplerClient.createInstance(this.target, this.resource);
                }
            }
        }
        return samplerClient;
    }

    private boolean isSessionModel(Attributes attributes) {
        String type = attributes.get(AttributeKeys.stringKey("type"));
        return type != null;
    }

    private boolean isSessionSpan(Attributes attributes) {
        String type = attributes.get(AttributeKeys.stringKey("type"));
        return "session".equals(type);
    }

    public static AndroidDyeSampler newInstance(String target, double fraction, Resource resource,
                                                long syncIntervalMillis) {
        // Only exactly 0 is replaced; a negative interval reaches scheduleWithFixedDelay, which
        // rejects non-positive delays with IllegalArgumentException.
        if (syncIntervalMillis == 0) {
            syncIntervalMillis = DEFAULT_SYNC_INTERVAL;
        }
        if (fraction < 0 || fraction > 1) {
            fraction = DEFAULT_FRACTION;
        }
        return new AndroidDyeSampler(
                target,
                fraction,
                resource,
                syncIntervalMillis);
    }

    private Runnable syncDyeingData() {
        return () -> {
            isSampled.set(getSamplerClient().getDyeResult());
        };
    }

    @Override
    public String getDescription() {
        return String.format("AndroidDyeSampler fraction{%.6f}", fraction);
    }

    public Resource getResource() {
        return resource;
    }

    @Override
    public SamplingResult shouldSample(Context context, String traceId, String name, SpanKind spanKind,
                                       Attributes attributes, List<LinkData> parentLinks) {
        if (io.opentelemetry.api.trace.Span.fromContext(context).getSpanContext().getTraceFlags().isSampled()) {
            return SamplingResult.create(SamplingDecision.RECORD_AND_SAMPLE);
        }
        if (isSampled.get()) {
            return SamplingResult.create(SamplingDecision.RECORD_AND_SAMPLE);
        }

        // This check must come before isSessionModel. A "session" span gets the ratio decision,
        // while any other non-null type is dropped below. For example, type="click" with an
        // unsampled parent and isSampled false is dropped, and a span with no type uses the ratio.
        if (isSessionSpan(attributes)) {
            return traceIdRatioBasedSampler.shouldSample(
                    context,
                    traceId,
                    name,
                    spanKind,
                    attributes,
                    parentLinks
            );
        }
        if (isSessionModel(attributes)) {
            return SamplingResult.create(SamplingDecision.DROP);
        }
        return traceIdRatioBasedSampler.shouldSample(
                context,
                traceId,
                name,
                spanKind,
                attributes,
                parentLinks
        );
    }
}
