/*
 * Holds one video record as Gson reads it from JSON, mapping each snake_case key to a camelCase
 * property.
 */
package com.bytedance.tiktok.game.account.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves that
 * field null instead of failing, and callers must null-check each value; counts are Int except
 * viewCount, which is Long.
 */
data class Video(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("create_time")
    val createTime: Long? = null,

    @SerializedName("cover_image_url")
    val coverImageUrl: String? = null,

    @SerializedName("share_url")
    val shareUrl: String? = null,

    @SerializedName("video_description")
    val videoDescription: String? = null,

    @SerializedName("duration")
    val duration: Int? = null,

    @SerializedName("height")
    val height: Int? = null,

    @SerializedName("width")
    val width: Int? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("embed_html")
    val embedHtml: String? = null,

    @SerializedName("embed_link")
    val embedLink: String? = null,

    @SerializedName("like_count")
    val likeCount: Int? = null,

    @SerializedName("comment_count")
    val commentCount: Int? = null,

    @SerializedName("share_count")
    val shareCount: Int? = null,

    @SerializedName("view_count")
    val viewCount: Long? = null

)
