/*
 * Supplies the game-side parts to the web framework as manifests, each pairing an API type with
 * the implementation to use. Events, the resource interceptor and the bridge are given as new
 * instances on every call, while the log and monitor services are given as classes. The list
 * getters build fresh lists each time, doInit does nothing, and priority returns a fixed 1.
 */
package com.tencent.weg.web.game.bridge;

import com.tencent.weg.web.api.component.IWebInitializer;
import com.tencent.weg.web.api.component.bridge.IWebBridge;
import com.tencent.weg.web.api.component.event.IWebEvent;
import com.tencent.weg.web.api.component.event.WebEventManifest;
import com.tencent.weg.web.api.component.interceptor.IWebInterceptor;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManifest;
import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.component.service.WebServiceManifest;
import com.tencent.weg.web.api.event.WebEventReceiver;
import com.tencent.weg.web.api.event.WebPageLifecycleEvent;
import com.tencent.weg.web.api.event.WebViewEvent;
import com.tencent.weg.web.api.event.WebViewLifecycleEvent;
import com.tencent.weg.web.api.interceptor.WebResourceLoadInterceptor;
import com.tencent.weg.web.api.service.WebLogService;
import com.tencent.weg.web.api.service.WebMonitorService;

import java.util.ArrayList;
import java.util.List;

public class GameBridgeInitializer implements IWebInitializer {

    @Override
    public List<WebEventManifest<? extends IWebEvent, ? extends IWebEvent>> getEventsImpl() {
        List<WebEventManifest<? extends IWebEvent, ? extends IWebEvent>> events = new ArrayList<>();
        // The receiver, view, page-lifecycle and view-lifecycle events each get their own game
        // implementation, paired by the interface they serve.
        events.add(new WebEventManifest<>(WebEventReceiver.class, new GameWebEventReceiver()));
        events.add(new WebEventManifest<>(WebViewEvent.class, new GameWebViewEvent()));
        events.add(
                new WebEventManifest<>(WebPageLifecycleEvent.class, new GameWebPageLifecycleEvent()));
        events.add(
                new WebEventManifest<>(WebViewLifecycleEvent.class, new GameWebViewLifecycleEvent()));
        return events;
    }

    @Override
    public List<WebInterceptorManifest<? extends IWebInterceptor, ? extends IWebInterceptor>>
    getInterceptorsImpl() {
        List<WebInterceptorManifest<? extends IWebInterceptor, ? extends IWebInterceptor>>
                interceptors = new ArrayList<>();
        // Resource loading is the only interception point this initializer registers.
        interceptors.add(new WebInterceptorManifest<>(WebResourceLoadInterceptor.class,
                new GameResourceLoadInterceptor()));
        return interceptors;
    }

    @Override
    public List<WebServiceManifest<? extends IWebService, ? extends IWebService>> getServicesImpl() {
        List<WebServiceManifest<? extends IWebService, ? extends IWebService>> services =
                new ArrayList<>();
        // Unlike events and interceptors, services are given by class, so this code creates no
        // instance of them.
        services.add(new WebServiceManifest<>(WebLogService.class, GameWebLogService.class));
        services.add(new WebServiceManifest<>(WebMonitorService.class, GameReportService.class));
        return services;
    }

    @Override
    public List<IWebBridge> getWebBridgesImpl() {
        List<IWebBridge> bridges = new ArrayList<>();
        // The offline package module is the only bridge this initializer adds.
        bridges.add(new GameOfflinePackageAPI());
        return bridges;
    }

    @Override
    public void doInit() {

    }

    @Override
    public int priority() {
        // A constant 1; how it is ranked against other initializers is decided by the caller.
        return 1;
    }
}
