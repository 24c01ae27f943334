/*
 * Performs one blocking HTTP request over HttpURLConnection and returns the response body as a
 * string. doGetRequest and doPostRequest differ only in the RequestExecutor they pass to
 * doRequest. Its init sets the method and flags before connecting, and its send writes the body
 * after connecting. Failures are printed and swallowed, so callers get whatever was read, usually
 * an empty string, instead of an exception.
 */
package com.tencent.galileo.sampler.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

public class HttpClient {

    private static final String GET = "GET";

    private static final String POST = "POST";

    public String doGetRequest(String url, Map<String, String> headers) {
        return doRequest(url, null, headers, new RequestExecutor() {
            @Override
            public void init(HttpURLConnection connection) throws ProtocolException {
                connection.setRequestMethod(GET);
            }

            // GET sends no body, so params is ignored and may be null.
            @Override
            public void send(HttpURLConnection connection, String params) {
            }
        });
    }

    public String doPostRequest(String url, String params, Map<String, String> headers) {
        return doRequest(url, params, headers, new RequestExecutor() {

            @Override
            public void init(HttpURLConnection connection) throws ProtocolException {
                connection.setRequestMethod(POST);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
            }

            @Override
            public void send(HttpURLConnection connection, String params) throws IOException {
                try (OutputStream os = connection.getOutputStream()) {
                    // getBytes() uses the platform default charset; a null params throws here, and
                    // doRequest then returns an empty string.
                    os.write(params.getBytes());
                    os.flush();
                }
            }
        });
    }

    public String doRequest(String url, String params, Map<String, String> headers, RequestExecutor executor) {
        StringBuilder response = new StringBuilder();
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            URL postUrl = new URL(url);
            // 打开连接
            urlConnection = (HttpURLConnection) postUrl.openConnection();
            // init runs before any header is set or the connection opened, because
            // HttpURLConnection rejects setRequestMethod and setRequestProperty once connected.
            executor.init(urlConnection);
            // 设置连接超时为800毫秒
            urlConnection.setConnectTimeout(800);
            // 设置读取请求的超时时间为800毫秒
            urlConnection.setReadTimeout(800);
            // 连接请求是 "application/json"类型
            urlConnection.setRequestProperty("Content-type", "application/json");

            // Caller headers are applied after Content-type, so a caller entry with the same key
            // replaces it; a null map throws and yields an empty result.
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            urlConnection.connect();

            executor.send(urlConnection, params);
            // getInputStream throws for HTTP error statuses (400 and up), so such replies return
            // an empty string. readLine drops line breaks, so a body with lines "a" and "b" comes
            // back as "ab".
            InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8);
            reader = new BufferedReader(isr);
            String inputLine = null;
            while ((inputLine = reader.readLine()) != null) {
                response.append(inputLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response.toString();
    }

    public interface RequestExecutor {

        void init(HttpURLConnection connection) throws ProtocolException;

        void send(HttpURLConnection connection, String params) throws IOException;

    }
}
