/*
 * Interceptor contract that may supply a resource response for a requested URL.
 */
package com.tencent.weg.web.api.interceptor;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.component.interceptor.IWebInterceptor;
import com.tencent.weg.web.api.webview.IWebResourceResponse;
import com.tencent.weg.web.api.webview.IWebView;

/**
 * 加载资源
 */
public interface WebResourceLoadInterceptor extends IWebInterceptor {

    /**
     * The view may be null, and null is a valid return value.
     */
    @Nullable IWebResourceResponse onLoad(@Nullable IWebView view, String url);

}
