/*
 * Builds a GalileoEncryptedLogExporter. Transport settings are forwarded to an
 * EncryptedOkHttpExporterBuilder whose type is fixed to "logs", while the delay flag and Context
 * are kept here and passed to the exporter's constructor.
 */
package com.tencent.galileo.exporter.log;

import android.content.Context;
import com.tencent.galileo.exporter.EncryptedOkHttpExporterBuilder;
import io.opentelemetry.api.metrics.MeterProvider;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

public class GalileoEncryptedLogExporterBuilder {
    /**
     * Headers and compression have no setter here, so they keep that builder's defaults: no
     * headers and no compression.
     */
    private final EncryptedOkHttpExporterBuilder delegate = new EncryptedOkHttpExporterBuilder("logs");
    private boolean enableDelayExport;
    private Context context;

    public GalileoEncryptedLogExporterBuilder setEndpoint(String endpoint) {
        delegate.setEndpoint(endpoint);
        return this;
    }

    public GalileoEncryptedLogExporterBuilder setTimeout(long timeout, TimeUnit unit) {
        delegate.setTimeout(timeout, unit);
        return this;
    }

    /**
     * The flag and the Context are set together; without this call, delayed export stays off and
     * the Context is null.
     */
    public GalileoEncryptedLogExporterBuilder enableDelayExport(boolean enable, Context context) {
        this.enableDelayExport = enable;
        this.context = context;
        return this;
    }

    public GalileoEncryptedLogExporterBuilder setMeterProvider(MeterProvider meterProvider) {
        delegate.setMeterProvider(meterProvider);
        return this;
    }

    public GalileoEncryptedLogExporterBuilder setOkHttpClient(OkHttpClient client) {
        delegate.setOkHttpClient(client);
        return this;
    }

    public GalileoEncryptedLogExporterBuilder isEncrypted(boolean enable) {
        delegate.isEncrypted(enable);
        return this;
    }

    public GalileoEncryptedLogExporter build() {
        // Every build call builds a new underlying exporter, and so a new OkHttpClient, from the
        // current settings.
        return new GalileoEncryptedLogExporter(delegate.build(), enableDelayExport, context);
    }
}
