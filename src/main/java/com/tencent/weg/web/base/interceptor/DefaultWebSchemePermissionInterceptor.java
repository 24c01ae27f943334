/*
 * Decides how a non-web link from the page is opened outside the web view. It acts when the
 * URL-load permission interceptor does not block the URL, or when the global_intercept_scheme
 * switch in WebStorageService is off. In that case http(s) links go to an ACTION_VIEW intent, and
 * other schemes are parsed as intent URIs and started only if some activity resolves them. Every
 * path returns true, including failures, which are only logged.
 */
package com.tencent.weg.web.base.interceptor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tencent.weg.web.api.component.interceptor.DefaultInterceptorResolver;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.interceptor.WebSchemePermissionInterceptor;
import com.tencent.weg.web.api.interceptor.WebUrlLoadPermissionInterceptor;
import com.tencent.weg.web.api.service.WebStorageService;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IWebView;

import java.util.List;

public class DefaultWebSchemePermissionInterceptor implements WebSchemePermissionInterceptor {
    private static final String TAG = "WebUrlLoadWebInterceptorImpl";
    @Override
    public boolean handleScheme(IWebView webView, String url) {
        boolean switchOpen = WebServiceManager.get(WebStorageService.class).getBooleanOrDefault("global_intercept_scheme", true);
        // The switch defaults to true when unset. With it off, the interceptor's verdict is
        // ignored. With it on, a blocked URL is dropped without any action.
        if (!WebInterceptorManager.get(WebUrlLoadPermissionInterceptor.class, false, DefaultInterceptorResolver.boolResolver).intercept(webView, url) || !switchOpen) {
            WebLog.i(TAG, "handleScheme scheme=" + url);
            try {
                if (url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    webView.getContext().startActivity(intent);
                    return true;
                }
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector means a target named inside the URI is not
                // used. The activity is resolved from the intent's action, data and categories.
                intent.setComponent(null);
                intent.setSelector(null);
                List<ResolveInfo> installed = webView.getContext()
                        .getPackageManager()
                        .queryIntentActivities(intent, 0);
                // With no matching activity, the link is consumed silently rather than launched.
                if(installed.isEmpty()) {
                    return true;
                };
                Activity activity = UIUtil.getActivityFromView(webView.getView());
                // Launching needs an Activity found from the web view's view. Without one, nothing
                // starts, and request code -1 asks for no result.
                if (activity != null) {
                    activity.startActivityIfNeeded(intent, -1);
                }
                return true;
            } catch (Throwable throwable) {
                WebLog.e(TAG, "handle scheme failed", throwable);
                return true;
            }
        }
        return true;
    }
}
