/*
 * Handles web view events for the HOK UI: most callbacks are forwarded to WebViewEventDispatcher
 * with this instance, while loading state and the page title are handled here. The "is_loading"
 * flag in the web view's value store is set true on load start and set false once progress passes
 * 85 or an error arrives, so whichever comes first clears it. A received title goes to the UI
 * presenter's title bar when both exist.
 */
package com.tencent.weg.web.ui.hok.event;

import android.graphics.Bitmap;

import com.tencent.weg.web.api.event.impl.DefaultWebViewEvent;
import com.tencent.weg.web.api.ui.ITitleBar;
import com.tencent.weg.web.api.webview.IWebView;

import unnamed.WebViewEventDispatcher;

public class HokWebViewEventImpl implements DefaultWebViewEvent {

    @Override
    public void onBack(IWebView webView) {
        WebViewEventDispatcher.onBack(this, webView);
    }

    @Override
    public void onBridgeReady(IWebView webView) {
        WebViewEventDispatcher.onBridgeReady(this, webView);
    }

    @Override
    public void onForward(IWebView webView) {
        WebViewEventDispatcher.onForward(this, webView);
    }

    @Override
    public void onImageLongClick(IWebView webView, String imageUrl) {
        WebViewEventDispatcher.onImageLongClick(this, webView, imageUrl);
    }

    @Override
    public void onLoadFinish(IWebView webView, String url) {
        WebViewEventDispatcher.onLoadFinish(this, webView, url);
    }

    @Override
    public void onLoadStart(IWebView webView, String url) {
        // In this class the flag is cleared only by onProgressChanged and onReceivedError;
        // onLoadFinish just forwards and leaves it as it is.
        webView.getValueStore().put("is_loading", true);
    }

    @Override
    public void onLoadUrl(IWebView webView, String url) {
        WebViewEventDispatcher.onLoadUrl(this, webView, url);
    }

    @Override
    public void onOverScrolled(
            IWebView webView,
            int scrollX,
            int scrollY,
            boolean clampedX,
            boolean clampedY) {
        WebViewEventDispatcher.onOverScrolled(this, webView, scrollX,
                scrollY, clampedX, clampedY);
    }

    @Override
    public void onProgressChanged(IWebView webView, int progress) {
        // The test is strict: progress 85 keeps the flag, 86 clears it. Each later call above 85
        // writes false again.
        if (progress > 85) {
            // 实际页面加载完成
            webView.getValueStore().put("is_loading", false);
        }
    }

    @Override
    public void onReceiveFavicon(IWebView webView, Bitmap icon) {
        WebViewEventDispatcher.onReceiveFavicon(this, webView, icon);
    }

    @Override
    public void onReceiveTitle(IWebView webView, String title) {
        // Without a presenter, or when it has no title bar, the title is dropped.
        if (webView.getUIPresenter() == null) {
            return;
        }
        ITitleBar titleBar = webView.getUIPresenter().getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    @Override
    public void onReceivedError(IWebView webView, int errorCode, String message) {
        // 出现错误即加载完成
        webView.getValueStore().put("is_loading", false);
    }

    @Override
    public void onScroll(IWebView webView, int scrollX, int scrollY) {
        WebViewEventDispatcher.onScroll(this, webView, scrollX, scrollY);
    }
}
