/*
 * export builds one request from the JSON, enqueues it on the shared OkHttp client and completes a
 * CompletableResultCode from the callback. Along the way it records seen, success and failure
 * counts in ExporterMetrics. exportOrKeep wraps export with the retry store. buildRequest applies
 * its steps in a fixed order: configured headers, then optional encryption with a key from
 * KMSClient, then optional gzip of the result. After shutdown, export fails at once without
 * sending.
 */
package com.tencent.galileo.exporter;

import android.content.Context;
import com.tencent.galileo.android.sdk.GalileoAndroidSdk;
import com.tencent.galileo.android.sdk.logger.GalileoLogger;
import com.tencent.galileo.encrypt.AES;
import com.tencent.galileo.encrypt.GalileoBase62;
import com.tencent.galileo.encrypt.KMSClient;
import com.tencent.galileo.encrypt.model.DEK;
import com.tencent.galileo.exporter.metric.ExporterMetrics;
import com.tencent.galileo.model.DBData;
import com.tencent.galileo.sqlite.GalileoDBHelper;
import io.opentelemetry.api.metrics.MeterProvider;
import io.opentelemetry.sdk.common.CompletableResultCode;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPOutputStream;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * Sends one JSON export request to the collector. With encryption on, the body is the Base62 text
 * of the JSON encrypted with the process DEK (AES), and the "Encrypted: galileo-&lt;DEK ciphertext&gt;"
 * header tells the collector which key; if no key can be had the request goes out in plain JSON,
 * as the sampler client does. Success is a 2xx answer.
 */
public class EncryptedOkHttpExporter {
    private static final String TAG = "EncryptedOkHttpExporter";
    private static final MediaType JSON = MediaType.get("application/json");

    private final String type;
    private final OkHttpClient client;
    private final String endpoint;
    private final Map<String, String> headers;
    private final boolean compressionEnabled;
    private final boolean encrypted;
    private final ExporterMetrics exporterMetrics;
    /**
     * Set by shutdown and checked at the start of each export.
     */
    private final AtomicBoolean isShutdown = new AtomicBoolean();

    EncryptedOkHttpExporter(String type, OkHttpClient client, String endpoint, Map<String, String> headers,
                            boolean compressionEnabled, boolean encrypted, MeterProvider meterProvider) {
        this.type = type;
        this.client = client;
        this.endpoint = endpoint;
        this.headers = headers;
        this.compressionEnabled = compressionEnabled;
        this.encrypted = encrypted;
        this.exporterMetrics = ExporterMetrics.createHttp(type, meterProvider);
    }

    /**
     * With delayed export on, a batch that can't be sent (offline or failed) is kept in the retry store
     * under dataType; offline batches are reported as sent, a failed send still reports its failure.
     */
    public CompletableResultCode exportOrKeep(String dataType, JSONObject body, boolean enableDelayExport, Context context) {
        // Without delayed export or a context, nothing is stored and the batch is simply sent.
        if (!enableDelayExport || context == null) {
            return export(body);
        }
        DBData dbData = new DBData(dataType, body);
        if (!GalileoAndroidSdk.isNetworkAvailable(context)) {
            GalileoDBHelper.getInstance(context).insertData(dbData);
            // An offline batch is kept for later and reported as sent, so the caller does not
            // count it as lost.
            return CompletableResultCode.ofSuccess();
        }
        CompletableResultCode result = export(body);
        // whenComplete runs once the request ends, or at once if export had already failed. A
        // failed batch is stored for retry while the failure is still returned.
        result.whenComplete(() -> {
            if (!result.isSuccess()) {
                GalileoDBHelper.getInstance(context).insertData(dbData);
            }
        });
        return result;
    }

    public CompletableResultCode export(JSONObject body) {
        if (isShutdown.get()) {
            return CompletableResultCode.ofFailure();
        }
        // The batch is counted as seen before the request is built, so a batch that fails to build
        // shows as both seen and failed.
        exporterMetrics.addSeen(1);
        CompletableResultCode result = new CompletableResultCode();
        Request request;
        try {
            request = buildRequest(body.toString());
        } catch (Exception e) {
            exporterMetrics.addFailed(1, null, e);
            return result.fail();
        }
        // The call is asynchronous: the returned result completes later, on OkHttp's callback
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                GalileoLogger.w(TAG, "export " + type + " failed: " + e.getMessage());
                exporterMetrics.addFailed(1, null, e);
                result.fail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The try block closes the response on both branches, so the connection is
                // released.
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        exporterMetrics.addSuccess(1);
                        result.succeed();
                    } else {
                        GalileoLogger.w(TAG, "export " + type + " answered " + r.code());
                        exporterMetrics.addFailed(1, null, new IOException("HTTP " + r.code()));
                        result.fail();
                    }
                }
            }
        });
        return result;
    }

    private Request buildRequest(String json) throws Exception {
        Request.Builder builder = new Request.Builder().url(endpoint);
        headers.forEach(builder::addHeader);
        String payload = json;
        if (encrypted) {
            // The JSON is Base62-encoded and that text is AES-encrypted into Base64. The header
            // carrying the key's ciphertext is added only when encryption succeeded.
            try {
                DEK dek = KMSClient.getInstance().getDEK();
                payload = AES.encrypt(GalileoBase62.encode(json), dek.getPlaintext());
                builder.addHeader("Encrypted", "galileo-" + dek.getCiphertext());
            } catch (IOException e) {
                GalileoLogger.w(TAG, "no DEK, sending unencrypted: " + e.getMessage());
            }
        }
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        // Compression runs after encryption, so the gzip covers the encrypted text when encryption
        // is on.
        if (compressionEnabled) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The gzip stream is closed before toByteArray, so its trailer is included in the
            // bytes.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(bytes);
            }
            bytes = out.toByteArray();
            builder.addHeader("Content-Encoding", "gzip");
        }
        // The content type stays application/json even when the body is encrypted or gzipped.
        return builder.post(RequestBody.create(bytes, JSON)).build();
    }

    public CompletableResultCode shutdown() {
        // The client is shared with the other exporters, so calls in flight are left to finish.
        isShutdown.set(true);
        return CompletableResultCode.ofSuccess();
    }
}
