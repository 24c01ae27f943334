package com.tencent.minigame.wrapper.extendcommon

/**
 * The mini-game runtime's API as the host calls it. The runtime in the feature split implements it
 * (com.tencent.wagameglobal.MiniGameApi, loaded by reflection).
 */
interface IMiniGameApiInterface {
    fun init(miniGameBuilder: MiniGameBuilder, listener: InitResultListener?)
    fun launchGame(
        appId: String,
        hostExtraData: Map<String, Any>?,
        getAuthCode: GetAuthCodeCallback,
        launchGameListener: LaunchGameListener,
    )
    fun checkAndLogin(getAuthCode: GetAuthCodeCallback, listener: CheckAndLoginListener?)
    fun closeGame(gameAppId: String, allowBackgroundRunning: Boolean)
    fun reloadGame(gameAppId: String)
    fun clearAuth(listener: ((Boolean, String) -> Unit)?)
    fun requestUploadLogFiles(startTime: Int, endTime: Int, listener: ((Boolean) -> Unit)?)
    fun setMiniGameContainerDisplayArea(ratio: Float)
    fun getSDKVersion(): String?
    fun getMiniGameCoreVersion(): String?
    fun getTdiUserId(): String?
    fun getDebugApi(): IMiniGameDebugApi?
}
