/*
 * JSON body sent to the config endpoint, holding client_key.
 */
package com.bytedance.tiktok.game.common.config

import com.google.gson.annotations.SerializedName

data class FetchSDKConfigRequest(
    @SerializedName("client_key")
    val clientKey: String,
)
