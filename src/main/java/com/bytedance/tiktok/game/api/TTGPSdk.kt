/*
 * Static entry point that forwards each call to the TTGPApi implementation it looks up from
 * ServiceManager again on every call. getService reaches other registered services through that
 * api, init configures it and stores the user info manager, and isInited reports its state.
 */
package com.bytedance.tiktok.game.api

import android.content.Context

import com.bytedance.tiktok.game.api.base.IUserInfoManager
import com.bytedance.tiktok.game.api.base.TTGPApi
import com.bytedance.tiktok.game.api.callback.InitCallback
import com.bytedance.tiktok.game.api.model.AppConfig
import com.bytedance.ttgame.tob.framework.service.annotation.IService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

import kotlin.jvm.JvmStatic

object TTGPSdk {

    @JvmStatic
    fun <T : IService> getService(clazz: Class<T>): T? {
        return (ServiceManager.getService(TTGPApi::class.java) as TTGPApi).getService(clazz)
    }

    /**
     * 初始化sdk
     * @param context 上下文
     * @param config 初始化参数
     * @param userInfoManager 用户信息管理类
     * @param callback 初始化完成的回调函数
     */
    @JvmStatic
    fun init(
        context: Context,
        config: AppConfig,
        userInfoManager: IUserInfoManager?,
        callback: InitCallback?
    ) {
        (ServiceManager.getService(TTGPApi::class.java) as TTGPApi).apply {
            // init gets the callback before userInfoManager is stored, so the manager is only
            // assigned after init has returned.
            init(context, config, callback)
            this.userInfoManager = userInfoManager
        }
    }

    /**
     * 是否初始化
     */
    @JvmStatic
    fun isInited(): Boolean = (ServiceManager.getService(TTGPApi::class.java) as TTGPApi).isInited()

}
