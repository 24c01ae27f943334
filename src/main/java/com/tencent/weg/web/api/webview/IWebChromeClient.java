/*
 * Callbacks for browser-UI events of an IWebView: progress, titles and icons, JavaScript dialogs,
 * permission prompts, full-screen custom views, console output and file choosing. Several of them
 * pair a request with a result object through which the client answers, such as IJsResult,
 * IPermissionCallback or IValueCallback.
 */
package com.tencent.weg.web.api.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;

import androidx.annotation.Nullable;

public interface IWebChromeClient {

    void onProgressChanged(IWebView view, int newProgress);

    void getVisitedHistory(@Nullable ValueCallback<String[]> callback);

    void onRequestFocus(IWebView view);

    @Nullable
    Bitmap getDefaultVideoPoster();

    @Nullable
    View getVideoLoadingProgressView();

    boolean onCreateWindow(IWebView view, boolean isDialog, boolean isUserGesture, @Nullable Message resultMs);

    void onCloseWindow(IWebView window);

    void onHideCustomView(IWebView view);

    /**
     * Each dialog hook returns a boolean and gets an IJsResult; only the prompt variant gets an
     * IJsPromptResult instead, so that a text value can be confirmed.
     */
    boolean onJsAlert(IWebView view, @Nullable String url, @Nullable String message, @Nullable IJsResult result);

    boolean onJsConfirm(IWebView view, @Nullable String url, @Nullable String message, @Nullable IJsResult result);

    boolean onJsPrompt(IWebView view, @Nullable String url, @Nullable String message, @Nullable String defaultValue, @Nullable IJsPromptResult result);

    boolean onJsBeforeUnload(IWebView view, @Nullable String url, @Nullable String message, @Nullable IJsResult result);

    void onGeolocationPermissionsShowPrompt(@Nullable String origin, @Nullable GeolocationPermissions.Callback callback);

    void onGeolocationPermissionsHidePrompt();

    void onReceivedIcon(IWebView view, @Nullable Bitmap icon);

    void onReceivedTitle(IWebView view, @Nullable String title);

    /**
     * The client reports its decision on the requested permissions through callback.onComplete.
     */
    void onRequestPermissionsRequest(IWebView view, String[] permission, IPermissionCallback callback);

    void onShowCustomView(IWebView view, @Nullable View customView, @Nullable CustomViewCallback callback);

    boolean onConsoleMessage(IWebView view, @Nullable ConsoleMessage message);

    /**
     * Chosen file URIs go back through filePathCallback; fileChooserParams lists the accepted
     * types and can build the picker Intent.
     */
    boolean onShowFileChooser(
            IWebView webView,
            @Nullable IValueCallback<Uri[]> filePathCallback,
            IFileChooserParam fileChooserParams);

    /**
     * Handed to onShowCustomView so the client can signal that the custom view was hidden.
     */
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
