package com.bytedance.tiktok.game.applog.impl.core

import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Fetches the log settings (settingsUri) and keeps the features the collector turns on
 * ("config" object of the answer) in the feature store.
 */
class UpdateConfigTask(private val appLog: AppLog, private val dauFix: Boolean) : Runnable {
    override fun run() {
        // Queued before AppLog.init, so it waits for the URIs; a failed init leaves it without.
        if (!appLog.started.await(10, TimeUnit.SECONDS)) return
        val uri = appLog.uriConfig?.settingsUri ?: return
        val body = JSONObject().put("header", appLog.headerStore.header?.getHeaderJson()).put("dau_fix", dauFix)
        val answer = EventSender.post(uri, body) ?: return
        val config = JSONObject(answer).optJSONObject("config") ?: return
        val features = appLog.featureStore.featureJson
        synchronized(features) { JsonUtils.copy(features, config) }
    }
}
