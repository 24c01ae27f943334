/*
 * Carries a share outcome, where errorCode 0 means success and local failures use -1.
 */
package com.bytedance.tiktok.game.share.api.model

/**
 * 分享响应结果
 */
public data class ShareResponse(
    val errorCode: Int,
    val subErrorCode: Int = 0,
    val errorMsg: String? = null,
    val sdkErrorCode: String? = null,
) {
    public val isSuccess: Boolean get() = errorCode == 0
}
