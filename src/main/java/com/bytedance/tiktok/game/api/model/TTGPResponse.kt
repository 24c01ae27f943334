/*
 * Base response model that Gson reads from the code, message and log_id fields. The code defaults
 * to OK_CODE, which is "ok".
 */
package com.bytedance.tiktok.game.api.model

import com.google.gson.annotations.SerializedName

/**
 * 通用返回结果
 */
open class TTGPResponse(
    @SerializedName("code")
    open val code: String = OK_CODE,
    @SerializedName("message")
    open val message: String = "",
    @SerializedName("log_id")
    open val logId: String? = null,
) {

    companion object {
        const val OK_CODE = "ok"
    }

    override fun toString(): String {
        // logId is printed inside quotes even when it is null, which gives logId='null'.
        return "Response(code=$code, message='$message', logId='$logId')"
    }
}
