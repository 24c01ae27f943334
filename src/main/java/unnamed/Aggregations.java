package unnamed;

import io.opentelemetry.sdk.metrics.Aggregation;
import io.opentelemetry.sdk.metrics.internal.view.DefaultAggregation;
import io.opentelemetry.sdk.metrics.internal.view.DropAggregation;
import io.opentelemetry.sdk.metrics.internal.view.ExplicitBucketHistogramAggregation;
import io.opentelemetry.sdk.metrics.internal.view.LastValueAggregation;
import io.opentelemetry.sdk.metrics.internal.view.SumAggregation;

import java.util.List;

/** Factory class for standard {@link Aggregation} implementations. */
public final class Aggregations {

  /** System default Aggregation for the instrument type. */
  public static Aggregation defaultAggregation() {
    // The choice per instrument type is made later by the returned object, since no instrument
    // type is passed here.
    return DefaultAggregation.getInstance();
  }

  /**
   * Drop aggregation will result in ignoring measurements for this instrument by not processing
   * them.
   */
  public static Aggregation dropAggregation() {
    return DropAggregation.getInstance();
  }

  /** Explicit bucket histogram aggregation using the default bucket boundaries. */
  public static Aggregation defaultHistogramAggregation() {
    // Use histogramAggregation below when the default bucket boundaries do not fit.
    return ExplicitBucketHistogramAggregation.getDefault();
  }

  /** Explicit bucket histogram aggregation using the given bucket boundaries. */
  public static Aggregation histogramAggregation(List boundaries) {
    // Adds no checks of its own; boundaries go to create unchanged.
    return ExplicitBucketHistogramAggregation.create(boundaries);
  }

  /** Last value aggregation. */
  public static Aggregation lastValueAggregation() {
    return LastValueAggregation.getInstance();
  }

  /** Sum aggregation. */
  public static Aggregation sumAggregation() {
    return SumAggregation.getInstance();
  }
}
