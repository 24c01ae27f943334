/*
 * Sends a JSON string by HTTP POST on a background thread and only logs the outcome. post checks
 * connectivity on the executor thread, calls performPost, then hands logging and shutdown to the
 * main thread through the handler. performPost returns either the body of a 200 response or an
 * error message, and only socket timeouts are retried. The executor is shut down after the first
 * post completes, so each instance handles one request; a later post on the same instance is
 * rejected by the executor.
 */
package com.welvatix.Helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class HttpPostHelper {

    private static final String TAG = "HOK_JAVA:HttpPostHelper";
    /**
     * Single worker thread, so requests run one at a time and off the caller's thread.
     */
    private final ExecutorService executorService;
    /**
     * Bound to the main looper; the result logging and shutdown run there.
     */
    private final Handler handler;
    /**
     * Holds the application context weakly; once it is cleared, isNetworkAvailable reports no
     * network.
     */
    private final WeakReference<Context> contextRef;

    /**
     * retryCount starts at 0 and a timeout recurses while it is below 3, so up to four attempts in
     * total.
     */
    private static final int MAX_RETRIES = 3;

    public HttpPostHelper(Context context) {
        this.executorService = Executors.newSingleThreadExecutor();
        this.handler = new Handler(Looper.getMainLooper());
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    // Check if the network is available
    private boolean isNetworkAvailable() {
        Context context = contextRef.get();
        // With no context left there is no way to query connectivity, so the request is treated as
        // offline.
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network means no default network at all.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Callers tell success from failure only by the text: exception paths start with "Error:",
     * while a non-200 message does not.
     */
    private String performPost(String urlString, String payload, int retryCount) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The same limit applies separately to connecting and to each read.
            int timeoutMs = 15000; // Unified timeout: 15 seconds
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);

            // ---- Write the request body
            try (BufferedOutputStream out =
                         new BufferedOutputStream(connection.getOutputStream())) {
                // Encoded as UTF-8 to match the charset declared in the Content-Type header.
                out.write(payload.getBytes("UTF-8"));
                out.flush();
            }

            // ---- Wait for the response code
            int response = connection.getResponseCode();

            // Only 200 counts as success; any other status, including other 2xx codes, takes the
            // error branch.
            if (response == HttpURLConnection.HTTP_OK) {
                // ---- Read the response body
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()))) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        // readLine drops line terminators, so a multi-line body comes back joined
                        // with no newlines.
                        sb.append(line);
                    }

                    return sb.toString();
                }
            } else {
                // This message does not start with "Error:", so post does not log it a second
                // time.
                String errMsg = "HTTP POST request failed with response code: " + response;
                Log.e(TAG, errMsg);
                return errMsg;
            }

        } catch (UnknownHostException e) {
            String errMsg = "Error: Unknown host - " + e.getMessage();

            Log.e(TAG, errMsg, e);
            return errMsg;
        } catch (SocketTimeoutException e) {
            String errMsg = "Error: Socket timeout - " + e.getMessage();

            Log.e(TAG, errMsg, e);
            // Example: timeouts with retryCount 0, 1, 2 each recurse; the fourth timeout, at 3,
            // returns its message. Each attempt opens its own connection.
            if (retryCount < MAX_RETRIES) {
                return performPost(urlString, payload, retryCount + 1);
            }
            return errMsg;
        } catch (Exception e) {
            String errMsg = "Error: " + e.getMessage();

            Log.e(TAG, errMsg, e);
            return errMsg;
        } finally {
            // Runs on every path, including after a recursive retry returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void post(final String urlString, final String payload) {
        executorService.execute(() -> {
            // Checked on the worker thread before any connection is opened.
            if (!isNetworkAvailable()) {
                handler.post(() -> Log.e(TAG, "No network connection available."));
                shutdown();
                return;
            }
            final String response = performPost(urlString, payload, 0);

            handler.post(() -> {
                // Only exception messages are logged here; non-200 failures were already logged in
                // performPost.
                if (response.startsWith("Error:")) {
                    Log.e(TAG, response);
                }
                shutdown();
            });
        });
    }

    /**
     * Stops accepting tasks, waits up to 60 seconds for running work, then forces a stop; an
     * interrupted wait also forces it.
     */
    public void shutdown() {
        executorService.shutdown();
        try {
            if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
                executorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            executorService.shutdownNow();
        }
    }
}
