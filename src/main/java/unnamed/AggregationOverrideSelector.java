/*
 * Wraps another DefaultAggregationSelector and overrides the aggregation for one instrument type,
 * leaving every other type to the wrapped selector. Calling with stacks a further override on top,
 * so the newest override is checked first and the chain ends at the base selector.
 */
package unnamed;

import com.tencent.galileo.exporter.metric.DefaultAggregationSelector;
import io.opentelemetry.sdk.metrics.Aggregation;
import io.opentelemetry.sdk.metrics.InstrumentType;

public final class AggregationOverrideSelector implements DefaultAggregationSelector {
  public final DefaultAggregationSelector delegate;
  public final InstrumentType instrumentType;
  public final Aggregation aggregation;

  public AggregationOverrideSelector(
      DefaultAggregationSelector delegate,
      InstrumentType instrumentType,
      Aggregation aggregation) {
    this.delegate = delegate;
    this.instrumentType = instrumentType;
    this.aggregation = aggregation;
  }

  @Override
  public final Aggregation getDefaultAggregation(InstrumentType instrumentType) {
    // Example: with COUNTER overridden to sum, asking for COUNTER returns sum, while HISTOGRAM
    // falls through to delegate.
    return AggregationSelectors.resolveAggregation(
        delegate, this.instrumentType, aggregation, instrumentType);
  }

  @Override
  public DefaultAggregationSelector with(
      InstrumentType instrumentType, Aggregation aggregation) {
    // withOverride rejects a null type or aggregation with NullPointerException.
    return AggregationSelectors.withOverride(this, instrumentType, aggregation);
  }
}
