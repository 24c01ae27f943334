/*
 * Sends report JSON by HTTP POST, either queued on one background thread through report or
 * blocking through reportSync, which returns whether the server answered with a 2xx code. The
 * target URL is read from the host's settings on every call.
 */
package com.tencent.minigame.wrapper.extendcommon.report

import android.util.Log
import com.tencent.minigame_bridge.MiniGameBridgeConfig
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Posts report JSON ({"report_list": [...]}) to the report server, which the host names in its
 * manifest meta-data [META_KEY_REPORT_URL]. Without that setting nothing is sent and the report
 * counts as failed.
 */
object OfflineReportUtil {
    private const val TAG = "OfflineReportUtil"
    const val META_KEY_REPORT_URL = "com.tencent.minigame_bridge.REPORT_URL"
    private const val TIMEOUT_MS = 5_000

    /**
     * With one thread, queued reports go out one at a time in the order they were submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun report(json: JSONObject) {
        executor.execute { reportSync(json) }
    }

    fun reportSync(json: JSONObject): Boolean {
        // Returns false before any network work when ReportConfig.init has not run or the URL
        // setting is absent.
        val context = ReportConfig.context ?: return false
        val url = MiniGameBridgeConfig.getSetting(context, META_KEY_REPORT_URL) ?: return false
        return try {
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                setRequestProperty("Content-Type", "application/json")
            }
            try {
                connection.outputStream.use { it.write(json.toString().toByteArray(Charsets.UTF_8)) }
                // Only a 2xx code counts as sent: 204 returns true and 500 returns false, and the
                // response body is never read.
                connection.responseCode in 200..299
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.w(TAG, "report failed", e)
            false
        }
    }
}
