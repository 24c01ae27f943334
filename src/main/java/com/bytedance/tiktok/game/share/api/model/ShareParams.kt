/*
 * Describes what to share: a media type, one or more file paths or content URIs, a screen format
 * and an optional return target. validateFields only checks that the type is non-blank and the
 * path list is non-empty.
 */
package com.bytedance.tiktok.game.share.api.model

/**
 * TikTok 分享参数
 */
public data class ShareParams(
    val mediaType: String,
    val mediaPaths: List<String>,
    val shareFormat: String = SHARE_FORMAT_DEFAULT,
    val packageName: String? = null,
    val resultActivityFullPath: String? = null,
) {
    public fun validateFields(): Boolean =
        mediaType.isNotBlank() && mediaPaths.isNotEmpty()

    public companion object {
        public const val SHARE_FORMAT_DEFAULT: String = "default"
        public const val SHARE_FORMAT_GREEN_SCREEN: String = "green_screen"
        public const val MEDIA_TYPE_IMAGE: String = "image"
        public const val MEDIA_TYPE_VIDEO: String = "video"
    }
}
