/*
 * Delivers a response to a TTGPCallback through SdkSafe.safeDeliver, so a throwing onResponse is
 * only logged.
 */
@file:JvmName("SdkSafeKt")

package com.bytedance.tiktok.game.api.utils

import com.bytedance.tiktok.game.api.callback.TTGPCallback
import com.bytedance.tiktok.game.api.model.TTGPResponse

fun <T : TTGPResponse> TTGPCallback<T>.safeOnResponse(tag: String, response: T) {
    SdkSafe.safeDeliver(tag) { onResponse(response) }
}
