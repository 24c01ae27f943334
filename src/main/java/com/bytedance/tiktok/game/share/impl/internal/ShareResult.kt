package com.bytedance.tiktok.game.share.impl.internal

import android.os.Bundle

/** A share result as the TikTok app returns it in the result Intent's extras. */
class ShareResult(
    val state: String?,
    val errorCode: Int,
    val subErrorCode: Int?,
    val errorMsg: String?,
    val extras: Bundle?,
)
