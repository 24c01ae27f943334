/*
 * Collects settings for a metric exporter and builds it, passing transport options (headers,
 * encryption flag, compression, endpoint, client, timeout) to an EncryptedOkHttpExporterBuilder.
 * The builder keeps the temporality selector, the aggregation selector and the delayed-export
 * options itself. build() hands the built delegate and these values to a new
 * GalileoEncryptedMetricExporter.
 */
package com.tencent.galileo.exporter.metric;

import io.opentelemetry.sdk.metrics.export.AggregationTemporalitySelector;
import android.content.Context;

import com.tencent.galileo.exporter.EncryptedOkHttpExporterBuilder;
import io.opentelemetry.api.internal.Utils;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import unnamed.AggregationSelectors;

public class GalileoEncryptedMetricExporterBuilder {

  /**
   * Counters and histograms get DELTA, while UP_DOWN_COUNTER and OBSERVABLE_UP_DOWN_COUNTER get
   * CUMULATIVE; for example, a COUNTER reports only the change since the last export.
   */
  private static final AggregationTemporalitySelector DEFAULT_AGGREGATION_TEMPORALITY_SELECTOR =
      AggregationTemporalitySelectors.upDownCumulativeSelector();

  private final EncryptedOkHttpExporterBuilder delegate;
  private AggregationTemporalitySelector aggregationTemporalitySelector =
      DEFAULT_AGGREGATION_TEMPORALITY_SELECTOR;
  private DefaultAggregationSelector defaultAggregationSelector = AggregationSelectors.defaultSelector();

  private boolean enableDelayExport;
  private Context context;

  public GalileoEncryptedMetricExporterBuilder(){
    // The delegate is created with the string "metrics", so every transport setter below only
    // forwards to it.
    this.delegate = new EncryptedOkHttpExporterBuilder("metrics");
  }

  public GalileoEncryptedMetricExporterBuilder addHeader(String key, String value) {
    this.delegate.addHeader(key, value);
    return this;
  }

  /**
   * Each call builds a fresh delegate and exporter from the current settings; context stays null
   * unless enableDelayExport was called.
   */
  public GalileoEncryptedMetricExporter build() {
    return new GalileoEncryptedMetricExporter(delegate.build(), aggregationTemporalitySelector, defaultAggregationSelector, enableDelayExport, context);
  }

  /**
   * The flag and the Context are stored together, so a later call replaces both.
   */
  public GalileoEncryptedMetricExporterBuilder enableDelayExport(boolean enable, Context context) {
    this.enableDelayExport = enable;
    this.context = context;
    return this;
  }

  public GalileoEncryptedMetricExporterBuilder isEncrypted(boolean enable) {
    this.delegate.isEncrypted(enable);
    return this;
  }
  public GalileoEncryptedMetricExporterBuilder setAggregationTemporalitySelector(
      AggregationTemporalitySelector aggregationTemporalitySelector) {
    // Rejecting null here means build() never passes a null temporality selector.
    Objects.requireNonNull(aggregationTemporalitySelector, "aggregationTemporalitySelector");
    this.aggregationTemporalitySelector = aggregationTemporalitySelector;
    return this;
  }

  public GalileoEncryptedMetricExporterBuilder setCompression(String compression) {
    Objects.requireNonNull(compression, "compressionMethod");
    // The match is exact and case-sensitive, so "GZIP" or "deflate" makes checkArgument throw
    // before the delegate is changed.
    Utils.checkArgument(
        compression.equals("gzip") || compression.equals("none"),
        "Unsupported compression method. Supported compression methods include: gzip, none.");

    this.delegate.setCompression(compression);
    return this;
  }

  public GalileoEncryptedMetricExporterBuilder setEndpoint(String endpoint) {
    Objects.requireNonNull(endpoint, "endpoint");
    this.delegate.setEndpoint(endpoint);
    return this;
  }

  public GalileoEncryptedMetricExporterBuilder setOkHttpClient(OkHttpClient okHttpClient) {
    this.delegate.setOkHttpClient(okHttpClient);
    return this;
  }

  public GalileoEncryptedMetricExporterBuilder setTimeout(long timeout, TimeUnit unit) {
    Objects.requireNonNull(unit, "unit");
    // Zero passes the check; a negative value such as -1 is rejected before it reaches the
    // delegate.
    Utils.checkArgument(timeout >= 0, "timeout must be non-negative");
    this.delegate.setTimeout(timeout, unit);
    return this;
  }
}
