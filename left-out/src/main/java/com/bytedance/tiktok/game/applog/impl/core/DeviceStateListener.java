/*
 * Reacts to device-identity events by recording the device id on the shared DeviceState and
 * copying it into the header manager's "device_id" header when that header config is enabled.
 * While ConfigRegistry reports it is not loaded, it also registers a JSON snapshot of the ids
 * under a name that depends on the event. Both callbacks follow the same steps, and only the
 * registered name and key order differ.
 */
package com.bytedance.tiktok.game.applog.impl.core;

import org.json.JSONObject;

public final class DeviceStateListener implements DeviceInfoListener {
    public final DeviceState deviceState;

    public DeviceStateListener(DeviceState deviceState) {
        this.deviceState = deviceState;
    }

    @Override
    public void onLocalIdLoaded(String did, String installId, String ssid) {
        deviceState.did = did;
        HeaderManager headerManager = deviceState.appLog.headerManager;
        if (headerManager.config.enabled) {
            Logger.getInstance().log(8, HeaderManager.LOG_TAGS, "setHeader {} = {}", new Object[]{"device_id", did});
            // Any Throwable from the header put is swallowed, so deviceState.did stays set and the
            // callback returns normally.
            try {
                headerManager.headers.put("device_id", did);
            } catch (Throwable ignored) {
            }
        }
        if (!ConfigRegistry.isLoaded()) {
            // The anonymous provider captures did, installId and ssid from this call, but it reads
            // appId from deviceState only when toJson runs.
            ConfigRegistry.register("local_did_load", new Monitor.JsonProvider() {
                @Override
                public JSONObject toJson() {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("appId", deviceState.appLog.appId);
                        ret.put("did", did);
                        ret.put("ssid", ssid);
                        ret.put("installId", installId);
                    } catch (Throwable ignored) {
                    }
                    return ret;
                }
            });
        }
    }

    @Override
    public void onRegisterEnd(boolean changed, String oldDid, String did, String oldInstallId, String installId, String oldSsid, String ssid) {
        // The changed flag and the old ids are not used; only the new values are stored and
        // reported, as in onLocalIdLoaded.
        deviceState.did = did;
        HeaderManager headerManager = deviceState.appLog.headerManager;
        if (headerManager.config.enabled) {
            Logger.getInstance().log(8, HeaderManager.LOG_TAGS, "setHeader {} = {}", new Object[]{"device_id", did});
            try {
                headerManager.headers.put("device_id", did);
            } catch (Throwable ignored) {
            }
        }
        if (!ConfigRegistry.isLoaded()) {
            ConfigRegistry.register("device_register_end", new Monitor.JsonProvider() {
                @Override
                public JSONObject toJson() {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("appId", deviceState.appLog.appId);
                        ret.put("did", did);
                        ret.put("installId", installId);
                        ret.put("ssid", ssid);
                    } catch (Throwable ignored) {
                    }
                    return ret;
                }
            });
        }
    }
}
