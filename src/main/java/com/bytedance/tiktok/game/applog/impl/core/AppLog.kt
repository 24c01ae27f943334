package com.bytedance.tiktok.game.applog.impl.core

import android.content.Context
import java.util.UUID
import java.util.concurrent.CountDownLatch
import org.json.JSONObject

/**
 * The event collector's client: after [init] it keeps the header (app, device, the values set
 * through [headerStore]) and hands each event to the [EventSender]. The device id is made once
 * per install and kept in shared preferences.
 */
class AppLog private constructor() {
    @Volatile var isEncryptEnabled = false
    @Volatile var isDauEnabled = false
    @Volatile var enableDau = false
    val featureStore = FeatureStore()
    val headerStore = HeaderStore()

    @Volatile var appId: String? = null
        private set
    @Volatile var deviceId: String? = null
        private set
    @Volatile var eventSender: EventSender? = null
        private set
    @Volatile var uriConfig: UriConfig? = null
        private set
    /** Opened once [init] has set the header and URIs, which tasks queued before it wait for. */
    val started = CountDownLatch(1)

    private fun start(context: Context, config: InitConfig) {
        val uris = config.uriConfig
        require(uris != null && uris.appLogUris.isNotEmpty()) { "no app_log uri" }
        val prefs = context.getSharedPreferences("ttgp_applog", Context.MODE_PRIVATE)
        val id = prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
        val header = Header(config.headerProvider?.provide(context, config) ?: JSONObject())
        header.putHeaders(mapOf("device_id" to id))
        synchronized(headerStore.pendingHeaders) {
            header.putHeaders(headerStore.pendingHeaders)
            headerStore.pendingHeaders.clear()
        }
        appId = config.appId
        deviceId = id
        uriConfig = uris
        headerStore.header = header
        eventSender = eventSender ?: EventSender(this, uris)
        started.countDown()
    }

    fun sendEvent(event: String, params: JSONObject) {
        eventSender?.enqueue(
            JSONObject().put("event", event).put("params", params).put("local_time_ms", System.currentTimeMillis())
        )
    }

    companion object {
        @JvmStatic
        val instance = AppLog()

        @JvmStatic
        fun init(context: Context, config: InitConfig) {
            instance.start(context, config)
        }
    }
}
