package com.tencent.weg.web.base.webview;

import android.content.Context;
import android.content.MutableContextWrapper;

import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.base.bridge.BridgeJavaScriptInterface;
import com.tencent.weg.web.base.webview.impl.WEGWebView;
import com.tencent.weg.web.base.webview.impl.WebChromeClientImpl;
import com.tencent.weg.web.base.webview.impl.WebViewClientImpl;
import com.tencent.weg.web.base.webview.impl.WebViewDownloadListenerImpl;

/**
 * Creates WEGWebViews with the SDK's clients and the JS bridge attached. Each view lives on a
 * MutableContextWrapper, so the pool can move it to the activity that shows it.
 */
public class WebViewFactory {

    /**
     * Creates a view on the application context, e.g. for the pool.
     */
    public static WEGWebView createWebView(AbsStartupParams startupParams) {
        return createWebView(UIUtil.getGlobalContext(), startupParams);
    }

    public static WEGWebView createWebView(Context context, AbsStartupParams startupParams) {
        WEGWebView webView = new WEGWebView(new MutableContextWrapper(context), startupParams);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl());
        webView.setWebChromeClient(new WebChromeClientImpl());
        webView.setDownloadListener(new WebViewDownloadListenerImpl());
        webView.addJavascriptInterface(new BridgeJavaScriptInterface(webView), BridgeJavaScriptInterface.bridgeName);
        return webView;
    }
}
