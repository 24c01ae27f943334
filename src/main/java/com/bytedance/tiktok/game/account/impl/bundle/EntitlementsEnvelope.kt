/*
 * Wraps a list-entitlements response. Gson fills data and error, and the error's code, message and
 * log id are passed to the TTGPResponse base. Equality and hashing use only data and error.
 */
package com.bytedance.tiktok.game.account.impl.bundle

import com.bytedance.tiktok.game.account.api.model.ErrorResponse
import com.bytedance.tiktok.game.api.model.TTGPResponse
import com.google.gson.annotations.SerializedName

public class EntitlementsEnvelope(
    @get:JvmName("getData")
    @SerializedName("data")
    public val data: EntitlementData,
    @get:JvmName("getError")
    @SerializedName("error")
    public val error: ErrorResponse,
) : TTGPResponse(error.code ?: "-1", error.message ?: "unknown", error.logId) {

    override fun toString(): String {
        return "GetEntitlementsResponse(" +
                "entitlements=${data.entitlements.let { list -> if (list.isEmpty()) "No entitlements" else list.joinToString("\n") }}, " +
                "error=$error, " +
                "${super.toString()})"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as EntitlementsEnvelope

        if (data != other.data) return false
        if (error != other.error) return false

        return true
    }

    override fun hashCode(): Int {
        var result = data.hashCode()
        result = 31 * result + error.hashCode()
        return result
    }
}
