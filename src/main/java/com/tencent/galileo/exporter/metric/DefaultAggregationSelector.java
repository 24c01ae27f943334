package com.tencent.galileo.exporter.metric;

import io.opentelemetry.sdk.metrics.Aggregation;
import io.opentelemetry.sdk.metrics.InstrumentType;

/**
 * Chooses the aggregation an exporter wants for each instrument type; with() returns a selector
 * that answers differently for one type.
 */
public interface DefaultAggregationSelector {
    Aggregation getDefaultAggregation(InstrumentType instrumentType);

    DefaultAggregationSelector with(InstrumentType instrumentType, Aggregation aggregation);
}
