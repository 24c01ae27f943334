/*
 * Builds the JSON strings that vendor bridges send, and forms the base of a chain of bridges. In
 * the chain, each bridge checks its own vendor service and then hands control on through
 * checkSuccessor. That check stops when the manager reports an available adapter or when no
 * successor is left. The base class itself always reports FAILED and type NONE, and it ignores
 * game updates, so subclasses override only what they support.
 */
package com.belmeno.mgpa.vendor.bridge;

import com.belmeno.mgpa.vendor.GameKey;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.keymap.PerfField;
import com.belmeno.mgpa.vendor.keymap.VivoKeyNames;
import com.belmeno.mgpa.vendor.utils.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVendorBridge implements IVendorBridge {
    /**
     * Next bridge to try once this one's check ends; null marks the end of the chain.
     */
    private IVendorBridge successor;
    /**
     * Used without a null check by checkSuccessor and by subclass callbacks, so setListener must
     * run before checkVendorServer.
     */
    protected PhoneInfoListener listener = null;

    /**
     * Each entry is appended as "name":value plus a comma, and the last comma is then overwritten
     * by the closing brace. For example, {"a":"x","b":"y", becomes {"a":"x","b":"y"}. Entry order
     * follows HashMap iteration.
     */
    public static String buildGameJson(HashMap<Integer, String> infoMap, VendorBridgeType bridgeType) {
        StringBuilder jsonBuilder = new StringBuilder("{");
        for (Map.Entry entry : infoMap.entrySet()) {
            int gameInfoKey = (int) entry.getKey();
            String gameInfoValue = (String) entry.getValue();
            String controlKey = toKeyName(gameInfoKey, bridgeType);
            jsonBuilder.append("\"").append(controlKey).append("\":").append(formatValue(gameInfoKey, gameInfoValue, bridgeType)).append(",");
        }
        // This is the length, not a search; after the loop the trailing comma sits at index length
        // - 1.
        int lastCommaIndex = jsonBuilder.length();
        if (infoMap.isEmpty()) {
            // nothing appended, so there is no trailing comma to replace
            jsonBuilder.append("}");
        } else {
            jsonBuilder.replace(lastCommaIndex - 1, lastCommaIndex, "}");
        }
        LogUtil.debug("updateGameInfo jsonBuilder: " + jsonBuilder.toString());
        return jsonBuilder.toString();
    }

    public static String buildSingleGameJson(int gameKey, String gameValue, VendorBridgeType bridgeType) {
        String controlKey = toKeyName(gameKey, bridgeType);
        String controlValue = formatValue(gameKey, gameValue, bridgeType);

        // For COSA the raw value always goes in as a JSON string via JSONObject, which quotes and
        // escapes it. If put throws, "{}" comes back, and the OPPO bridges' length check drops
        // that.
        if (bridgeType == VendorBridgeType.OPPO_COSA) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(controlKey, gameValue);
            } catch (JSONException e) {
                LogUtil.error("transform game data to json exception! ");
            }
            return jsonObject.toString();
        }

        return "{\"" + controlKey + "\":" + controlValue + "}";
    }

    /**
     * bridgeType is not consulted: every bridge gets the STRATEGY_CHECK key in decimal mapped to
     * "0". Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     */
    public static String buildDefaultGameJson(VendorBridgeType bridgeType) {
        // 构造默认 key.
        return String.format(Locale.ENGLISH, "{\"%d\":\"0\"}", GameKey.STRATEGY_CHECK.getKey());
    }

    /**
     * For the four listed types, FPS, SCENE and THREAD_TID are written bare as JSON numbers, so
     * their values must already be valid JSON. For example, "60" stays 60, while "high" for any
     * other key becomes "high" in quotes.
     */
    public static String formatValue(int gameInfoKey, String gameInfoValue, VendorBridgeType bridgeType) {
        switch (bridgeType) {
            case OPPO_COSA:
            case OPPO:
            case XIAOMI:
            case SAMSUNG_INTERNATIONAL:
                if (gameInfoKey == GameKey.FPS.getKey()
                        || gameInfoKey == GameKey.SCENE.getKey()
                        || gameInfoKey == GameKey.THREAD_TID.getKey()) {
                    return gameInfoValue;
                } else {
                    return "\"" + gameInfoValue + "\"";
                }
            default:
                return "\"" + gameInfoValue + "\"";
        }
    }

    public void setListener(PhoneInfoListener mListener) {
        listener = mListener;
    }

    /**
     * Types not listed, SOCKET included, fall back to the decimal key, e.g. 12 becomes "12".
     */
    public static String toKeyName(int key, VendorBridgeType bridgeType) {
        String keyName;
        switch (bridgeType) {
            case SAMSUNG_INTERNATIONAL:
            case OPPO:
            case OPPO_COSA:
            case XIAOMI:
                keyName = PerfField.labelOf(key);
                break;
            case VIVO_SOCKET:
                keyName = VivoKeyNames.keyName(key);
                break;

            default:
                keyName = String.valueOf(key);
                break;
        }
        return keyName;
    }

    @Override
    public void setSuccessor(IVendorBridge successor) {
        this.successor = successor;
    }

    @Override
    public IVendorBridge getSuccessor() {
        return successor;
    }

    /**
     * If the manager already has an available adapter, the chain stops: the listener hears the
     * search finished, and the default strategy body goes through this bridge's
     * updateGameInfo(String). Otherwise the successor starts its own check, which ends in its own
     * checkSuccessor. With no successor left, the listener is told the search ended.
     */
    @Override
    public void checkSuccessor() {
        if (VendorBridgeManager.getAvailableVendorBridgeAdapter() != null) {
            LogUtil.print("vendor bridge %s check success, no need to check others!", getBridgeType().getName());
            listener.onConnectFinished();

            updateGameInfo(buildDefaultGameJson(getBridgeType()));
            return;
        }

        if (getSuccessor() != null) {
            LogUtil.debug("start to check next successor, vendor bridge type: %s", getSuccessor().getBridgeType().getName());
            getSuccessor().checkVendorServer();
        } else {
            LogUtil.print("check vendor bridge finished. no vendor bridge is available!");
            listener.onConnectFinished();
        }
    }

    @Override
    public boolean isSSPAvailable() {
        return false;
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> infoMap) {
    }

    @Override
    public VendorErrCode isAvailable() {
        return VendorErrCode.FAILED;
    }

    /**
     * The base has nothing to probe, so it passes straight to the chain logic.
     */
    @Override
    public void checkVendorServer() {
        LogUtil.debug("The base vendor bridge ignore, start to check!.");
        checkSuccessor();
    }

    @Override
    public void updateGameInfo(int key, String gameInfo) {
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> infoMap) {
    }

    @Override
    public void updateGameInfo(String gameInfo) {
    }

    @Override
    public String getSystemData(VendorKey key, String value) {
        return null;
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.NONE;
    }
}
