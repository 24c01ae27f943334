/*
 * Builds the HTTPS authorize URL used when authorization runs in a browser tab instead of the app.
 * Fixed parameters come first. Next comes the caller's identity: a SHA-256 hex of its package name
 * plus its signing certificate digests. The request's own fields follow, and optional state and
 * language are added only when non-null.
 */
package com.bytedance.tiktok.game.account.impl.bundle

import android.app.Activity
import android.net.Uri
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.core.utils.SignatureUtils
import java.security.MessageDigest

public object AuthUrlBuilder {
    @JvmStatic
    public fun build(
        activity: Activity,
        authRequest: AuthRequest,
        callingPackage: String,
    ): String {
        // Each digest byte becomes two lowercase hex digits, so the 32-byte SHA-256 gives a
        // 64-character app_identity; negative bytes still format as two digits.
        val builder: Uri.Builder = Uri.Builder()
            .scheme("https")
            .authority("www.tiktok.com")
            .path("/v2/auth/authorize")
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("sdk_name", "tiktok_sdk_auth")
            .appendQueryParameter("device_platform", "android")
            .appendQueryParameter(
                "app_identity",
                MessageDigest
                    .getInstance("SHA-256")
                    .digest(callingPackage.toByteArray(Charsets.UTF_8))
                    .joinToString(separator = "") { byte -> "%02x".format(byte) },
            )
            .appendQueryParameter(
                "certificate",
                SignatureUtils.getCallerSHA256Certificates(activity, callingPackage),
            )

        with(builder) {
            appendQueryParameter("redirect_uri", authRequest.redirectUri)
            appendQueryParameter("client_key", authRequest.clientKey)
            // A null state is left out entirely rather than sent as an empty value; lang below
            // follows the same rule.
            authRequest.state?.let {
                appendQueryParameter("state", it)
            }
            appendQueryParameter("scope", authRequest.scope)
            // PKCE challenge: hex-encoded SHA-256 of the code verifier
            appendQueryParameter(
                "code_challenge",
                MessageDigest
                    .getInstance("SHA-256")
                    .digest(
                        authRequest.codeVerifier
                            .toByteArray(Charsets.UTF_8),
                    ).joinToString(separator = "") { byte -> "%02x".format(byte) },
            )
            authRequest.language?.let {
                appendQueryParameter("lang", it)
            }
        }
        return builder
            .build()
            .toString()
    }
}
