/*
 * Receives checkAndLogin's outcome: a success flag and an errMsg that may be null.
 */
package com.tencent.minigame.wrapper.extendcommon

interface CheckAndLoginListener {
    fun onResult(success: Boolean, errMsg: String?)
}
