/*
 * One reportable event: a required name plus an optional parameter map.
 */
package com.bytedance.tiktok.game.applog.api

interface IEvent {
    val eventName: String
    val eventParams: Map<String, Any>?
}
