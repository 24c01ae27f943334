/*
 * Maps the list of reward fulfillment status update results, which may be absent or empty in the
 * response.
 */
package com.bytedance.tiktok.game.account.api.model

import com.google.gson.annotations.SerializedName

/**
 * 奖励领取状态更新数据对象
 * 
 * @param fulfillmentStatusUpdate 奖励领取状态更新结果
 */
data class UpdateData(
    // 奖励领取状态更新结果
    @SerializedName("fulfillment_status_update")
    val fulfillmentStatusUpdate: List<UpdateResultItem>?
) {
    override fun toString(): String {
        // Both null and empty lists print "No update items"; otherwise the items are joined with
        // commas.
        return "UpdateData(fulfillmentStatusUpdate=${
            if (fulfillmentStatusUpdate.isNullOrEmpty()) {
                "No update items"
            } else {
                fulfillmentStatusUpdate.joinToString(", ")
            }
        })"
    }
}
