/*
 * Describes the IDisplayApiService binding for the IServiceConfig framework: newInstance builds a
 * new DisplayApiService on each call, the getters return the interface and class names, and
 * isLifecycle reports true.
 */
package com.bytedance.tiktok.game.account.api;

import com.bytedance.tiktok.game.account.impl.DisplayApiService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

public class IDisplayApiService__ServiceConfig implements IServiceConfig<IDisplayApiService> {

    @Override public IDisplayApiService newInstance() {
        return new DisplayApiService();
    }

    public String getApiName() {
        // Kept as string literals, so renaming or moving either type won't update them.
        return "com.bytedance.tiktok.game.account.api.IDisplayApiService";
    }

    public String getImplName() {
        return "com.bytedance.tiktok.game.account.impl.DisplayApiService";
    }

    public boolean isLifecycle() {
        return true;
    }
}
