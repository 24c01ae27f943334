/*
 * Describes the IAuthorizeService binding for the IServiceConfig framework: newInstance builds a
 * new AuthorizeService on each call, the getters return the interface and class names, and
 * isLifecycle reports true.
 */
package com.bytedance.tiktok.game.account.api;

import com.bytedance.tiktok.game.account.impl.AuthorizeService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

public class IAuthorizeService__ServiceConfig implements IServiceConfig<IAuthorizeService> {

    @Override public IAuthorizeService newInstance() {
        return new AuthorizeService();
    }

    public String getApiName() {
        // Kept as string literals, so renaming or moving either type won't update them.
        return "com.bytedance.tiktok.game.account.api.IAuthorizeService";
    }

    public String getImplName() {
        return "com.bytedance.tiktok.game.account.impl.AuthorizeService";
    }

    public boolean isLifecycle() {
        return true;
    }
}
