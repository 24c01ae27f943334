/*
 * Holds the entitlement list that Gson reads from the data object of a list response, with value
 * equality over that list.
 */
package com.bytedance.tiktok.game.account.impl.bundle

import com.bytedance.tiktok.game.account.api.model.PartnershipEntitlement
import com.google.gson.annotations.SerializedName

public class EntitlementData(
    @get:JvmName("getEntitlements")
    @SerializedName("entitlements")
    public val entitlements: List<PartnershipEntitlement>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as EntitlementData

        if (entitlements != other.entitlements) return false

        return true
    }

    override fun hashCode(): Int {
        return entitlements.hashCode()
    }

    override fun toString(): String {
        // An empty list prints as No entitlements; otherwise each entitlement is printed on its
        // own line.
        return "GetEntitlementsResponseData(" +
                "entitlements=${if (entitlements.isEmpty()) "No entitlements" else entitlements.joinToString("\n")})"
    }
}
