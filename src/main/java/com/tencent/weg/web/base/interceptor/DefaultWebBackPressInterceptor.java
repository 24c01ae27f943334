/*
 * Back-press decision that simply returns whether the web view can go back, so it depends only on
 * navigation history.
 */
package com.tencent.weg.web.base.interceptor;

import com.tencent.weg.web.api.interceptor.WebBackPressInterceptor;
import com.tencent.weg.web.api.webview.IWebView;

public class DefaultWebBackPressInterceptor implements WebBackPressInterceptor {
    @Override
    public boolean onBackspacePressed(IWebView webView) {
        return webView.canGoBack();
    }
}
