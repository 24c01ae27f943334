package com.tencent.weg.web.base.interceptor;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.interceptor.WebUrlLoadPermissionInterceptor;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.service.WebStorageService;
import com.tencent.weg.web.api.startup.InitParams;
import com.tencent.weg.web.api.webview.IWebView;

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
            if (url.matches(denyString)) {
                return true;
            }

        }
        if (allowList.length == 0) {
            return false;
        }
        for (String allowString : allowList) {
            if (url.equals(allowString)) {
                return false;
            }
            if (url.startsWith(allowString)) {
                return false;
            }
            if (url.matches(allowString)) {
                return false;
            }
        }
        return true;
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
