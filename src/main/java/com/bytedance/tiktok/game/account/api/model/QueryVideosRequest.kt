package com.bytedance.tiktok.game.account.api.model

import com.google.gson.annotations.SerializedName

/**
 * 视频查询请求
 * 
 * @param filters 视频请求过滤器
 */
data class QueryVideosRequest(
    // 视频请求过滤器
    @SerializedName("filters")
    val filters: VideoFilters
)
