package com.tencent.minigame.wrapper.extendcommon

/** Result of the mini-game SDK's init, of createApi and of a module download. */
interface InitResultListener {
    fun onResult(success: Boolean, errMsg: String?)
}
