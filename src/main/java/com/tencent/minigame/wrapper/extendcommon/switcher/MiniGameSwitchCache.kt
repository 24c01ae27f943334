/*
 * A switch state with its interval and last success time in milliseconds.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

internal data class MiniGameSwitchCache(
    val hasValue: Boolean,
    val isEnabled: Boolean,
    val minRequestIntervalMinutes: Int,
    val lastSuccessTimeMs: Long,
)
