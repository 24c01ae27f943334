/*
 * Connects to a vendor service through a BinderClient built with 1 and exchanges data with it.
 * checkVendorServer binds asynchronously. In the bind callback, isAvailable reads the client's
 * support state and sets supported, and only on success does the bridge announce itself to the
 * listener, register for system events and push the strategy support list. Until supported is set,
 * every updateGameInfo overload returns without sending and getSystemData returns null. Incoming
 * events go through onSystemCallback, which maps known type strings to VendorKey values. This
 * bridge also forwards BSS list and STA status events.
 */
package com.belmeno.mgpa.vendor.bridge;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.binder.BindCallback;
import com.belmeno.mgpa.vendor.binder.BinderCallbacks;
import com.belmeno.mgpa.vendor.binder.BinderClient;
import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class StandardBinderV1Bridge extends BaseVendorBridge {
    /**
     * The single client used for bind, state checks, callback registration, queries and game-info
     * pushes.
     */
    private final BinderClient client = new BinderClient(1);
    /**
     * This is set to true only when isAvailable sees state 0, and it is never cleared here. Every
     * outbound method checks it.
     */
    private boolean supported = false;

    private void registerSystemCallback() {
        // System events are sent on to onSystemCallback, which catches exceptions from both
        // mapping and the listener.
        client.registerGameCallback(new BinderCallbacks.SystemCallback2() {
            @Override
            public void systemCallBack(String type, String value) {
                onSystemCallback(type, value);
            }
        });
    }

    @Override
    public void updateGameInfo(int key, String value) {
        if (!supported) {
            return;
        }
        // The JSON is built by the inherited helper and sent through the string overload, so the
        // length check below also applies to single keys.
        updateGameInfo(buildSingleGameJson(key, value, getBridgeType()));
    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {
        // SSP updates take the same supported-gated path as ordinary ones.
        updateGameInfo(key, value);
    }

    private static void enableCallback(StandardBinderV1Bridge bridge) {
        bridge.registerSystemCallback();
    }

    @Override
    public void updateGameInfo(String gameInfoJson) {
        // Strings of length 2 or less, for example "{}", are treated as empty and never reach the
        // client.
        if (!supported || gameInfoJson == null || gameInfoJson.length() <= 2) {
            return;
        }
        LogUtil.debug("binder v1 update game json: %s", gameInfoJson);
        client.updateGameInfo(gameInfoJson);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> map) {
        updateGameInfo(map);
    }

    public void onSystemCallback(String type, String value) {
        try {
            LogUtil.debug("standard binder v1: callback type: %s, value: %s ", type, String.valueOf(value));
            // Because the switch is on a string, a null type throws NullPointerException. The
            // catch logs it along with any listener failure.
            switch (type) {
                case "thermal":
                    listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                case "low_battery":
                    // The event's value is dropped, and FREQUENCY_SIGNAL is always reported as
                    // "1".
                    listener.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                case "bss_list":
                    // bss_list and sta_status pass the raw value through unchanged under
                    // AVAILABLE_BSS_LIST and STA_STATUS.
                    listener.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, value);
                    break;
                case "sta_status":
                    listener.onUpdatePhoneInfo(VendorKey.STA_STATUS, value);
                    break;
                case "input":
                    LogUtil.debug("input: %s", value);
                    break;
                case "display":
                    LogUtil.debug("display: %s", value);
                    break;
                default:
                    // Any type not listed is forwarded by its raw name.
                    listener.onUpdatePhoneInfo(type, value);
                    break;
            }
        } catch (Exception e) {
            LogUtil.debug("standard binder v1 callback exception.");
        }
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> map) {
        if (!supported) {
            return;
        }
        updateGameInfo(buildGameJson(map, getBridgeType()));
    }

    @Override
    public void checkVendorServer() {
        client.bind(AppUtil.getAppContext(), new BindCallback() {
            @Override
            public void bindCallBack() {
                // isAvailable runs inside the callback because the state is read only after
                // binding, and it sets supported. Registration and the strategy push follow
                // onConnectSuccess only on SUCCESS. checkSuccessor is reached on both branches.
                if ((isAvailable() == VendorErrCode.SUCCESS)) {
                    LogUtil.debug("standard binder v1, bind service success.");
                    listener.onConnectSuccess(StandardBinderV1Bridge.this);
                    enableCallback(StandardBinderV1Bridge.this);
                    listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, client.getSupportStrategy());
                } else {
                    LogUtil.debug("standard binder v1, bind service failed.");
                }
                checkSuccessor();
            }
        });

        // moves on to the next bridge if binding does not answer in time
        final Timer timeoutTimer = new Timer();
        // This runs independently of the bind callback and fires once after 1000 ms. Its own
        // cancel stops the Timer thread.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.debug("standard binder v1 bind timeout, is not available.");
                timeoutTimer.cancel();
                checkSuccessor();
            }
        }, 1000);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.STANDARD_BINDER_V1;
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public String getSystemData(VendorKey type, String param) {
        // STRATEGY_SUPPORT has its own client getter. Other keys pass type.getKey() and param to
        // the client's getSystemData.
        if (supported) {
            switch (type) {
                case STRATEGY_SUPPORT:
                    return client.getSupportStrategy();
                default:
                    return client.getSystemData(type.getKey(), param);
            }
        }
        return null;
    }

    @Override
    public VendorErrCode isAvailable() {
        int state = client.getSupportState();
        // State 0 means supported, -1 not supported and 1 an auth failure. Any other number gives
        // FAILED. Only state 0 sets supported.
        switch (state) {
            case 0:
                LogUtil.debug("standard binder v1 is support.");
                supported = true;
                return VendorErrCode.SUCCESS;
            case -1:
                LogUtil.debug("standard binder v1 is not support.");
                return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
            case 1:
                LogUtil.debug("standard binder v1 auth failed.");
                return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
            default:
                LogUtil.debug("standard binder v1 sdk check failed.");
                return VendorErrCode.FAILED;
        }
    }

    @Override
    public boolean isSSPAvailable() {
        return true;
    }
}
