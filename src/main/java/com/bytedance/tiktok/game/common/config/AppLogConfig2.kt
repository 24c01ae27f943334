/*
 * Gson-mapped app-log settings (an id, a name and four domains), each defaulting to an empty
 * string; the companion DEFAULT is what SDKConfig falls back to when no app log config is given.
 */
package com.bytedance.tiktok.game.common.config

import com.google.gson.annotations.SerializedName

data class AppLogConfig2 (
    @SerializedName("app_id")
    val appId: String = "",

    @SerializedName("app_name")
    val appName: String = "",

    @SerializedName("log_domain")
    val logDomain: String = "",

    @SerializedName("realtime_log_domain")
    val realtimeLogDomain: String = "",

    @SerializedName("active_domain")
    val activeDomain: String = "",

    @SerializedName("backup_log_domain")
    val backupLogDomain: String = ""
) {

    /**
     * Prints the name AppLogConfig, not AppLogConfig2.
     */
    override fun toString(): String =
        "AppLogConfig(appId=$appId, appName=$appName, logDomain=$logDomain, " +
            "realtimeLogDomain=$realtimeLogDomain, activeDomain=$activeDomain, backupLogDomain=$backupLogDomain)"

    companion object {

        val DEFAULT = AppLogConfig2(
            "YOUR_APP_ID", "ttgpsdk",
            "https://log.example",
            "https://rtlog.example",
            "https://i.example",
            "https://log15.example")

        /**
         * JvmStatic lets Java callers use AppLogConfig2.getDefault() directly.
         */
        @JvmStatic
        fun getDefault() = DEFAULT
    }
}
