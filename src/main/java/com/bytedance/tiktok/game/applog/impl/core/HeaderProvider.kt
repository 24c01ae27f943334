package com.bytedance.tiktok.game.applog.impl.core

import android.content.Context
import android.os.Build
import org.json.JSONObject

/** Builds the header that goes with every batch: the app and the device it runs on. */
class HeaderProvider {
    fun provide(context: Context, config: InitConfig): JSONObject = JSONObject()
        .put("aid", config.appId)
        .put("app_name", config.appName)
        .put("channel", config.channel)
        .put("package", context.packageName)
        .put("os", "Android")
        .put("os_version", Build.VERSION.RELEASE)
        .put("device_model", Build.MODEL)
}
