/*
 * Wraps a GateOwner as a PolicyCheck that reports itself enabled and returns false from check for
 * every event, nonce and signature.
 */
package com.bytedance.tiktok.game.applog.impl.core;

public final class GatePolicyCheck implements PolicyCheck {

    public final GateOwner gateOwner;

    public GatePolicyCheck(GateOwner gateOwner) {
        this.gateOwner = gateOwner;
    }

    @Override
    public boolean check(EventInfo eventInfo, String nonce, String signature) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
