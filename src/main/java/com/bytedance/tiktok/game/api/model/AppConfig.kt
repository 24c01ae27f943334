/*
 * Init parameters: the app id, the client key, and a channel that defaults to "default".
 */
package com.bytedance.tiktok.game.api.model

data class AppConfig(val appId: String, val clientKey: String, val channel: String = "default")
