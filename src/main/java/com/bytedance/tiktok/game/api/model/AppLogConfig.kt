/*
 * Analytics log settings: the app id, the app name, and the main, realtime, active and backup log
 * domains, each defaulting to an empty string.
 */
package com.bytedance.tiktok.game.api.model

data class AppLogConfig(
    val appId: String = "",
    val appName: String = "",
    val logDomain: String = "",
    val realtimeLogDomain: String = "",
    val activeDomain: String = "",
    val backupLogDomain: String = ""
) {

    companion object {

        /**
         * Fixed preset with every field filled in, unlike the empty-string defaults of the
         * constructor.
         */
        val DEFAULT = AppLogConfig(
                appId = "APPLOG_APP_ID",
                appName = "ttgpsdk",
                logDomain = "https://log.analytics.example",
                realtimeLogDomain = "https://rtlog.analytics.example",
                activeDomain = "https://i.analytics.example",
                backupLogDomain = "https://log15.analytics.example"
        )
    }
}
