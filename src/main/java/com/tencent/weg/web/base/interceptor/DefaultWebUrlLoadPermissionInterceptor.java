/*
 * Decides whether a URL load should be blocked, using deny and allow lists. intercept first checks
 * the global_intercept_url switch (default true). It then uses the web view's own start-parameter
 * lists if either is non-empty, otherwise the lists from the global InitParams. It allows the URL
 * when both sources are empty.
 */
package com.tencent.weg.web.base.interceptor;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.interceptor.WebUrlLoadPermissionInterceptor;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.service.WebStorageService;
import com.tencent.weg.web.api.startup.InitParams;
import com.tencent.weg.web.api.webview.IWebView;

import java.util.regex.PatternSyntaxException;

public class DefaultWebUrlLoadPermissionInterceptor implements WebUrlLoadPermissionInterceptor {

    private boolean shouldIntercept(String url, String[] denyList, String[] allowList) {
        // 黑名单优先级高于白名单
        for (String denyString : denyList) {
            if (url.equals(denyString)) {
                return true;
            }
            if (url.startsWith(denyString)) {
                return true;
            }
            try {
                if (url.matches(denyString)) {
                    return true;
                }
            } catch (PatternSyntaxException ignored) {
                // 非正则的配置项不参与正则匹配
            }

        }
        if (allowList.length == 0) {
            return false;
        }
        for (String allowString : allowList) {
            if (url.equals(allowString)) {
                return false;
            }
            if (hasAllowedPrefix(url, allowString)) {
                return false;
            }
            try {
                if (url.matches(allowString)) {
                    return false;
                }
            } catch (PatternSyntaxException ignored) {
                // 非正则的配置项不参与正则匹配
            }
        }
        return true;
    }

    private static boolean hasAllowedPrefix(String url, String prefix) {
        if (!url.startsWith(prefix)) {
            return false;
        }
        int hostStart = prefix.indexOf("://");
        if (url.length() == prefix.length() || hostStart < 0) {
            return true;
        }
        hostStart += 3;
        if (hostStart >= prefix.length() || prefix.indexOf('/', hostStart) >= 0) {
            return true;
        }
        char next = url.charAt(prefix.length());
        return next == '/' || next == '?' || next == '#' || next == ':';
    }


    @Override
    public boolean intercept(IWebView webView, String url) {
        boolean intercept = WebServiceManager.get(WebStorageService.class).getBooleanOrDefault("global_intercept_url", true);
        if (!intercept) {
            return false;
        }
        String[] denyList = webView.getStartParams().getLoadBlackList();
        String[] allowList = webView.getStartParams().getLoadWhiteList();
        if (denyList.length != 0 || allowList.length != 0) {
            return shouldIntercept(url, denyList, allowList);
        }
        InitParams defaultInitParams = WebServiceManager.get(WebConfigService.class).getInitParams();
        denyList = defaultInitParams.getLoadBlackList();
        allowList  = defaultInitParams.getLoadWhiteList();
        if (denyList.length != 0 || allowList.length != 0) {
            return shouldIntercept(url, denyList, allowList);
        }
        return false;
    }
}
