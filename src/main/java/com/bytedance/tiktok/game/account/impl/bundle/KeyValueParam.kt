/*
 * One entry of an update request body, which Gson writes as entitlement_id and status. Both fields
 * are private, so outside code sees them only through serialization, equality and toString.
 */
package com.bytedance.tiktok.game.account.impl.bundle

import com.google.gson.annotations.SerializedName

public class KeyValueParam(
    @SerializedName("entitlement_id")
    private val entitlementId: String,
    @SerializedName("status")
    private val status: String,
) {
    /**
     * Two params are equal only when both id and status match, so the same id with different
     * statuses counts as distinct.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as KeyValueParam

        if (entitlementId != other.entitlementId) return false
        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        var result = entitlementId.hashCode()
        result = 31 * result + status.hashCode()
        return result
    }

    override fun toString(): String =
        "UpdateStatusRequest(entitlementId=$entitlementId, status=$status)"
}
