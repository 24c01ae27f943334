/*
 * Adapts X5 WebChromeClient callbacks to the app's IWebChromeClient, always passing the stored
 * IWebView instead of the X5 WebView argument. X5-specific objects are converted before
 * delegation. The console message is rebuilt as a platform ConsoleMessage, and JS dialog results
 * and the custom-view callback go through DynamicProxy. Geolocation, file-chooser and permission
 * callbacks are adapted with method references or lambdas. Return values from the delegate are
 * passed straight back to X5.
 */
package com.tencent.weg.web.base.webview.x5;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IJsPromptResult;
import com.tencent.weg.web.api.webview.IJsResult;
import com.tencent.weg.web.api.webview.IWebChromeClient;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.base.util.DynamicProxy;

public class X5WebChromeClient extends WebChromeClient {

    private static final String TAG = "X5WebChromeClient";
    @NonNull
    private final IWebView mWebView;
    @NonNull
    private final IWebChromeClient mWebChromeClient;

    public X5WebChromeClient(@NonNull IWebView webView, @NonNull IWebChromeClient webChromeClient) {

        mWebView = webView;
        mWebChromeClient = webChromeClient;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {

        return mWebChromeClient.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {

        return mWebChromeClient.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> valueCallback) {

        // The X5 ValueCallback is handed over as is, so the delegate must accept the X5 callback
        // type.
        mWebChromeClient.getVisitedHistory(valueCallback);
    }

    @Override
    public void onCloseWindow(WebView webView) {

        mWebChromeClient.onCloseWindow(mWebView);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        // The level is matched by enum constant name, so valueOf throws IllegalArgumentException
        // if an X5 level name has no platform counterpart.
        return mWebChromeClient.onConsoleMessage(mWebView, new android.webkit.ConsoleMessage(
                consoleMessage.message(),
                consoleMessage.sourceId(),
                consoleMessage.lineNumber(),
                android.webkit.ConsoleMessage.MessageLevel.valueOf(consoleMessage.messageLevel().name())
        ));
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {

        return mWebChromeClient.onCreateWindow(mWebView, isDialog, isUserGesture, message);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {

        mWebChromeClient.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {

        // The method reference turns the X5 callback into the delegate's callback type; calling it
        // invokes the X5 callback directly.
        mWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback::invoke);
    }

    @Override
    public void onHideCustomView() {

        mWebChromeClient.onHideCustomView(mWebView);
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {

        // The X5 JsResult is passed through DynamicProxy.dynamicProxy as an IJsResult, so confirm
        // and cancel from the delegate reach X5; the two following dialog callbacks work the same
        // way.
        return mWebChromeClient.onJsAlert(mWebView, url, message, DynamicProxy.dynamicProxy(IJsResult.class, jsResult));
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult) {

        return mWebChromeClient.onJsBeforeUnload(mWebView, url, message, DynamicProxy.dynamicProxy(IJsResult.class, jsResult));
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {

        return mWebChromeClient.onJsConfirm(mWebView, url, message, DynamicProxy.dynamicProxy(IJsResult.class, jsResult));
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {

        // Prompts use IJsPromptResult so the delegate can return the text the user entered.
        return mWebChromeClient.onJsPrompt(mWebView, url, message, defaultValue, DynamicProxy.dynamicProxy(IJsPromptResult.class, jsPromptResult));
    }

    /**
     * All requested resources are granted together or all denied; the delegate cannot approve a
     * subset.
     */
    @TargetApi(21)
    @Override
    public void onPermissionRequest(PermissionRequest request) {

        String[] grantedPermissions = request.getResources();
        // The decision callback may run later. Any exception from grant or deny is logged instead
        // of reaching the delegate's caller.
        mWebChromeClient.onRequestPermissionsRequest(mWebView, grantedPermissions, allow -> {

            try {

                if (allow) {

                    request.grant(grantedPermissions);
                } else {

                    request.deny();
                }
            } catch (Throwable e) {

                WebLog.e(TAG, "onPermissionRequest failed", e);
            }
        });
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {

        mWebChromeClient.onProgressChanged(mWebView, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap bitmap) {

        mWebChromeClient.onReceivedIcon(mWebView, bitmap);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {

        mWebChromeClient.onReceivedTitle(mWebView, title);
    }

    @Override
    public void onRequestFocus(WebView webView) {

        mWebChromeClient.onRequestFocus(mWebView);
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {

        mWebChromeClient.onShowCustomView(mWebView, view, DynamicProxy.dynamicProxy(IWebChromeClient.CustomViewCallback.class, callback));
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // The X5 ValueCallback is adapted through a method reference, and the parameters are
        // wrapped as X5FileChooserParams.
        return mWebChromeClient.onShowFileChooser(mWebView, filePathCallback::onReceiveValue, new X5FileChooserParams(fileChooserParams));
    }
}
