/*
 * Follows the same flow as the COSA bridge but binds the oiface service. After a successful bind
 * and config query, game info goes out as JSON and JSON from the service is relayed to the
 * listener. The connected flag, set only by isAvailable, gates every send and query. Unlike COSA,
 * it refuses system-data queries for keys numbered at or above SUPPORT_DUAL_WIFI, and its callback
 * handling has no dedicated STA_STATUS or BSS-list branches.
 */
package com.belmeno.mgpa.vendor.bridge;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.service2.ConnectCallback;
import com.belmeno.mgpa.vendor.service2.OppoContentCallback;
import com.belmeno.mgpa.vendor.service2.ServiceType;
import com.belmeno.mgpa.vendor.service2.VendorConnector;
import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class OppoVendorBridge extends BaseVendorBridge {
    /**
     * Single connector shared by binding, queries, config updates and callback registration.
     */
    private final VendorConnector sdk = new VendorConnector();
    /**
     * Set only by a successful isAvailable and never cleared in this class.
     */
    private boolean connected = false;

    @Override
    public void checkVendorServer() {
        sdk.connectOiface(AppUtil.getAppContext(), bindCallback);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO;
    }


    @Override
    public VendorErrCode isAvailable() {
        // A null config means the SDK is absent; otherwise the bridge is marked connected.
        if (sdk.getConfig() == null) {
            return VendorErrCode.OPPO_MOBILE_NOT_SUPPORT_SDK;
        }
        connected = true;
        return VendorErrCode.SUCCESS;
    }

    @Override
    public boolean isSSPAvailable() {
        return true;
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public void updateGameInfo(int key, String value) {
        if (connected) {
            String data = BaseVendorBridge.buildSingleGameJson(key, value, getBridgeType());
            updateGameInfo(data);
        }
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> infoMap) {
        if (connected) {
            // An empty map gives "{}", which the length check in updateGameInfo(String) drops.
            String gameJsonStr = buildGameJson(infoMap, getBridgeType());
            updateGameInfo(gameJsonStr);
        }
    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {
        updateGameInfo(key, value);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> infoMap) {
        updateGameInfo(infoMap);
    }

    @Override
    public void updateGameInfo(String gameJsonStr) {
        // Skips null and anything of two characters or fewer, such as "{}" from an empty map or a
        // failed build.
        if (connected && gameJsonStr != null && gameJsonStr.length() > 2) {
            LogUtil.debug("oppo update game json: %s", gameJsonStr);
            sdk.setConfig(gameJsonStr);
        }
    }

    @Override
    public String getSystemData(VendorKey key, String value) {
        if (connected) {
            // oiface限制，不支持部分function
            if (key.getKey() >= VendorKey.SUPPORT_DUAL_WIFI.getKey()) {
                LogUtil.debug("oppo oiface maybe don't support this func, key: " + key.getKey());
                return null;
            }
            // The query body is {keyStr: value}; any Throwable is logged and null is returned.
            try {
                JSONObject object = new JSONObject();
                object.put(key.getKeyStr(), value);
                String data = sdk.queryConfig(object.toString());
                return data;
            } catch (Throwable t) {
                LogUtil.debug("oppo get system data exception!");
            }
        }
        return null;
    }

    /**
     * Passed to connectOiface by checkVendorServer. Both outcomes call checkSuccessor, so the
     * chain continues after success as well as after failure.
     */
    private final ConnectCallback bindCallback = new ConnectCallback() {

        @Override
        public void onBindFailed() {
            LogUtil.debug("oppo bind service failed, sdk is not available.");
            checkSuccessor();
        }

        @Override
        public void onBindSuccess(ServiceType type) {
            // On success: register the content callback, report this bridge to the listener, then
            // send the SDK version as STRATEGY_SUPPORT.
            if (VendorErrCode.SUCCESS == isAvailable()) {
                LogUtil.debug("oppo bind oiface service success, sdk is available.");
                startRegistration(OppoVendorBridge.this);
                listener.onConnectSuccess(OppoVendorBridge.this);
                listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, getSdk(OppoVendorBridge.this).getVersion());
            } else {
                LogUtil.debug("oppo sdk is not available.");
            }
            checkSuccessor();
        }
    };


    public static void startRegistration(OppoVendorBridge bridge) {
        bridge.registerCallback();
    }

    private void registerCallback() {
        LogUtil.debug("oppo sdk should register callback timely after bind success, the app's certify will be done.");
        sdk.registerCallback(new OppoContentCallback() {
            @Override
            public void onCallback(String text) {
                handleCallback(text);
            }
        });
    }

    /**
     * IsSupport forwards the whole text and cpuLevel maps to TEMPERATURE_LEVEL, and the first
     * match returns. Everything else, STA_STATUS included, goes through the loop; e.g. {"k":"v"}
     * with an unrecognised k reaches the listener under the raw name "k".
     */
    public void handleCallback(String text) {
        try {
            LogUtil.debug("oppo callback content: %s", text);
            JSONObject obj = new JSONObject(text);

            if (obj.has("IsSupport")) {
                listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, text);
                return;
            }
            if (obj.has("cpuLevel")) {
                String temp = obj.getString("cpuLevel");
                listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, temp);
                return;
            }
            for (Iterator it = obj.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                VendorKey vendorKey = VendorKey.getVendorKey(key);
                if (vendorKey != VendorKey.UNKNOWN) {
                    listener.onUpdatePhoneInfo(vendorKey, obj.getString(key));
                } else {
                    listener.onUpdatePhoneInfo(key, obj.getString(key));
                }
            }

        } catch (Exception e) {
            LogUtil.debug("oppo callback content parse json exception.");
        }
    }

    /**
     * Static accessor to the private connector for the bind callback.
     */
    public static VendorConnector getSdk(OppoVendorBridge bridge) {
        return bridge.sdk;
    }
}
