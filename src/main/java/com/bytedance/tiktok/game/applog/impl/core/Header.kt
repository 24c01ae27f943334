package com.bytedance.tiktok.game.applog.impl.core

import org.json.JSONObject

/** The current header; replaced as a whole by [setHeaderJson]. */
class Header(@Volatile private var json: JSONObject) {
    @Synchronized
    fun putHeaders(headers: Map<String, Any?>) {
        for ((key, value) in headers) json.put(key, value ?: JSONObject.NULL)
    }

    fun getHeaderJson(): JSONObject? = json

    fun setHeaderJson(header: JSONObject) {
        json = header
    }
}
