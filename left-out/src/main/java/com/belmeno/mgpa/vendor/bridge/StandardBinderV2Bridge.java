/*
 * Connects to a vendor service through a BinderClient built with 2 and relays data both ways.
 * Apart from that argument, its log text and its bridge type, it behaves like
 * StandardBinderV1Bridge. A bind started by checkVendorServer leads to isAvailable, which is the
 * only place that sets supported. Until it is set, outbound updates are dropped and getSystemData
 * returns null. After a successful check the bridge notifies the listener, registers for system
 * events and pushes the strategy support list. The bind callback and a 1000 ms timer each call
 * checkSuccessor.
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

public class StandardBinderV2Bridge extends BaseVendorBridge {
    /**
     * This client handles every bind, state read, registration, query and game-info push.
     */
    private final BinderClient client = new BinderClient(2);
    /**
     * Only isAvailable sets this to true, on state 0, and this class never resets it. All outbound
     * paths check it.
     */
    private boolean supported = false;

    private void registerSystemCallback() {

        // Every event is sent on to onSystemCallback, which owns the mapping and the exception
        // handling.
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
        // Single-key JSON goes through the string overload, so the supported and length checks
        // there apply to it too.
        updateGameInfo(buildSingleGameJson(key, value, getBridgeType()));
    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {
        // SSP updates reuse the same gated path.
        updateGameInfo(key, value);
    }

    private static void enableCallback(StandardBinderV2Bridge bridge) {
        bridge.registerSystemCallback();
    }

    @Override
    public void updateGameInfo(String gameInfoJson) {
        // A length of 2 or less, such as "{}", means there is nothing to send.
        if (!supported || gameInfoJson == null || gameInfoJson.length() <= 2) {
            return;
        }
        LogUtil.debug("binder v2 update game json: %s", gameInfoJson);
        client.updateGameInfo(gameInfoJson);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> map) {
        updateGameInfo(map);
    }

    public void onSystemCallback(String type, String value) {
        try {
            LogUtil.debug("standard binder v2: callback type: %s, value: %s ", type, String.valueOf(value));
            // A null type throws NullPointerException from the string switch. The catch logs it,
            // as it does any listener exception.
            switch (type) {
                case "thermal":
                    listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                case "low_battery":
                    // The value carried by the event is ignored, and FREQUENCY_SIGNAL always gets
                    // "1".
                    listener.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                case "bss_list":
                    // BSS list and STA status values are forwarded unchanged.
                    listener.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, value);
                    break;
                case "sta_status":
                    listener.onUpdatePhoneInfo(VendorKey.STA_STATUS, value);
                    break;
                case "input":
                    LogUtil.debug("input=" + value);
                    break;
                case "display":
                    LogUtil.debug("display=" + value);
                    break;
                default:
                    // Unknown types keep their raw string name when forwarded.
                    listener.onUpdatePhoneInfo(type, value);
                    break;
            }
        } catch (Exception e) {
            LogUtil.debug("standard binder v2 callback exception.");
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
                LogUtil.debug("standard binder v2, register callback success.");
                // Availability can only be read once bound, and this call also sets supported.
                // Connect, registration and the strategy push happen only on SUCCESS, and
                // checkSuccessor follows in every case.
                if ((isAvailable() == VendorErrCode.SUCCESS)) {
                    listener.onConnectSuccess(StandardBinderV2Bridge.this);
                    enableCallback(StandardBinderV2Bridge.this);
                    listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, client.getSupportStrategy());
                }
                checkSuccessor();
            }
        });

        // moves on to the next bridge if binding does not answer in time
        final Timer timer = new Timer();
        // This fires once after 1000 ms whatever the bind callback did, and cancelling its own
        // Timer ends the timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                LogUtil.debug("standard binder v2 bind timeout, is not available.");
                checkSuccessor();
            }
        }, 1000);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.STANDARD_BINDER_V2;
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public String getSystemData(VendorKey type, String param) {
        // STRATEGY_SUPPORT is read through its own getter, and other keys through getSystemData
        // with type.getKey() and param.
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
        // 0 means supported, -1 not supported and 1 an auth failure. Anything else is FAILED. Only
        // 0 marks the bridge supported.
        switch (state) {
            case 0:
                LogUtil.debug("standard binder v2 is support.");
                supported = true;
                return VendorErrCode.SUCCESS;
            case -1:
                LogUtil.debug("standard binder v2 is not support.");
                return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
            case 1:
                LogUtil.debug("standard binder v2 auth failed.");
                return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
            default:
                LogUtil.debug("standard binder v2 sdk check failed.");
                return VendorErrCode.FAILED;
        }
    }

    @Override
    public boolean isSSPAvailable() {
        return true;
    }
}
