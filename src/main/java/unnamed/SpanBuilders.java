/*
 * Copies a set of attributes onto an OpenTelemetry SpanBuilder and sets its start time from an
 * Instant; null inputs leave the builder unchanged.
 */
package unnamed;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.trace.SpanBuilder;

import java.time.Instant;
import java.util.concurrent.TimeUnit;

public final class SpanBuilders {
    public static SpanBuilder setAttributes(SpanBuilder receiver, Attributes attributes) {
        if (attributes != null && !attributes.isEmpty()) {
            // Each key is cast to AttributeKey<Object> so that a value of any type can be passed
            // to setAttribute.
            attributes.forEach((key, value) -> receiver.setAttribute((AttributeKey<Object>) key, value));
        }

        return receiver;
    }

    public static SpanBuilder setStartInstant(SpanBuilder receiver, Instant instant) {
        if (instant == null) {
            return receiver;
        }

        // Converts to epoch nanoseconds as seconds times one billion plus the nano part; for
        // example, 3 s and 250 ns gives 3000000250.
        return receiver.setStartTimestamp(
                TimeUnit.SECONDS.toNanos(instant.getEpochSecond()) + instant.getNano(),
                TimeUnit.NANOSECONDS);
    }
}
