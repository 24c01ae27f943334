/*
 * Maps a video query response whose data may be null; its TTGPResponse code and message come from
 * error, with a null code read as "ok" and a null message as empty.
 */
package com.bytedance.tiktok.game.account.api.model

import com.bytedance.tiktok.game.api.model.TTGPResponse
import com.google.gson.annotations.SerializedName

/**
 * 查询视频响应
 * 
 * @param data 查询视频响应数据对象
 * @param error 错误响应
 */
data class QueryVideosResponse(
    // 查询视频响应数据对象
    @SerializedName("data")
    val data: QueryVideosData?,

    // 错误响应
    @SerializedName("error")
    val error: ErrorResponse
) : TTGPResponse(
    code = error.code ?: "ok",
    message = error.message ?: "",
    logId = error.logId
) {

    override fun toString(): String {
        return "QueryVideosResponse(data=$data, error=$error, code=$code, message='$message', logId='$logId')"
    }

}
