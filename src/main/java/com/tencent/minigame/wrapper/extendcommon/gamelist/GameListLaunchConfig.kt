/*
 * Carries the game-list launch setup, which holds only the auth-code callback.
 */
package com.tencent.minigame.wrapper.extendcommon.gamelist

import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback

data class GameListLaunchConfig(
        val getAuthCode: GetAuthCodeCallback
)
