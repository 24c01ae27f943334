/*
 * Serves the app config and hands the SDK config to log-config callbacks. A callback runs at once
 * when the config is cached; otherwise it is added to ConfigManager.pendingCallbacks while holding
 * the ConfigManager lock.
 */
package com.bytedance.tiktok.game.common.impl

import com.bytedance.tiktok.game.api.base.AbsLifecycleService
import com.bytedance.tiktok.game.api.base.IConfigService
import com.bytedance.tiktok.game.api.model.AppConfig
import com.bytedance.tiktok.game.api.model.AppLogConfig
import com.bytedance.tiktok.game.common.config.AppLogConfigMapper
import com.bytedance.tiktok.game.common.config.ConfigManager

class ConfigService : AbsLifecycleService(), IConfigService {
    override fun getAppConfig(): AppConfig? = ConfigManager.appConfig

    override fun waitAppLogConfig(callback: (AppLogConfig) -> Unit) {
        val mapped = AppLogConfigMapper(callback)
        val cached = ConfigManager.sdkConfig
        if (cached != null) {
            mapped(cached)
            return
        }
        // Re-check under the lock; queue the callback if the config has not arrived yet.
        synchronized(ConfigManager) {
            val atLock = ConfigManager.sdkConfig
            if (atLock != null) {
                // This runs while the ConfigManager monitor is held, so a slow callback delays
                // every other thread waiting on that lock.
                mapped(atLock)
            } else {
                ConfigManager.pendingCallbacks.add(mapped)
            }
        }
    }
}
