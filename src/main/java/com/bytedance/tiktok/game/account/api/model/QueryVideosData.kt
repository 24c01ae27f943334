package com.bytedance.tiktok.game.account.api.model

import com.google.gson.annotations.SerializedName

/**
 * 查询视频响应数据对象
 * 
 * @param videos 视频列表输出
 */
data class QueryVideosData(
    // 视频列表输出
    @SerializedName("videos")
    val videos: List<Video>
)
