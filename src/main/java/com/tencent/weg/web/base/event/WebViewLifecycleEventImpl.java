/*
 * Bridges web view lifecycle callbacks to other components. Every callback except onCreate passes
 * itself and the view to a static method on WebViewLifecycleDispatcher, while onCreate reports a
 * monitoring event instead of forwarding. The dispatcher is reached statically, so the class keeps
 * no state of its own and one instance can serve any number of views.
 */
package com.tencent.weg.web.base.event;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.event.impl.DefaultWebViewLifecycleEvent;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.startup.StartupParamDocUtil;
import com.tencent.weg.web.api.webview.IWebView;

import java.util.HashMap;

import unnamed.WebViewLifecycleDispatcher;

/**
 * 通过该类转发生命周期事件
 */
public class WebViewLifecycleEventImpl implements DefaultWebViewLifecycleEvent {
    @Override
    public void onAttach(IWebView view) {
        WebViewLifecycleDispatcher.onCreate(this, view);
    }

    @Override
    public void onCreate(IWebView view, AbsStartupParams absStartupParams, boolean usePreloadWebView) {
        // Collects the create_web event fields. absStartupParams must be non-null: the instanceof
        // test alone would just yield false, but the launch_params entry calls its
        // getStartupParamsInfo.
        HashMap<String, Object> map = new HashMap<>();
        map.put("sdkVersion", WebServiceManager.get(WebConfigService.class).getSdkVersionName());
        map.put("is_page", absStartupParams instanceof PageStartupParams);
        map.put("is_use_preload_web_view", usePreloadWebView);
        // Launch parameters are stored as JSON text rather than as a JSON object, so the map holds
        // only strings and booleans.
        map.put("launch_params", StartupParamDocUtil.startupParamsToJson(absStartupParams.getStartupParamsInfo()).toString());
        WebServiceManager.get(WebMonitorService.class).event(view, "create_web", map);
    }

    @Override
    public void onDestroy(IWebView view) {
        WebViewLifecycleDispatcher.onResume(this, view);
    }

    @Override
    public void onDetach(IWebView view) {
        WebViewLifecycleDispatcher.onPause(this, view);
    }

    @Override
    public void onHide(IWebView view) {
        WebViewLifecycleDispatcher.onStop(this, view);
    }

    @Override
    public void onPause(IWebView view) {
        WebViewLifecycleDispatcher.onStart(this, view);
    }

    @Override
    public void onRecycle(IWebView view) {
        WebViewLifecycleDispatcher.onDestroy(this, view);
    }

    @Override
    public void onResume(IWebView view) {
        WebViewLifecycleDispatcher.onAttach(this, view);
    }

    @Override
    public void onShow(IWebView view) {
        WebViewLifecycleDispatcher.onDetach(this, view);
    }
}
