/*
 * Deferred task that reports init failure to an optional callback with code -4 and the error's
 * message, which may be null.
 */
package com.bytedance.tiktok.game.common.impl

import com.bytedance.tiktok.game.api.callback.InitCallback

internal class InitFailureNotifier(
    private val callback: InitCallback?,
    private val error: Throwable,
) : () -> Unit {
    override fun invoke() {
        callback?.onFailed(-4, error.message)
    }
}
