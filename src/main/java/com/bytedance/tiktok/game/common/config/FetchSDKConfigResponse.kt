/*
 * Config endpoint reply: data holds the config under v1 and error a status; both may be null.
 */
package com.bytedance.tiktok.game.common.config

import com.bytedance.tiktok.game.api.model.TTGPResponse
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class FetchSDKConfigResponse(
    @SerializedName("data")
    val data: JsonObject?,
    @SerializedName("error")
    val error: TTGPResponse?,
)
