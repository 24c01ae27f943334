/*
 * A service worker client that never intercepts: shouldInterceptRequest always returns null, so
 * the web view loads each service worker request normally.
 */
package com.tencent.weg.web.base.webview.system;

import android.webkit.ServiceWorkerClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@RequiresApi
public class AndroidServiceClient extends ServiceWorkerClient {

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        return null;
    }
}
