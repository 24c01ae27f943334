/*
 * Stand-in for the TikTok OpenSDK for Android (com.tiktok.open.sdk, not served by Maven Central):
 * only the members this project calls, written from its callers.
 */
package com.tiktok.open.sdk.core.utils

object AppUtils {
    /** The full class name of an activity given relative to a package. */
    fun concatPackageAndClassPath(packageName: String, classPath: String): String = "$packageName.$classPath"
}
