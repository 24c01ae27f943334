/*
 * Samples spans on a token budget alone. Each shouldSample call spends one credit from the
 * RateLimiter and drops the span when no credit is left; the parent, name and attributes play no
 * part.
 */
package com.tencent.galileo.sampler;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.trace.SpanKind;
import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.internal.RateLimiter;
import io.opentelemetry.sdk.trace.data.LinkData;
import io.opentelemetry.sdk.trace.samplers.Sampler;
import io.opentelemetry.sdk.trace.samplers.SamplingDecision;
import io.opentelemetry.sdk.trace.samplers.SamplingResult;

import java.util.List;

import unnamed.Clocks;

/**
 * 限速采样，每秒采集多少条
 */
public class RateLimitSampler implements Sampler {

    private final RateLimiter rateLimiter;
    private final String description;

    public RateLimitSampler(int tracesPerSecond) {
        // Rate and maximum balance are both tracesPerSecond, so bursts are capped at that many
        // spans. With 5, after a burst of 5 the next span is kept about 200 ms later.
        this.rateLimiter = new RateLimiter(tracesPerSecond, tracesPerSecond, Clocks.system());
        this.description = String.format("RateLimitSampler(%s)", tracesPerSecond);
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public SamplingResult shouldSample(Context parentContext, String traceId, String name, SpanKind spanKind,
                                       Attributes attributes, List<LinkData> parentLinks) {
        return rateLimiter.trySpend(1)
                ? SamplingResult.create(SamplingDecision.RECORD_AND_SAMPLE)
                : SamplingResult.create(SamplingDecision.DROP);
    }
}
