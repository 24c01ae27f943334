package com.tencent.galileo.sampler;

import com.tencent.opentelemetry.api.common.Attributes;
import com.tencent.opentelemetry.api.trace.SpanKind;
import com.tencent.opentelemetry.context.Context;
import com.tencent.opentelemetry.sdk.internal.RateLimiter;
import com.tencent.opentelemetry.sdk.trace.data.LinkData;
import com.tencent.opentelemetry.sdk.trace.samplers.Sampler;
import com.tencent.opentelemetry.sdk.trace.samplers.SamplingDecision;
import com.tencent.opentelemetry.sdk.trace.samplers.SamplingResult;
import com.tencent.opentelemetry.sdk.trace.samplers.b_2;

import java.util.List;

import unnamed.Clocks;

/**
 * 限速采样，每秒采集多少条
 */
public class RateLimitSampler implements Sampler {

    private final RateLimiter rateLimiter;
    private final String description;

    public RateLimitSampler(int tracesPerSecond) {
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
                ? b_2.b(SamplingDecision.RECORD_AND_SAMPLE)
                : b_2.b(SamplingDecision.DROP);
    }
}
