/*
 * Default bridge permission check: hasPermission returns true for every web view, service and
 * method, so no bridge call is refused here.
 */
package com.tencent.weg.web.base.interceptor;

import com.tencent.weg.web.api.interceptor.WebBridgePermissionInterceptor;
import com.tencent.weg.web.api.webview.IWebView;

public class DefaultWebBridgePermissionInterceptor implements WebBridgePermissionInterceptor {
    @Override
    public boolean hasPermission(IWebView webView, String service, String method) {
        return true;
    }
}
