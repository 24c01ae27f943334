/*
 * Adapts the X5 SDK's WebViewClient callbacks to the IWebViewClient interface. Each callback is
 * forwarded to the delegate given at construction, with the IWebView held here passed in place of
 * the SDK WebView the callback receives. Where the SDK hands over its own types, they are wrapped
 * first: X5 handlers for auth and SSL, DynamicProxy for SSL errors and resource requests, and an
 * anonymous object for render-process details. Intercepted responses from the delegate are
 * converted back into SDK WebResourceResponse objects. The SDK view is read only once, for its
 * current URL in the older onReceivedError overload.
 */
package com.tencent.weg.web.base.webview.x5;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.weg.web.api.util.UrlUtil;
import com.tencent.weg.web.api.webview.IRenderProcessGoneDetail;
import com.tencent.weg.web.api.webview.ISslError;
import com.tencent.weg.web.api.webview.IWebResourceRequest;
import com.tencent.weg.web.api.webview.IWebResourceResponse;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.api.webview.IWebViewClient;
import com.tencent.weg.web.base.util.DynamicProxy;

public class X5WebViewClient extends WebViewClient {
    /**
     * Handed to every delegate callback instead of the SDK WebView, so the delegate never sees X5
     * types.
     */
    private final IWebView mWebView;
    private final IWebViewClient mWebViewClient;

    public X5WebViewClient(IWebView webView, IWebViewClient webViewClient) {
        mWebView = webView;
        mWebViewClient = webViewClient;
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        mWebViewClient.onLoadResource(mWebView, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        mWebViewClient.onPageFinished(mWebView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        mWebViewClient.onPageStarted(mWebView, url, bitmap);
    }


    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Main-frame status is inferred by comparing the failing URL with the URL the view
        // currently shows, as decided by UrlUtil.isSameUrl.
        mWebViewClient.onReceivedError(mWebView,
                UrlUtil.isSameUrl(failingUrl, webView.getUrl()),
                errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        mWebViewClient.onReceivedHttpAuthRequest(mWebView, new X5HttpAuthHandler(httpAuthHandler), host, realm);
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        // When the SDK supplies no response, status code 0 is reported instead.
        mWebViewClient.onReceivedHttpError(mWebView, webResourceRequest.isForMainFrame(),
                webResourceResponse != null ?
                        webResourceResponse.getStatusCode() :
                        0, webResourceRequest.getUrl().toString());
    }

    @Override
    public void onReceivedLoginRequest(WebView webView, String realm, String account, String args) {
        mWebViewClient.onReceivedLoginRequest(mWebView, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The SSL error is exposed to the delegate as an ISslError through DynamicProxy, and the
        // handler is wrapped so the delegate can answer it without SDK types.
        mWebViewClient.onReceivedSslError(mWebView, new X5SslErrorHandler(sslErrorHandler),
                DynamicProxy.dynamicProxy(ISslError.class, sslError));
    }

    public boolean onRenderProcessGone(WebView webView, WebViewClient.RenderProcessGoneDetail detail) {
        // The wrapper reads the SDK detail lazily; didCrash yields null when the SDK passed no
        // detail.
        return mWebViewClient.onRenderProcessGone(mWebView, new IRenderProcessGoneDetail() {

            @Override
            public Boolean didCrash() {
                return detail != null ? detail.didCrash() : null;
            }

            @Override
            public Integer rendererPriorityAtExit() {
                // Reports 0 whatever the SDK detail holds, since the value is not taken from it.
                return 0;
            }
        });
    }

    @Override
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        mWebViewClient.onScaleChanged(mWebView, oldScale, newScale);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // The SDK request is exposed to the delegate as an IWebResourceRequest through
        // DynamicProxy.
        IWebResourceResponse iWebResourceResponse = mWebViewClient.shouldInterceptRequest(mWebView, DynamicProxy.dynamicProxy(IWebResourceRequest.class, webResourceRequest));
        // Returning null tells the SDK to load the resource itself.
        if (iWebResourceResponse == null)
            return null;
        WebResourceResponse response = new WebResourceResponse(iWebResourceResponse.getMimeType(), iWebResourceResponse.getEncoding(), iWebResourceResponse.getData());
        // Every intercepted response is reported as 200 OK whatever the delegate's data, with the
        // delegate's MIME type, encoding and headers copied over.
        response.setStatusCodeAndReasonPhrase(200, "OK");
        response.setResponseHeaders(iWebResourceResponse.getResponseHeaders());
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The delegate's answer decides whether the SDK cancels its own loading of this URL.
        return mWebViewClient.shouldOverrideUrlLoading(mWebView, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Main-frame status comes from the request here, unlike the URL comparison in the older
        // overload.
        mWebViewClient.onReceivedError(mWebView, request.isForMainFrame(),
                error.getErrorCode(),
                error.getDescription().toString(),
                request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // Same conversion as the request-based overload, but the delegate receives only the URL
        // string.
        IWebResourceResponse iWebResourceResponse = mWebViewClient.shouldInterceptRequest(mWebView, url);
        if (iWebResourceResponse == null)
            return null;
        WebResourceResponse response = new WebResourceResponse(iWebResourceResponse.getMimeType(), iWebResourceResponse.getEncoding(), iWebResourceResponse.getData());
        response.setStatusCodeAndReasonPhrase(200, "OK");
        response.setResponseHeaders(iWebResourceResponse.getResponseHeaders());
        return response;
    }
}
