/*
 * Turns a loaded SDKConfig into the API AppLogConfig and passes it to the callback, so it fits
 * where a (SDKConfig) -> Unit listener is expected.
 */
package com.bytedance.tiktok.game.common.config

import com.bytedance.tiktok.game.api.model.AppLogConfig

class AppLogConfigMapper(
    private val callback: (AppLogConfig) -> Unit
) : (SDKConfig) -> Unit {
    override fun invoke(sdkConfig: SDKConfig) {
        val config = sdkConfig.appLogConfig
        // Arguments are positional and must follow the AppLogConfig constructor order.
        callback.invoke(
            AppLogConfig(
                config.appId,
                config.appName,
                config.logDomain,
                config.realtimeLogDomain,
                config.activeDomain,
                config.backupLogDomain
            )
        )
    }
}
