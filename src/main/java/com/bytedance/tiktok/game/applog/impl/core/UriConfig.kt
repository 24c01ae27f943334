package com.bytedance.tiktok.game.applog.impl.core

/** The collector's endpoints; events go to [appLogUris] in order until one accepts them. */
class UriConfig(builder: Builder) {
    val netConfig: NetConfig? = builder.netConfig
    val appLogUris: Array<String> = builder.appLogUris
    val realtimeUris: Array<String> = builder.realtimeUris
    val settingsUri: String? = builder.settingsUri
    val monitorUri: String? = builder.monitorUri

    class Builder {
        var netConfig: NetConfig? = null
        var appLogUris: Array<String> = emptyArray()
        var realtimeUris: Array<String> = emptyArray()
        var settingsUri: String? = null
        var monitorUri: String? = null
    }
}
