/*
 * A process-wide singleton. getDEK returns the key cached in DEKManager or, on first use, fetches
 * one over HTTP from the endpoint given to setEndpoint and caches it. Every failure reaches the
 * caller as IOException.
 */
package com.tencent.galileo.encrypt;

import com.tencent.galileo.encrypt.model.DEK;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a data encryption key from the key service under the collector endpoint that
 * GalileoAndroidSdkBuilder.build() sets: POST {endpoint}/v1/kms/dek answers
 * {"plaintext": Base64 key, "ciphertext": key id}. The key is kept in DEKManager.
 */
public class KMSClient {
    private static final KMSClient INSTANCE = new KMSClient();
    /**
     * Each key request is abandoned after five seconds overall.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().callTimeout(5, TimeUnit.SECONDS).build();
    private volatile String endpoint;

    public static KMSClient getInstance() {
        return INSTANCE;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Synchronized so that callers racing on first use make a single request; later callers get
     * the cached key.
     */
    public synchronized DEK getDEK() throws IOException {
        DEK dek = DEKManager.getDEK();
        if (dek != null) {
            return dek;
        }
        if (endpoint == null) {
            throw new IOException("KMS endpoint not set");
        }
        Request request = new Request.Builder()
                .url(endpoint + "/v1/kms/dek")
                .post(RequestBody.create("{}", MediaType.get("application/json")))
                .build();
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx answer or an empty body fails, with the status code in the message.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("KMS answered " + response.code());
            }
            JSONObject json = new JSONObject(response.body().string());
            dek = new DEK(json.getString("plaintext"), json.getString("ciphertext"));
        } catch (JSONException e) {
            // A reply that is not JSON, or that lacks "plaintext" or "ciphertext", is also
            // reported as IOException, so callers catch one type.
            throw new IOException("bad KMS reply", e);
        }
        // The key is cached only after a full parse, so after a failed fetch the next call tries
        // again.
        DEKManager.setDEK(dek);
        return dek;
    }
}
