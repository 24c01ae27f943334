/*
 * Carries the enabled flag and minimum request interval parsed from the reply.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

internal data class CheckSdkSwitchResponse(
    val isEnabled: Boolean,
    val minRequestIntervalMinutes: Int,
)
