/*
 * Exports OpenTelemetry metrics. Each MetricData becomes an object with its name, description,
 * unit, type and data points, grouped by resource and scope through JsonSpanAdapter.group. The
 * body is handed, with the signal name "metrics", to the EncryptedOkHttpExporter's exportOrKeep.
 * Temporality and default aggregation per instrument type come from the two selectors given at
 * construction. Shutdown is forwarded, and flush does nothing.
 */
package com.tencent.galileo.exporter.metric;

import android.content.Context;
import com.tencent.galileo.android.sdk.SilentModeManager;
import com.tencent.galileo.exporter.EncryptedOkHttpExporter;
import com.tencent.galileo.exporter.adapter.JsonSpanAdapter;
import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.common.InstrumentationScopeInfo;
import io.opentelemetry.sdk.metrics.Aggregation;
import io.opentelemetry.sdk.metrics.InstrumentType;
import io.opentelemetry.sdk.metrics.data.AggregationTemporality;
import io.opentelemetry.sdk.metrics.data.MetricData;
import io.opentelemetry.sdk.metrics.data.DoublePointData;
import io.opentelemetry.sdk.metrics.data.HistogramPointData;
import io.opentelemetry.sdk.metrics.data.LongPointData;
import io.opentelemetry.sdk.metrics.data.PointData;
import io.opentelemetry.sdk.metrics.data.SummaryPointData;
import io.opentelemetry.sdk.metrics.export.AggregationTemporalitySelector;
import io.opentelemetry.sdk.metrics.export.MetricExporter;
import io.opentelemetry.sdk.resources.Resource;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Metrics as {"resource_metrics": …} through the encrypted exporter, each point with its
 * attributes, times and value fields; delayed export as for spans.
 */
public class GalileoEncryptedMetricExporter implements MetricExporter {
    private final EncryptedOkHttpExporter delegate;
    private final AggregationTemporalitySelector aggregationTemporalitySelector;
    private final DefaultAggregationSelector defaultAggregationSelector;
    private final boolean enableDelayExport;
    private final Context context;

    /**
     * Instances come from builder(). The selectors are called without null checks, so each must be
     * set for its lookup to work.
     */
    GalileoEncryptedMetricExporter(EncryptedOkHttpExporter delegate, AggregationTemporalitySelector aggregationTemporalitySelector,
                                   DefaultAggregationSelector defaultAggregationSelector, boolean enableDelayExport, Context context) {
        this.delegate = delegate;
        this.aggregationTemporalitySelector = aggregationTemporalitySelector;
        this.defaultAggregationSelector = defaultAggregationSelector;
        this.enableDelayExport = enableDelayExport;
        this.context = context;
    }

    public static GalileoEncryptedMetricExporterBuilder builder() {
        return new GalileoEncryptedMetricExporterBuilder();
    }

    @Override
    public AggregationTemporality getAggregationTemporality(InstrumentType instrumentType) {
        return aggregationTemporalitySelector.getAggregationTemporality(instrumentType);
    }

    public Aggregation getDefaultAggregation(InstrumentType instrumentType) {
        return defaultAggregationSelector.getDefaultAggregation(instrumentType);
    }

    @Override
    public CompletableResultCode export(Collection<MetricData> metrics) {
        // For an empty batch or in silent mode, success is returned and nothing is sent or kept.
        if (metrics.isEmpty() || SilentModeManager.isSilentMode()) {
            return CompletableResultCode.ofSuccess();
        }
        try {
            Map<Resource, Map<InstrumentationScopeInfo, JSONArray>> grouped = new LinkedHashMap<>();
            for (MetricData metric : metrics) {
                JSONArray points = new JSONArray();
                // Every point carries its attributes and its start and end times; the value fields
                // then depend on the point type.
                for (PointData point : metric.getData().getPoints()) {
                    JSONObject pointJson = new JSONObject()
                            .put("attributes", JsonSpanAdapter.toJsonAttributes(point.getAttributes()))
                            .put("start_time_unix_nano", point.getStartEpochNanos())
                            .put("time_unix_nano", point.getEpochNanos());
                    // Checked in this order: long points write as_int, double points write
                    // as_double, histograms write count, sum, bucket_counts and explicit_bounds,
                    // and summaries write only count and sum. Any other point type keeps just its
                    // attributes and times.
                    if (point instanceof LongPointData) {
                        pointJson.put("as_int", ((LongPointData) point).getValue());
                    } else if (point instanceof DoublePointData) {
                        // org.json rejects NaN and infinite doubles with a JSONException, which
                        // the catch below turns into a failure for the whole batch.
                        pointJson.put("as_double", ((DoublePointData) point).getValue());
                    } else if (point instanceof HistogramPointData) {
                        HistogramPointData histogram = (HistogramPointData) point;
                        // bucket_counts has one more entry than explicit_bounds. With bounds [10,
                        // 100] there are three counts: values up to 10, values above 10 up to 100,
                        // and values above 100.
                        pointJson.put("count", histogram.getCount()).put("sum", histogram.getSum())
                                .put("bucket_counts", new JSONArray(histogram.getCounts()))
                                .put("explicit_bounds", new JSONArray(histogram.getBoundaries()));
                    } else if (point instanceof SummaryPointData) {
                        pointJson.put("count", ((SummaryPointData) point).getCount()).put("sum", ((SummaryPointData) point).getSum());
                    }
                    points.put(pointJson);
                }
                // Each metric keeps its points under data_points; type is the enum name, such as
                // LONG_SUM or HISTOGRAM.
                grouped.computeIfAbsent(metric.getResource(), r -> new LinkedHashMap<>())
                        .computeIfAbsent(metric.getInstrumentationScopeInfo(), s -> new JSONArray())
                        .put(new JSONObject()
                                .put("name", metric.getName())
                                .put("description", metric.getDescription())
                                .put("unit", metric.getUnit())
                                .put("type", metric.getType().name())
                                .put("data_points", points));
            }
            JSONObject body = new JSONObject().put("resource_metrics", JsonSpanAdapter.group(grouped, "scope_metrics", "metrics"));
            return delegate.exportOrKeep("metrics", body, enableDelayExport, context);
        } catch (Throwable e) {
            return CompletableResultCode.ofFailure();
        }
    }

    @Override
    public CompletableResultCode flush() {
        // Nothing is buffered in this class, so flush succeeds immediately.
        return CompletableResultCode.ofSuccess();
    }

    @Override
    public CompletableResultCode shutdown() {
        return delegate.shutdown();
    }
}
