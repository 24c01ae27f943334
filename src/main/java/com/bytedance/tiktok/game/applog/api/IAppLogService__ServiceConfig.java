/*
 * Describes the IAppLogService binding: newInstance creates a new AppLogService per call, the
 * getters return both names, and isLifecycle reports true, like the account-package configs.
 */
package com.bytedance.tiktok.game.applog.api;

import com.bytedance.tiktok.game.applog.impl.AppLogService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

public class IAppLogService__ServiceConfig implements IServiceConfig<IAppLogService> {

    @Override public IAppLogService newInstance() {
        return new AppLogService();
    }

    public String getApiName() {
        // String literals, not class references, so moving either type leaves these stale.
        return "com.bytedance.tiktok.game.applog.api.IAppLogService";
    }

    public String getImplName() {
        return "com.bytedance.tiktok.game.applog.impl.AppLogService";
    }

    public boolean isLifecycle() {
        return true;
    }
}
