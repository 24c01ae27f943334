package com.bytedance.tiktok.game.applog.impl.core

import android.os.Handler
import android.os.HandlerThread
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Queues events and posts them as one batch ({"header", "event_v3": [...]}) to the first app_log
 * URI that accepts it. A batch nobody accepts goes back to the queue for the next send. A send
 * runs [BATCH_DELAY_MS] after the first queued event, or at once on message [MSG_SEND].
 */
class EventSender(private val appLog: AppLog, private val uriConfig: UriConfig) {
    private val queue = ArrayList<JSONObject>()

    val handler: Handler = Handler(HandlerThread("applog_sender").apply { start() }.looper) { msg ->
        if (msg.what == MSG_SEND) send()
        true
    }

    fun enqueue(event: JSONObject) {
        synchronized(queue) { queue.add(event) }
        if (!handler.hasMessages(MSG_SEND)) handler.sendEmptyMessageDelayed(MSG_SEND, BATCH_DELAY_MS)
    }

    private fun send() {
        val batch = synchronized(queue) { ArrayList(queue).also { queue.clear() } }
        if (batch.isEmpty()) return
        val header = JSONObject()
        appLog.headerStore.header?.getHeaderJson()?.let { JsonUtils.copy(header, it) }
        synchronized(appLog.featureStore.featureJson) { header.put("features", JSONObject(appLog.featureStore.featureJson.toString())) }
        val body = JSONObject().put("header", header).put("event_v3", JSONArray(batch))
        if (uriConfig.appLogUris.none { post(it, body) != null }) {
            synchronized(queue) { queue.addAll(0, batch) }
        }
    }

    companion object {
        const val MSG_SEND = 14
        const val BATCH_DELAY_MS = 5_000L

        /** Posts [body] with [NetworkTuning]'s timeouts, gzip and retries; the answer on 2xx, else null. */
        fun post(uri: String, body: JSONObject): String? {
            val client = OkHttpClient.Builder()
                .connectTimeout(NetworkTuning.connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(NetworkTuning.readTimeoutMs, TimeUnit.MILLISECONDS)
                .build()
            var bytes = body.toString().toByteArray(Charsets.UTF_8)
            val request = Request.Builder().url(uri)
            if (NetworkTuning.isGzipEnabled) {
                bytes = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()
                request.header("Content-Encoding", "gzip")
            }
            request.post(bytes.toRequestBody("application/json; charset=utf-8".toMediaType()))
            repeat(NetworkTuning.retryCount + 1) {
                try {
                    client.newCall(request.build()).execute().use { response ->
                        if (response.isSuccessful) return response.body?.string().orEmpty()
                    }
                } catch (e: Exception) {
                    Logger.getInstance().log(5, "post to {} failed", e, uri)
                }
            }
            return null
        }
    }
}
