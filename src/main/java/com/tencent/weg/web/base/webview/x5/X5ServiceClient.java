/*
 * Serves service worker fetches from the app's resource-load interceptor. Only GET requests are
 * offered to the WebResourceLoadInterceptor obtained from WebInterceptorManager, and its result is
 * rebuilt into an X5 WebResourceResponse. Any other method, or a null result, returns null so X5
 * fetches the resource normally.
 */
package com.tencent.weg.web.base.webview.x5;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tencent.smtt.export.external.interfaces.ServiceWorkerClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.weg.web.api.component.interceptor.DefaultInterceptorResolver;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManager;
import com.tencent.weg.web.api.interceptor.WebResourceLoadInterceptor;
import com.tencent.weg.web.api.webview.IWebResourceResponse;

import java.util.Locale;

@RequiresApi
public class X5ServiceClient extends ServiceWorkerClient {

  @Nullable
  @Override
  public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
    // The method is lower-cased with Locale.ROOT so "GET" matches on every device locale.
    if (request.getMethod().toLowerCase(Locale.ROOT).equals("get")) {
      WebResourceLoadInterceptor interceptor =
          WebInterceptorManager.getWithInterceptor(
              WebResourceLoadInterceptor.class, DefaultInterceptorResolver.noNullResolver);

      // A service worker request has no web view attached, so null is passed as the first
      // interceptor argument.
      IWebResourceResponse onLoadData = interceptor.onLoad(null, String.valueOf(request.getUrl()));
      if (onLoadData == null) {
          return null;
      }
      WebResourceResponse response = new WebResourceResponse(onLoadData.getMimeType(), onLoadData.getEncoding(), onLoadData.getData());
      // The status is always 200 OK; only MIME type, encoding, body and headers come from the
      // interceptor.
      response.setStatusCodeAndReasonPhrase(200, "OK");
      response.setResponseHeaders(onLoadData.getResponseHeaders());
      return response;
    }
    return null;
  }
}
