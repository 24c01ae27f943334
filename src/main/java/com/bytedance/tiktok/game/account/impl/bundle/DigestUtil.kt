/*
 * Returns the lowercase hex SHA-256 of a string's UTF-8 bytes, always 64 characters long.
 */
package com.bytedance.tiktok.game.account.impl.bundle

import java.security.MessageDigest

public object DigestUtil {
    @JvmStatic
    fun sha256Hex(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = digest.digest(value.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
