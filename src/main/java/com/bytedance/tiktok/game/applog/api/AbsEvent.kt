/*
 * Base IEvent that exposes its constructor extras, which may be null, as eventParams.
 */
package com.bytedance.tiktok.game.applog.api

abstract class AbsEvent(
    private val extras: Map<String, Any>? = null,
): IEvent {
    override val eventParams: Map<String, Any>?
        get() = extras
}
