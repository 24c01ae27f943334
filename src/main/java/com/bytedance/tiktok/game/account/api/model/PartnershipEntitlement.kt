package com.bytedance.tiktok.game.account.api.model

import com.google.gson.annotations.SerializedName

/**
 * 待领取权益，响应对象
 * 
 * @param itemId 物品ID
 * @param claimTime 领取时间戳
 * @param entitlementId 权益ID
 */
data class PartnershipEntitlement(
    // 物品ID
    @SerializedName("item_id")
    val itemId: String,

    // 领取时间戳
    @SerializedName("claim_timestamp")
    val claimTime: Long,

    // 权益ID
    @SerializedName("entitlement_id")
    val entitlementId: String
) {
    override fun toString(): String {
        // A newline follows each value, so each comma separator starts the next line in multi-line
        // logs.
        return "PartnershipEntitlement(itemId=$itemId\n, claimTime=$claimTime\n, entitlementId=$entitlementId\n)"
    }
}
