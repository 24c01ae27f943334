/*
 * Callbacks that an IWebView raises for navigation, resource loads, page start and finish, and
 * errors. Authentication and certificate problems arrive with IHttpAuthHandler or ISslErrorHandler
 * objects, on which the client calls proceed or cancel.
 */
package com.tencent.weg.web.api.webview;

import android.graphics.Bitmap;

public interface IWebViewClient {

    boolean shouldOverrideUrlLoading(IWebView view, String url);

    void onLoadResource(IWebView view, String url);

    IWebResourceResponse shouldInterceptRequest(IWebView view, String url);

    /**
     * Request-object overload of the URL-string interception above; both return an
     * IWebResourceResponse.
     */
    IWebResourceResponse shouldInterceptRequest(IWebView view, IWebResourceRequest resourceRequest);

    void onPageStarted(IWebView view, String url, Bitmap favicon);

    void onPageFinished(IWebView view, String url);

    void onReceivedError(IWebView view, boolean isMainFrame, int errorCode, String description, String fallUrl);

    boolean onRenderProcessGone(IWebView view, IRenderProcessGoneDetail detail);

    void onReceivedHttpAuthRequest(IWebView view, IHttpAuthHandler handler, String host, String realm);

    void onReceivedSslError(IWebView view, ISslErrorHandler handler, ISslError error);

    void onReceivedLoginRequest(IWebView view, String realm, String account, String args);

    /**
     * Separate from onReceivedError: this one carries an HTTP error code and reason, with
     * isMainFrame as there.
     */
    void onReceivedHttpError(IWebView view, boolean isMainFrame, int errorCode, String reason);

    void onScaleChanged(IWebView view, float oldScale, float newScale);

}
