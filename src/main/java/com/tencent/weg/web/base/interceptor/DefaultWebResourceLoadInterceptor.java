/*
 * Default resource-load hook whose onLoad returns null for every URL, whether or not a web view is
 * given, so it never supplies its own response.
 */
package com.tencent.weg.web.base.interceptor;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.interceptor.WebResourceLoadInterceptor;
import com.tencent.weg.web.api.webview.IWebResourceResponse;
import com.tencent.weg.web.api.webview.IWebView;

public class DefaultWebResourceLoadInterceptor implements WebResourceLoadInterceptor {
    @Nullable
    @Override
    public IWebResourceResponse onLoad(@Nullable IWebView webView, String url) {
        return null;
    }
}
