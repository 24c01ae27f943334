package com.bytedance.tiktok.game.common.config

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * What a request signature covers. HmacSigner derives a key from date/region/service under the
 * secret (the client key), then signs stringToSign: app id, timestamp, expiry and the body's
 * SHA-256, one per line. The date is the UTC day of the timestamp (seconds).
 */
class SignParams(
    val appId: String,
    val timestamp: Long,
    val expire: Long,
    val clientKey: String,
    val body: String,
) {
    @JvmField
    val date: String = SimpleDateFormat("yyyyMMdd", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date(timestamp * 1000))

    @JvmField
    val region: String = "global"

    @JvmField
    val service: String = "ttgp_sdk"

    @JvmField
    val secret: String = clientKey

    @JvmField
    val stringToSign: String = listOf(appId, timestamp, expire, sha256Hex(body)).joinToString("\n")

    private fun sha256Hex(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02x", it) }
}
