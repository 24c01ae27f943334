/*
 * Single-method callback that receives the outcome of one share as a ShareResponse.
 */
package com.bytedance.tiktok.game.share.api.callback

import com.bytedance.tiktok.game.share.api.model.ShareResponse

public fun interface ShareCallback {
    public fun onResponse(response: ShareResponse)
}
