/*
 * Network service contract that builds api instances, optionally with headers and signing, and
 * adds or removes common headers by key.
 */
package com.bytedance.tiktok.game.api.base

import com.bytedance.ttgame.tob.framework.service.annotation.IService

interface INetworkService : IService {
    fun <T> createApi(serviceClass: Class<T>): T
    fun <T> createHeaderApi(apiClass: Class<T>, needsSignature: Boolean = false): T
    fun createTokenHeader(accessToken: String): String
    fun addCommonHeader(key: String, value: String)
    fun addCommonHeaders(headers: Map<String, String>)
    fun removeCommonHeader(key: String)
}
