package com.bytedance.tiktok.game.api.utils

import android.util.Log

/**
 * Defensive wrappers so that an SDK-side throw is logged instead of crashing the caller.
 */
object SdkSafe {

    /** User-visible message for SDK runtime errors. */
    const val RUNTIME_USER_MESSAGE = "SDK Internal error"

    /**
     * Run [deliver] and rethrow nothing; anything it throws is logged under [tag].
     */
    fun safeDeliver(tag: String, deliver: () -> Unit) {
        // Catches Throwable, not only Exception, so Errors thrown by the callback are also logged
        // and kept from reaching the caller.
        try {
            deliver()
        } catch (t: Throwable) {
            Log.e(tag, "callback threw", t)
        }
    }

    /**
     * Log a runtime exception with stack trace.
     */
    fun logRuntime(tag: String, t: Throwable) {
        Log.e(tag, "sdk runtime error", t)
    }
}
