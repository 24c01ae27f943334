/*
 * Registers the debug module with the web framework. doInit applies two flags read from
 * WebStorageService: remote debugging of WebView contents, off unless "open_chrome_debug" is set,
 * and the offline package optimized cache, on unless "global_use_optimized_offline" is cleared.
 * The getters supply the debug interceptors as instances keyed by their API types, and the debug
 * services as implementation classes. No events or bridges are added.
 */
package com.tencent.weg.web.debug;

import android.webkit.WebView;

import com.tencent.weg.web.api.component.IWebInitializer;
import com.tencent.weg.web.api.component.bridge.IWebBridge;
import com.tencent.weg.web.api.component.event.IWebEvent;
import com.tencent.weg.web.api.component.event.WebEventManifest;
import com.tencent.weg.web.api.component.interceptor.IWebInterceptor;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManifest;
import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.component.service.WebServiceManifest;
import com.tencent.weg.web.api.interceptor.WebUrlLoadPermissionInterceptor;
import com.tencent.weg.web.api.interceptor.WebUrlPreHandleWebInterceptor;
import com.tencent.weg.web.api.service.WebConsoleLogService;
import com.tencent.weg.web.api.service.WebDebugService;
import com.tencent.weg.web.api.service.WebStorageService;
import com.tencent.weg.web.debug.console.WebConsoleLogServiceImpl;
import com.tencent.weg.web.debug.interceptor.DebugWebUrlLoadPermissionInterceptor;
import com.tencent.weg.web.debug.interceptor.DebugWebUrlPreHandleInterceptor;
import com.tencent.weg.web.offlinepackage.OfflinePackageSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DebugInitializer implements IWebInitializer {

    @Override
    public int priority() {
        // The framework uses this value to order initializers.
        return 2;
    }


    @Override
    public void doInit() {
        // This is a static, process-wide switch on android.webkit.WebView, so it affects every
        // WebView in the process.
        WebView.setWebContentsDebuggingEnabled(
                WebServiceManager.get(WebStorageService.class).getBooleanOrDefault("open_chrome_debug", false)
        );
        // 全局控制离线优化开关，默认打开
        OfflinePackageSDK.setUseOptimizedCache(
                WebServiceManager.get(WebStorageService.class).getBooleanOrDefault("global_use_optimized_offline", true)
        );
    }

    @Override
    public List<WebEventManifest<? extends IWebEvent, ? extends IWebEvent>> getEventsImpl() {
        // Returns a fresh mutable list on each call.
        return new ArrayList<>();
    }

    @Override
    public List<WebInterceptorManifest<? extends IWebInterceptor, ? extends IWebInterceptor>> getInterceptorsImpl() {
        List<WebInterceptorManifest<? extends IWebInterceptor, ? extends IWebInterceptor>> interceptors = new ArrayList<>();
        // Interceptors are registered as ready-made instances under the API interceptor types they
        // replace.
        interceptors.add(
                new WebInterceptorManifest<>(
                        WebUrlPreHandleWebInterceptor.class,
                        new DebugWebUrlPreHandleInterceptor()
                )
        );
        interceptors.add(
                new WebInterceptorManifest<>(
                        WebUrlLoadPermissionInterceptor.class,
                        new DebugWebUrlLoadPermissionInterceptor()
                )
        );
        return interceptors;
    }

    @Override
    public List<WebServiceManifest<? extends IWebService, ? extends IWebService>> getServicesImpl() {
        List<WebServiceManifest<? extends IWebService, ? extends IWebService>> services = new ArrayList<>();
        // Services are registered by implementation class, not instance, so their creation is left
        // to WebServiceManager.
        services.add(new WebServiceManifest<>(WebDebugService.class, WebDebugServiceImpl.class));
        services.add(new WebServiceManifest<>(WebConsoleLogService.class, WebConsoleLogServiceImpl.class));
        return services;
    }

    @Override
    public List<IWebBridge> getWebBridgesImpl() {
        // The returned list is immutable, so callers must not add to it.
        return Collections.emptyList();
    }
}
