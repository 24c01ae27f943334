/*
 * Reads the trace ID, span ID and parent span ID strings from OpenTelemetry SpanData through its
 * span context and its parent span context.
 */
package unnamed;

import io.opentelemetry.sdk.trace.data.SpanData;

public final class SpanDataIds {
    public static String getParentSpanId(SpanData receiver) {
        return receiver.getParentSpanContext().getSpanId();
    }

    public static String getSpanId(SpanData receiver) {
        return receiver.getSpanContext().getSpanId();
    }

    public static String getTraceId(SpanData receiver) {
        return receiver.getSpanContext().getTraceId();
    }
}
