/*
 * Core SDK contract. init takes the config and an optional callback, isInited reports its state,
 * userInfoManager holds the user info source, and getService looks up other services.
 */
package com.bytedance.tiktok.game.api.base

import android.content.Context

import com.bytedance.tiktok.game.api.callback.InitCallback
import com.bytedance.tiktok.game.api.model.AppConfig
import com.bytedance.ttgame.tob.framework.service.annotation.IService

interface TTGPApi : IService {

    fun init(context: Context, config: AppConfig, callback: InitCallback?)
    fun isInited(): Boolean
    var userInfoManager: IUserInfoManager?
    fun <T : IService> getService(clazz: Class<T>?): T?
}
