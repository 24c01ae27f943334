/*
 * Describes the TTGPApi binding: newInstance creates a new TTGPImpl per call, the getters return
 * both names, and isLifecycle reports false.
 */
package com.bytedance.tiktok.game.api.base;

import com.bytedance.tiktok.game.common.impl.TTGPImpl;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

public class TTGPApi__ServiceConfig implements IServiceConfig<TTGPApi> {

    @Override public TTGPApi newInstance() {
        return new TTGPImpl();
    }

    public String getApiName() {
        // String literals, not class references, so moving either type leaves these stale.
        return "com.bytedance.tiktok.game.api.base.TTGPApi";
    }

    public String getImplName() {
        return "com.bytedance.tiktok.game.common.impl.TTGPImpl";
    }

    public boolean isLifecycle() {
        return false;
    }
}
