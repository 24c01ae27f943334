package unnamed;

import com.tencent.galileo.exporter.metric.DefaultAggregationSelector;
import io.opentelemetry.sdk.metrics.Aggregation;
import io.opentelemetry.sdk.metrics.InstrumentType;

import java.util.Objects;

public final class AggregationSelectors {

  /**
   * Returns an instance of {@link DefaultAggregationSelector} with system default aggregation for
   * each instrument type.
   */
  public static DefaultAggregationSelector defaultSelector() {
    // Returns a new selector on every call.
    return new DefaultSelector();
  }

  /**
   * Returns an instance of {@link DefaultAggregationSelector} with overridden default aggregation
   * for the provided {@code instrumentType}.
   */
  public static DefaultAggregationSelector withOverride(
      DefaultAggregationSelector defaultSelector,
      InstrumentType instrumentType,
      Aggregation aggregation) {
    Objects.requireNonNull(instrumentType, "instrumentType");
    Objects.requireNonNull(aggregation, "aggregation");
    // The result wraps defaultSelector, so overrides stack and the most recently added one is
    // consulted first.
    return new AggregationOverrideSelector(defaultSelector, instrumentType, aggregation);
  }

  public static Aggregation resolveAggregation(
      DefaultAggregationSelector defaultSelector,
      InstrumentType configuredInstrumentType,
      Aggregation configuredAggregation,
      InstrumentType instrumentType) {
    // Reference comparison suffices for enum constants. Only an exact type match uses the
    // override; anything else falls through to the wrapped selector.
    if (instrumentType == configuredInstrumentType) {
      return configuredAggregation;
    }
    return defaultSelector.getDefaultAggregation(instrumentType);
  }

  public static Aggregation defaultAggregationFor(InstrumentType instrumentType) {
    // Every instrument type gets the same default aggregation; the parameter is not read.
    return Aggregations.defaultAggregation();
  }
}
