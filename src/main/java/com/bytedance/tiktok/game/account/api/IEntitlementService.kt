package com.bytedance.tiktok.game.account.api

import com.bytedance.tiktok.game.account.api.model.EntitlementsResult
import com.bytedance.tiktok.game.account.api.model.UpdateStatusResponse
import com.bytedance.tiktok.game.api.callback.TTGPCallback
import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService

/**
 * TikTok 游戏账号权益管理接口
 *
 * 提供权益信息的查询和更新能力。
 */
interface IEntitlementService : ILifecycleService {
    /**
     * 获取游戏账号权益列表
     *
     * @param callback 异步回调，返回权益列表或错误信息
     */
    fun getEntitlementList(callback: TTGPCallback<EntitlementsResult>)

    /**
     * 更新权益状态
     *
     * 根据权益 ID 与状态的映射更新权益状态。
     *
     * @param entitlementStatusMap 权益 ID 与状态的映射，key=权益ID，value=状态（如
     * [com.bytedance.tiktok.game.account.api.consts.EntitlementStatus.FULFILLED]）
     * @param callback 异步回调，返回更新结果或错误信息
     */
    fun updateEntitlementList(
        entitlementStatusMap: Map<String, String>,
        callback: TTGPCallback<UpdateStatusResponse>
    )
}
