/*
 * Serves page resources from an offline package when the webview asks for it. The request is
 * looked up only if the webview's value store has the use flag set to true and names a package.
 * The SDK is then queried with that package, the page's base URL and the requested URL. Every
 * other case returns null.
 */
package com.tencent.weg.web.game.bridge;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.interceptor.WebResourceLoadInterceptor;
import com.tencent.weg.web.api.util.UrlUtil;
import com.tencent.weg.web.api.webview.IWebResourceResponse;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.offlinepackage.OfflinePackageSDK;
import com.tencent.weg.web.offlinepackage.entities.OfflinePackageResponse;

/**
 * 游戏页面资源加载拦截
 */
public class GameResourceLoadInterceptor implements WebResourceLoadInterceptor {

    @Nullable
    @Override
    public IWebResourceResponse onLoad(@Nullable IWebView webView, String url) {
        if (webView == null) {
            return null;
        }
        if (!webView.getValueStore().get(Constant.KEY_USE_OFFLINE_PACKAGE, Boolean.class, false)) {
            return null;
        }
        String packageName = webView.getValueStore().get(Constant.KEY_PKG_NAME, String.class, null);
        if (packageName == null) {
            return null;
        }
        // The page key is original_url with UrlUtil.getPureUrl applied, or an empty string when
        // absent, while the requested url is passed unchanged.
        OfflinePackageResponse response = OfflinePackageSDK.tryGetResource(packageName,
                UrlUtil.getPureUrl(webView.getValueStore().get("original_url",
                    String.class, "")), url);
        if (response == null) {
            return null;
        }
        // The SDK response's MIME type, encoding, data and headers are copied into the framework's
        // response type.
        return new IWebResourceResponse(response.getMimeType(), response.getEncoding(),
                response.getData(), response.getResponseHeaders());
    }
}
