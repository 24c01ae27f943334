package com.bytedance.tiktok.game.share.api

import android.app.Activity
import android.content.Intent
import com.bytedance.tiktok.game.share.api.callback.ShareCallback
import com.bytedance.tiktok.game.share.api.model.ShareParams
import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService

/**
 * 分享服务接口。
 */
interface IShareService : ILifecycleService {

    /**
     * 发起媒体分享
     */
    fun share(activity: Activity, params: ShareParams, callback: ShareCallback)

    /**
     * 处理新 Intent
     * @return 处理过程中未出错时返回 true
     */
    fun handleIntent(intent: Intent): Boolean
}
