/*
 * Told when an IWebView starts a download, with its URL, user agent, disposition, MIME type and
 * length.
 */
package com.tencent.weg.web.api.webview;

import androidx.annotation.Nullable;

public interface IWebViewDownloadListener {

    void onDownloadStart(IWebView view, @Nullable String url, @Nullable String userAgent, @Nullable String contentDisposition, @Nullable String mimeType, long contentLength);
}
