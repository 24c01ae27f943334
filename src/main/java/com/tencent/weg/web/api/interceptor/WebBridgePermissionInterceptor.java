/*
 * Interceptor contract that returns whether a bridge call is allowed, given the web view, method
 * name and parameter string.
 */
package com.tencent.weg.web.api.interceptor;

import com.tencent.weg.web.api.component.interceptor.IWebInterceptor;
import com.tencent.weg.web.api.webview.IWebView;

/**
 * Bridge权限拦截校验
 */
public interface WebBridgePermissionInterceptor extends IWebInterceptor {

    boolean hasPermission(IWebView view, String method, String params);
}
