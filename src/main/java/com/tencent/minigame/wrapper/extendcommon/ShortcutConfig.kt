/*
 * Shortcut settings, disabled by default with an empty target class name.
 */
package com.tencent.minigame.wrapper.extendcommon

data class ShortcutConfig(
    /** 是否开启快捷方式 */
    val enabled: Boolean = false,
    /** 快捷方式跳转页面的类名 */
    val targetClassName: String = ""
)
