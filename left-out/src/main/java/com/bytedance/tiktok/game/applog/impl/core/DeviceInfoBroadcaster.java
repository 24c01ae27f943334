/*
 * Fans each DeviceInfoListener callback out to every listener in its set, passing the arguments
 * through unchanged, so one broadcaster can be used wherever a single listener is expected.
 */
package com.bytedance.tiktok.game.applog.impl.core;

import java.util.concurrent.CopyOnWriteArraySet;

public final class DeviceInfoBroadcaster implements DeviceInfoListener {

    /**
     * Copy-on-write, so each loop walks a snapshot: listeners added or removed during a dispatch
     * only take part in later calls.
     */
    public final CopyOnWriteArraySet<DeviceInfoListener> listeners = new CopyOnWriteArraySet<>();

    @Override
    public void onLocalIdLoaded(String did, String installId, String ssid) {
        for (DeviceInfoListener listener : listeners) {
            listener.onLocalIdLoaded(did, installId, ssid);
        }
    }

    @Override
    public void onRegisterEnd(final boolean changed, final String oldDid, final String did,
                              final String oldInstallId, final String installId, final String oldSsid, final String ssid) {
        for (DeviceInfoListener listener : listeners) {
            listener.onRegisterEnd(changed, oldDid, did, oldInstallId, installId, oldSsid, ssid);
        }
    }
}
