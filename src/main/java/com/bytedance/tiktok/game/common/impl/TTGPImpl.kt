/*
 * Entry point of the SDK. init loads the config, marks the SDK initialized, sends the init
 * lifecycle event to registered services and reports the result through the callback. getService
 * returns null until that flag is set, and after that it only looks up public service classes.
 * Failures are logged and become a null result or a failure callback instead of propagating.
 */
package com.bytedance.tiktok.game.common.impl

import android.content.Context
import com.bytedance.tiktok.game.api.base.IUserInfoManager
import com.bytedance.tiktok.game.api.base.TTGPApi
import com.bytedance.tiktok.game.api.callback.InitCallback
import com.bytedance.tiktok.game.api.model.AppConfig
import com.bytedance.tiktok.game.api.utils.SdkSafe
import com.bytedance.tiktok.game.common.config.ConfigManager
import com.bytedance.ttgame.tob.framework.service.annotation.IService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import java.lang.reflect.Modifier

class TTGPImpl : TTGPApi {

    companion object {
        private const val TAG = "TTGPImpl"
    }

    @Volatile
    private var initialized = false

    override var userInfoManager: IUserInfoManager? = null
        set(value) {
            try {
                field = value
            } catch (t: Throwable) {
                SdkSafe.logRuntime(TAG, t)
            }
        }

    override fun <T : IService> getService(clazz: Class<T>?): T? {
        if (!initialized) return null
        return try {
            // A null or non-public class yields null. The cast is unchecked, so a type mismatch
            // only shows up where the caller uses the result.
            if (clazz?.modifiers?.let(Modifier::isPublic) == true) {
                ServiceManager.getService(clazz) as T?
            } else {
                null
            }
        } catch (t: Throwable) {
            SdkSafe.logRuntime(TAG, t)
            null
        }
    }

    override fun init(context: Context, config: AppConfig, callback: InitCallback?) {
        try {
            ConfigManager.init(context, config)
            // The flag is set before the lifecycle dispatch, so services handling that event can
            // already be looked up through getService.
            initialized = true
            ServiceManager.dispatchLifecycle(context, "init")
            SdkSafe.safeDeliver(TAG, InitSuccessNotifier(callback))
        } catch (t: Throwable) {
            SdkSafe.logRuntime(TAG, t)
            SdkSafe.safeDeliver(TAG, InitFailureNotifier(callback, t))
        }
    }

    override fun isInited(): Boolean = initialized
}
