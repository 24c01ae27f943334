/*
 * Describes the IEntitlementService binding for the IServiceConfig framework: newInstance builds a
 * new EntitlementService on each call, the getters return the interface and class names, and
 * isLifecycle reports true.
 */
package com.bytedance.tiktok.game.account.api;

import com.bytedance.tiktok.game.account.impl.EntitlementService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

public class IEntitlementService__ServiceConfig implements IServiceConfig<IEntitlementService> {

    @Override public IEntitlementService newInstance() {
        return new EntitlementService();
    }

    public String getApiName() {
        // Kept as string literals, so renaming or moving either type won't update them.
        return "com.bytedance.tiktok.game.account.api.IEntitlementService";
    }

    public String getImplName() {
        return "com.bytedance.tiktok.game.account.impl.EntitlementService";
    }

    public boolean isLifecycle() {
        return true;
    }
}
