/*
 * Stand-in for the TikTok OpenSDK for Android (com.tiktok.open.sdk, not served by Maven Central):
 * only the members this project calls, written from its callers.
 */
package com.tiktok.open.sdk.share

import android.os.Bundle
import com.bytedance.tiktok.game.share.impl.internal.ShareContentType
import com.bytedance.tiktok.game.share.impl.internal.ShareScreenMode
import com.tiktok.open.sdk.core.model.Base
import com.tiktok.open.sdk.share.model.MediaContent

/** A share request; the result comes back to [resultActivityFullPath] of [packageName]. */
data class ShareRequest(
    val clientKey: String,
    val mediaContent: MediaContent,
    val shareFormat: ShareScreenMode,
    val packageName: String,
    val resultActivityFullPath: String,
) : Base.Request() {
    /** A green-screen share takes exactly one file; any other share at least one. */
    override fun validate(): Boolean =
        if (shareFormat == ShareScreenMode.GREEN_SCREEN) mediaContent.mediaPaths.size == 1
        else mediaContent.mediaPaths.isNotEmpty()

    override fun toBundle(): Bundle = Bundle().apply {
        putInt("_aweme_open_sdk_params_type", 3)
        putString("_aweme_open_sdk_params_client_key", clientKey)
        val key = if (mediaContent.mediaType == ShareContentType.IMAGE) "image_path" else "video_path"
        putStringArrayList("_aweme_open_sdk_params_" + key, mediaContent.mediaPaths)
        putInt("_aweme_open_sdk_params_share_format", shareFormat.code)
        putString("_aweme_open_sdk_params_caller_package", packageName)
        putString("_aweme_open_sdk_params_caller_local_entry", resultActivityFullPath)
    }
}
