package com.tencent.weg.web.api.event;

import com.tencent.weg.web.api.component.event.IWebEvent;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.webview.IWebView;

/**
 * WebView 生命周期回调，统一管理
 */
public interface WebViewLifecycleEvent extends IWebEvent {

    /**
     * onCreate
     */
    void onCreate(IWebView webView, AbsStartupParams absStartupParams, boolean isFirstCreate);

    /**
     * onAttach
     */
    void onAttach(IWebView webView);

    /**
     * onDetach
     */
    void onDetach(IWebView webView);

    /**
     * Webview onResume回调
     */
    void onResume(IWebView webView);

    /**
     * Webview onPause回调
     */
    void onPause(IWebView webView);

    /**
     * Webview 状态变更到可见 时进行回调
     */
    void onShow(IWebView webView);

    /**
     * Webview 状态变更到不可见 时进行回调
     */
    void onHide(IWebView webView);

    /**
     * 在进行 Webview 销毁操作（完全销毁）
     */
    void onDestroy(IWebView webView);

    /**
     * 在移除 Webview 且进行回收时进行回调
     */
    void onRecycle(IWebView webView);


}
