/*
 * Declares Retrofit calls for the user profile and the user's videos. Each takes the token as the
 * Authorization header and a fields query that chooses which fields the server returns. The paths
 * have no leading slash, so they resolve against the Retrofit base URL path, unlike the paths in
 * EntitlementApi.
 */
package com.bytedance.tiktok.game.account.impl.bundle

import com.bytedance.tiktok.game.account.api.model.QueryVideosRequest
import com.bytedance.tiktok.game.account.api.model.QueryVideosResponse
import com.bytedance.tiktok.game.account.api.model.UserInfoResponse
import com.bytedance.tiktok.game.account.api.model.VideoListRequest
import com.bytedance.tiktok.game.account.api.model.VideoListResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

public interface UserVideoApi {

    @GET("open/user/info/")
    fun getUserInfo(
        @Header("Authorization") token: String,
        @Query("fields") fields: String,
    ): Call<UserInfoResponse>

    /**
     * The two POST calls send their request object as the body alongside the fields query.
     */
    @POST("open/video/query/")
    fun queryVideos(
        @Header("Authorization") token: String,
        @Query("fields") fields: String,
        @Body body: QueryVideosRequest,
    ): Call<QueryVideosResponse>

    @POST("open/video/list/")
    fun listVideos(
        @Header("Authorization") token: String,
        @Query("fields") fields: String,
        @Body body: VideoListRequest,
    ): Call<VideoListResponse>
}
