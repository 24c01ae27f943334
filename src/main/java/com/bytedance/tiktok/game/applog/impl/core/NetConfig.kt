package com.bytedance.tiktok.game.applog.impl.core

/** The hosts of the collector and which of their services are used. */
class NetConfig(
    val hostConfig: HostConfig,
    val registerEnabled: Boolean,
    val activeEnabled: Boolean,
    val monitorEnabled: Boolean,
)
