/*
 * Maps a response listing pending entitlements and derives its TTGPResponse status from the nested
 * error: a null error code becomes "ok", a null message becomes empty.
 */
package com.bytedance.tiktok.game.account.api.model

import com.bytedance.tiktok.game.api.model.TTGPResponse
import com.google.gson.annotations.SerializedName

/**
 * 可领取权益列表结果数据类
 * 
 * @param entitlements 待领取权益数组
 * @param error 错误信息
 */
data class EntitlementsResult(
    // 待领取权益数组
    @SerializedName("entitlements")
    val entitlements: List<PartnershipEntitlement>,
    
    // 错误信息
    @SerializedName("error")
    val error: ErrorResponse

) : TTGPResponse(
    code = error.code?:"ok",
    message=error.message?:"",
    logId = error.logId
) {

    override fun toString(): String {
        // An empty list prints "No entitlements"; otherwise the entries are joined with newlines.
        return "GetEntitlementsResponse(entitlements=${if(entitlements.isEmpty()) "No entitlements" else entitlements.joinToString("\n")}, error=$error, ${super.toString()})"
    }

}
