/*
 * Connects the game to a vendor performance service through a TGPAManager and relays data in both
 * directions. checkVendorServer must run first: its bind callback calls isAvailable, which is the
 * only place that sets supported, so until then every game-info push is dropped and getSystemData
 * returns null. Outbound game info, whether a single key, a map or a ready JSON string, is reduced
 * to one JSON string and handed to tgpaManager.updateGameInfo. Inbound system events reach
 * onSystemCallback through the registered ICallBack stub and go to the listener, mostly as
 * VendorKey values. The bind callback and a 1000 ms timer both call the inherited checkSuccessor.
 */
package com.belmeno.mgpa.vendor.bridge;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.belmeno.mgpa.vendorsdk.v2_0.ICallBack;
import com.belmeno.mgpa.vendorsdk.v2_0.ServerBindCallback;
import com.belmeno.mgpa.vendorsdk.v2_0.TGPAManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BinderProtocolV2Bridge extends BaseVendorBridge {
    /**
     * This one manager instance handles binding, the support check, callback registration, queries
     * and game-info pushes.
     */
    private final TGPAManager tgpaManager = new TGPAManager();
    /**
     * Only isAvailable sets this to true, when the support state is 0. Nothing in this class sets
     * it back to false.
     */
    private boolean supported = false;
    
    private void registerSystemCallback() {
        // The stub sends every system event to onSystemCallback, so type mapping and exception
        // handling stay in one place.
        tgpaManager.registerGameCallback(new ICallBack.Stub() {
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
        // The inherited builder's output goes through the string overload, which checks supported
        // and the length again before anything is sent.
        updateGameInfo(buildSingleGameJson(key, value, getBridgeType()));
    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {
        // The SSP variant takes the same supported-gated path as the plain update.
        updateGameInfo(key, value);
    }

    private static void enableCallback(BinderProtocolV2Bridge bridge) {
        bridge.registerSystemCallback();
    }

    @Override
    public void updateGameInfo(String gameInfoJson) {
        // A string of two characters or fewer, such as the empty object "{}", holds no entries and
        // is not sent.
        if (!supported || gameInfoJson == null || gameInfoJson.length() <= 2) {
            return;
        }
        LogUtil.debug("binder v2 update game json: %s", gameInfoJson);
        tgpaManager.updateGameInfo(gameInfoJson);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> map) {
        updateGameInfo(map);
    }

    public void onSystemCallback(String type, String value) {
        try {
            LogUtil.debug("binder protocol v2: callback type: %s, value: %s ", type, String.valueOf(value));
            // A null type makes the string switch throw NullPointerException. The catch below logs
            // it, just as it logs a listener failure, so no exception reaches the caller of the
            // callback.
            switch (type) {
                case "thermal":
                    listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                case "low_battery":
                    // The incoming value is ignored, and the listener always gets "1" under
                    // FREQUENCY_SIGNAL.
                    listener.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                // Input and display events are only logged and never reach the listener.
                case "input":
                    LogUtil.debug("input=" + value);
                    break;
                case "display":
                    LogUtil.debug("display=" + value);
                    break;
                default:
                    // Unmatched types are forwarded under their raw string name, not as a
                    // VendorKey.
                    listener.onUpdatePhoneInfo(type, value);
                    break;
            }
        } catch (Exception e) {
            LogUtil.debug("binder protocol v2 callback exception.");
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
        tgpaManager.bind(AppUtil.getAppContext(), new ServerBindCallback() {
            @Override
            public void bindCallBack() {
                LogUtil.debug("binder protocol v2, register callback success.");
                // isAvailable has to run here, after binding, because it reads the manager's state
                // and sets supported. The connect notice, callback registration and strategy push
                // happen only on SUCCESS, but checkSuccessor runs either way.
                if ((isAvailable() == VendorErrCode.SUCCESS)) {
                    listener.onConnectSuccess(BinderProtocolV2Bridge.this);
                    enableCallback(BinderProtocolV2Bridge.this);
                    listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, tgpaManager.getSupportStrategy());
                }
                checkSuccessor();
            }
        });

        // moves on to the next bridge if binding does not answer in time
        final Timer timer = new Timer();
        // The task is scheduled straight after the bind request and does not depend on its
        // callback. It fires once after 1000 ms, and cancelling its own Timer lets the timer
        // thread end.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                LogUtil.debug("binder protocol v2 bind timeout, is not available.");
                checkSuccessor();
            }
        }, 1000);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.TGPABINDER_INTERNATIONAL;
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public String getSystemData(VendorKey type, String param) {
        // STRATEGY_SUPPORT uses its own getter. Every other key goes to the manager's
        // getSystemData with type.getKey() and param.
        if (supported) {
            switch (type) {
                case STRATEGY_SUPPORT:
                    return tgpaManager.getSupportStrategy();
                default:
                    return tgpaManager.getSystemData(type.getKey(), param);
            }
        }
        return null;
    }

    @Override
    public VendorErrCode isAvailable() {
        int supportState = tgpaManager.getSupportState();
        // 0 means supported, -1 not supported and 1 an auth failure; any other value maps to
        // FAILED. Only 0 sets supported.
        switch (supportState) {
            case 0:
                LogUtil.debug("binder protocol v2 is support.");
                supported = true;
                return VendorErrCode.SUCCESS;
            case -1:
                LogUtil.debug("binder protocol v2 is not support.");
                return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
            case 1:
                LogUtil.debug("binder protocol v2 auth failed.");
                return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
            default:
                LogUtil.debug("binder protocol v2 sdk check failed.");
                return VendorErrCode.FAILED;
        }
    }

    @Override
    public boolean isSSPAvailable() {
        return true;
    }
}
