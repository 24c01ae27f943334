/*
 * The engine that backs an IWebView, as returned by IWebView.getType.
 */
package com.tencent.weg.web.api.webview;

public enum WebViewType {

    /**
     * 跟随系统
     * */
    SYSTEM,

    /**
     * 使用X5内核
     * */
    X5;

}
