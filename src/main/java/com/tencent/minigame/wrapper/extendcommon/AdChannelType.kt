/*
 * Ad channel setting; AUTO is the only constant declared.
 */
package com.tencent.minigame.wrapper.extendcommon

enum class AdChannelType {
    AUTO
}
