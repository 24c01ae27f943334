package com.tencent.galileo.exporter.metric;

import io.opentelemetry.sdk.metrics.export.AggregationTemporalitySelector;
import io.opentelemetry.sdk.metrics.InstrumentType;
import io.opentelemetry.sdk.metrics.data.AggregationTemporality;

public final class AggregationTemporalitySelectors {

  /** Returns a selector that returns {@link AggregationTemporality#CUMULATIVE} for all instruments. */
  public static AggregationTemporalitySelector cumulativeSelector() {
    return t -> AggregationTemporality.CUMULATIVE;
  }

  /**
   * Returns a selector that uses {@link AggregationTemporality#CUMULATIVE} for
   * {@link InstrumentType#UP_DOWN_COUNTER} and {@link InstrumentType#OBSERVABLE_UP_DOWN_COUNTER},
   * and {@link AggregationTemporality#DELTA} for all other instruments.
   */
  public static AggregationTemporalitySelector upDownCumulativeSelector() {
    // Only the two up-down counter types map to CUMULATIVE; any other enum value, including one
    // added later, falls through to DELTA.
    return t -> {
      switch (t) {
        case UP_DOWN_COUNTER:
        case OBSERVABLE_UP_DOWN_COUNTER:
          return AggregationTemporality.CUMULATIVE;
        default:
          return AggregationTemporality.DELTA;
      }
    };
  }
}
