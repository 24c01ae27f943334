/*
 * Exposes the offline package SDK to page scripts as bridge calls, and each call reports back
 * through its callback. Query calls build a JSON object and report a JSONException through
 * callback.error. The enable and clean calls forward straight to the SDK and then always report
 * success. The bound webview is read only by isUsedOfflinePackage.
 */
package com.tencent.weg.web.game.bridge;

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
import com.tencent.weg.web.offlinepackage.OfflinePackageSDK;
import com.tencent.weg.web.offlinepackage.entities.PackageInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏内的离线包模块
 */
@JSAPIModule(name = "离线包模块, 仅游戏内可使用")
public class GameOfflinePackageAPI implements IWebBridge {
    /**
     * Each local package becomes an object with appName, packageMd5 and version taken from its
     * name, key and version, and all of them are wrapped under data. With no packages the result
     * is {"data":[]}.
     */
    @JSAPI(desc = "获取当前本地存在的离线包信息")
    public void getLocalOfflinePackage(
            @BindingWebView BaseWEGWebView webView,
            @BindingCallback(
                    desc =
                            @BridgeDoc(
                                    desc = "本地所有离线包信息, 参考示例：{\"appName\":\"app\",\"enable\":true,\"version\":\"1.0"
                                            + ".0\"}",
                                    key = "data",
                                    type = "array"))
                    BridgeCallback callback) {
        try {
            List<PackageInfo> packageInfos = OfflinePackageSDK.getPackageList();
            JSONArray array = new JSONArray();
            for (PackageInfo pkgFileInfo : packageInfos) {
                array.put(new JSONObject()
                        .put("appName", pkgFileInfo.getPkgName())
                        .put("packageMd5", pkgFileInfo.getPkgKey())
                        .put("version", pkgFileInfo.getPkgVersion()));
            }
            JSONObject object = new JSONObject().put("data", array);
            callback.success(object);
        } catch (JSONException e) {
            callback.error("call getOfflinePackageConfig failed, cause=" + e);
        }
    }

    /**
     * The SDK config is placed under the config key as returned, with no conversion.
     */
    @JSAPI(desc = "获取当前离线包配置")
    public void getOfflinePackageConfig(
            @BindingWebView BaseWEGWebView webView,
            @BindingCallback(desc = @BridgeDoc(desc = "本地离线包配置", key = "config", type =
                    "string")) BridgeCallback callback) {
        try {
            callback.success(new JSONObject().put("config",
                    OfflinePackageSDK.getConfig()));
        } catch (JSONException e) {
            callback.error("call getOfflinePackageConfig failed, cause=" + e);
        }
    }

    /**
     * appName and enable are passed to the SDK unchecked, and success is sent regardless of
     * whether a package has that name.
     */
    @JSAPI(desc = "启用某个离线包")
    public void toggleOfflinePackageEnable(
            @BindingWebView BaseWEGWebView webView,
            @BindingParam(value = "appName", desc = "appName") String appName,
            @BindingParam(value = "enable", desc = "是否启用") boolean enable,
            @BindingCallback BridgeCallback callback) {
        OfflinePackageSDK.setPackageEnable(appName, enable);
        callback.success();
    }

    /**
     * Besides switching the SDK, the choice is stored under global_use_offline_res in the storage
     * service.
     */
    @JSAPI(desc = "全局禁用/启用离线包")
    public void toggleAllOfflinePackageEnable(
            @BindingWebView BaseWEGWebView webView,
            @BindingParam(value = "enable", desc = "是否启用") boolean enable,
            @BindingCallback BridgeCallback callback) {
        OfflinePackageSDK.setEnable(enable);
        WebServiceManager.get(WebStorageService.class).putBoolean("global_use_offline_res", enable);
        callback.success();
    }

    /**
     * Forwards the name to the SDK and always reports success afterwards.
     */
    @JSAPI(desc = "清空某个离线包")
    public void cleanOfflinePackage(
            @BindingWebView BaseWEGWebView webView,
            @BindingParam(value = "appName", desc = "appName") String appName,
            @BindingCallback BridgeCallback callback) {
        OfflinePackageSDK.cleanPackage(appName);
        callback.success();
    }

    /**
     * Clears every package through the SDK, then always reports success.
     */
    @JSAPI(desc = "清空所有离线包")
    public void cleanAllOfflinePackage(
            @BindingWebView BaseWEGWebView webView,
            @BindingCallback BridgeCallback callback) {
        OfflinePackageSDK.cleanAllPackage();
        callback.success();
    }

    @JSAPI(desc = "获取当前页面是否使用了离线包")
    public void isUsedOfflinePackage(
            @BindingWebView BaseWEGWebView webView,
            @BindingCallback(
                    desc = @BridgeDoc(desc = "是否使用了离线包", key = "isUsedOfflinePackage", type =
                            "boolean")) BridgeCallback callback) {
        // 通过页面缓存来进行判断是否使用离线包
        boolean isUsedOfflinePackage =
            webView.getValueStore().get(
                "is_use_offline_res", Boolean.class, false);
        // The flag comes from this webview's value store under is_use_offline_res and is false
        // when absent.
        try {
            callback.success(new JSONObject().put("isUsedOfflinePackage", isUsedOfflinePackage));
        } catch (JSONException e) {
            callback.error("call isUsedOfflinePackage failed, cause=" + e);
        }
    }
}
