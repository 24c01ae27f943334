/*
 * Builds a GalileoEncryptedSpanExporter. Transport settings go to an
 * EncryptedOkHttpExporterBuilder fixed to the "traces" type, and the delay flag with its Context
 * stays here until build.
 */
package com.tencent.galileo.exporter.trace;

import android.content.Context;
import com.tencent.galileo.exporter.EncryptedOkHttpExporterBuilder;
import io.opentelemetry.api.metrics.MeterProvider;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

public class GalileoEncryptedSpanExporterBuilder {
    /**
     * Headers and compression have no setter here, so they keep that builder's defaults: no
     * headers and no compression.
     */
    private final EncryptedOkHttpExporterBuilder delegate = new EncryptedOkHttpExporterBuilder("traces");
    private boolean enableDelayExport;
    private Context context;

    public GalileoEncryptedSpanExporterBuilder setEndpoint(String endpoint) {
        delegate.setEndpoint(endpoint);
        return this;
    }

    public GalileoEncryptedSpanExporterBuilder setTimeout(long timeout, TimeUnit unit) {
        delegate.setTimeout(timeout, unit);
        return this;
    }

    /**
     * The flag and the Context are set together; unless this is called, delayed export is off and
     * the Context stays null.
     */
    public GalileoEncryptedSpanExporterBuilder enableDelayExport(boolean enable, Context context) {
        this.enableDelayExport = enable;
        this.context = context;
        return this;
    }

    public GalileoEncryptedSpanExporterBuilder setMeterProvider(MeterProvider meterProvider) {
        delegate.setMeterProvider(meterProvider);
        return this;
    }

    public GalileoEncryptedSpanExporterBuilder setOkHttpClient(OkHttpClient client) {
        delegate.setOkHttpClient(client);
        return this;
    }

    public GalileoEncryptedSpanExporterBuilder isEncrypted(boolean enable) {
        delegate.isEncrypted(enable);
        return this;
    }

    public GalileoEncryptedSpanExporter build() {
        // Each call builds a fresh underlying exporter, with its own OkHttpClient, from the
        // settings current at that moment.
        return new GalileoEncryptedSpanExporter(delegate.build(), enableDelayExport, context);
    }
}
