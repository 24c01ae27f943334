/*
 * Base class for services that react to lifecycle events. It dispatches each named event at most
 * once per instance and routes "init" to onInit.
 */
package com.bytedance.tiktok.game.api.base

import android.content.Context

import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService

import java.util.ArrayList

abstract class AbsLifecycleService : ILifecycleService {

    private val mDispatchedLifecycle = ArrayList<String>()

    override fun onLifecycle(context: Context, lifecycle: String?) {
        if (lifecycle == null) return
        // A repeated event name is ignored, so onInit runs only the first time "init" arrives.
        if (mDispatchedLifecycle.contains(lifecycle)) return
        mDispatchedLifecycle.add(lifecycle)
        when (lifecycle) {
            LIFECYCLE_INIT -> onInit(context)
        }
    }

    open fun onInit(context: Context) {}

    companion object {
        const val LIFECYCLE_INIT = "init"
    }
}
