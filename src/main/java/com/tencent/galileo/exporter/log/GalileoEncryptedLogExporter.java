/*
 * Exports OpenTelemetry log records. Each batch is turned into JSON grouped by resource and scope
 * through JsonSpanAdapter.group. It is then handed, with the signal name "logs", to the shared
 * EncryptedOkHttpExporter's exportOrKeep, and that call's result code goes back to the SDK. The
 * delay flag and Context only pass through to that call. Shutdown is forwarded, and flush has
 * nothing of its own to do.
 */
package com.tencent.galileo.exporter.log;

import android.content.Context;
import com.tencent.galileo.android.sdk.SilentModeManager;
import com.tencent.galileo.exporter.EncryptedOkHttpExporter;
import com.tencent.galileo.exporter.adapter.JsonSpanAdapter;
import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.common.InstrumentationScopeInfo;
import io.opentelemetry.sdk.logs.data.LogData;
import io.opentelemetry.sdk.logs.export.LogExporter;
import io.opentelemetry.sdk.resources.Resource;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Log records as {"resource_logs": …} through the encrypted exporter; with delayed export on, a
 * batch that can't be sent (offline or failed) is kept in the retry store, as for spans.
 */
public class GalileoEncryptedLogExporter implements LogExporter {
    private final EncryptedOkHttpExporter delegate;
    private final boolean enableDelayExport;
    private final Context context;

    public GalileoEncryptedLogExporter(EncryptedOkHttpExporter delegate, boolean enableDelayExport, Context context) {
        this.delegate = delegate;
        this.enableDelayExport = enableDelayExport;
        this.context = context;
    }

    public static GalileoEncryptedLogExporterBuilder builder() {
        return new GalileoEncryptedLogExporterBuilder();
    }

    @Override
    public CompletableResultCode export(Collection<LogData> logs) {
        // An empty batch or silent mode reports success without building or sending anything, so
        // those records are neither sent nor kept.
        if (logs.isEmpty() || SilentModeManager.isSilentMode()) {
            return CompletableResultCode.ofSuccess();
        }
        try {
            Map<Resource, Map<InstrumentationScopeInfo, JSONArray>> grouped = new LinkedHashMap<>();
            for (LogData log : logs) {
                // The body is written as its string form, and the severity as its numeric value
                // next to the severity text.
                JSONObject record = new JSONObject()
                        .put("time_unix_nano", log.getEpochNanos())
                        .put("severity_number", log.getSeverity().getSeverityNumber())
                        .put("severity_text", log.getSeverityText())
                        .put("body", log.getBody().asString())
                        .put("attributes", JsonSpanAdapter.toJsonAttributes(log.getAttributes()));
                // Trace and span ids are added only for records made inside a valid span context.
                if (log.getSpanContext().isValid()) {
                    record.put("trace_id", log.getSpanContext().getTraceId())
                            .put("span_id", log.getSpanContext().getSpanId());
                }
                grouped.computeIfAbsent(log.getResource(), r -> new LinkedHashMap<>())
                        .computeIfAbsent(log.getInstrumentationScopeInfo(), s -> new JSONArray())
                        .put(record);
            }
            JSONObject body = new JSONObject().put("resource_logs", JsonSpanAdapter.group(grouped, "scope_logs", "log_records"));
            return delegate.exportOrKeep("logs", body, enableDelayExport, context);
        } catch (Throwable e) {
            return CompletableResultCode.ofFailure();
        }
    }

    @Override
    public CompletableResultCode flush() {
        // No records are buffered here, so flush succeeds at once.
        return CompletableResultCode.ofSuccess();
    }

    @Override
    public CompletableResultCode shutdown() {
        return delegate.shutdown();
    }
}
