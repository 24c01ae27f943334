/*
 * Maps integer codes to mini game version types.
 */
package com.tencent.minigame.wrapper.extendcommon

enum class MiniGameVersionType(val value: Int) {
    RELEASE(0),
    DEV(1),
    TEST(2);

    companion object {
        fun fromValue(value: Int) : MiniGameVersionType {
            // Any unknown code falls back to RELEASE, so fromValue(5) returns RELEASE.
            return entries.find { it.value == value } ?: RELEASE
        }
    }
}
