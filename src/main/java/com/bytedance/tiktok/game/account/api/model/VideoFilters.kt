/*
 * Wraps a list of video ids under the JSON key video_ids.
 */
package com.bytedance.tiktok.game.account.api.model

import com.google.gson.annotations.SerializedName

data class VideoFilters(

    @SerializedName("video_ids")
    val videoIds: List<String>
)
