package com.tencent.weg.web.api.webview;

import android.net.Uri;


/**
 * A resource request of either WebView kind; the kernels' requests are proxied onto it by method name.
 */
public interface IWebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();

    String getMethod();

}
