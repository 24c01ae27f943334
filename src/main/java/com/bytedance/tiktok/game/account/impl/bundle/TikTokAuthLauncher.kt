/*
 * Starts an authorization request, either in the installed TikTok app or, when none is found, in a
 * browser Custom Tab. It then turns whatever comes back into an AuthResponseData. authorize
 * normalises the scope and picks the route. openInCustomTab validates the request and opens the
 * URL from AuthUrlBuilder. parseResponse later reads the returning Intent: bundle extras from the
 * app, or a redirect URI matching a prefix the caller supplies.
 */
package com.bytedance.tiktok.game.account.impl.bundle

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil
import com.tiktok.open.sdk.core.utils.AppUtils

class TikTokAuthLauncher(@JvmField val activity: Activity) {

    enum class LaunchTarget { ChromeTab, TikTokApp }

    fun authorize(request: AuthRequest): Boolean {
        val launchTarget = LaunchTarget.TikTokApp

        // Same request, with all spaces stripped from the scope list
        val normalised = AuthRequest(
            request.clientKey,
            request.scope.replace(" ", ""),
            request.redirectUri,
            request.codeVerifier,
            request.autoAuthDisabled,
            request.state,
            request.language,
        )

        // A null result is the only path to the browser flow, and the Custom Tab also receives the
        // normalised request.
        val checker = TikTokAppCheckUtil.getInstalledTikTokApp(activity)

        // No TikTok app available: authorize through a Custom Tab instead
        if (checker == null) {
            return openInCustomTab(normalised)
        }

        val targetPackage = checker.appPackageName

        // An empty package name or a failed validate() check returns false, and nothing is launched.
        return if (targetPackage.isNotEmpty() && normalised.validate()) {
            val params = normalised.toBundle()
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // Names the authorize activity inside the detected package, so the intent goes to
                // that app rather than any handler of ACTION_VIEW.
                component = ComponentName(
                    targetPackage,
                    AppUtils.concatPackageAndClassPath(targetPackage, "openauthorize.AwemeAuthorizedActivity"),
                )
                putExtras(params)
            }
            // Uses request code 0. Any exception while starting, such as a missing activity, is
            // returned as false instead of propagating.
            try {
                activity.startActivityForResult(intent, 0)
                true
            } catch (e: Exception) {
                false
            }
        } else {
            false
        }
    }

    fun openInCustomTab(request: AuthRequest): Boolean {
        return if (!request.validate()) {
            false
        } else {
            // Passes this app's own package name, which AuthUrlBuilder hashes into app_identity
            // and uses to look up signing certificates.
            val url = AuthUrlBuilder.build(activity, request, activity.packageName)
            CustomTabsIntent.Builder()
                .build()
                .launchUrl(activity, Uri.parse(url))
            true
        }
    }

    companion object {
        @JvmStatic
        fun parseResponse(
            intent: Intent?,
            redirectPrefix: String,
        ): AuthResponseData? {
            // Returns null for a null intent, and also for an intent with neither type-2 extras
            // nor a URI that starts with redirectPrefix.
            val data = intent ?: return null

            val uri = data.data
            val extras = data.extras
            val type = extras?.getInt("_bytedance_params_type")

            // Type 2 means the result came back from the TikTok app as bundle extras;
            // otherwise it is a browser redirect carrying the result in the query string
            return if (type != null && type == 2) {
                AuthResultParser.parseResult(extras)
            } else if (uri != null && uri.toString().startsWith(redirectPrefix)) {
                // A present code means success even if error parameters are also on the URI;
                // missing scopes become an empty string.
                val code = uri.getQueryParameter("code")
                if (code != null) {
                    AuthResponseData(
                        authCode = code,
                        state = uri.getQueryParameter("state"),
                        grantedPermissions = uri.getQueryParameter("scopes") ?: "",
                    )
                } else {
                    val errCodeStr = uri.getQueryParameter("errCode")
                    val authError = uri.getQueryParameter("error")
                    val authErrorDesc = uri.getQueryParameter("error_description")
                    // No errCode gives -2, a non-numeric one such as "abc" gives -1, and "10009"
                    // gives 10009.
                    val parsedCode = if (errCodeStr == null) {
                        -2
                    } else try {
                        errCodeStr.toInt()
                    } catch (e: Exception) {
                        -1
                    }
                    AuthResponseData(
                        authCode = "",
                        state = null,
                        grantedPermissions = "",
                        errorCode = parsedCode,
                        errorMsg = uri.getQueryParameter("error"),
                        authError = authError,
                        authErrorDescription = authErrorDesc,
                    )
                }
            } else {
                null
            }
        }
    }
}
