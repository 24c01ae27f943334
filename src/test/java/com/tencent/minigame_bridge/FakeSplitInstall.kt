/*
 * Gives tests control of Play's SplitInstallManager. A dynamic proxy answers the manager's calls
 * from mutable fields, and the init block writes that proxy into SplitInstallManagerProvider by
 * reflection so the bridge under test uses it. Tests fill installed, call emit to push session
 * states to whatever listeners the code registered, and call await to run the main looper until
 * background results arrive.
 */
package com.tencent.minigame_bridge

import android.os.Bundle
import android.os.Looper
import android.app.Application
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import java.lang.reflect.Proxy
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test side of Play's SplitInstallManager: the test says what is installed and drives the session. */
class FakeSplitInstall {
    val installed = mutableSetOf<String>()
    val listeners = mutableListOf<SplitInstallStateUpdatedListener>()
    var started = 0
    var canceled = 0

    /**
     * Each method name maps to a result. getInstalledModules returns a copy of installed, the
     * listener calls return null as the interface's void, startInstall returns the incremented
     * session count, and any other call succeeds with a null task.
     */
    val manager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SplitInstallManager::class.java)) { _, m, args ->
        when (m.name) {
            "getInstalledModules" -> installed.toSet()
            "registerListener" -> listeners.add(args[0] as SplitInstallStateUpdatedListener).let { null }
            "unregisterListener" -> listeners.remove(args[0]).let { null }
            "startInstall" -> Tasks.forResult(++started)
            "cancelInstall" -> Tasks.forResult<Void>(null).also { canceled++ }
            else -> Tasks.forResult<Void>(null)
        }
    } as SplitInstallManager

    init {
        // This overwrites the provider object's private field, so every later lookup gets this
        // fake, and each new instance replaces the previous one.
        SplitInstallManagerProvider::class.java.getDeclaredField("splitInstallManager")
            .apply { isAccessible = true }.set(SplitInstallManagerProvider, manager)
    }

    fun emit(status: Int, bytes: Long = 0, total: Long = 0) {
        // The state uses the current started count as its session id, error code 0, and
        // plugin_wmpf as its only module.
        val state = SplitInstallSessionState.create(started, status, 0, bytes, total, listOf("plugin_wmpf"), emptyList())
        // The loop iterates over a copy so that a listener can unregister itself inside its
        // callback.
        listeners.toList().forEach { it.onStateUpdate(state) }
    }

    companion object {
        val app: Application get() = RuntimeEnvironment.getApplication()

        /** Sets the host app's manifest meta-data (the bridge's server settings). */
        fun setMetaData(vararg pairs: Pair<String, String>) {
            // This replaces the whole meta-data bundle, so any keys not passed here are gone.
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
                Bundle().apply { pairs.forEach { putString(it.first, it.second) } }
        }

        /** Runs the main looper until [done] holds (background work posts back to it), at most ~5 s; once by default. */
        fun await(done: () -> Boolean = { true }) {
            // If done never holds, the loop returns silently after the last round, and the
            // caller's asserts report the failure.
            repeat(250) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(20)
            }
        }
    }
}
