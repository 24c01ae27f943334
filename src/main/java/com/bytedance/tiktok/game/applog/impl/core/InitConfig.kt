package com.bytedance.tiktok.game.applog.impl.core

/** What [AppLog.init] needs: the app, its channel, the header fields and the endpoints. */
class InitConfig(val appId: String, val channel: String) {
    var appName: String? = null
    var headerProvider: HeaderProvider? = null
    var isAutoTrack = false
    var isAbEnabled = false
    var isLogEnable = false
    var uriConfig: UriConfig? = null
}
