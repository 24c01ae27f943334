/*
 * Holds a context and URI string so that a JumpService launch can run later, such as on the main
 * thread.
 */
package com.bytedance.tiktok.game.common.impl

import android.content.Context

internal class JumpLaunchTask(
    private val service: JumpService,
    private val context: Context,
    private val schema: String,
) : () -> Unit {
    override fun invoke() {
        service.launchTikTok(context, schema)
    }
}
