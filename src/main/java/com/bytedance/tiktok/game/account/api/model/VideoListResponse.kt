/*
 * Pairs optional video data with an error object whose fields it forwards to the TTGPResponse
 * base.
 */
package com.bytedance.tiktok.game.account.api.model

import com.bytedance.tiktok.game.api.model.TTGPResponse
import com.google.gson.annotations.SerializedName

/**
 * A null error code is passed up as "ok", and a null message as an empty string.
 */
data class VideoListResponse(
    @SerializedName("data")
    val data: VideoListData?,
    @SerializedName("error")
    val error: ErrorResponse
) : TTGPResponse(
    error.code ?: "ok",
    error.message ?: "",
    error.logId
) {

    override fun toString(): String {
        return "VideoListResponse(data=$data, error=$error, code=$code, message='$message', logId='$logId')"
    }
}
