package com.bytedance.tiktok.game.account.api.model

import com.bytedance.tiktok.game.api.model.TTGPResponse

/**
 * 授权响应数据类
 * 
 * @param code 响应代码，"ok" 表示成功
 * @param message 响应消息
 * @param authCode 授权码
 * @param state 授权请求标识符
 * @param grantedPermissions 已授权权限
 * @param codeVerifier 授权码校验值
 */
data class AuthResponse(
    override val code: String,
    override val message: String,
    val authCode: String? = null,
    val state: String? = null,
    val grantedPermissions: String? = null,
    val codeVerifier: String? = null
) : TTGPResponse(code, message) {
    
    /**
     * Leaves out state, grantedPermissions and codeVerifier, so they never appear in this string.
     */
    override fun toString(): String {
        return "code= $code, message= $message, authCode= $authCode"
    }
    
    /**
     * 判断授权是否成功
     * 
     * @return 如果code为"ok"且authCode不为空则返回true，否则返回false
     */
    fun isSuccess(): Boolean {
        // Case-sensitive match; "ok" with a null or empty authCode is still a failure.
        return code == "ok" && !authCode.isNullOrEmpty()
    }
}
