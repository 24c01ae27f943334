/*
 * Builds immutable exponential-histogram metric data from an aggregation temporality and a raw
 * collection of points by delegating to ImmutableExponentialHistogramData.create. Because the
 * collection is untyped, its element types are not checked here.
 */
package unnamed;

import io.opentelemetry.sdk.metrics.data.AggregationTemporality;
import io.opentelemetry.sdk.metrics.internal.data.exponentialhistogram.ExponentialHistogramData;
import io.opentelemetry.sdk.metrics.internal.data.exponentialhistogram.ImmutableExponentialHistogramData;

import java.util.Collection;

public final class ExponentialHistogramFactory {
    public static ExponentialHistogramData create(AggregationTemporality aggregationTemporality, Collection points) {
        return ImmutableExponentialHistogramData.create(aggregationTemporality, points);
    }
}
