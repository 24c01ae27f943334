package com.bytedance.tiktok.game.applog.impl.core

/** How the event sender talks to the collector. */
object NetworkTuning {
    @Volatile var connectTimeoutMs = 10_000L
    @Volatile var readTimeoutMs = 30_000L
    @Volatile var isGzipEnabled = false
    /** Extra attempts per URI after a failed post. */
    @Volatile var retryCount = 0
}
