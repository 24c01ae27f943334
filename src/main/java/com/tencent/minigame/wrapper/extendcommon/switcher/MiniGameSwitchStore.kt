/*
 * Stores each switch key's fetched value, refresh interval and request timestamps in one private
 * SharedPreferences file, under names built from the key's storageKey. saveSuccess records a
 * result and its time, and saveLastRequestTime records an attempt. shouldRequest reads both
 * timestamps to throttle fetches, while getCache and isEnabled read values back. The 5-minute
 * retry gate only works if saveLastRequestTime is called for each attempt.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

import android.content.Context
import android.content.SharedPreferences

/**
 * Minigame switch local storage.
 */
internal class MiniGameSwitchStore(context: Context) {
    private companion object {
        const val PREFS_NAME = "minigame_feature_switch_prefs"
    }

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Each field is read separately; lastSuccessTimeMs is 0 until saveSuccess has run for this
     * key.
     */
    fun getCache(key: MiniGameSwitchKey): MiniGameSwitchCache {
        return MiniGameSwitchCache(
            hasValue = hasValue(key),
            isEnabled = isEnabled(key),
            minRequestIntervalMinutes = getMinRequestIntervalMinutes(key),
            lastSuccessTimeMs = prefs.getLong(lastSuccessTimeKey(key), 0L),
        )
    }

    fun hasValue(key: MiniGameSwitchKey): Boolean {
        return prefs.getBoolean(hasValueKey(key), false)
    }

    fun isEnabled(
        key: MiniGameSwitchKey,
        defaultValue: Boolean = key.defaultEnabled,
    ): Boolean {
        // The has_value flag separates "never fetched" from a stored false, so the default applies
        // until the first saveSuccess.
        if (!hasValue(key)) {
            return defaultValue
        }
        return prefs.getBoolean(enabledKey(key), defaultValue)
    }

    fun saveSuccess(
        key: MiniGameSwitchKey,
        response: CheckSdkSwitchResponse,
        nowMs: Long = System.currentTimeMillis(),
    ) {
        // Non-positive intervals fall back to the default of 120 minutes.
        val minRequestIntervalMinutes = response.minRequestIntervalMinutes
            .takeIf { it > 0 }
            ?: 120

        // All four values go through one editor, so they change together; apply() persists them
        // asynchronously.
        prefs.edit()
            .putBoolean(hasValueKey(key), true)
            .putBoolean(enabledKey(key), response.isEnabled)
            .putInt(minRequestIntervalKey(key), minRequestIntervalMinutes)
            .putLong(lastSuccessTimeKey(key), nowMs)
            .apply()
    }

    fun saveLastRequestTime(key: MiniGameSwitchKey, nowMs: Long = System.currentTimeMillis()) {
        prefs.edit()
            .putLong(lastRequestTimeKey(key), nowMs)
            .apply()
    }

    fun shouldRequest(
        key: MiniGameSwitchKey,
        nowMs: Long = System.currentTimeMillis(),
    ): Boolean {
        val lastSuccessTimeMs = prefs.getLong(lastSuccessTimeKey(key), 0L)
        // Example: with no success and the last attempt at time t, a call at t+299_999 returns
        // false and a call at t+300_000 returns true.
        if (lastSuccessTimeMs <= 0) {
            val lastRequestTimeMs = prefs.getLong(lastRequestTimeKey(key), 0L)
            if (lastRequestTimeMs <= 0) {
                return true
            }
            // Without a successful request yet, retry after 5 minutes.
            return nowMs - lastRequestTimeMs >= 300_000L
        }
        // Example: the default 120 minutes gives 7_200_000 ms since the last success.
        val minIntervalMs = getMinRequestIntervalMinutes(key) * 60_000L
        return nowMs - lastSuccessTimeMs >= minIntervalMs
    }

    private fun getMinRequestIntervalMinutes(key: MiniGameSwitchKey): Int {
        // A stored non-positive value also maps to 120, matching saveSuccess.
        return prefs.getInt(
            minRequestIntervalKey(key),
            120,
        ).takeIf { it > 0 } ?: 120
    }

    /**
     * Keys must have distinct storageKey values, or their entries overwrite each other.
     */
    private fun hasValueKey(key: MiniGameSwitchKey): String {
        return "switch_${key.storageKey}_has_value"
    }

    private fun enabledKey(key: MiniGameSwitchKey): String {
        return "switch_${key.storageKey}_enabled"
    }

    private fun minRequestIntervalKey(key: MiniGameSwitchKey): String {
        return "switch_${key.storageKey}_min_request_interval_minutes"
    }

    private fun lastRequestTimeKey(key: MiniGameSwitchKey): String {
        return "switch_${key.storageKey}_last_request_time_ms"
    }

    private fun lastSuccessTimeKey(key: MiniGameSwitchKey): String {
        return "switch_${key.storageKey}_last_success_time_ms"
    }
}
