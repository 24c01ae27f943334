/*
 * Each switch constant pairs a storage key string with its default enabled state.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

/**
 * 小游戏开关键。
 */
enum class MiniGameSwitchKey(val storageKey: String, val defaultEnabled: Boolean) {
    MINI_GAME_GLOBAL("mini_game_global", true)
}
