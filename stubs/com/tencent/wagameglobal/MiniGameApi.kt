/*
 * Stand-in for the mini-game runtime (com.tencent.wagameglobal.MiniGameApi), which ships in the
 * "plugin_wmpf" feature split and is not part of this tree. It lets the host's bridge run: every
 * call answers "not available"; a login or launch first asks the host for an auth code as the
 * runtime does, then reports that no runtime is present.
 */
package com.tencent.wagameglobal

import com.tencent.minigame.wrapper.extendcommon.CheckAndLoginListener
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.minigame.wrapper.extendcommon.IMiniGameApiInterface
import com.tencent.minigame.wrapper.extendcommon.IMiniGameDebugApi
import com.tencent.minigame.wrapper.extendcommon.InitResultListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameResult
import com.tencent.minigame.wrapper.extendcommon.MiniGameBuilder

object MiniGameApi : IMiniGameApiInterface {
    private const val NOT_AVAILABLE = "mini-game runtime not available"

    override fun init(miniGameBuilder: MiniGameBuilder, listener: InitResultListener?) {
        listener?.onResult(false, NOT_AVAILABLE)
    }

    override fun launchGame(
        appId: String,
        hostExtraData: Map<String, Any>?,
        getAuthCode: GetAuthCodeCallback,
        launchGameListener: LaunchGameListener,
    ) {
        getAuthCode.execute { launchGameListener.onLaunchResult(LaunchGameResult(appId, -1, NOT_AVAILABLE)) }
    }

    override fun checkAndLogin(getAuthCode: GetAuthCodeCallback, listener: CheckAndLoginListener?) {
        getAuthCode.execute { listener?.onResult(false, NOT_AVAILABLE) }
    }

    override fun clearAuth(listener: ((Boolean, String) -> Unit)?) {
        listener?.invoke(false, NOT_AVAILABLE)
    }

    override fun requestUploadLogFiles(startTime: Int, endTime: Int, listener: ((Boolean) -> Unit)?) {
        listener?.invoke(false)
    }

    override fun closeGame(gameAppId: String, allowBackgroundRunning: Boolean) {}
    override fun reloadGame(gameAppId: String) {}
    override fun setMiniGameContainerDisplayArea(ratio: Float) {}
    override fun getSDKVersion(): String? = null
    override fun getMiniGameCoreVersion(): String? = null
    override fun getTdiUserId(): String? = null
    override fun getDebugApi(): IMiniGameDebugApi? = null
}
