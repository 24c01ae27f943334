/*
 * Contract for a setup unit that supplies bridges, events, interceptors and services, runs its own
 * setup in doInit and reports a priority.
 */
package com.tencent.weg.web.api.component;

import com.tencent.weg.web.api.component.bridge.IWebBridge;
import com.tencent.weg.web.api.component.event.IWebEvent;
import com.tencent.weg.web.api.component.event.WebEventManifest;
import com.tencent.weg.web.api.component.interceptor.IWebInterceptor;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManifest;
import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.component.service.WebServiceManifest;

import java.util.List;

public interface IWebInitializer {


    /**
     * Bridge instances of the type that WebBridgeManager.registerBridge accepts.
     */
    List<IWebBridge> getWebBridgesImpl();

    List<WebEventManifest<? extends IWebEvent, ? extends IWebEvent>> getEventsImpl();

    List<WebInterceptorManifest<? extends IWebInterceptor, ? extends IWebInterceptor>> getInterceptorsImpl();

    List<WebServiceManifest<? extends IWebService, ? extends IWebService>> getServicesImpl();

    void doInit();

    /**
     * 获取初始化器优先级
     *
     * @return 优先级
     */
    int priority();
}
