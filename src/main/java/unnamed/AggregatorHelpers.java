/*
 * Runs one measurement through a freshly created aggregator handle and returns the accumulation it
 * yields, and also exposes the shared drop aggregator.
 */
package unnamed;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.metrics.internal.aggregator.Aggregator;
import io.opentelemetry.sdk.metrics.internal.aggregator.AggregatorHandle;
import io.opentelemetry.sdk.metrics.internal.aggregator.DropAggregator;

public final class AggregatorHelpers {

    public static Object aggregateDouble(Aggregator aggregator, double val, Attributes attributes, Context context) {
        // A new handle per call keeps earlier recordings out of the result.
        AggregatorHandle handle = aggregator.createHandle();
        handle.recordDouble(val, attributes, context);
        // The same attributes used for recording are passed again here; the handle is discarded
        // afterwards.
        return handle.accumulateThenReset(attributes);
    }

    public static Object aggregateLong(Aggregator aggregator, long val, Attributes attributes, Context context) {
        AggregatorHandle handle = aggregator.createHandle();
        handle.recordLong(val, attributes, context);
        return handle.accumulateThenReset(attributes);
    }

    /**
     * Returns the single shared DropAggregator instance rather than a new one.
     */
    public static Aggregator dropAggregator() {
        return DropAggregator.INSTANCE;
    }
}
