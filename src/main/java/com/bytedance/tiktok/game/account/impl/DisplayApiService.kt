/*
 * Implements three read calls: user info, the user's video list and a lookup of specific videos.
 * All three follow one path. Each fetches TTGPApi from ServiceManager, asks its userInfoManager
 * for the current user, and takes the access token from the result. It then builds a UserVideoApi
 * through INetworkService.createHeaderApi and enqueues a request with a Bearer authorization
 * header. Any failure before the request is enqueued becomes a response with null data and an
 * ErrorResponse code and description, delivered through safeOnResponse. The runtime*Error helpers
 * build the generic internal-error responses.
 */
package com.bytedance.tiktok.game.account.impl

import com.bytedance.tiktok.game.account.api.IDisplayApiService
import com.bytedance.tiktok.game.account.api.consts.UserInfoField
import com.bytedance.tiktok.game.account.api.consts.VideoField
import com.bytedance.tiktok.game.account.api.model.ErrorResponse
import com.bytedance.tiktok.game.account.api.model.QueryVideosRequest
import com.bytedance.tiktok.game.account.api.model.QueryVideosResponse
import com.bytedance.tiktok.game.account.api.model.UserInfoResponse
import com.bytedance.tiktok.game.account.api.model.VideoFilters
import com.bytedance.tiktok.game.account.api.model.VideoListRequest
import com.bytedance.tiktok.game.account.api.model.VideoListResponse
import com.bytedance.tiktok.game.account.impl.bundle.UserVideoApi
import com.bytedance.tiktok.game.api.TTGPSdk
import com.bytedance.tiktok.game.api.base.AbsLifecycleService
import com.bytedance.tiktok.game.api.base.INetworkService
import com.bytedance.tiktok.game.api.base.TTGPApi
import com.bytedance.tiktok.game.api.callback.TTGPCallback
import com.bytedance.tiktok.game.api.utils.SdkSafe
import com.bytedance.tiktok.game.api.utils.safeOnResponse
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

/**
 * Display API Service 实现
 *
 * 提供用户展示信息相关的API能力
 */
internal class DisplayApiService : AbsLifecycleService(), IDisplayApiService {
    companion object {
        private const val TAG = "DisplayApiService"
    }

    /**
     * The default arguments give the generic internal error. queryVideos overrides them for the
     * not-initialized and invalid-parameter cases, so all of its failures share this one builder.
     */
    fun runtimeQueryVideosError(
        code: String = "sdk_error_runtime_error",
        description: String = "SDK Internal error",
    ) = QueryVideosResponse(
        null,
        ErrorResponse(code, description),
    )

    /**
     * Results of the network call go to UserInfoCallback, which receives the caller's callback and
     * this service. This method itself reports only failures that occur before the request is
     * enqueued.
     */
    override fun getUserInfo(fields: Set<String>, callback: TTGPCallback<UserInfoResponse>) {
        try {
            // A missing TTGPApi and a null userInfoManager both land in the not-initialized branch
            // below.
            val managerApi = (ServiceManager.getService(TTGPApi::class.java) as TTGPApi?)
            val userInfoManager = managerApi?.userInfoManager
            if (userInfoManager == null) {
                callback.safeOnResponse(
                    TAG,
                    UserInfoResponse(null, ErrorResponse("sdk_error_sdk_not_init", "UserInfoManager is null")),
                )
                return
            }
            // An empty set selects UserInfoField.BASIC_FIELDS, so a request never carries zero
            // fields.
            val finalFields = if (fields.isEmpty()) UserInfoField.BASIC_FIELDS else fields
            // The lambda may run after getUserInfo returns, so it has its own try/catch. The outer
            // one covers only the synchronous part.
            userInfoManager.getUserInfo { it ->
                try {
                    // A null user info or a null token both become an empty string and are
                    // rejected as invalid parameters, so no request is sent without a token.
                    val token = it?.accessToken.orEmpty()
                    if (token.isEmpty()) {
                        callback.safeOnResponse(
                            TAG,
                            UserInfoResponse(null, ErrorResponse("sdk_error_invalid_params", "valid param")),
                        )
                        return@getUserInfo
                    }

                    // A missing network service yields the generic runtime error, not the
                    // not-initialized code used for a missing userInfoManager.
                    val networkService = TTGPSdk.getService(INetworkService::class.java)
                    if (networkService != null) {
                        val api = networkService.createHeaderApi(UserVideoApi::class.java)
                        val queryString = UserInfoField.toQueryString(finalFields)
                        api.getUserInfo("Bearer $token", queryString)
                            .enqueue(UserInfoCallback(callback, this))
                    } else {
                        callback.safeOnResponse(
                            TAG,
                            runtimeUserInfoError(),
                        )
                    }
                } catch (e: Throwable) {
                    SdkSafe.logRuntime(TAG, e)
                    callback.safeOnResponse(
                        TAG,
                        runtimeUserInfoError(),
                    )
                }
            }
        } catch (e: Throwable) {
            SdkSafe.logRuntime(TAG, e)
            callback.safeOnResponse(
                TAG,
                runtimeUserInfoError(),
            )
        }
    }

    /**
     * Follows the same token-then-request path as getUserInfo. videoListRequest is passed to
     * UserVideoApi.listVideos unchanged, with no checks here, and replies go to VideoListCallback.
     */
    override fun listVideos(
        videoListRequest: VideoListRequest,
        fields: Set<String>,
        callback: TTGPCallback<VideoListResponse>,
    ) {
        try {
            val managerApi = (ServiceManager.getService(TTGPApi::class.java) as TTGPApi?)
            val userInfoManager = managerApi?.userInfoManager
            if (userInfoManager == null) {
                callback.safeOnResponse(
                    TAG,
                    VideoListResponse(null, ErrorResponse("sdk_error_sdk_not_init", "UserInfoManager not initialized")),
                )
                return
            }
            userInfoManager.getUserInfo { it ->
                try {
                    val token = it?.accessToken.orEmpty()
                    if (token.isEmpty()) {
                        callback.safeOnResponse(
                            TAG,
                            VideoListResponse(null, ErrorResponse("sdk_error_invalid_params", "valid param")),
                        )
                        return@getUserInfo
                    }

                    val networkService = TTGPSdk.getService(INetworkService::class.java)
                    if (networkService != null) {
                        val api = networkService.createHeaderApi(UserVideoApi::class.java)
                        // Defaults are resolved inside the lambda here, unlike in the other two
                        // calls. An empty set becomes VideoField.DEFAULT_FIELDS either way.
                        val finalFields = if (fields.isEmpty()) VideoField.DEFAULT_FIELDS else fields
                        val queryString = VideoField.toQueryString(finalFields)
                        api.listVideos("Bearer $token", queryString, videoListRequest)
                            .enqueue(VideoListCallback(callback, this))
                    } else {
                        callback.safeOnResponse(
                            TAG,
                            runtimeVideoListError(),
                        )
                    }
                } catch (e: Throwable) {
                    SdkSafe.logRuntime(TAG, e)
                    callback.safeOnResponse(
                        TAG,
                        runtimeVideoListError(),
                    )
                }
            }
        } catch (e: Throwable) {
            SdkSafe.logRuntime(TAG, e)
            callback.safeOnResponse(
                TAG,
                runtimeVideoListError(),
            )
        }
    }

    /**
     * Looks up specific videos by id. The id list is validated before any token lookup, so an
     * invalid call never reaches userInfoManager.
     */
    override fun queryVideos(
        videoIds: List<String>,
        fields: Set<String>,
        callback: TTGPCallback<QueryVideosResponse>,
    ) {
        try {
            val managerApi = (ServiceManager.getService(TTGPApi::class.java) as TTGPApi?)
            val userInfoManager = managerApi?.userInfoManager
            if (userInfoManager == null) {
                callback.safeOnResponse(
                    TAG,
                    runtimeQueryVideosError("sdk_error_sdk_not_init", "UserInfoManager is null"),
                )
                return
            }
            // Accepts 1 to 20 ids. An empty list or one with 21 ids is rejected, while exactly 20
            // passes. Duplicate ids are not filtered and count toward the limit.
            if (videoIds.isEmpty() || videoIds.size > 20) {
                callback.safeOnResponse(
                    TAG,
                    runtimeQueryVideosError("sdk_error_invalid_params", "video_ids must contain 1-20 items"),
                )
                return
            }
            val finalFields = if (fields.isEmpty()) VideoField.DEFAULT_FIELDS else fields
            userInfoManager.getUserInfo { it ->
                try {
                    val token = it?.accessToken.orEmpty()
                    if (token.isEmpty()) {
                        callback.safeOnResponse(
                            TAG,
                            runtimeQueryVideosError("sdk_error_invalid_params", "valid param"),
                        )
                        return@getUserInfo
                    }

                    val networkService = TTGPSdk.getService(INetworkService::class.java)
                    if (networkService != null) {
                        val api = networkService.createHeaderApi(UserVideoApi::class.java)
                        val queryString = VideoField.toQueryString(finalFields)
                        // The ids are wrapped in VideoFilters inside a QueryVideosRequest, and
                        // results go to QueryVideosCallback together with this service.
                        val request = QueryVideosRequest(VideoFilters(videoIds))
                        api.queryVideos("Bearer $token", queryString, request)
                            .enqueue(QueryVideosCallback(callback, this))
                    } else {
                        callback.safeOnResponse(
                            TAG,
                            runtimeQueryVideosError(),
                        )
                    }
                } catch (e: Throwable) {
                    SdkSafe.logRuntime(TAG, e)
                    callback.safeOnResponse(
                        TAG,
                        runtimeQueryVideosError(),
                    )
                }
            }
        } catch (e: Throwable) {
            SdkSafe.logRuntime(TAG, e)
            callback.safeOnResponse(
                TAG,
                runtimeQueryVideosError(),
            )
        }
    }

    /**
     * Internal-error response with null data, used by every getUserInfo failure path except a
     * missing userInfoManager or a missing token.
     */
    fun runtimeUserInfoError() = UserInfoResponse(
        null,
        ErrorResponse("sdk_error_runtime_error", "SDK Internal error"),
    )

    /**
     * Internal-error response with null data, used by every listVideos failure path except a
     * missing userInfoManager or a missing token.
     */
    fun runtimeVideoListError() = VideoListResponse(
        null,
        ErrorResponse("sdk_error_runtime_error", "SDK Internal error"),
    )
}
