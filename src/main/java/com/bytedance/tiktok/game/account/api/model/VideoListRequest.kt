/*
 * Both fields default to null, which Gson leaves out of JSON unless serializeNulls is enabled.
 */
package com.bytedance.tiktok.game.account.api.model

import com.google.gson.annotations.SerializedName

data class VideoListRequest(

    @SerializedName("cursor")
    val cursor: Long? = null,// optional

    @SerializedName("max_count")
    val maxCount: Int? = null // optional
)
