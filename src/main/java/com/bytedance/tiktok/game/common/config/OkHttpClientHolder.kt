/*
 * Lazily builds one shared OkHttp client on first access, with 60-second connect, read and write
 * timeouts.
 */
package com.bytedance.tiktok.game.common.config

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object OkHttpClientHolder {

    val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }
}
