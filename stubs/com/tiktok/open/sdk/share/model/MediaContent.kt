/*
 * Stand-in for the TikTok OpenSDK for Android (com.tiktok.open.sdk, not served by Maven Central):
 * only the members this project calls, written from its callers.
 */
package com.tiktok.open.sdk.share.model

import com.bytedance.tiktok.game.share.impl.internal.ShareContentType

/** The files to share, as content:// URIs or paths; the callers pass their own media type. */
data class MediaContent(val mediaType: ShareContentType, val mediaPaths: ArrayList<String>)
