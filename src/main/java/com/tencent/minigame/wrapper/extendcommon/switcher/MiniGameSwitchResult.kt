/*
 * Refresh outcome: the switch value and an optional error message.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

data class MiniGameSwitchResult(
    val isEnabled: Boolean,
    val errorMsg: String? = null
)
