/*
 * Gives typed views of OpenTelemetry metric data: each as-method compares the metric's declared
 * MetricDataType with one expected constant and either casts the payload or returns the matching
 * empty immutable instance, so a caller asking for the wrong kind gets empty data instead of a
 * failed cast.
 */
package unnamed;

import io.opentelemetry.sdk.metrics.data.GaugeData;
import io.opentelemetry.sdk.metrics.data.HistogramData;
import io.opentelemetry.sdk.metrics.data.MetricData;
import io.opentelemetry.sdk.metrics.data.MetricDataType;
import io.opentelemetry.sdk.metrics.data.SumData;
import io.opentelemetry.sdk.metrics.data.SummaryData;
import io.opentelemetry.sdk.metrics.internal.data.ImmutableGaugeData;
import io.opentelemetry.sdk.metrics.internal.data.ImmutableHistogramData;
import io.opentelemetry.sdk.metrics.internal.data.ImmutableSumData;
import io.opentelemetry.sdk.metrics.internal.data.ImmutableSummaryData;

public final class MetricDataAccessor {
  /**
   * Looks at the raw payload's point collection whatever the metric's type, so it needs no type
   * check.
   */
  public static boolean hasNoPoints(MetricData metricData) {
    return metricData.getData().getPoints().isEmpty();
  }

  /**
   * Gauges are told apart only by value kind; a LONG_GAUGE metric passed here gets
   * ImmutableGaugeData.empty(), not its points.
   */
  public static GaugeData asDoubleGauge(MetricData metricData) {
    return metricData.getType() == MetricDataType.DOUBLE_GAUGE
        ? (GaugeData) metricData.getData()
        : ImmutableGaugeData.empty();
  }

  public static GaugeData asLongGauge(MetricData metricData) {
    return metricData.getType() == MetricDataType.LONG_GAUGE
        ? (GaugeData) metricData.getData()
        : ImmutableGaugeData.empty();
  }

  /**
   * For example, a LONG_SUM metric passed here returns ImmutableSumData.empty(); only DOUBLE_SUM
   * gets its real data.
   */
  public static SumData asDoubleSum(MetricData metricData) {
    return metricData.getType() == MetricDataType.DOUBLE_SUM
        ? (SumData) metricData.getData()
        : ImmutableSumData.empty();
  }

  public static SumData asLongSum(MetricData metricData) {
    return metricData.getType() == MetricDataType.LONG_SUM
        ? (SumData) metricData.getData()
        : ImmutableSumData.empty();
  }

  public static SummaryData asSummary(MetricData metricData) {
    return metricData.getType() == MetricDataType.SUMMARY
        ? (SummaryData) metricData.getData()
        : ImmutableSummaryData.empty();
  }

  /**
   * Only the HISTOGRAM type matches; any other type, however close in kind, receives the empty
   * histogram.
   */
  public static HistogramData asHistogram(MetricData metricData) {
    return metricData.getType() == MetricDataType.HISTOGRAM
        ? (HistogramData) metricData.getData()
        : ImmutableHistogramData.empty();
  }
}
