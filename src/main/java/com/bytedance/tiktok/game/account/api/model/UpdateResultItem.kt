/*
 * Gson-mapped entry pairing one entitlement id with its update result string.
 */
package com.bytedance.tiktok.game.account.api.model

import com.google.gson.annotations.SerializedName

data class UpdateResultItem(
    @SerializedName("entitlement_id") val entitlementId : String,
    @SerializedName("result") val result : String
) {}
