package com.tencent.galileo.exporter.metric;

import com.tencent.galileo.sqlite.DBOperationReason;
import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.metrics.LongCounter;
import io.opentelemetry.api.metrics.Meter;
import io.opentelemetry.api.metrics.MeterProvider;

/**
 * Counts the items an exporter (or the retry store) saw, sent and failed to send, as counters of
 * the given meter provider. A null provider counts nothing.
 */
public class ExporterMetrics {
    private static final AttributeKey<String> TYPE = AttributeKey.stringKey("type");
    private static final AttributeKey<Boolean> SUCCESS = AttributeKey.booleanKey("success");
    private static final AttributeKey<String> REASON = AttributeKey.stringKey("reason");

    private final String type;
    private final LongCounter seen;
    private final LongCounter exported;

    private ExporterMetrics(String type, MeterProvider meterProvider) {
        this.type = type;
        Meter meter = (meterProvider == null ? MeterProvider.noop() : meterProvider).get("com.tencent.galileo.exporter");
        seen = meter.counterBuilder("galileo.exporter.seen").build();
        exported = meter.counterBuilder("galileo.exporter.exported").build();
    }

    public static ExporterMetrics createHttp(String type, MeterProvider meterProvider) {
        return new ExporterMetrics(type, meterProvider);
    }

    public void addSeen(long value) {
        seen.add(value, Attributes.of(TYPE, type));
    }

    public void addSeen(long value, DBOperationReason reason) {
        seen.add(value, Attributes.of(TYPE, type, REASON, reason.name()));
    }

    public void addSuccess(long value) {
        exported.add(value, Attributes.of(TYPE, type, SUCCESS, true));
    }

    /**
     * reason may be null for a failed send; the error is only carried in its class name.
     */
    public void addFailed(long value, DBOperationReason reason, Throwable error) {
        exported.add(value, Attributes.of(TYPE, type, SUCCESS, false,
                REASON, reason != null ? reason.name() : error.getClass().getSimpleName()));
    }
}
