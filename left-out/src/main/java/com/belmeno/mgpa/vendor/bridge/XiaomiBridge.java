/*
 * Bridges to the Xiaomi game booster SDK through static GameBoosterManager calls instead of a
 * bound service. Availability is therefore checked synchronously inside checkVendorServer, with no
 * timeout. isAvailable sets supported when GameBoosterManager.a() returns true. After that, the
 * game-info overloads pass JSON to GameBoosterManager.e. registerGameCallbacks installs two
 * callbacks that send thermal changes and keyed system events to the listener. Unlike the binder
 * bridges, getSystemData does not check supported.
 */
package com.belmeno.mgpa.vendor.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.xiaomi.boostersdk.GameBoosterEngineCallback;
import com.xiaomi.boostersdk.GameBoosterManager;
import com.xiaomi.boostersdk.SystemCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class XiaomiBridge extends BaseVendorBridge {
    /**
     * Only isAvailable sets this, and nothing in this class clears it. The update methods check
     * it, but getSystemData does not.
     */
    private boolean supported = false;

    /**
     * get the strategy support with key 1003.
     *
     * @return string format strategy support list
     */
    public String getStrategySupport() {
        // This does not check supported, and the result is returned unchanged, null included.
        return GameBoosterManager.b(1003, null);
    }

    @Override
    public void updateGameInfo(int key, String value) {
        if (!supported) {
            return;
        }

        // The string overload below does the actual send and repeats the supported and length
        // checks.
        updateGameInfo(buildSingleGameJson(key, value, getBridgeType()));
    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {
        // SSP updates go through the same supported-gated path.
        updateGameInfo(key, value);
    }

    /**
     * register vendor callback.
     */
    private boolean registerGameCallbacks(Context context) {
        GameBoosterEngineCallback gameBoosterEngineCallback = new GameBoosterEngineCallback() {
            @Override
            public void onThermalControlChanged(int i) {
                // The int level is forwarded as its decimal string, for example 2 becomes "2".
                listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, String.valueOf(i));
            }
        };

        SystemCallback systemCallback = new SystemCallback() {
            @Override
            public void systemCallback(String key, String value) {
                try {
                    LogUtil.debug("xiaomi system callback key %s  value: %s ", String.valueOf(key), value);
                    // Known keys become VendorKey values and unknown keys go on as raw strings.
                    // Exceptions from lookup or the listener are only logged.
                    VendorKey type = VendorKey.getVendorKey(key);
                    if (type != VendorKey.UNKNOWN) {
                        listener.onUpdatePhoneInfo(type, value);
                    } else {
                        listener.onUpdatePhoneInfo(key, value);
                    }
                } catch (Exception e) {
                    LogUtil.debug("xiaomi system callback exception.");
                }
            }
        };
        // If either registration throws, this returns false. If the second one throws, nothing
        // here undoes the first.
        try {
            GameBoosterManager.d(context, gameBoosterEngineCallback);
            GameBoosterManager.c(context, systemCallback);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void updateGameInfo(String gameInfoJson) {
        // A string of two characters or fewer, such as "{}", is treated as empty and not sent.
        if (!supported || gameInfoJson == null || gameInfoJson.length() <= 2) {
            return;
        }

        LogUtil.debug("xiaomi update game json: %s", gameInfoJson);
        GameBoosterManager.e(gameInfoJson);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> map) {
        updateGameInfo(map);
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> map) {
        if (!supported) {
            return;
        }
        updateGameInfo(buildGameJson(map, getBridgeType()));
    }

    private String getUniqueId() {
        // key 1002 returns a json holding the device "uuid"
        String str = GameBoosterManager.b(1002, null);
        // Results: a null string or JSON without "uuid" gives the NO_SUPPORT code, an empty uuid
        // gives the PERMISSION_ERROR code, and unparsable JSON gives the EXCEPTION code. Callers
        // always get a string and must tell an error code apart from a real id.
        if (str != null) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject.has("uuid")) {
                    String uuid = jsonObject.getString("uuid");
                    return TextUtils.isEmpty(uuid) ? VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_PERMISSION_ERROR.getStringCode() : uuid;
                }
            } catch (Exception e) {
                LogUtil.debug("xiaomi device get unique id exception!");
                return VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_EXCEPTION.getStringCode();
            }
        }
        return VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_NO_SUPPORT.getStringCode();
    }

    @Override
    public void checkVendorServer() {
        // isAvailable both checks support and sets supported. A failed callback registration is
        // only logged, so the connect notice and the strategy push still happen.
        if (isAvailable() == VendorErrCode.SUCCESS) {
            LogUtil.debug("xiaomi sdk is available.");
            listener.onConnectSuccess(this);
            if (!registerGameCallbacks(AppUtil.getAppContext())) {
                LogUtil.debug("xiaomi register game callback failed.");
            }
            listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, getStrategySupport());
        } else {
            LogUtil.debug("xiaomi sdk is not available.");
        }
        // Called exactly once per check, whether or not the SDK is available.
        checkSuccessor();
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.XIAOMI;
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public String getSystemData(VendorKey type, String param) {
        // This is not gated on supported. UNIQUE_ID and STRATEGY_SUPPORT use the helpers above,
        // and any other key goes to GameBoosterManager.b with type.getKey() and param.
        switch (type) {
            case UNIQUE_ID:
                return getUniqueId();
            case STRATEGY_SUPPORT:
                return getStrategySupport();
            default:
                return GameBoosterManager.b(type.getKey(), param);
        }
    }

    @Override
    public VendorErrCode isAvailable() {
        if (GameBoosterManager.a()) {
            supported = true;
            return VendorErrCode.SUCCESS;
        }
        return VendorErrCode.XIAOMI_MOBILE_NOT_SUPPORT_SDK;
    }

    @Override
    public boolean isSSPAvailable() {
        return true;
    }
}
