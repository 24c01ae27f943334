/*
 * Deferred task that reports init success to the callback, doing nothing when the callback is
 * null.
 */
package com.bytedance.tiktok.game.common.impl

import com.bytedance.tiktok.game.api.callback.InitCallback

internal class InitSuccessNotifier(
    private val callback: InitCallback?,
) : () -> Unit {
    override fun invoke() {
        callback?.onSuccess()
    }
}
