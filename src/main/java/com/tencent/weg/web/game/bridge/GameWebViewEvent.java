/*
 * Handles WebView events, mostly by forwarding them to WebViewEventDispatcher with this instance.
 * The offline-package logic is local to this class. onLoadUrl reads the usePkg and pkgName query
 * parameters of each URL starting with "http". It stores in the view's value store whether to use
 * an offline package and the package name. onLoadFinish reads that name back and starts a
 * background download when the package is missing. A download is attempted only if onLoadUrl has
 * stored a name for the view first.
 */
package com.tencent.weg.web.game.bridge;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.weg.web.api.event.impl.DefaultWebViewEvent;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.offlinepackage.OfflinePackageSDK;
import com.tencent.weg.web.offlinepackage.util.Util;

import unnamed.WebViewEventDispatcher;

public class GameWebViewEvent implements DefaultWebViewEvent {
    /**
     * Query parameter names that onLoadUrl reads from each loaded URL.
     */
    private static final String KEY_USE_PKG = "usePkg";
    private static final String KEY_PKG_NAME = "pkgName";
    private static final String KEY_PRELOAD_PKG = "preloadPkg";

    @Override
    public void onBack(IWebView webView) {
        WebViewEventDispatcher.onAttach(this, webView);
    }

    @Override
    public void onBridgeReady(IWebView webView) {
        WebViewEventDispatcher.onDetach(this, webView);
    }

    @Override
    public void onForward(IWebView webView) {
        WebViewEventDispatcher.onShow(this, webView);
    }

    @Override
    public void onImageLongClick(IWebView webView, String url) {
        WebViewEventDispatcher.onLoadUrl(this, webView, url);
    }

    @Override
    public void onLoadFinish(IWebView webView, String url) {
        // Written by onLoadUrl. It is null if no URL has been processed for this view, and "" if
        // the last URL did not request a package.
        String pkgName = webView.getValueStore().get("offline_resource_package_name", String.class,
                null);
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        // 如果pkgName对应的离线包不存在，开始下载离线包
        if (!OfflinePackageSDK.isPackageExist(pkgName)) {
            // The existence check runs on the calling thread; only tryDownloadPackage runs through
            // Util.runOnAsyncThread.
            Util.runOnAsyncThread(() -> {
                OfflinePackageSDK.tryDownloadPackage(pkgName);
            });
        }
    }

    @Override
    public void onLoadStart(IWebView webView, String url) {
        WebViewEventDispatcher.onPageFinished(this, webView, url);
    }

    @Override
    public void onLoadUrl(IWebView webView, String newUrl) {
        // URLs with other schemes, such as "file:" or "javascript:", leave the value store
        // untouched, so the values from the previous URL stay in effect.
        if (!newUrl.startsWith("http")) {
            return;
        }

        String use = Util.getUrlParameter(newUrl, KEY_USE_PKG);
        String pkgName = Util.getUrlParameter(newUrl, KEY_PKG_NAME);
        Util.getUrlParameter(newUrl, KEY_PRELOAD_PKG);
        // Both parameters are required. If either is missing or empty, the store is reset to no
        // package and an empty name.
        if (use == null || TextUtils.isEmpty(use) || pkgName == null || TextUtils.isEmpty(pkgName)) {
            webView.getValueStore().put("use_offline_package", false);
            webView.getValueStore().put("offline_resource_package_name", "");
            return;
        }

        // Only the exact value "1" turns offline mode on. For "?usePkg=1&pkgName=g" the store gets
        // use_offline_package = isPackageExist("g") and the name "g". usePkg=0 or usePkg=true
        // resets both values. The name is stored even when the package is absent, which lets
        // onLoadFinish start its download.
        if (use.equals("1")) {
            webView.getValueStore().put("use_offline_package", OfflinePackageSDK.isPackageExist(pkgName));
            webView.getValueStore().put("offline_resource_package_name", pkgName);
        }
        else {
            webView.getValueStore().put("use_offline_package", false);
            webView.getValueStore().put("offline_resource_package_name", "");
        }
    }

    @Override
    public void onOverScrolled(IWebView webView, int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        WebViewEventDispatcher.onScrollChanged(this, webView, scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void onProgressChanged(IWebView webView, int newProgress) {
        WebViewEventDispatcher.onProgressChanged(this, webView, newProgress);
    }

    @Override
    public void onReceiveFavicon(IWebView webView, Bitmap bitmap) {
        WebViewEventDispatcher.onFaviconReceived(this, webView, bitmap);
    }

    @Override
    public void onReceiveTitle(IWebView webView, String title) {
        WebViewEventDispatcher.onPageUrlChanged(this, webView, title);
    }

    @Override
    public void onReceivedError(IWebView webView, int errorCode, String description) {
        WebViewEventDispatcher.onReceivedError(this, webView, errorCode, description);
    }

    @Override
    public void onScroll(IWebView webView, int newScrollX, int newScrollY) {
        WebViewEventDispatcher.onSizeChanged(this, webView, newScrollX, newScrollY);
    }
}
