package com.bytedance.tiktok.game.applog.impl.core

import java.util.Collections

/** The header once AppLog is initialised; before that, header values wait in [pendingHeaders]. */
class HeaderStore {
    @Volatile
    var header: Header? = null

    val pendingHeaders: MutableMap<String, Any?> = Collections.synchronizedMap(HashMap())
}
