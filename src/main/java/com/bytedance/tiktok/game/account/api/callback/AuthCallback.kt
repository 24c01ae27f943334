package com.bytedance.tiktok.game.account.api.callback

import com.bytedance.tiktok.game.account.api.model.AuthResponse

/**
 * 授权结果回调
 */
interface AuthCallback {
    /**
     * 授权结果回调方法
     *
     * @param response 授权结果
     */
    fun onResponse(response: AuthResponse)

}
