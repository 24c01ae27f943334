/*
 * Hands a download URL to the system as an ACTION_VIEW intent started from the hosting activity,
 * so another app or the browser deals with it; a missing activity or any failure only stops the
 * attempt.
 */
package com.tencent.weg.web.base.webview.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.api.webview.IWebViewDownloadListener;

public class WebViewDownloadListenerImpl implements IWebViewDownloadListener {

    private static final String TAG = "WebViewDownloadListenerImpl";

    @Override
    public void onDownloadStart(IWebView webView, @Nullable String url, @Nullable String userAgent, @Nullable String contentDisposition, @Nullable String mimetype, long contentLength) {
        WebLog.d(TAG, "WebView start to download: " + url);
        // Uri.parse throws on a null URL and startActivity throws when no app accepts the intent;
        // the catch reduces both to a warning.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Activity activity = UIUtil.getActivityFromContext(webView.getContext());
            if (activity == null) {
                return;
            }
            activity.startActivity(intent);
        } catch (Throwable e) {
            // 启动失败时仅记录日志
            WebLog.w(TAG, "onDownloadStart failed", e);
        }
    }

}
