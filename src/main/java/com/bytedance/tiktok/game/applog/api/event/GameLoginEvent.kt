/*
 * Login event that reports EventNames.GAME_LOGIN as its name and hands optional extras to AbsEvent
 * as eventParams.
 */
package com.bytedance.tiktok.game.applog.api.event

import com.bytedance.tiktok.game.applog.api.AbsEvent
import com.bytedance.tiktok.game.applog.api.consts.EventNames

class GameLoginEvent(
    extras: Map<String, Any>? = null,
) : AbsEvent(extras) {
    override val eventName: String
        get() = EventNames.GAME_LOGIN
}
