/*
 * Holds the features JSON shared with EventSender and UpdateConfigTask, each of which locks it
 * before use, plus counters per StatKey.
 */
package com.bytedance.tiktok.game.applog.impl.core

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/** Feature flags sent with every batch ("features" in the header), and local counters. */
class FeatureStore {
    class Config {
        @Volatile var enabled = true
    }

    val config = Config()
    val featureJson = JSONObject()
    private val stats = ConcurrentHashMap<StatKey, Int>()

    fun setExtFeature(value: Long, name: String) {
        synchronized(featureJson) { featureJson.put(name, value) }
    }

    fun incrementStat(key: StatKey, delta: Int) {
        // merge adds atomically, and an absent key starts at delta, so two calls with 1 give 2.
        stats.merge(key, delta, Int::plus)
    }

    fun getStat(key: StatKey): Int = stats[key] ?: 0

    companion object {
        @JvmField
        val LOG_TAG = listOf("FeatureStore")
    }
}
