/*
 * Gson-mapped status-update response whose optional error supplies code, message and logId to the
 * TTGPResponse base.
 */
package com.bytedance.tiktok.game.account.api.model

import com.bytedance.tiktok.game.api.model.TTGPResponse
import com.google.gson.annotations.SerializedName

/**
 * With no error, the base receives code "ok", an empty message and a null logId.
 */
data class UpdateStatusResponse(
    @SerializedName("data") val data: UpdateData?,
    @SerializedName("error") val error: ErrorResponse?
) : TTGPResponse(error?.code ?: "ok", error?.message ?: "", error?.logId) {
    override fun toString(): String {
        // Prints the error details when an error is present, otherwise only the data.
        return if (error != null) {
            "UpdateStatusResponse(error=${error.code}: ${error.message}, logId=${error.logId})"
        } else {
            "UpdateStatusResponse(data=${data})"
        }
    }
}
