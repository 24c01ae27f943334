/*
 * Event name constants, each returned by one Game*Event class from its eventName getter.
 */
package com.bytedance.tiktok.game.applog.api.consts

object EventNames {
    const val GAME_INSTALL = "ttgp_sdk_game_install"
    const val GAME_LAUNCH = "ttgp_sdk_game_launch"
    const val GAME_LOGIN = "ttgp_sdk_game_login"
    const val GAME_REGISTER = "ttgp_sdk_game_register"
}
