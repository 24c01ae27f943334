/*
 * Gson-mapped user profile with every field nullable and defaulting to null, covering ids, avatar
 * URLs at several sizes, display details and account counters.
 */
package com.bytedance.tiktok.game.account.api.model

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor, so the
 * class can be built with no arguments. A nullable isVerified keeps an absent flag distinct from
 * false.
 */
data class User(
    @SerializedName("open_id") val openId : String? = null,
    @SerializedName("union_id") val unionId : String? = null,
    @SerializedName("avatar_url") val avatarUrl : String? = null,
    @SerializedName("avatar_url_100") val avatarUrl100 : String? = null,
    @SerializedName("avatar_large_url") val avatarLargeUrl : String? = null,
    @SerializedName("display_name") val displayName : String? = null,
    @SerializedName("bio_description") val bioDescription : String? = null,
    @SerializedName("profile_deep_link") val profileDeepLink : String? = null,
    @SerializedName("is_verified") val isVerified : Boolean? = null,
    @SerializedName("username") val username : String? = null,
    @SerializedName("follower_count") val followerCount : Long? = null,
    @SerializedName("following_count") val followingCount : Long? = null,
    @SerializedName("likes_count") val likesCount : Long? = null,
    @SerializedName("video_count") val videoCount : Long? = null,
) {}
