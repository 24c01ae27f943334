/*
 * Base DefaultAggregationSelector that answers every instrument type with the SDK's default
 * aggregation; with wraps it in an AggregationOverrideSelector for one type.
 */
package unnamed;

import com.tencent.galileo.exporter.metric.DefaultAggregationSelector;
import io.opentelemetry.sdk.metrics.Aggregation;
import io.opentelemetry.sdk.metrics.InstrumentType;

public final class DefaultSelector implements DefaultAggregationSelector {

  @Override
  public final Aggregation getDefaultAggregation(InstrumentType instrumentType) {
    // The type is passed along, but defaultAggregationFor ignores it.
    return AggregationSelectors.defaultAggregationFor(instrumentType);
  }

  @Override
  public DefaultAggregationSelector with(
      InstrumentType instrumentType, Aggregation aggregation) {
    return AggregationSelectors.withOverride(this, instrumentType, aggregation);
  }
}
