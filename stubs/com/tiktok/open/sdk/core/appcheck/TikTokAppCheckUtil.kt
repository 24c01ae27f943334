/*
 * Stand-in for the TikTok OpenSDK for Android (com.tiktok.open.sdk, not served by Maven Central):
 * only the members this project calls, written from its callers.
 */
package com.tiktok.open.sdk.core.appcheck

import android.content.Context
import android.content.pm.PackageManager

object TikTokAppCheckUtil {
    private val PACKAGES = listOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill")

    /** The first TikTok app installed on the device, or null when there is none. */
    fun getInstalledTikTokApp(context: Context): ITikTokAppCheck? {
        val pkg = PACKAGES.firstOrNull { name ->
            try {
                context.packageManager.getPackageInfo(name, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        } ?: return null
        return object : ITikTokAppCheck {
            override val appPackageName: String = pkg
        }
    }
}
