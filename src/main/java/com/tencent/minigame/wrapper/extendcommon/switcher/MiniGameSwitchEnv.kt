package com.tencent.minigame.wrapper.extendcommon.switcher

import android.app.Application

/**
 * 小游戏开关环境。
 */
data class MiniGameSwitchEnv(
    val application: Application,
    val hostAppId: String,
    val isRelease: Boolean,
    val sdkVersionProvider: () -> String = { "" },
    val extendSdkVersionProvider: () -> String = { "" }
)
