/*
 * Holds the reply that a client returns from shouldInterceptRequest: the MIME type, the encoding,
 * the body stream and the headers, all fixed at construction.
 */
package com.tencent.weg.web.api.webview;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class IWebResourceResponse {

    private final String mimeType;
    private final String encoding;
    private final InputStream data;
    private final Map<String, String> responseHeaders;

    public InputStream getData() {
        return data;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public IWebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
        this.responseHeaders = new HashMap<>();
        // The three-argument constructor always adds a wildcard CORS header, so that page scripts
        // from any origin can read the intercepted response.
        this.responseHeaders.put("access-control-allow-origin", "*");
    }

    public IWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> responseHeaders) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
        // Here the caller's map is stored as given, and no CORS header is added.
        this.responseHeaders = responseHeaders;
    }
}
