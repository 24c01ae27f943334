/*
 * Collects the settings for one encrypted OkHttp exporter through chained setters, each returning
 * the same builder, and build() turns them into an EncryptedOkHttpExporter. The signal type is
 * fixed at construction. Everything else may be set in any order before build(), and a later call
 * to the same setter overwrites the earlier one.
 */
package com.tencent.galileo.exporter;

import io.opentelemetry.api.metrics.MeterProvider;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

/**
 * Settings of one EncryptedOkHttpExporter; type is the signal name ("traces", "metrics", "logs").
 */
public class EncryptedOkHttpExporterBuilder {
    private final String type;
    private String endpoint;
    /**
     * The default call timeout is 10 seconds, kept in nanoseconds (10_000_000_000) so that any
     * TimeUnit converts into this one field.
     */
    private long timeoutNanos = TimeUnit.SECONDS.toNanos(10);
    private boolean compressionEnabled;
    private boolean encrypted = true;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private OkHttpClient client;
    private MeterProvider meterProvider;

    public EncryptedOkHttpExporterBuilder(String type) {
        this.type = type;
    }

    public EncryptedOkHttpExporterBuilder addHeader(String key, String value) {
        // LinkedHashMap keeps insertion order; adding a key again replaces its value but keeps its
        // first position.
        headers.put(key, value);
        return this;
    }

    public EncryptedOkHttpExporterBuilder setCompression(String compression) {
        // Only the exact string "gzip" enables compression; null, "GZIP" or "none" all disable it.
        this.compressionEnabled = "gzip".equals(compression);
        return this;
    }

    public EncryptedOkHttpExporterBuilder setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public EncryptedOkHttpExporterBuilder setMeterProvider(MeterProvider meterProvider) {
        this.meterProvider = meterProvider;
        return this;
    }

    public EncryptedOkHttpExporterBuilder setOkHttpClient(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public EncryptedOkHttpExporterBuilder setTimeout(long timeout, TimeUnit unit) {
        this.timeoutNanos = unit.toNanos(timeout);
        return this;
    }

    public EncryptedOkHttpExporterBuilder isEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    public EncryptedOkHttpExporter build() {
        OkHttpClient base = client != null ? client : new OkHttpClient();
        // newBuilder derives a new client from the given one, so the caller's client keeps its own
        // timeout; callTimeout bounds the whole call.
        OkHttpClient built = base.newBuilder().callTimeout(timeoutNanos, TimeUnit.NANOSECONDS).build();
        return new EncryptedOkHttpExporter(type, built, endpoint, headers, compressionEnabled, encrypted, meterProvider);
    }
}
