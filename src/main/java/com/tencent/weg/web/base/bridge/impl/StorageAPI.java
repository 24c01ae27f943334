/*
 * Lets a web page keep small key-value settings in native storage through bridge calls. Every
 * method fetches WebStorageService from the service manager and does one call on it; the bound web
 * view is taken but not used. The write and remove calls answer success as soon as the service
 * call returns. The read calls pass the caller's default through to the service and return the
 * result as a one-key JSON object under "value", reporting any thrown error through the callback
 * instead.
 */
package com.tencent.weg.web.base.bridge.impl;

import com.tencent.weg.web.api.bridge.BindingCallback;
import com.tencent.weg.web.api.bridge.BindingParam;
import com.tencent.weg.web.api.bridge.BindingWebView;
import com.tencent.weg.web.api.bridge.BridgeCallback;
import com.tencent.weg.web.api.bridge.BridgeDoc;
import com.tencent.weg.web.api.bridge.JSAPI;
import com.tencent.weg.web.api.bridge.JSAPIModule;
import com.tencent.weg.web.api.component.bridge.IWebBridge;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebStorageService;
import com.tencent.weg.web.api.webview.BaseWEGWebView;

import org.json.JSONObject;

@JSAPIModule(name = "存储模块")
public class StorageAPI implements IWebBridge {
    private static final String TAG = "StorageAPI";

    @JSAPI(desc = "根据key清除指定存储的值")
    public void removeStorageByKey(@BindingWebView BaseWEGWebView weg, @BindingParam(value = "key", desc = "键") String key, @BindingCallback final BridgeCallback callback) {
        // Success is sent whenever remove returns, whether or not the key was stored.
        WebServiceManager.get(WebStorageService.class).remove(key);
        callback.success();
    }

    @JSAPI(desc = "存储字符串")
    public void putString(@BindingWebView BaseWEGWebView weg, @BindingParam(value = "key", desc = "键") String key, @BindingParam(value = "value", desc = "值") String value, @BindingCallback final BridgeCallback callback) {
        WebServiceManager.get(WebStorageService.class).putString(key, value);
        callback.success();
    }

    @JSAPI(desc = "存储布尔值")
    public void putBool(@BindingWebView BaseWEGWebView weg, @BindingParam(value = "key", desc = "键") String key, @BindingParam(value = "value", desc = "值") boolean value, @BindingCallback final BridgeCallback callback) {
        // Booleans go to their own typed setter, so reading this key back is done with getBool
        // rather than getString.
        WebServiceManager.get(WebStorageService.class).putBoolean(key, value);
        callback.success();
    }

    @JSAPI(desc = "存储数字")
    public void putNumber(@BindingWebView BaseWEGWebView weg, @BindingParam(value = "key", desc = "键") String key, @BindingParam(value = "value", desc = "值") float value, @BindingCallback final BridgeCallback callback) {
        // Numbers are stored as single-precision float, so large integers lose digits: 16777217
        // from the page is kept as 16777216.
        WebServiceManager.get(WebStorageService.class).putFloat(key, value);
        callback.success();
    }


    @JSAPI(desc = "获取字符串")
    public void getString(@BindingWebView BaseWEGWebView weg, @BindingParam(value = "key", desc = "键") String key, @BindingParam(value = "defaultValue", desc = "默认值", defaultValue = "") String defaultValue, @BindingCallback(desc = @BridgeDoc(key = "value", type = "string", desc = "获取到的值")) final BridgeCallback callback) {
        // The binding supplies an empty string as the default when the page omits defaultValue.
        String value = WebServiceManager.get(WebStorageService.class).getStringOrDefault(key, defaultValue);
        // The Object form of String.valueOf turns a null result into the text "null" rather than
        // dropping the key, since JSONObject.put with null would remove it.
        try {
            // Build via the JSON API so stored quotes or braces cannot break or inject into the result
            callback.success(new JSONObject().put("value", String.valueOf(value)));
        } catch (Throwable e) {
            callback.error("get string failed, cause=" + e);
        }
    }

    @JSAPI(desc = "获取布尔值")
    public void getBool(@BindingWebView BaseWEGWebView weg, @BindingParam(value = "key", desc = "键") String key, @BindingParam(value = "defaultValue", desc = "默认值", defaultValue = "false") boolean defaultValue, @BindingCallback(desc = @BridgeDoc(key = "value", type = "bool", desc = "获取到的值")) final BridgeCallback callback) {
        // The binding supplies false as the default when the page omits defaultValue.
        boolean value = WebServiceManager.get(WebStorageService.class).getBooleanOrDefault(key, defaultValue);

        try {
            // The boolean is inlined unquoted, giving {"value":true} or {"value":false}.
            callback.success(new JSONObject("{\"value\":" + value + "}"));
        } catch (Throwable e) {
            callback.error("get bool failed, cause=" + e);
        }
    }

    @JSAPI(desc = "获取数字")
    public void getNumber(@BindingWebView BaseWEGWebView weg, @BindingParam(value = "key", desc = "键") String key, @BindingParam(value = "defaultValue", desc = "默认值", defaultValue = "0") Float defaultValue, @BindingCallback(desc = @BridgeDoc(key = "value", type = "number", desc = "获取到的值")) final BridgeCallback callback) {
        // The binding supplies 0 as the default when the page omits defaultValue.
        float value = WebServiceManager.get(WebStorageService.class).getFloatOrDefault(key, defaultValue);

        try {
            // The float is written with Java's float formatting, so a stored 3.5 becomes
            // {"value":3.5} and a whole number 2 becomes {"value":2.0}.
            callback.success(new JSONObject("{\"value\":" + value + "}"));
        } catch (Throwable e) {
            callback.error("get number failed, cause=" + e);
        }
    }
}
