package com.bytedance.tiktok.game.account.api.consts

/**
 * 授权权限(Scope)常量
 */
object AuthScope {
    /** 基础用户信息 */
    const val USER_INFO_BASIC = "user.info.basic"

    /** 扩展用户信息 */
    const val USER_INFO_PROFILE = "user.info.profile"

    /** 用户统计信息 */
    const val USER_INFO_STATS = "user.info.stats"

    /** 视频列表访问权限 */
    const val VIDEO_LIST = "video.list"

    /** 游戏内权益管理 */
    const val GAME_ENTITLEMENT_MANAGEMENT = "game.entitlement.management"
}
