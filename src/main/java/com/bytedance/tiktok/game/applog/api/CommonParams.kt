package com.bytedance.tiktok.game.applog.api

/**
 * Per-game / per-user identification passed to AppLog via setCommonParams.
 */
data class CommonParams(
    val ttopOpenId: String,
    val gameUserId: String,
    val gameUserNickName: String? = null,
    val gameUserIcon: String? = null,
    val gaid: String? = null,
)
