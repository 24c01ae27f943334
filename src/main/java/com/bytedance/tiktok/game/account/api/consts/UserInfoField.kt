package com.bytedance.tiktok.game.account.api.consts

/**
 * 用户信息字段常量
 */
object UserInfoField {
    // 基础信息字段
    const val OPEN_ID = "open_id"                    // 用户 open id
    const val UNION_ID = "union_id"                  // 用户 union id
    const val AVATAR_URL = "avatar_url"              // 头像 URL
    const val AVATAR_URL_100 = "avatar_url_100"      // 100x100 头像 URL
    const val AVATAR_LARGE_URL = "avatar_large_url"  // 大尺寸头像 URL
    const val DISPLAY_NAME = "display_name"          // 用户昵称

    // 用户详细信息字段
    const val BIO_DESCRIPTION = "bio_description"    // 个人简介
    const val PROFILE_DEEP_LINK = "profile_deep_link"// 个人页 deeplink
    const val IS_VERIFIED = "is_verified"            // 是否认证账号
    const val USERNAME = "username"                  // 用户名

    // 用户统计字段
    const val FOLLOWER_COUNT = "follower_count"      // 粉丝数
    const val FOLLOWING_COUNT = "following_count"    // 关注数
    const val LIKES_COUNT = "likes_count"            // 获赞总数
    const val VIDEO_COUNT = "video_count"            // 视频总数

    // 组合字段集合
    /** 基础信息字段集合（默认） */
    val BASIC_FIELDS = setOf(
        OPEN_ID, UNION_ID,
        AVATAR_URL, AVATAR_URL_100, AVATAR_LARGE_URL,
        DISPLAY_NAME
    )

    /** 用户详细信息字段集合 */
    val PROFILE_FIELDS = setOf(
        BIO_DESCRIPTION,PROFILE_DEEP_LINK,
        IS_VERIFIED, USERNAME
    )

    /** 用户统计字段集合 */
    val STATS_FIELDS = setOf(
        FOLLOWER_COUNT, FOLLOWING_COUNT,
        LIKES_COUNT, VIDEO_COUNT
    )

    /**
     * 拼接字段为逗号分隔的字符串
     * @param fields 字段集合
     * @return 逗号分隔的字段字符串
     */
    fun toQueryString(fields: Set<String>): String {
        // Joins with a bare comma, no spaces, in the set's iteration order. setOf keeps insertion
        // order, so BASIC_FIELDS gives
        // "open_id,union_id,avatar_url,avatar_url_100,avatar_large_url,display_name". An empty set
        // gives an empty result.
        return fields.joinToString(",")
    }
}
