/*
 * Retrofit service with one suspend POST; returning Response means HTTP errors come back as
 * values, not exceptions.
 */
package com.bytedance.tiktok.game.common.config

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ConfigApi {

    @POST("sdk/config/")
    suspend fun fetchConfig(
        @Body request: FetchSDKConfigRequest
    ): Response<FetchSDKConfigResponse>
}
