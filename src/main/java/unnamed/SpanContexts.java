/*
 * Helpers for OpenTelemetry SpanContext. They convert its hex trace and span IDs to bytes, read
 * the sampled flag and check both IDs for validity. They also create local, remote or invalid
 * contexts through ImmutableSpanContext.
 */
package unnamed;

import io.opentelemetry.api.internal.ImmutableSpanContext;
import io.opentelemetry.api.internal.OtelEncodingUtils;
import io.opentelemetry.api.trace.SpanContext;
import io.opentelemetry.api.trace.SpanId;
import io.opentelemetry.api.trace.TraceFlags;
import io.opentelemetry.api.trace.TraceId;
import io.opentelemetry.api.trace.TraceState;

public final class SpanContexts {
    public static byte[] getSpanIdBytes(SpanContext receiver) {
        // The ID is a base-16 string of SpanId.getLength() characters, and every two hex
        // characters become one byte, so 16 characters give 8 bytes.
        return OtelEncodingUtils.bytesFromBase16(receiver.getSpanId(), SpanId.getLength());
    }

    public static byte[] getTraceIdBytes(SpanContext receiver) {
        // Same conversion as for the span ID, so a 32-character trace ID gives 16 bytes.
        return OtelEncodingUtils.bytesFromBase16(receiver.getTraceId(), TraceId.getLength());
    }

    public static boolean isSampled(SpanContext receiver) {
        return receiver.getTraceFlags().isSampled();
    }

    public static boolean isValid(SpanContext receiver) {
        // Both IDs must pass their format checks; a bad trace ID makes the result false without
        // the span ID being checked.
        return TraceId.isValid(receiver.getTraceId()) && SpanId.isValid(receiver.getSpanId());
    }

    public static SpanContext createNonRemote(String traceId, String spanId, TraceFlags traceFlags, TraceState traceState) {
        // The fifth argument is false here, giving a local context; createRemote differs only by
        // passing true.
        return ImmutableSpanContext.create(traceId, spanId, traceFlags, traceState, false, false);
    }

    public static SpanContext createRemote(String traceId, String spanId, TraceFlags traceFlags, TraceState traceState) {
        return ImmutableSpanContext.create(traceId, spanId, traceFlags, traceState, true, false);
    }

    public static SpanContext getInvalid() {
        return ImmutableSpanContext.INVALID;
    }
}
