/*
 * Sends a signed JSON POST that describes the host app and device to a feature-switch endpoint,
 * and turns the JSON reply into a CheckSdkSwitchResponse. request builds the body, signs it with
 * the current time in seconds, and takes the URL from the host app's meta-data when it is set,
 * otherwise from the built-in one. It then does the blocking HTTP call and parses the body, all on
 * the IO dispatcher. Connection or IO failures, non-2xx statuses and a nonzero errcode are raised
 * as MiniGameSwitchRequestException.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

import android.os.Build
import com.tencent.minigame_bridge.MiniGameBridgeConfig
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal object MiniGameSwitchClient {
    private const val TAG = "MiniGameSwitchClient"
    /**
     * The connect and read limits apply separately, so one slow call can hold an IO thread longer
     * than either value alone.
     */
    private const val CONNECT_TIMEOUT_MS = 5_000
    private const val READ_TIMEOUT_MS = 5_000

    private const val SIGN_KEY = "YOUR_SIGN_KEY"
    private const val SWITCH_HOST_URL =
        "https://game.wechat.com/cgi-bin/univgamecommapi/checksdkswitch"
    /** Manifest meta-data of the host app that points the switch check at its server. */
    const val META_KEY_SWITCH_HOST_URL = "com.tencent.minigame_bridge.SWITCH_HOST_URL"

    suspend fun request(
        env: MiniGameSwitchEnv,
        key: MiniGameSwitchKey,
    ): CheckSdkSwitchResponse = withContext(Dispatchers.IO) {
        val bodyString = buildRequestJson(env).toString()
        // The same seconds value is sent in X-SDK-Timestamp and mixed into the signature, so the
        // two must match.
        val timestamp = System.currentTimeMillis() / 1000
        val signature = generateSignature(timestamp, bodyString)

        val url = MiniGameBridgeConfig.getSetting(env.application, META_KEY_SWITCH_HOST_URL) ?: SWITCH_HOST_URL
        val body = executeWithHttpUrlConnection(bodyString, timestamp, signature, url)

        return@withContext parseResponse(body, key)
    }

    internal fun buildRequestJson(env: MiniGameSwitchEnv): JSONObject {
        return JSONObject().apply {
            put("host_appid", env.hostAppId)
            put("host_pkg_name", env.application.packageName)
            put("device_type", "android")
            put("os_version", "android${Build.VERSION.RELEASE}")
            put("device_model", Build.MODEL ?: "")
            // A version provider that throws sends an empty string instead of failing the whole
            // request.
            put("sdk_version", runCatching { env.sdkVersionProvider() }.getOrDefault(""))
            put("extend_sdk_version", runCatching { env.extendSdkVersionProvider() }.getOrDefault(""))
            put("is_release", env.isRelease)
        }
    }

    /**
     * Computes md5(SIGN_KEY + timestamp + md5(body)) as lowercase hex. For timestamp 42, the outer
     * input is the key, then "42", then the body's 32-character digest.
     */
    internal fun generateSignature(timestamp: Long, body: String): String {
        val bodyMd5 = md5(body)
        return md5(SIGN_KEY + timestamp + bodyMd5)
    }

    private fun md5(input: String): String {
        return MessageDigest.getInstance("MD5")
            .digest(input.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02x", it) }
    }

    internal fun executeWithHttpUrlConnection(
        bodyString: String,
        timestamp: Long,
        signature: String,
        url: String = SWITCH_HOST_URL,
    ): String {
        // A bad URL or a failed open is wrapped with no status code or body.
        val connection = try {
            (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                doInput = true
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("X-SDK-Timestamp", timestamp.toString())
                setRequestProperty("X-SDK-Sig", signature)
            }
        } catch (e: java.io.IOException) {
            throw MiniGameSwitchRequestException(
                "feature switch network error: failed to open connection",
                cause = e,
            )
        }

        return try {
            // use closes the output stream before responseCode is read, so the full body has been
            // sent by then.
            OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer ->
                writer.write(bodyString)
                writer.flush()
            }

            val code = connection.responseCode
            // The error stream can be null, so a non-2xx reply may carry a null body.
            val body = if (code in 200..299) {
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } else {
                // A failure to read the error body must not hide the HTTP error itself.
                runCatching {
                    connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                }.getOrNull()
            }
            // Any status outside 200 to 299, for example 404, is raised with both its code and
            // whatever body was read.
            if (code !in 200..299) {
                throw MiniGameSwitchRequestException(
                    "feature switch http failed: code=$code, body=$body",
                    code,
                    body,
                )
            }
            // On the 2xx path body comes from readText, so it is not null here.
            body!!
        } catch (e: MiniGameSwitchRequestException) {
            // This is caught first so an exception that is already built passes through unchanged,
            // keeping its code and body.
            throw e
        } catch (e: java.io.IOException) {
            throw MiniGameSwitchRequestException(
                "feature switch network IO error: ${e.message}",
                cause = e,
            )
        } finally {
            // Runs on every path, including thrown errors, so the connection is always released.
            connection.disconnect()
        }
    }

    internal fun parseResponse(
        responseBody: String,
        key: MiniGameSwitchKey,
    ): CheckSdkSwitchResponse {
        // A body that is not a JSON object throws the org.json exception here, and it is not
        // wrapped.
        val root = JSONObject(responseBody)
        
        // A reply without errcode counts as success.
        val errcode = root.optInt("errcode", 0)
        if (errcode != 0) {
            val errmsg = root.optString("errmsg")
            throw MiniGameSwitchRequestException(
                "feature switch response errcode=$errcode, errmsg=$errmsg",
                responseBody = responseBody,
            )
        }
        
        val data = root.optJSONObject("data")
            ?: throw MiniGameSwitchRequestException(
                "feature switch response missing data",
                responseBody = responseBody,
            )
        // The key must be present; a reply that lacks it fails instead of quietly using the
        // default.
        if (!data.has("is_disabled")) {
            throw MiniGameSwitchRequestException(
                "feature switch response missing is_disabled",
                responseBody = responseBody,
            )
        }
        
        // Missing, non-numeric, zero or negative values become 120. For example, 0 gives 120 and
        // 30 stays 30.
        val minRequestIntervalMinutes =
            data.optInt("min_request_interval", 120).takeIf { it > 0 } ?: 120
        
        // The fallback is used only when the present value can't be read as a boolean. For
        // example, is_disabled=true gives isEnabled=false.
        val isDisabled = data.optBoolean("is_disabled", !key.defaultEnabled)
        val isEnabled = !isDisabled
        
        return CheckSdkSwitchResponse(
            isEnabled = isEnabled,
            minRequestIntervalMinutes = minRequestIntervalMinutes,
        )
    }
}
