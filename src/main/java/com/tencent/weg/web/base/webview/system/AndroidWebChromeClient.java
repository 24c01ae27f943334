/*
 * Bridges platform WebChromeClient callbacks to the project's IWebChromeClient. Every callback is
 * forwarded with the platform WebView argument replaced by the IWebView given at construction, so
 * the handler sees the abstract view. Platform result objects are converted into project
 * interfaces: JsResult, JsPromptResult and CustomViewCallback through DynamicProxy, file chooser
 * params through AndroidFileChooserParams, and the permission request through a boolean callback.
 */
package com.tencent.weg.web.base.webview.system;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IJsPromptResult;
import com.tencent.weg.web.api.webview.IJsResult;
import com.tencent.weg.web.api.webview.IWebChromeClient;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.base.util.DynamicProxy;

public class AndroidWebChromeClient extends WebChromeClient {

    private static final String TAG = "AndroidWebChromeClient";

    private final IWebView webView;

    private final IWebChromeClient webChromeClient;

    public AndroidWebChromeClient(IWebView webView, IWebChromeClient webChromeClient) {
        this.webView = webView;
        this.webChromeClient = webChromeClient;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return webChromeClient.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return webChromeClient.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        webChromeClient.getVisitedHistory(callback);
    }

    @Override
    public void onCloseWindow(WebView window) {
        webChromeClient.onCloseWindow(webView);
    }


    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return webChromeClient.onConsoleMessage(webView, consoleMessage);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return webChromeClient.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        webChromeClient.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        webChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onHideCustomView() {
        webChromeClient.onHideCustomView(webView);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The returned boolean tells the platform whether the handler takes over the dialog and
        // will later settle the proxied result itself.
        return webChromeClient.onJsAlert(webView, url, message, DynamicProxy.dynamicProxy(IJsResult.class, result));
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return webChromeClient.onJsBeforeUnload(webView, url, message, DynamicProxy.dynamicProxy(IJsResult.class, result));
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return webChromeClient.onJsConfirm(webView, url, message, DynamicProxy.dynamicProxy(IJsResult.class, result));
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return webChromeClient.onJsPrompt(webView, url, message, defaultValue, DynamicProxy.dynamicProxy(IJsPromptResult.class, result));
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The resource list is read once and reused, so a grant covers exactly the resources shown
        // to the handler; a refusal is expressed by deny.
        final String[] resources = request.getResources();
        webChromeClient.onRequestPermissionsRequest(webView, resources, granted -> {
            // An exception from grant or deny is logged and swallowed, so it never propagates back
            // into whichever code invokes the callback.
            try {
                if (granted)
                    request.grant(resources);
                else request.deny();
            } catch (Throwable e) {
                WebLog.e(TAG, "onPermissionRequest failed", e);
            }
        });
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        webChromeClient.onProgressChanged(webView, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        webChromeClient.onReceivedIcon(webView, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        webChromeClient.onReceivedTitle(webView, title);
    }

    @Override
    public void onRequestFocus(WebView view) {
        webChromeClient.onRequestFocus(webView);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        webChromeClient.onShowCustomView(webView, view, DynamicProxy.dynamicProxy(IWebChromeClient.CustomViewCallback.class, callback));
    }

    /**
     * The webView parameter shadows the field, which is why this.webView is needed. The method
     * reference adapts the platform callback; under the platform contract, a true return means the
     * handler must eventually invoke it, passing null to cancel.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return webChromeClient.onShowFileChooser(this.webView, filePathCallback::onReceiveValue, new AndroidFileChooserParams(fileChooserParams));
    }
}
