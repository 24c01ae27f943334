/*
 * Interceptor contract that takes a web view and returns a boolean for a back-press decision.
 */
package com.tencent.weg.web.api.interceptor;

import com.tencent.weg.web.api.component.interceptor.IWebInterceptor;
import com.tencent.weg.web.api.webview.IWebView;

/**
 * Web页面返回拦截
 */
public interface WebBackPressInterceptor extends IWebInterceptor {

    boolean onBackspacePressed(IWebView webView);

}
