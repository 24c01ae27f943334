/*
 * Supplies a set of default registrations: one lifecycle event implementation, seven interceptors,
 * eight service bindings and seven bridge objects, each returned by its own getter as a newly
 * built list. Events and interceptors are paired with ready-made instances, while services are
 * paired with implementation classes, so creating service objects is left to whatever consumes the
 * manifests. doInit does nothing and priority is a constant 0, so all behaviour lies in the lists.
 * Because every getter builds its list and its objects anew, calling a getter twice yields
 * separate instances.
 */
package com.tencent.weg.web.base;

import com.tencent.weg.web.api.component.IWebInitializer;
import com.tencent.weg.web.api.component.bridge.IWebBridge;
import com.tencent.weg.web.api.component.event.IWebEvent;
import com.tencent.weg.web.api.component.event.WebEventManifest;
import com.tencent.weg.web.api.component.interceptor.IWebInterceptor;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManifest;
import com.tencent.weg.web.api.component.service.IWebService;
import com.tencent.weg.web.api.component.service.WebServiceManifest;
import com.tencent.weg.web.api.event.WebViewLifecycleEvent;
import com.tencent.weg.web.api.interceptor.WebBackPressInterceptor;
import com.tencent.weg.web.api.interceptor.WebBridgePermissionInterceptor;
import com.tencent.weg.web.api.interceptor.WebResourceLoadInterceptor;
import com.tencent.weg.web.api.interceptor.WebSchemePermissionInterceptor;
import com.tencent.weg.web.api.interceptor.WebStartupParamPreHandleWebInterceptor;
import com.tencent.weg.web.api.interceptor.WebUrlLoadPermissionInterceptor;
import com.tencent.weg.web.api.interceptor.WebUrlPreHandleWebInterceptor;
import com.tencent.weg.web.api.service.WebAbilityService;
import com.tencent.weg.web.api.service.WebActionService;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.service.WebLogService;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.service.WebMultiLanguageService;
import com.tencent.weg.web.api.service.WebStorageService;
import com.tencent.weg.web.api.service.WebViewPoolService;
import com.tencent.weg.web.base.bridge.impl.DeviceAPI;
import com.tencent.weg.web.base.bridge.impl.LocationAPI;
import com.tencent.weg.web.base.bridge.impl.NetworkAPI;
import com.tencent.weg.web.base.bridge.impl.PerformanceAPI;
import com.tencent.weg.web.base.bridge.impl.StorageAPI;
import com.tencent.weg.web.base.bridge.impl.UIAPI;
import com.tencent.weg.web.base.bridge.impl.WebAbilityAPI;
import com.tencent.weg.web.base.event.WebViewLifecycleEventImpl;
import com.tencent.weg.web.base.interceptor.DefaultWebBackPressInterceptor;
import com.tencent.weg.web.base.interceptor.DefaultWebBridgePermissionInterceptor;
import com.tencent.weg.web.base.interceptor.DefaultWebResourceLoadInterceptor;
import com.tencent.weg.web.base.interceptor.DefaultWebSchemePermissionInterceptor;
import com.tencent.weg.web.base.interceptor.DefaultWebStartupParamPreHandleWebInterceptor;
import com.tencent.weg.web.base.interceptor.DefaultWebUrlLoadPermissionInterceptor;
import com.tencent.weg.web.base.interceptor.DefaultWebUrlPreHandleInterceptor;
import com.tencent.weg.web.base.service.DefaultWebAbilityService;
import com.tencent.weg.web.base.service.DefaultWebActionService;
import com.tencent.weg.web.base.service.DefaultWebConfigService;
import com.tencent.weg.web.base.service.DefaultWebLogService;
import com.tencent.weg.web.base.service.DefaultWebMonitorService;
import com.tencent.weg.web.base.service.DefaultWebMultiLanguageService;
import com.tencent.weg.web.base.service.DefaultWebStorageService;
import com.tencent.weg.web.base.service.DefaultWebViewPoolService;

import java.util.ArrayList;
import java.util.List;

public class DefaultWebInitializer implements IWebInitializer {

    /**
     * Does nothing; every registration from this initializer comes through the list getters below.
     */
    @Override
    public void doInit() {

    }

    @Override
    public int priority() {
        return 0;
    }

    /**
     * The single manifest pairs the WebViewLifecycleEvent type with a WebViewLifecycleEventImpl
     * instance created during this call.
     */
    @Override
    public List<WebEventManifest<? extends IWebEvent, ? extends IWebEvent>> getEventsImpl() {
        final List<WebEventManifest<? extends IWebEvent, ? extends IWebEvent>> list = new ArrayList<>();

        // event

        list.add(new WebEventManifest<>(WebViewLifecycleEvent.class, new WebViewLifecycleEventImpl()));

        return list;
    }

    /**
     * Seven manifests, each pairing an interceptor type with a newly created default instance; a
     * second call produces new instances rather than sharing the first ones.
     */
    @Override
    public List<WebInterceptorManifest<? extends IWebInterceptor, ? extends IWebInterceptor>> getInterceptorsImpl() {
        final List<WebInterceptorManifest<? extends IWebInterceptor, ? extends IWebInterceptor>> list = new ArrayList<>();

        // interceptor

        list.add(new WebInterceptorManifest<>(WebBackPressInterceptor.class, new DefaultWebBackPressInterceptor()));
        list.add(new WebInterceptorManifest<>(WebResourceLoadInterceptor.class, new DefaultWebResourceLoadInterceptor()));
        list.add(new WebInterceptorManifest<>(WebSchemePermissionInterceptor.class, new DefaultWebSchemePermissionInterceptor()));
        list.add(new WebInterceptorManifest<>(WebStartupParamPreHandleWebInterceptor.class, new DefaultWebStartupParamPreHandleWebInterceptor()));
        list.add(new WebInterceptorManifest<>(WebUrlLoadPermissionInterceptor.class, new DefaultWebUrlLoadPermissionInterceptor()));
        list.add(new WebInterceptorManifest<>(WebUrlPreHandleWebInterceptor.class, new DefaultWebUrlPreHandleInterceptor()));
        // BridgeDispatcher.dispatchCall requests a WebBridgePermissionInterceptor from
        // WebInterceptorManager before looking up any bridge method, and this manifest supplies a
        // default for that type.
        list.add(new WebInterceptorManifest<>(WebBridgePermissionInterceptor.class, new DefaultWebBridgePermissionInterceptor()));

        return list;
    }

    /**
     * Unlike events and interceptors, services are registered as implementation classes rather
     * than instances, so no service object is created here.
     */
    @Override
    public List<WebServiceManifest<? extends IWebService, ? extends IWebService>> getServicesImpl() {
        final List<WebServiceManifest<? extends IWebService, ? extends IWebService>> list = new ArrayList<>();

        list.add(new WebServiceManifest<>(WebAbilityService.class, DefaultWebAbilityService.class));
        list.add(new WebServiceManifest<>(WebConfigService.class, DefaultWebConfigService.class));
        list.add(new WebServiceManifest<>(WebLogService.class, DefaultWebLogService.class));
        // WebMonitorService is the type that BridgeDispatcher.reportBridgeCallFailed fetches
        // through WebServiceManager to record failed bridge calls.
        list.add(new WebServiceManifest<>(WebMonitorService.class, DefaultWebMonitorService.class));
        list.add(new WebServiceManifest<>(WebStorageService.class, DefaultWebStorageService.class));
        list.add(new WebServiceManifest<>(WebActionService.class, DefaultWebActionService.class));
        list.add(new WebServiceManifest<>(WebViewPoolService.class, DefaultWebViewPoolService.class));
        list.add(new WebServiceManifest<>(WebMultiLanguageService.class, DefaultWebMultiLanguageService.class));

        return list;
    }

    /**
     * Seven bridge objects, each newly created per call and returned bare, without a paired
     * interface type as the manifests above have.
     */
    @Override
    public List<IWebBridge> getWebBridgesImpl() {
        final List<IWebBridge> list = new ArrayList<>();

        list.add(new DeviceAPI());
        list.add(new NetworkAPI());
        list.add(new LocationAPI());
        list.add(new PerformanceAPI());
        list.add(new StorageAPI());
        list.add(new UIAPI());
        list.add(new WebAbilityAPI());

        return list;
    }

}
