/*
 * Performs blocking HTTP GET and POST calls over HttpURLConnection. doRequest serves get and post
 * and returns the body as text. When that body is a JSON object, it adds the HTTP code and the
 * Set-Cookie header to it. requestBytes always POSTs and returns the raw body, unzipping it when
 * the server used gzip. Both send the caller's headers, ask for gzip and throw HttpException for
 * any status other than 200. They swallow every other failure and return whatever result had been
 * set by then, often null.
 */
package com.bytedance.tiktok.game.applog.impl.core;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public final class HttpClient implements HttpClientApi {
    /**
     * Indexed by the request type: 0 selects GET and 1 selects POST.
     */
    public static final String[] METHODS = {"GET", "POST"};

    /**
     * Any type other than 0 or 1 makes METHODS[type] throw, and so does a null headers map at
     * isEmpty. The catch below swallows both, so the call returns null.
     */
    public static String doRequest(int type, String url, HashMap<String, String> headers, byte[] bytes) throws HttpException {
        int flag = Constants.flag;
        DataOutputStream dos = null;
        BufferedReader reader = null;
        String str = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (type == 0) {
                conn.setDoOutput(false);
            } else if (type == 1) {
                conn.setDoOutput(true);
            }
            conn.setRequestMethod(METHODS[type]);
            if (!headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // Entries with an empty key or value are skipped rather than sent.
                    if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                        flag = Constants.flag;
                    } else {
                        conn.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            // Set after the caller's headers, so it replaces any Accept-Encoding value the caller
            // passed.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            // A null or empty body writes nothing to the connection.
            if (bytes != null && bytes.length > 0) {
                dos = new DataOutputStream(conn.getOutputStream());
                dos.write(bytes);
                dos.flush();
                dos.close();
            }
            // getResponseCode is where the request is actually sent. The HttpException built here
            // is the only failure the catch rethrows.
            int respCode = conn.getResponseCode();
            if (respCode != 200) {
                throw new HttpException(respCode, conn.getResponseMessage());
            }
            // Responses of 10240 bytes or more are not read.
            if (conn.getContentLength() >= 10240) {
                flag = Constants.flag;
                // getContentLength returns -1 when the length is unknown, so a chunked response
                // passes this check and is read whatever its size.
                return null;
            }
            InputStream is = conn.getInputStream();
            // The encoding name is compared case-insensitively, so "GZIP" also triggers
            // decompression.
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(is)));
            } else {
                reader = new BufferedReader(new InputStreamReader(is));
            }
            // available() only sizes the builder's starting capacity, and the builder grows as
            // lines are appended.
            StringBuilder sb = new StringBuilder(is.available());
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Every line gets "\n" appended, so "\r\n" endings become "\n" and a body "{}" is
                // read as "{}\n" before parsing.
                sb.append(line).append("\n");
            }
            str = sb.toString();
            // A body that is not JSON is returned as it was read.
            JSONObject resp = new JSONObject(str);
            // For example, {"ok":true} becomes {"ok":true,"HttpCode":200,"Set-Cookie":...}. When
            // the header is absent, getHeaderField gives null, and put with a null value leaves
            // the key out.
            resp.put("HttpCode", 200);
            resp.put("Set-Cookie", conn.getHeaderField("Set-Cookie"));
            str = resp.toString();
        } catch (Throwable th) {
            // str now holds its last assignment: null if the body was never fully read, or the raw
            // text if only the JSON step failed.
            flag = Constants.flag;
            if (th instanceof HttpException) {
                throw (HttpException) th;
            }
        } finally {
            // Each reader and stream is closed on its own with its IOException ignored, so one
            // failing close does not skip the other.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return str;
    }

    @Override // com.bytedance.tiktok.game.applog.impl.core.HttpClientApi
    public final String get(String url, HashMap headers) throws HttpException {
        // Type 0 with no body, so the request is a GET.
        return doRequest(0, url, headers, null);
    }

    @Override // com.bytedance.tiktok.game.applog.impl.core.HttpClientApi
    public final String post(String url, byte[] bytes, HashMap headers) throws HttpException {
        // Type 1, so the request is a POST with the given body.
        return doRequest(1, url, headers, bytes);
    }

    @Override // com.bytedance.tiktok.game.applog.impl.core.HttpClientApi
    public final byte[] requestBytes(String url, byte[] bytes, HashMap headers) throws HttpException {
        int flag = Constants.flag;
        byte[] result = null;
        DataOutputStream dos = null;
        InputStream is = null;
        ByteArrayOutputStream out = null;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod(METHODS[1]);
            if (!headers.isEmpty()) {
                for (Map.Entry en : (Set<Map.Entry>) headers.entrySet()) {
                    if (TextUtils.isEmpty((CharSequence) en.getKey()) || TextUtils.isEmpty((CharSequence) en.getValue())) {
                        flag = Constants.flag;
                    } else {
                        httpURLConnection.addRequestProperty((String) en.getKey(), (String) en.getValue());
                    }
                }
            }
            httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
            if (bytes != null && bytes.length > 0) {
                dos = new DataOutputStream(httpURLConnection.getOutputStream());
                dos.write(bytes);
                dos.flush();
                dos.close();
            }
            int respCode = httpURLConnection.getResponseCode();
            if (respCode != 200) {
                throw new HttpException(respCode, httpURLConnection.getResponseMessage());
            }
            is = httpURLConnection.getInputStream();
            // The gzip wrapper replaces is, so the finally block closes the wrapper, and closing a
            // GZIPInputStream also closes the stream beneath it.
            if ("gzip".equalsIgnoreCase(httpURLConnection.getContentEncoding())) {
                is = new GZIPInputStream(is);
            }
            out = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            while (true) {
                int len = is.read(data);
                if (len == -1) {
                    break;
                }
                out.write(data, 0, len);
            }
            result = out.toByteArray();
        } catch (Throwable e) {
            flag = Constants.flag;
            if (e instanceof HttpException) {
                throw (HttpException) e;
            }
        } finally {
            IoUtils.close(dos);
            IoUtils.close(is);
            IoUtils.close(out);
        }
        return result;
    }
}
