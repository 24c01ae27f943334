/*
 * Stand-in for the TikTok OpenSDK for Android (com.tiktok.open.sdk, not served by Maven Central):
 * only the members this project calls, written from its callers.
 */
package com.tiktok.open.sdk.core.utils

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

object SignatureUtils {
    /** SHA-256 (upper-case hex) of each signing certificate of the package, comma-separated. */
    fun getCallerSHA256Certificates(context: Context, pkgName: String): String {
        val info = context.packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNING_CERTIFICATES)
        val signers = info.signingInfo?.apkContentsSigners ?: emptyArray()
        return signers.joinToString(",") { sig ->
            MessageDigest.getInstance("SHA-256").digest(sig.toByteArray()).joinToString("") { "%02X".format(it) }
        }
    }
}
