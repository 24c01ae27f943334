/*
 * Stand-in for the TikTok OpenSDK for Android (com.tiktok.open.sdk, not served by Maven Central):
 * only the members this project calls, written from its callers.
 */
package com.tiktok.open.sdk.core.appcheck

/** An installed TikTok app that can take requests. */
interface ITikTokAppCheck {
    val appPackageName: String
}
