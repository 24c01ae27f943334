/*
 * Keeps one Play Core SplitInstallManager per process. Module checks, listener registration,
 * deferred installs and session cancellation all go through get, so whichever of them runs first
 * creates the manager.
 */
package com.tencent.minigame_bridge

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener

/**
 * SplitInstallManager 单例
 */
object SplitInstallManagerProvider {
    @Volatile
    private var splitInstallManager: SplitInstallManager? = null

    /**
     * The volatile field allows a lock-free read once the manager is set; the second check inside
     * synchronized ensures concurrent first calls create only one manager. It is built from
     * applicationContext, so the singleton holds no Activity that was passed in.
     */
    fun get(context: Context): SplitInstallManager {
        return splitInstallManager ?: synchronized(this) {
            splitInstallManager ?: SplitInstallManagerFactory.create(
                context.applicationContext
            ).also { splitInstallManager = it }
        }
    }

    /**
     * Matches the module name exactly against the set of installed modules.
     */
    fun isModuleInstalled(context: Context, moduleName: String): Boolean {
        return get(context).installedModules.contains(moduleName)
    }

    fun registerListener(context: Context, listener: SplitInstallStateUpdatedListener) {
        get(context).registerListener(listener)
    }

    fun unregisterListener(context: Context, listener: SplitInstallStateUpdatedListener) {
        get(context).unregisterListener(listener)
    }

    fun deferredInstall(context: Context, moduleName: String) {
        get(context).deferredInstall(listOf(moduleName))
    }

    fun cancelInstall(context: Context, sessionId: Int): Task<Void> {
        return get(context).cancelInstall(sessionId)
    }
}
