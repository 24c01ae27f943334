/*
 * Root SDK config parsed from JSON; both fields have defaults, so SDKConfig() gives a full
 * fallback.
 */
package com.bytedance.tiktok.game.common.config

import com.google.gson.annotations.SerializedName

data class SDKConfig(
    @SerializedName("app_log_config")
    val appLogConfig: AppLogConfig2 = AppLogConfig2.getDefault(),
    @SerializedName("tiktok_url")
    val tiktokUrl: String = "snssdk1233://",
)
