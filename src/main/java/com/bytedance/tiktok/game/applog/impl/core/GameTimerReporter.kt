/*
 * Calls onTick with the real time elapsed since start(), on a fixed schedule run by a single
 * coroutine. The timerJob check under @Synchronized makes later start() calls no-ops. The
 * coroutine runs on a Default-dispatcher scope and loops with no exit of its own.
 */
package com.bytedance.tiktok.game.applog.impl.core

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 游戏停留时长定时上报器。
 *
 * 调用 start() 后开始计时，依次等待 1s、5s、10s、30s、60s、5min、10min，
 * 每次等待结束后通过回调上报自 start() 起经过的时长（毫秒）；
 * 之后每 10 分钟上报一次。
 */
internal class GameTimerReporter(
    private val onTick: (activeDurationMs: Long) -> Unit
) {

    companion object {
        /** 递进间隔（毫秒）：1s, 5s, 10s, 30s, 60s, 5min, 10min */
        private val reportIntervals = longArrayOf(
            1_000L, 5_000L, 10_000L, 30_000L, 60_000L, 300_000L, 600_000L
        )
    }

    /**
     * onTick runs on a Default-dispatcher thread, not the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var timerJob: Job? = null
    private var startTime = 0L

    @Synchronized
    fun start() {
        if (timerJob != null) {
            Log.w("GameTimerReporter", "Timer already started, ignoring.")
            return
        }
        // elapsedRealtime keeps counting through deep sleep, so reported durations include time
        // the device slept.
        startTime = SystemClock.elapsedRealtime()
        timerJob = scope.launch {
            // 按固定梯度递进，前 7 个定点
            var elapsed = 0L
            for (delayMs in reportIntervals) {
                delay(delayMs)
                elapsed += delayMs
                // Reports measured time rather than the sum of delays. Ticks land at about 1, 6,
                // 16, 46, 106, 406 and 1006 s, each slightly later because of scheduling lag.
                val actualDuration = SystemClock.elapsedRealtime() - startTime
                onTick(actualDuration)
            }
            // 之后每 10 分钟上报一次
            while (true) {
                // After the tick at about 1006 s, the next ones come at about 1606 s, 2206 s, and
                // so on.
                delay(600_000L)
                val actualDuration = SystemClock.elapsedRealtime() - startTime
                onTick(actualDuration)
            }
        }
    }

}
