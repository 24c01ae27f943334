package com.tencent.minigame.wrapper.extendcommon.report

import android.content.Context

/** What the offline reports carry about the host; set once by WxaApiManager.init. */
object ReportConfig {
    @Volatile
    var context: Context? = null
        private set

    @Volatile
    var hostAppId: String = ""
        private set

    @Volatile
    private var dfmSdkVersion: String = ""

    fun init(context: Context, hostAppId: String) {
        this.context = context.applicationContext
        this.hostAppId = hostAppId
    }

    fun setDfmSdkVersion(version: String) {
        dfmSdkVersion = version
    }
}
