/*
 * Binds the COSA service through VendorConnector; once a config query answers, it pushes game info
 * as JSON and relays JSON sent back by the service to the listener as phone info. The connected
 * flag is set only by isAvailable and gates every send and query, so nothing leaves before a
 * successful bind. Both outcomes of bindCallback end in checkSuccessor, so the bridge chain keeps
 * moving.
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

public class OppoCosaVendorBridge extends BaseVendorBridge {
    /**
     * One connector per bridge, shared by binding, queries, config updates and callback
     * registration.
     */
    private final VendorConnector sdk = new VendorConnector();
    /**
     * Becomes true only when isAvailable sees a non-null config; nothing in this class sets it
     * back to false.
     */
    private boolean connected = false;

    @Override
    public void checkVendorServer() {
        sdk.connectCosa(AppUtil.getAppContext(), bindCallback);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO_COSA;
    }

    @Override
    public VendorErrCode isAvailable() {
        // A null config is read as the device lacking the SDK; this also serves as the
        // availability probe after binding.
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
            // An empty map yields "{}", which updateGameInfo(String) then drops.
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
        // A length above 2 skips "{}" and anything shorter, so an empty map or a failed single-key
        // build sends nothing.
        if (connected && gameJsonStr != null && gameJsonStr.length() > 2) {
            LogUtil.debug("oppo update game json: %s", gameJsonStr);
            sdk.setConfig(gameJsonStr);
        }
    }

    /**
     * Sends {keyStr: value} as the query and returns the service's answer. It returns null when
     * not connected or when anything, Throwable included, is thrown.
     */
    @Override
    public String getSystemData(VendorKey key, String value) {
        if (connected) {
            try {
                JSONObject object = new JSONObject();
                object.put(key.getKeyStr(), value);
                LogUtil.debug("oppo get system data: " + object.toString());
                String data = sdk.queryConfig(object.toString());
                return data;
            } catch (Throwable t) {
                LogUtil.error("oppo get system data exception!");
            }
        }
        return null;
    }

    /**
     * Passed to connectCosa by checkVendorServer. Both outcomes call checkSuccessor, so the chain
     * continues after a success too, and the manager decides whether it stops.
     */
    private final ConnectCallback bindCallback = new ConnectCallback() {

        @Override
        public void onBindFailed() {
            LogUtil.debug("bind cosa service failed, service is not available.");
            checkSuccessor();
        }

        @Override
        public void onBindSuccess(ServiceType type) {
            // Order on success: register the content callback, report this bridge to the listener,
            // then send the SDK version as STRATEGY_SUPPORT. When the probe fails, none of these
            // run.
            if (VendorErrCode.SUCCESS == isAvailable()) {
                LogUtil.debug("bind cosa service success, service is available.");
                startRegistration(OppoCosaVendorBridge.this);
                listener.onConnectSuccess(OppoCosaVendorBridge.this);
                listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, getSdk(OppoCosaVendorBridge.this).getVersion());
            } else {
                LogUtil.debug("cosa service is not available.");
            }
            checkSuccessor();
        }
    };

    public static void startRegistration(OppoCosaVendorBridge bridge) {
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
     * Tests keys in a fixed order and forwards only the first match: IsSupport passes the whole
     * text, cpuLevel maps to TEMPERATURE_LEVEL, then STA_STATUS, then AVAILABLE_BSS_LIST. For
     * example, {"cpuLevel":"3","x":"1"} reports only TEMPERATURE_LEVEL "3". With no match, every
     * key is forwarded, as a VendorKey when recognised and otherwise under its raw name.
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
            if (obj.has(VendorKey.STA_STATUS.getKeyStr())) {
                String staStatus = obj.getString(VendorKey.STA_STATUS.getKeyStr());
                listener.onUpdatePhoneInfo(VendorKey.STA_STATUS, staStatus);
                return;
            }

            if (obj.has(VendorKey.AVAILABLE_BSS_LIST.getKeyStr())) {
                String bssList = obj.getString(VendorKey.AVAILABLE_BSS_LIST.getKeyStr());
                listener.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, bssList);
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
     * Static accessor to the private connector, used by the bind callback to read the SDK version.
     */
    public static VendorConnector getSdk(OppoCosaVendorBridge bridge) {
        return bridge.sdk;
    }
}
