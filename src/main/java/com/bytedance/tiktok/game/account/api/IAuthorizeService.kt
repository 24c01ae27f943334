package com.bytedance.tiktok.game.account.api

import android.app.Activity
import android.content.Intent
import com.bytedance.tiktok.game.account.api.callback.AuthCallback
import com.bytedance.tiktok.game.account.api.model.AuthParams
import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService

/**
 * TikTok 游戏账号授权服务接口
 */
interface IAuthorizeService : ILifecycleService {
    /**
     * 发起 TikTok 授权请求
     *
     * @param activity 当前 Activity，用于拉起授权页面
     * @param params 授权请求配置参数
     * @param callback 授权结果回调
     */
    fun authorize(activity: Activity, params: AuthParams, callback: AuthCallback)

    /**
     * 处理授权回调 Intent
     *
     * @param intent 回调 Intent
     * @return 是否成功处理
     */
    fun handleIntent(intent: Intent): Boolean

}
