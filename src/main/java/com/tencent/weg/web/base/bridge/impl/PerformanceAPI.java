/*
 * Receives timing data from the web page and turns it into a native performance report.
 * reportPerformance first stores the raw object in the web view's value store. MonitorUtil then
 * calculates metrics for the web view and merges in the common parameters; listeners get the
 * result through the event manager, a ready flag is set, and the monitor service receives the same
 * map under the page_performance name. reportResourcePerformance only keeps the per-resource array
 * in the value store.
 */
package com.tencent.weg.web.base.bridge.impl;

import com.tencent.weg.web.api.bridge.BindingCallback;
import com.tencent.weg.web.api.bridge.BindingParam;
import com.tencent.weg.web.api.bridge.BindingWebView;
import com.tencent.weg.web.api.bridge.BridgeCallback;
import com.tencent.weg.web.api.bridge.JSAPI;
import com.tencent.weg.web.api.bridge.JSAPIModule;
import com.tencent.weg.web.api.component.bridge.IWebBridge;
import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.event.WebPerformanceDataReadyEvent;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.util.MonitorUtil;
import com.tencent.weg.web.api.webview.BaseWEGWebView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@JSAPIModule(name = "性能模块")
public class PerformanceAPI implements IWebBridge {
    @JSAPI(desc = "上报性能数据到Native")
    public void reportPerformance(@BindingWebView BaseWEGWebView weg, @BindingParam(value = "data", desc = "性能数据") JSONObject data, @BindingCallback final BridgeCallback callback) {
        // 把数据存入 Map 中。
        weg.getValueStore().put("web_performance_data", data);

        HashMap<String, Object> performanceData = MonitorUtil.calculatePerformance(weg);
        // Common parameters are added after the calculated metrics, so on a shared key the common
        // value replaces the calculated one.
        performanceData.putAll(MonitorUtil.buildCommonParams(weg));
        WebEventManager.get(WebPerformanceDataReadyEvent.class).onPerformanceReady(weg, performanceData);
        // The flag is set only after the listeners have received the data.
        weg.getValueStore().put("performance_ready", true);

        WebServiceManager.get(WebMonitorService.class).performance(weg, "page_performance", performanceData);

        callback.success();
    }

    @JSAPI(desc = "上报资源加载数据到Native")
    public void reportResourcePerformance(@BindingWebView BaseWEGWebView weg, @BindingParam(value = "data", desc = "资源加载数据") JSONArray data, @BindingCallback final BridgeCallback callback) {
        // 把数据存入 Map 中。
        weg.getValueStore().put("web_resource_performance_data", data);
        // No report is sent here; the array is only kept in the value store.
        callback.success();
    }
}
