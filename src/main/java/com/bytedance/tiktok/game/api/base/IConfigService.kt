/*
 * Service contract for reading the app config, which may be null, and for receiving the app log
 * config through a callback.
 */
package com.bytedance.tiktok.game.api.base

import com.bytedance.tiktok.game.api.model.AppConfig
import com.bytedance.tiktok.game.api.model.AppLogConfig
import com.bytedance.ttgame.tob.framework.service.annotation.IService

interface IConfigService : IService {

    fun getAppConfig(): AppConfig?
    fun waitAppLogConfig(callback: (AppLogConfig) -> Unit)
}
