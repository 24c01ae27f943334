/*
 * Adds the on/off switches for offline resources and passes every other call to a
 * WebOfflineResourceManager it creates and owns. The manager's own isEnable asks the registered
 * service, so when this class is registered, its loads are gated by the switches checked here.
 */
package com.tencent.weg.web.base.service;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebOfflineResourceService;
import com.tencent.weg.web.api.service.WebStorageService;
import com.tencent.weg.web.api.webview.IWebResourceResponse;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.base.offlineresource.WebOfflineResourceManager;

public class DefaultWebOfflineResourceService implements WebOfflineResourceService {

    private final WebOfflineResourceManager offlineResourceManager;

    public DefaultWebOfflineResourceService() {
        this.offlineResourceManager = new WebOfflineResourceManager();
    }

    @Override
    public void downloadResource(String domain, String downloadUrl) {
        offlineResourceManager.downloadResource(domain, downloadUrl);
    }

    @Override
    public boolean isEnable(IWebView webView) {
        // 全局开关
        WebStorageService webStorageService = WebServiceManager.get(WebStorageService.class);
        // If the key was never stored, the feature counts as on.
        boolean globalSwitch = webStorageService.getBooleanOrDefault("global_use_offline_res", true);
        // A null web view means a check without a page, so only the global switch applies.
        if (webView == null) {
            return globalSwitch;
        } else {
            // 全局开关打开时才读取局部开关
            return globalSwitch && webView.getStartParams().useOfflineResource();
        }
    }

    @Override
    public IWebResourceResponse onLoad(IWebView webView, String url) {
        return offlineResourceManager.onLoad(webView, url);
    }

    @Override
    public boolean clean(String domain) {
        return offlineResourceManager.clean(domain);
    }

    @Override
    public boolean cleanAll() {
        return offlineResourceManager.cleanAll();
    }
}
