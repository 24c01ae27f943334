/*
 * Callback that receives a single response of a TTGPResponse subtype.
 */
package com.bytedance.tiktok.game.api.callback

import com.bytedance.tiktok.game.api.model.TTGPResponse

interface TTGPCallback<T : TTGPResponse> {

    fun onResponse(response: T)
}
