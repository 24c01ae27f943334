/*
 * Checks URLs against the custom-scheme debug address and the two locations it can resolve to. For
 * any of those three it returns true when the config service says debug is off, and false when
 * debug is on. Every other URL yields false.
 */
package com.tencent.weg.web.debug.interceptor;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.interceptor.WebUrlLoadPermissionInterceptor;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.webview.IWebView;

public class DebugWebUrlLoadPermissionInterceptor implements WebUrlLoadPermissionInterceptor {

    @Override
    public boolean intercept(IWebView webView, String url) {
        if (url.equals("wegdebug://index.html") || url.equals("https://debug-pre.example/test/weg-debug/assets/debug.html") || url.equals("file:///android_asset/debug.html")) {
            WebConfigService configService = WebServiceManager.get(WebConfigService.class);
            return !configService.isDebug();
        }
        return false;
    }
}
