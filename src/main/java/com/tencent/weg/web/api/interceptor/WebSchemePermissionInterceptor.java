package com.tencent.weg.web.api.interceptor;

import com.tencent.weg.web.api.component.interceptor.IWebInterceptor;
import com.tencent.weg.web.api.webview.IWebView;

/**
 * Web 自定义Scheme处理拦截器
 */
public interface WebSchemePermissionInterceptor extends IWebInterceptor {

    /**
     * 处理Scheme
     *
     * @param view
     * @param url  shouldOverrideUrlLoading回调 scheme url，类似weixin://wap/pay 业务可定义或者第三方schema
     * @return true/false true防止跳转后端默认逻辑
     */
    boolean handleScheme(IWebView view, String url);

}
