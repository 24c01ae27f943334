/*
 * Receives launchGame's outcome as one LaunchGameResult with the app id, code and message.
 */
package com.tencent.minigame.wrapper.extendcommon

interface LaunchGameListener {
    fun onLaunchResult(result: LaunchGameResult)
}
