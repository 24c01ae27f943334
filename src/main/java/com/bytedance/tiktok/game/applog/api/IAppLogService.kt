/*
 * Contract for a lifecycle service that reports events, either as a name with optional JSON or as
 * an IEvent, and also exposes flushing, common params, header entries and the device id.
 */
package com.bytedance.tiktok.game.applog.api

import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService
import org.json.JSONObject

interface IAppLogService : ILifecycleService {
    fun onEvent(event: String, params: JSONObject? = null)
    fun onEvent(event: IEvent)
    fun flushAsync()
    fun setCommonParams(commonParams: CommonParams)
    fun getDeviceId(): String?
    fun setHeaderInfo(key: String, value: Any?)
    fun removeHeaderInfo(key: String)
}
