/*
 * Records one mini game's last launch time and its version type.
 */
package com.tencent.minigame.wrapper.extendcommon

data class MiniGameLaunchRecord(
    val appId: String,
    val lastLaunchTime: Long,  // 时间戳
    val versionType: MiniGameVersionType
)
