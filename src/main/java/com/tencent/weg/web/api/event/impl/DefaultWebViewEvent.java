/*
 * Supplies an empty default for each of the thirteen callbacks WebViewEvent declares, so a
 * listener implements only the load, navigation, scroll or error events it cares about and
 * inherits no-ops for the rest.
 */
package com.tencent.weg.web.api.event.impl;

import android.graphics.Bitmap;

import com.tencent.weg.web.api.event.WebViewEvent;
import com.tencent.weg.web.api.webview.IWebView;

/**
 * 内置web container 及 SDK 内部相关上报事件注册接口。
 */
public interface DefaultWebViewEvent extends WebViewEvent {

    @Override
    default void onLoadUrl(IWebView view, String url) {}

    @Override
    default void onProgressChanged(IWebView view, int newProgress) {}

    @Override
    default void onReceiveTitle(IWebView view, String title) {}

    @Override
    default void onReceiveFavicon(IWebView view, Bitmap icon) {}

    @Override
    default void onImageLongClick(IWebView view, String url) {}

    @Override
    default void onLoadStart(IWebView view, String url) {}

    @Override
    default void onLoadFinish(IWebView view, String url) {}

    /**
     * Override this to react to load failures; the default drops the error code and description.
     */
    @Override
    default void onReceivedError(IWebView view, int errorCode, String description) {}

    @Override
    default void onBridgeReady(IWebView webView) {}

    @Override
    default void onForward(IWebView webView) {}

    @Override
    default void onBack(IWebView webView) {}

    /**
     * The default ignores the scroll offsets and both clamp flags.
     */
    @Override
    default void onOverScrolled(IWebView webView, int scrollX, int scrollY, boolean clampedX, boolean clampedY) {}

    @Override
    default void onScroll(IWebView webView, int x, int y) {}

}
