package com.tencent.minigame.wrapper.extendcommon

/** code 0 is a launched game; the host's own failures are negative (-101, -301..-303). */
data class LaunchGameResult(
    val gameAppId: String,
    val code: Int,
    val msg: String?
)
