/*
 * Reads JSON messages from a socket named "perfsdkmon" and turns each one into listener updates.
 * Socket handling comes from SocketVendorBridge, and this class supplies the name, the bridge type
 * and the parsing.
 */
package com.belmeno.mgpa.vendor.bridge;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.utils.LogUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class VivoSocketBridge extends SocketVendorBridge {

    @Override
    public String getSocketName() {
        return "perfsdkmon";
    }

    @Override
    public void handleReceived(String content) {
        try {
            LogUtil.debug("vivo socket type: %s, receive content: %s", getBridgeType().getName(), content);
            JSONObject jsonObject = new JSONObject(content);
            // The branches are tested in order, and only the first match runs. For example,
            // {"IsSupport":1} sends the whole raw content as STRATEGY_SUPPORT. The FREQUENCY_LEVEL
            // field is reported to the listener as TEMPERATURE_LEVEL.
            if (jsonObject.has("IsSupport")) {
                listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
            } else if (jsonObject.has(VendorKey.FREQUENCY_LEVEL.getKeyStr())) {
                listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, jsonObject.getString(VendorKey.FREQUENCY_LEVEL.getKeyStr()));
            } else {
                // Each key is mapped on its own, and unknown keys keep their raw name. Invalid
                // JSON, or an exception from the listener, is caught below, and any remaining keys
                // are then skipped.
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    VendorKey type = VendorKey.getVendorKey(key);
                    if (type != VendorKey.UNKNOWN) {
                        listener.onUpdatePhoneInfo(type, jsonObject.getString(key));
                    } else {
                        listener.onUpdatePhoneInfo(key, jsonObject.getString(key));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.debug("vivo socket content parse json exception.");
        }
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.VIVO_SOCKET;
    }
}
