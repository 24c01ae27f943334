/*
 * Posts work to the UI thread of the current Unity activity.
 */
package com.tencent.tv.core.utils

import com.unity3d.player.UnityPlayer

object ThreadUtils {
    fun runOnUiThread(runnable: Runnable): Unit? {
        // Returns null, and the runnable never runs, when no Unity activity is current.
        return UnityPlayer.currentActivity?.runOnUiThread(runnable)
    }
}
