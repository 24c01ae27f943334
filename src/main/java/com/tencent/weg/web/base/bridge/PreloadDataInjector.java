/*
 * Keeps one process-wide string from setData and assigns it, unquoted, to window.__preInjectData__
 * on a given web view. If setData was never called, the expression becomes null.
 */
package com.tencent.weg.web.base.bridge;

import com.tencent.weg.web.api.webview.IWebView;

public class PreloadDataInjector {

    private static String mData;

    public static void injectData(IWebView webView) {
        webView.evaluateJavascript("window." + "__preInjectData__" + "=" + mData, null);
    }

    public static void setData(String data) {
        mData = data;
    }
}
