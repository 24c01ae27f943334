/*
 * Stand-in for the TikTok OpenSDK for Android (com.tiktok.open.sdk, not served by Maven Central):
 * only the members this project calls, written from its callers.
 */
package com.tiktok.open.sdk.auth

import android.os.Bundle
import com.tiktok.open.sdk.core.model.Base
import java.security.MessageDigest

/** An authorization request (PKCE: only the challenge of [codeVerifier] leaves the app). */
data class AuthRequest(
    val clientKey: String,
    val scope: String,
    val redirectUri: String,
    val codeVerifier: String,
    val autoAuthDisabled: Boolean = false,
    val state: String? = null,
    val language: String? = null,
) : Base.Request() {
    override fun validate(): Boolean =
        clientKey.isNotEmpty() && scope.isNotEmpty() && redirectUri.isNotEmpty() && codeVerifier.isNotEmpty()

    override fun toBundle(): Bundle = Bundle().apply {
        putInt("_bytedance_params_type", 1)
        putString("_bytedance_params_client_key", clientKey)
        putString("_bytedance_params_scope", scope)
        putString("_bytedance_params_redirect_uri", redirectUri)
        putString("_bytedance_params_code_challenge", MessageDigest.getInstance("SHA-256")
            .digest(codeVerifier.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) })
        putBoolean("_bytedance_params_auto_auth_disabled", autoAuthDisabled)
        putString("_bytedance_params_state", state)
        putString("_bytedance_params_language", language)
    }
}
