/*
 * Groups a list of videos with a Long cursor and a has_more Boolean, mapped from JSON.
 */
package com.bytedance.tiktok.game.account.api.model

import com.google.gson.annotations.SerializedName

data class VideoListData(
    @SerializedName("videos")
    val videos: List<Video>,
    @SerializedName("cursor")
    val cursor: Long,
    @SerializedName("has_more")
    val hasMore: Boolean
)
