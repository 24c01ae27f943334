/*
 * Keeps one shared switch state per process. init supplies the env and builds the store from its
 * application. isEnabled reads the stored value, or the key's default when init has not run.
 * Refreshes run on a main-thread scope and skip the network unless forced or the store says a
 * request is due. Network requests for all keys pass through one mutex, and a missing init, a
 * timeout or an error becomes a fallback result carrying the stored or default value.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.tencent.minigame_bridge.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

object MiniGameSwitchManager {
    private const val TAG = "MiniGameSwitchManager"

    @Volatile
    private var env: MiniGameSwitchEnv? = null

    @Volatile
    private var store: MiniGameSwitchStore? = null

    /**
     * SupervisorJob stops one failed refresh from cancelling later launches, and Main.immediate
     * runs launched work at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Allows only one network request at a time, across every key.
     */
    private val refreshMutex = Mutex()

    /**
     * Calling this again replaces the env and builds a new store, so earlier cached state is read
     * through the new store.
     */
    fun init(env: MiniGameSwitchEnv) {
        this.env = env
        store = MiniGameSwitchStore(env.application)
    }

    fun isEnabled(
        key: MiniGameSwitchKey = MiniGameSwitchKey.MINI_GAME_GLOBAL,
        defaultValue: Boolean = key.defaultEnabled
    ): Boolean {
        // Before init the store is null, so the caller's defaultValue is returned.
        val value = store?.isEnabled(key, defaultValue) ?: defaultValue
        return value
    }

    /**
     * The result is discarded, and since force defaults to false a fresh cache is enough to skip
     * the request.
     */
    fun refreshAsync(key: MiniGameSwitchKey = MiniGameSwitchKey.MINI_GAME_GLOBAL, force: Boolean = false) {
        scope.launch {
            refreshInternal(key, force)
        }
    }

    fun refreshWithCallback(
        key: MiniGameSwitchKey = MiniGameSwitchKey.MINI_GAME_GLOBAL,
        timeoutMs: Long = 5_000L,
        force: Boolean = true,
        callback: (MiniGameSwitchResult) -> Unit
    ) {
        scope.launch {
            val result = refreshWithTimeout(key, timeoutMs, force)
            // The callback runs on the main thread, because the scope dispatches to Main.
            callback(result)
        }
    }

    suspend fun refreshWithTimeout(
        key: MiniGameSwitchKey = MiniGameSwitchKey.MINI_GAME_GLOBAL,
        timeoutMs: Long = 5_000L,
        force: Boolean = true
    ): MiniGameSwitchResult {
        // refreshInternal never returns null, so null here means only a timeout; with timeoutMs
        // 5000 and a 6 second request, the caller gets the fallback.
        return withTimeoutOrNull(timeoutMs) {
            refreshInternal(key, force)
        } ?: fallbackResult(key, errorMsg = "feature switch request timeout")
    }

    private suspend fun refreshInternal(key: MiniGameSwitchKey, force: Boolean): MiniGameSwitchResult {
        val currentEnv = env ?: return fallbackResult(key, errorMsg = "feature switch manager not initialized")
        val currentStore = store ?: return fallbackResult(key, errorMsg = "feature switch manager not initialized")

        // Checks without the lock so cached answers don't wait behind an in-flight request.
        cachedResultIfSkippable(currentStore, key, force)?.let { return it }

        return refreshMutex.withLock {
            // Another caller may have refreshed while this one waited for the lock
            cachedResultIfSkippable(currentStore, key, force)?.let { return it }
            // Recorded before the request, so the time is stored even if the request throws.
            currentStore.saveLastRequestTime(key)
            val response = try {
                MiniGameSwitchClient.request(currentEnv, key)
            } catch (throwable: Throwable) {
                Log.w(TAG, "refresh switch failed: key=$key", throwable)
                // The store is not updated on failure, and the fallback reports the stored or
                // default value.
                return fallbackResult(key, errorMsg = throwable.message)
            }
            currentStore.saveSuccess(key, response)
            return MiniGameSwitchResult(
                isEnabled = response.isEnabled
            )
        }
    }

    private fun cachedResultIfSkippable(
        store: MiniGameSwitchStore,
        key: MiniGameSwitchKey,
        force: Boolean
    ): MiniGameSwitchResult? {
        // A forced refresh always skips the cache check and returns null.
        if (force || store.shouldRequest(key)) {
            return null
        }
        val cache = store.getCache(key)
        return MiniGameSwitchResult(
            isEnabled = cache.isEnabled
        )
    }

    private fun fallbackResult(key: MiniGameSwitchKey, errorMsg: String?): MiniGameSwitchResult {
        // Prefers the last stored value over the key's default.
        val fallbackEnabled = store?.isEnabled(key, key.defaultEnabled) ?: key.defaultEnabled
        return MiniGameSwitchResult(isEnabled = fallbackEnabled, errorMsg = errorMsg)
    }

    fun showDisabledToast(context: Context) {
        val task = Runnable {
            Toast.makeText(context, R.string.minigame_switch_disabled_toast, Toast.LENGTH_SHORT).show()
        }
        // Toasts must be shown on the main looper, so calls from other threads post the task
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run()
        } else {
            Handler(Looper.getMainLooper()).post(task)
        }
    }
}
