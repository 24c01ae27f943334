/*
 * One named worker thread runs submitted tasks in order. A task that throws is logged with its
 * name at level 6, and later tasks still run.
 */
package com.bytedance.tiktok.game.applog.impl.core

import java.util.concurrent.Executors

/** Runs the core's background tasks one after another. */
object TaskExecutor {
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "applog_task") }

    fun isDisabled(): Boolean = executor.isShutdown

    fun execute(name: String, task: Runnable) {
        executor.execute {
            try {
                task.run()
            } catch (t: Throwable) {
                Logger.getInstance().log(6, "task {} failed", t, name)
            }
        }
    }
}
