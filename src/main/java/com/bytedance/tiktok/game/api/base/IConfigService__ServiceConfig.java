/*
 * Describes the IConfigService binding: newInstance creates a new ConfigService per call, the
 * getters return both names, and isLifecycle reports false, unlike the account-package configs.
 */
package com.bytedance.tiktok.game.api.base;

import com.bytedance.tiktok.game.common.impl.ConfigService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

public class IConfigService__ServiceConfig implements IServiceConfig<IConfigService> {

    @Override public IConfigService newInstance() {
        return new ConfigService();
    }

    public String getApiName() {
        // String literals, not class references, so moving either type leaves these stale.
        return "com.bytedance.tiktok.game.api.base.IConfigService";
    }

    public String getImplName() {
        return "com.bytedance.tiktok.game.common.impl.ConfigService";
    }

    public boolean isLifecycle() {
        return false;
    }
}
