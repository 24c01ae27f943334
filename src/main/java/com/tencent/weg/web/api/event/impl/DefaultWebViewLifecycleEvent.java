/*
 * Turns every WebViewLifecycleEvent callback into a no-op default, so a listener overrides only
 * the create, attach, visibility, destroy or recycle stages it handles.
 */
package com.tencent.weg.web.api.event.impl;

import com.tencent.weg.web.api.event.WebViewLifecycleEvent;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.webview.IWebView;

/**
 * WebView 生命周期回调，统一管理
 */
public interface DefaultWebViewLifecycleEvent extends WebViewLifecycleEvent {

    /**
     * The default ignores the startup parameters and the isFirstCreate flag.
     */
    @Override
    default void onCreate(IWebView webView, AbsStartupParams absStartupParams, boolean isFirstCreate) {}

    @Override
    default void onAttach(IWebView webView) {}

    @Override
    default void onDetach(IWebView webView) {}

    @Override
    default void onResume(IWebView webView) {}

    @Override
    default void onPause(IWebView webView) {}

    @Override
    default void onShow(IWebView webView) {}

    @Override
    default void onHide(IWebView webView) {}

    @Override
    default void onDestroy(IWebView webView) {}

    @Override
    default void onRecycle(IWebView webView) {}

}
