/*
 * Describes the IJumpService binding: newInstance creates a new JumpService per call, the getters
 * return both names, and isLifecycle reports false, unlike the account-package configs.
 */
package com.bytedance.tiktok.game.api.base;

import com.bytedance.tiktok.game.common.impl.JumpService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

public class IJumpService__ServiceConfig implements IServiceConfig<IJumpService> {

    @Override public IJumpService newInstance() {
        return new JumpService();
    }

    public String getApiName() {
        // String literals, not class references, so moving either type leaves these stale.
        return "com.bytedance.tiktok.game.api.base.IJumpService";
    }

    public String getImplName() {
        return "com.bytedance.tiktok.game.common.impl.JumpService";
    }

    public boolean isLifecycle() {
        return false;
    }
}
