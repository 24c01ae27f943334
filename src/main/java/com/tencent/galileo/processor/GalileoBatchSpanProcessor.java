/*
 * A SpanProcessor that hands every call to a BatchSpanProcessor built around the given exporter.
 * Queueing, batching, timed export, flush and shutdown all happen there. The sampler is not
 * consulted on any span path and appears only in toString. Instances are made through the nested
 * Builder.
 */
package com.tencent.galileo.processor;

import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.trace.ReadWriteSpan;
import io.opentelemetry.sdk.trace.ReadableSpan;
import io.opentelemetry.sdk.trace.SpanProcessor;
import io.opentelemetry.sdk.trace.export.BatchSpanProcessor;
import io.opentelemetry.sdk.trace.export.SpanExporter;
import io.opentelemetry.sdk.trace.samplers.Sampler;

/**
 * Batches ended, sampled spans to the exporter (OpenTelemetry's batch processor does the queueing
 * and the timed export). The sampler is the one the tracer provider samples with, kept for the
 * description.
 */
public class GalileoBatchSpanProcessor implements SpanProcessor {
    private final SpanProcessor delegate;
    private final Sampler sampler;

    private GalileoBatchSpanProcessor(SpanExporter exporter, Sampler sampler) {
        // Built with BatchSpanProcessor's default queue size, batch size and delays, since no
        // other setting is passed.
        this.delegate = BatchSpanProcessor.builder(exporter).build();
        this.sampler = sampler;
    }

    public static Builder builder(SpanExporter exporter, Sampler sampler) {
        return new Builder(exporter, sampler);
    }

    @Override
    public void onStart(Context parentContext, ReadWriteSpan span) {
        delegate.onStart(parentContext, span);
    }

    @Override
    public boolean isStartRequired() {
        return delegate.isStartRequired();
    }

    @Override
    public void onEnd(ReadableSpan span) {
        delegate.onEnd(span);
    }

    @Override
    public boolean isEndRequired() {
        return delegate.isEndRequired();
    }

    @Override
    public CompletableResultCode shutdown() {
        // Shutting down the batch processor also shuts down the exporter it wraps.
        return delegate.shutdown();
    }

    @Override
    public CompletableResultCode forceFlush() {
        return delegate.forceFlush();
    }

    @Override
    public String toString() {
        // getDescription is called on every toString, so a null sampler makes toString throw.
        return "GalileoBatchSpanProcessor{sampler=" + sampler.getDescription() + "}";
    }

    public static class Builder {
        private final SpanExporter exporter;
        private final Sampler sampler;

        Builder(SpanExporter exporter, Sampler sampler) {
            this.exporter = exporter;
            this.sampler = sampler;
        }

        /**
         * Each build creates a separate BatchSpanProcessor, so two builds over one exporter give
         * two independent queues that share that exporter.
         */
        public GalileoBatchSpanProcessor build() {
            return new GalileoBatchSpanProcessor(exporter, sampler);
        }
    }
}
