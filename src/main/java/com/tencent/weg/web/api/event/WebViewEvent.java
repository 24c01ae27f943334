package com.tencent.weg.web.api.event;

import android.graphics.Bitmap;

import com.tencent.weg.web.api.component.event.IWebEvent;
import com.tencent.weg.web.api.webview.IWebView;

/**
 * 内置web container 及 SDK 内部相关上报事件注册接口。
 */
public interface WebViewEvent extends IWebEvent {


    /**
     * 页面加载状态改变
     */
    void onLoadUrl(IWebView view, String url);

    /**
     * 页面加载状态改变
     */
    void onProgressChanged(IWebView view, int newProgress);


    /**
     * 页面标题上报
     */
    void onReceiveTitle(IWebView view, String title);

    /**
     * 页面icon上报
     */
    void onReceiveFavicon(IWebView view, Bitmap icon);

    /**
     * 长按图片
     */
    void onImageLongClick(IWebView view, String url);

    /**
     * 页面加载状态改变
     */
    void onLoadStart(IWebView view, String url);

    /**
     * 页面加载状态改变
     */
    void onLoadFinish(IWebView view, String url);

    /**
     * onError加载失败时进行回调, 可能embed相应信息, 或者 异常文案
     */
    void onReceivedError(IWebView view, int errorCode, String description);

    /**
     * WebView 准备就绪的回调
     */
    void onBridgeReady(IWebView webView);

    /**
     * onForward 前进回调
     */
    void onForward(IWebView webView);

    /**
     * onBack 后退回调
     */
    void onBack(IWebView webView);


    /**
     * 越界滚动回调
     */
    void onOverScrolled(IWebView webView, int scrollX, int scrollY, boolean clampedX, boolean clampedY);

    /**
     * 滚动回调
     */
    void onScroll(IWebView webView, int x, int y);


}
