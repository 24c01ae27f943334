/*
 * Exposes network queries to web pages as bridge calls: the connection type, the carrier name and
 * whether a network is connected. Each public method reads the bound web view's context, asks
 * NetworkUtil for the value and hands the bridge callback a one-key JSON object, or an error
 * string when building that object fails. The network-type call is the one with extra steps: it
 * first needs a host activity and the phone-state permission. Only once that permission is held or
 * granted does it reach the private helper that does the lookup.
 */
package com.tencent.weg.web.base.bridge.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.tencent.weg.web.api.bridge.BindingCallback;
import com.tencent.weg.web.api.bridge.BindingWebView;
import com.tencent.weg.web.api.bridge.BridgeCallback;
import com.tencent.weg.web.api.bridge.BridgeDoc;
import com.tencent.weg.web.api.bridge.JSAPI;
import com.tencent.weg.web.api.bridge.JSAPIModule;
import com.tencent.weg.web.api.component.bridge.IWebBridge;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.base.util.NetworkUtil;
import com.tencent.weg.web.base.util.PermissionUtil;
import com.tencent.weg.web.base.util.permission.PermissionRequestCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@JSAPIModule(name = "网络模块")
public class NetworkAPI implements IWebBridge {
    private static final String TAG = "NetworkAPI";

    @JSAPI(desc = "获取网络状态")
    public void getNetworkType(@BindingWebView BaseWEGWebView weg, @BindingCallback(desc = @BridgeDoc(key = "networkType", type = "string", desc = "网络状态，WIFI/2G/3G/4G/5G/NotFound")) final BridgeCallback callback) {
        final Context context = weg.getContext();

        // The permission request needs an activity, so a web view whose context does not resolve
        // to one ends the call with an error and no lookup.
        Activity activity = UIUtil.getActivityFromContext(context);
        if (activity == null) {
            callback.error("WebView doesn't attached to window");
            return;
        }

        // When the phone-state permission is already held, the lookup runs at once; otherwise the
        // callback is answered later from the permission result.
        if (!PermissionUtil.checkPermissions(Manifest.permission.READ_PHONE_STATE)) {
            // The web view's start-parameter id goes along with the request, and the denied,
            // granted or denied-forever handler below answers the bridge callback.
            PermissionUtil.runWithPermissions(weg.getStartParams().getId(), activity, new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionRequestCallback() {
                @Override
                public void onDenied(ArrayList<String> permissions) {
                    callback.error("on permission denied");
                }

                @Override
                public void onAllGranted() {
                    // Uses the context captured before the request, so the lookup runs against the
                    // same context once permission arrives.
                    getNetworkType(context, callback);
                }

                @Override
                public void onDeniedForever(ArrayList<String> permissions) {
                    callback.error("on permission denied forever");
                }
            });
        } else {
            getNetworkType(context, callback);
        }
    }

    @JSAPI(desc = "获取运营商", isAndroidOnly = true)
    public void getOperatorName(@BindingWebView BaseWEGWebView weg, @BindingCallback(desc = @BridgeDoc(key = "operatorName", type = "string", desc = "运营商名字，中国联通/中国移动/中国电信")) final BridgeCallback callback) {
        String operatorName = NetworkUtil.getOperatorName(weg.getContext());
        try {
            // The result has the shape {"operatorName": name}; org.json's parser accepts the
            // single-quoted text.
            callback.success(new JSONObject("{'operatorName':'" + operatorName + "'}"));
        } catch (JSONException e) {
            callback.error("getOperatorName failed, cause=" + e);
        }
    }

    @JSAPI(desc = "获取网络是否连接")
    public void isNetworkConnected(@BindingWebView BaseWEGWebView weg, @BindingCallback(desc = @BridgeDoc(key = "isNetworkConnected", type = "bool", desc = "网络是否连接")) final BridgeCallback callback) {
        boolean networkConnected = NetworkUtil.isNetworkConnected(weg.getContext());
        try {
            // The boolean is concatenated unquoted, so the page gets a real JSON boolean, for
            // example {"isNetworkConnected":true}.
            callback.success(new JSONObject("{'isNetworkConnected':" + networkConnected + "}"));
        } catch (JSONException e) {
            callback.error("isNetworkConnected failed, cause=" + e);
        }
    }

    /**
     * The lint suppression fits because this helper is called only from the two branches above,
     * after the permission check passed or the grant came back.
     */
    @SuppressLint("MissingPermission")
    private void getNetworkType(Context context, final BridgeCallback callback) {
        String networkType = NetworkUtil.getNetworkType(context);
        try {
            callback.success(new JSONObject("{'networkType':'" + networkType + "'}"));
        } catch (JSONException e) {
            callback.error("getNetworkType failed, cause=" + e);
        }
    }
}
