/*
 * Adapts the platform WebViewClient callbacks to the app's IWebViewClient so the delegate only
 * sees the app's own web view types. Every callback ignores the platform WebView argument and
 * passes the stored IWebView instead. Handlers and error objects are wrapped in Android adapters
 * or converted through DynamicProxy. For intercepted loads the delegate's IWebResourceResponse is
 * rebuilt into a platform WebResourceResponse. The class holds no state beyond the two final
 * references set in the constructor.
 */
package com.tencent.weg.web.base.webview.system;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.weg.web.api.util.UrlUtil;
import com.tencent.weg.web.api.webview.IRenderProcessGoneDetail;
import com.tencent.weg.web.api.webview.ISslError;
import com.tencent.weg.web.api.webview.IWebResourceRequest;
import com.tencent.weg.web.api.webview.IWebResourceResponse;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.api.webview.IWebViewClient;
import com.tencent.weg.web.base.util.DynamicProxy;

public class AndroidWebViewClient extends WebViewClient {

    private static final String TAG = "AndroidWebViewClient";
    /**
     * The app-level view passed to every delegate call in place of the platform WebView, so
     * delegate code works for either engine.
     */
    @NonNull
    private final IWebView webView;
    /**
     * Receives every forwarded callback; a callback this class does not override keeps the
     * platform default behaviour and never reaches the delegate.
     */
    @NonNull
    private final IWebViewClient webViewClient;

    public AndroidWebViewClient(@NonNull IWebView webView, @NonNull IWebViewClient webViewClient) {

        this.webView = webView;
        this.webViewClient = webViewClient;
    }

    @Override
    public void onLoadResource(WebView view, String url) {

        webViewClient.onLoadResource(webView, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        webViewClient.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        webViewClient.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        // The legacy callback has no main-frame flag, so one is derived: the error counts as
        // main-frame when failingUrl matches the view's current URL according to
        // UrlUtil.isSameUrl.
        webViewClient.onReceivedError(webView, UrlUtil.isSameUrl(failingUrl, view.getUrl()), errorCode, description, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(@NonNull WebView view, @NonNull WebResourceRequest request, WebResourceError error) {

        // isForMainFrame, getErrorCode and getDescription exist only from API 23, so older devices
        // fall back to the platform default instead of reaching the delegate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            webViewClient.onReceivedError(webView, request.isForMainFrame(), error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        } else {

            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

        webViewClient.onReceivedHttpAuthRequest(webView, new AndroidHttpAuthHandler(handler), host, realm);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

        // A missing error response is reported as status code 0 rather than failing on null.
        webViewClient.onReceivedHttpError(webView, request.isForMainFrame(), errorResponse != null ? errorResponse.getStatusCode() : 0, request.getUrl().toString());
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args) {

        webViewClient.onReceivedLoginRequest(webView, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // The SSL error reaches the delegate as the ISslError returned by
        // DynamicProxy.dynamicProxy, and the handler is wrapped so the delegate can proceed or
        // cancel.
        webViewClient.onReceivedSslError(webView, new AndroidSslErrorHandler(handler), DynamicProxy.dynamicProxy(ISslError.class, error));
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public boolean onRenderProcessGone(WebView view, @NonNull RenderProcessGoneDetail detail) {

        // The delegate's boolean becomes the platform return value, so it decides whether the
        // crash counts as handled. Both getters of the adapter return null below API 26 or when
        // detail is null, which the delegate must treat as unknown.
        return webViewClient.onRenderProcessGone(this.webView, new IRenderProcessGoneDetail() {
            @Nullable
            @Override
            public Boolean didCrash() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && detail != null) {

                    return detail.didCrash();
                }
                return null;
            }

            @Nullable
            @Override
            public Integer rendererPriorityAtExit() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && detail != null) {

                    return detail.rendererPriorityAtExit();
                }
                return null;
            }
        });
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {

        webViewClient.onScaleChanged(webView, oldScale, newScale);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, @NonNull WebResourceRequest request) {

        // A null result from the delegate returns null, which lets the WebView load the resource
        // itself.
        IWebResourceResponse web = webViewClient.shouldInterceptRequest(webView, DynamicProxy.dynamicProxy(IWebResourceRequest.class, request));
        if (web == null) {

            return null;
        }
        WebResourceResponse response = new WebResourceResponse(web.getMimeType(), web.getEncoding(), web.getData());
        // The status is always 200 OK, whatever the delegate's response represents; only MIME
        // type, encoding, body and headers come from the delegate.
        response.setStatusCodeAndReasonPhrase(200, "OK");
        response.setResponseHeaders(web.getResponseHeaders());
        return response;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        // The legacy URL-only overload follows the same conversion as the request overload,
        // including the fixed 200 OK status.
        IWebResourceResponse web = webViewClient.shouldInterceptRequest(webView, url);
        if (web == null) {

            return null;
        }
        WebResourceResponse response = new WebResourceResponse(web.getMimeType(), web.getEncoding(), web.getData());
        response.setStatusCodeAndReasonPhrase(200, "OK");
        response.setResponseHeaders(web.getResponseHeaders());
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // True from the delegate stops the WebView from loading the URL itself.
        return webViewClient.shouldOverrideUrlLoading(webView, url);
    }
}
