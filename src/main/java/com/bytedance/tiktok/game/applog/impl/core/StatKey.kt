package com.bytedance.tiktok.game.applog.impl.core

/** Counters kept by [FeatureStore]. */
enum class StatKey {
    FLUSH_COUNT
}
