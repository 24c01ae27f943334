package com.bytedance.tiktok.game.applog.impl.core

import org.json.JSONObject

object JsonUtils {
    /** Copies every key of [from] into [to]. */
    @JvmStatic
    fun copy(to: JSONObject, from: JSONObject) {
        for (key in from.keys()) to.put(key, from.get(key))
    }
}
