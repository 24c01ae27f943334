/*
 * Runs a PKCE-style authorization in two calls. authorize checks SDK state and parameters,
 * generates a random code verifier, builds an AuthRequest from the app config's clientKey and
 * starts it through TikTokAuthLauncher. handleIntent later parses the returning Intent against the
 * saved redirect URI and reports the outcome. Both calls share redirectUri, codeVerifier, the
 * launcher and the pending callback, so authorize must run first. onResponse clears mCallback
 * after delivering, so each callback receives at most one result.
 */
package com.bytedance.tiktok.game.account.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.bytedance.tiktok.game.account.api.IAuthorizeService
import com.bytedance.tiktok.game.account.api.callback.AuthCallback
import com.bytedance.tiktok.game.account.api.model.AuthParams
import com.bytedance.tiktok.game.account.api.model.AuthResponse
import com.bytedance.tiktok.game.account.impl.bundle.TikTokAuthLauncher
import com.bytedance.tiktok.game.api.TTGPSdk
import com.bytedance.tiktok.game.api.base.AbsLifecycleService
import com.bytedance.tiktok.game.api.base.IConfigService
import com.bytedance.tiktok.game.api.utils.SdkSafe
import com.tiktok.open.sdk.auth.AuthRequest
import java.security.SecureRandom

class AuthorizeService : AbsLifecycleService(), IAuthorizeService {

    companion object {
        private const val TAG = "AccountService"
    }

    /**
     * Stays empty until an authorize call gets past parameter validation. handleIntent treats an
     * empty value as an invalid-params error.
     */
    private var redirectUri: String = ""
    private var codeVerifier: String = ""

    private var api: TikTokAuthLauncher? = null

    /**
     * Pending callback for the current flow. A repeated or late handleIntent finds it null and
     * reports nothing.
     */
    private var mCallback: AuthCallback? = null

    override fun onInit(context: Context) {

    }

    override fun authorize(activity: Activity, params: AuthParams, callback: AuthCallback) {
        try {
            // Stored before any check so that the early failures below can report through
            // onResponse.
            mCallback = callback
            if (!TTGPSdk.isInited()) {
                onResponse(AuthResponse("sdk_error_sdk_not_init", "SDK not initialized. Call TTGPSdk.init() first."))
                return
            }
            api = TikTokAuthLauncher(activity)
            if (!params.validateFields()) {
                onResponse(AuthResponse("sdk_error_invalid_params", "validateFields: invalid parameters"))
                return
            }
            // The pool has 26 lower-case letters, 26 upper-case letters and 10 digits, 62 in all.
            // nextInt(62) picks an index from 0 to 61 for each of the 32 positions.
            val charPool = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            val secureRandom = SecureRandom()
            // PKCE code verifier: 32 random alphanumeric characters
            val code =
                (1..32).map { charPool[secureRandom.nextInt(charPool.size)] }
                    .joinToString("")
            codeVerifier = code
            redirectUri = params.redirectUri
            // Evaluates to null when either the config service or its app config is missing, and
            // both cases fall into the null check below.
            val authRequest = TTGPSdk.getService(IConfigService::class.java)
                ?.run {
                    getAppConfig()?.run {
                        AuthRequest(
                            clientKey,
                            params.scope,
                            params.redirectUri,
                            codeVerifier,
                            false,
                            params.state,
                            params.language,
                        )
                    }
                }
            if (authRequest == null) {
                onResponse(AuthResponse("sdk_error_sdk_not_init", "AuthRequest build null"))
                return
            }
            // A null launcher and a false return both count as a failed launch. On success nothing
            // is delivered yet, because the result arrives through handleIntent.
            val result = api?.authorize(authRequest)
            if (result != true) {
                onResponse(AuthResponse("sdk_error_response_error", "Failed to launch TikTok authorization"))
                return
            }
        } catch (e: Throwable) {
            // Answers the callback parameter directly, then drops the stored reference so a later
            // handleIntent cannot answer it again.
            SdkSafe.logRuntime(TAG, e)
            SdkSafe.safeDeliver(TAG) {
                callback.onResponse(AuthResponse("sdk_error_runtime_error", "SDK Internal error"))
            }
            mCallback = null
        }
    }

    /**
     * Returns true whenever the intent was processed, even if the outcome is an error. It returns
     * false only after an exception.
     */
    override fun handleIntent(intent: Intent): Boolean {
        try {
            if (redirectUri.isEmpty()) {
                Log.w(TAG, "redirectUri is empty")
                onResponse(AuthResponse("sdk_error_invalid_params", "redirectUri is empty"))
                return true
            }
            // Evaluates to null when the launcher was never created, or when parseResponse itself
            // returns null.
            val response = api?.run {
                TikTokAuthLauncher.parseResponse(intent, redirectUri)
            }
            if (response == null) {
                onResponse(AuthResponse("sdk_error_response_error", "Failed to parse auth response from intent"))
                return true
            }
            // A non-empty auth code means success. The stored codeVerifier is returned with it,
            // since a PKCE token exchange must present the same verifier that built the request.
            if (response.authCode.isNotEmpty()) {
                onResponse(
                    AuthResponse(
                        "ok",
                        "",
                        response.authCode,
                        response.state,
                        response.grantedPermissions,
                        codeVerifier,
                    ),
                )
            } else {
                // Passes on the provider's error code and description, with each replaced by an
                // empty string when null.
                onResponse(
                    AuthResponse(
                        response.authError ?: "",
                        response.authErrorDescription ?: "",
                    ),
                )
            }
            return true
        } catch (e: Throwable) {
            SdkSafe.logRuntime(TAG, e)
            SdkSafe.safeDeliver(TAG) {
                mCallback?.onResponse(AuthResponse("sdk_error_runtime_error", "SDK Internal error"))
                mCallback = null
            }
        }
        return false
    }

    private fun onResponse(response: AuthResponse) {
        SdkSafe.safeDeliver(TAG) {
            mCallback?.onResponse(response)
            mCallback = null
        }
    }
}
