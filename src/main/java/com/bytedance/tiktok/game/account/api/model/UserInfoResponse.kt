/*
 * Gson-mapped user-info response whose error object supplies code, message and logId to the
 * TTGPResponse base, with the code falling back to "ok".
 */
package com.bytedance.tiktok.game.account.api.model

import com.bytedance.tiktok.game.api.model.TTGPResponse
import com.google.gson.annotations.SerializedName

data class UserInfoResponse(
    @SerializedName("data") val data: UserData?,
    @SerializedName("error") val error: ErrorResponse
) : TTGPResponse(error.code ?: "ok", error.message ?: "", error.logId) {
    override fun toString(): String {
        return "UserInfoResponse(data=${data}, error=${error}, code=${code}, message='${message}', logId='${logId}')"
    }
}
