/*
 * Profile of one mini game; its categories list of string pairs stays mutable.
 */
package com.tencent.minigame.wrapper.extendcommon

data class MiniGameProfileModel(
    val appId: String,
    val nickname: String,
    val headImgUrl: String,
    val categories: MutableList<Pair<String, String>>
)
