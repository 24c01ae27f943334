package com.bytedance.tiktok.game.account.api.model

import com.google.gson.annotations.SerializedName

/**
 * 错误响应
 * 
 * @param code 错误码
 * @param message 错误信息
 * @param logId 本次请求log id
 */
data class ErrorResponse(
    // 错误码
    @SerializedName("code")
    val code: String?,

    // 错误信息
    @SerializedName("message")
    val message: String?,

    // 本次请求log id
    @SerializedName("log_id")
    val logId: String? = null
) {
    /**
     * Any null field prints as the text "null"; logId defaults to null.
     */
    override fun toString(): String {
        return "ErrorResponse(code=$code, message=$message, logId=$logId)"
    }
}
