/*
 * Interceptor contract that returns a boolean verdict on loading a given URL in a given web view.
 */
package com.tencent.weg.web.api.interceptor;

import com.tencent.weg.web.api.component.interceptor.IWebInterceptor;
import com.tencent.weg.web.api.webview.IWebView;

/**
 * 页面跳转白名单/黑名单列表检查
 */
public interface WebUrlLoadPermissionInterceptor extends IWebInterceptor {

    boolean intercept(IWebView view, String url);


}
