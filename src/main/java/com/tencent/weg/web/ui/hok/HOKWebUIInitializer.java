/*
 * Registers the HOK web UI parts with the web container through IWebInitializer: one WebViewEvent
 * handler, a UI factory service and a multi-language service, with no interceptors, no bridges and
 * an empty init step. Each manifest pairs an interface with its implementation. Events are given
 * as ready instances, while services are given as implementation classes.
 */
package com.tencent.weg.web.ui.hok;

import com.tencent.weg.web.api.component.IWebInitializer;
import com.tencent.weg.web.api.component.bridge.IWebBridge;
import com.tencent.weg.web.api.component.event.IWebEvent;
import com.tencent.weg.web.api.component.event.WebEventManifest;
import com.tencent.weg.web.api.component.interceptor.IWebInterceptor;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManifest;
import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.component.service.WebServiceManifest;
import com.tencent.weg.web.api.event.WebViewEvent;
import com.tencent.weg.web.api.service.WebMultiLanguageService;
import com.tencent.weg.web.api.service.WebUIFactoryService;
import com.tencent.weg.web.ui.hok.event.HokWebViewEventImpl;
import com.tencent.weg.web.ui.hok.service.HOKWebMultiLanguageService;
import com.tencent.weg.web.ui.hok.ui.WebUIFactoryServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HOKWebUIInitializer implements IWebInitializer {

    @Override
    public List<WebEventManifest<? extends IWebEvent, ? extends IWebEvent>> getEventsImpl() {
        List<WebEventManifest<? extends IWebEvent, ? extends IWebEvent>> events =
                new ArrayList<>();
        // A new HokWebViewEventImpl instance is made on each call, so callers that call twice get
        // two separate handlers.
        events.add(new WebEventManifest<>(WebViewEvent.class, new HokWebViewEventImpl()));
        return events;
    }

    @Override
    public List<WebInterceptorManifest<? extends IWebInterceptor, ? extends IWebInterceptor>> getInterceptorsImpl() {
        // Returns a new mutable list on each call, unlike getWebBridgesImpl.
        return new ArrayList<>();
    }

    @Override
    public List<WebServiceManifest<? extends IWebService, ? extends IWebService>> getServicesImpl() {
        List<WebServiceManifest<? extends IWebService, ? extends IWebService>> services =
                new ArrayList<>();
        // Services are given as classes, not objects, so no instance is built here.
        services.add(
                new WebServiceManifest<>(
                        WebUIFactoryService.class,
                        WebUIFactoryServiceImpl.class));
        services.add(new WebServiceManifest<>(
                WebMultiLanguageService.class,
                HOKWebMultiLanguageService.class
        ));
        return services;
    }

    @Override
    public List<IWebBridge> getWebBridgesImpl() {
        // Collections.emptyList is immutable, so adding to the returned list throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public void doInit() {
    }

    @Override
    public int priority() {
        return 1;
    }

}
