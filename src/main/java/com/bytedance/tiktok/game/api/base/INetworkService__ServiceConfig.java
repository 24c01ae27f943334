/*
 * Describes the INetworkService binding: newInstance creates a new NetworkService from the
 * common.network package per call, the getters return both names, and isLifecycle reports false.
 */
package com.bytedance.tiktok.game.api.base;

import com.bytedance.tiktok.game.common.network.NetworkService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

public class INetworkService__ServiceConfig implements IServiceConfig<INetworkService> {

    @Override public INetworkService newInstance() {
        return new NetworkService();
    }

    public String getApiName() {
        // String literals, not class references, so moving either type leaves these stale.
        return "com.bytedance.tiktok.game.api.base.INetworkService";
    }

    public String getImplName() {
        return "com.bytedance.tiktok.game.common.network.NetworkService";
    }

    public boolean isLifecycle() {
        return false;
    }
}
