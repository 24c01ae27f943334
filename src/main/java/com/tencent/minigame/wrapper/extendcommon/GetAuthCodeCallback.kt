package com.tencent.minigame.wrapper.extendcommon

/** The SDK asks the host for an auth code; the host hands it to [execute]'s receiver once it has one. */
interface GetAuthCodeCallback {
    fun execute(receiver: (String) -> Unit)
}
