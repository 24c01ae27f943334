/*
 * Holds the setup a host passes to the mini game wrapper: five required values fixed when it is
 * built, plus optional settings that can be assigned afterward.
 */
package com.tencent.minigame.wrapper.extendcommon

import android.app.Application

/**
 * The required constructor values are read-only; the mutable properties default to null, false,
 * true, AUTO or a new DfmPreDownloadConfig when left unset.
 */
class MiniGameBuilder(
    val application: Application,
    /** hostAppId 业务方注册生成 */
    val hostAppId: String,
    /** iLink申请的AppId */
    val iLinkAppId: String,
    /** iLink申请的Scene */
    val iLinkScene: Int,
    /** 广告申请的AppId*/
    val adAppId: String
) {
    /** 构造广告所需的AdAppKey */
    var adAppKey: String? = null
    /** 集成方提供的BackInterceptor用于实现返回逻辑拦截，可以为空 */
    var miniGameBackInterceptor: BackInterceptor? = null
    /** 是否是集成方测试环境 */
    var isHostTestEnv: Boolean = false
    /** 是否是集成方正式包 */
    var isHostReleasePkg: Boolean = true
    /** 集成方提供的ActionSheetDelegate用于MiniGameView内底部弹窗，可以为空 */
    var gameActionSheetDelegate: MiniGameActionSheetDelegate? = null // 可选
    /** 指定广告渠道 */
    var adChannel: AdChannelType = AdChannelType.AUTO   // 可选
    /** 集成方提供的ViewProvider */
    var viewProvider: MiniGameViewProvider? = null
    /** DFM按需下载配置 */
    var dfmPreDownloadConfig: DfmPreDownloadConfig = DfmPreDownloadConfig() // 可选
}
