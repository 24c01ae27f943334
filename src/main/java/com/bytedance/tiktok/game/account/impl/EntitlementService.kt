/*
 * Reads and updates the signed-in user's entitlements through an EntitlementApi Retrofit
 * interface, and reports every result to a TTGPCallback. Both public operations take the same
 * path. They get TTGPApi's userInfoManager from ServiceManager and fetch user info asynchronously.
 * They then use its accessToken as userId, build an EntitlementApi and token header from
 * INetworkService, and enqueue the call. updateEntitlementList first checks the app config and the
 * input map, and handles its response inline in updateEntitlementStatus. Get responses are handled
 * by EntitlementsCallback, which calls back into convertResult and runtimeEntitlementsError.
 * Problems reach the caller as a result object whose ErrorResponse code names the failure, and no
 * state is kept between calls.
 */
package com.bytedance.tiktok.game.account.impl

import android.content.Context

import com.bytedance.tiktok.game.account.api.IEntitlementService
import com.bytedance.tiktok.game.account.api.model.EntitlementsResult
import com.bytedance.tiktok.game.account.api.model.ErrorResponse
import com.bytedance.tiktok.game.account.api.model.UpdateStatusResponse
import com.bytedance.tiktok.game.account.impl.bundle.EntitlementApi
import com.bytedance.tiktok.game.account.impl.bundle.EntitlementsEnvelope
import com.bytedance.tiktok.game.account.impl.bundle.KeyValueParam
import com.bytedance.tiktok.game.api.TTGPSdk
import com.bytedance.tiktok.game.api.base.AbsLifecycleService
import com.bytedance.tiktok.game.api.base.IConfigService
import com.bytedance.tiktok.game.api.base.INetworkService
import com.bytedance.tiktok.game.api.base.TTGPApi
import com.bytedance.tiktok.game.api.callback.TTGPCallback
import com.bytedance.tiktok.game.api.utils.SdkSafe
import com.bytedance.tiktok.game.api.utils.safeOnResponse
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EntitlementService : AbsLifecycleService(), IEntitlementService {

    companion object {
        private const val TAG = "EntitlementService"
    }


    /**
     * Nothing is prepared at init. Each request looks up its services when it runs, so a service
     * registered after init is still found.
     */
    override fun onInit(context: Context) {
    }

    /**
     * Shared fallback for caught throwables and a missing network service: an empty list with
     * sdk_error_runtime_error. It is not private, so EntitlementsCallback can return the same
     * result from its own catch block.
     */
    fun runtimeEntitlementsError(): EntitlementsResult {
        return EntitlementsResult(
            entitlements = ArrayList(),
            error = ErrorResponse(code = "sdk_error_runtime_error", message = "SDK Internal error", null),
        )
    }

    /**
     * Update counterpart of runtimeEntitlementsError, with the response payload left null and the
     * same runtime error code.
     */
    fun runtimeUpdateStatusError(): UpdateStatusResponse {
        return UpdateStatusResponse(
            null,
            error = ErrorResponse(code = "sdk_error_runtime_error", message = "SDK Internal error", null),
        )
    }

    /**
     * Flattens the envelope. Entitlements come from data, and error is passed through unchanged,
     * so a server "ok" code reaches the caller as-is.
     */
    fun convertResult(response: EntitlementsEnvelope): EntitlementsResult {
        // EntitlementsCallback also sends its own error envelopes through here, each built with an
        // empty EntitlementData. Every get result therefore has the same shape.
        return EntitlementsResult(
            entitlements = response.data.entitlements,
            error = response.error
        )
    }

    /**
     * Outcomes, in order of checking: sdk_error_sdk_not_init if no userInfoManager, and
     * sdk_error_invalid_params if the user info yields an empty accessToken. Next comes the
     * runtime error if INetworkService is missing, and otherwise an enqueued request whose answer
     * EntitlementsCallback delivers.
     */
    override fun getEntitlementList(callback: TTGPCallback<EntitlementsResult>) {
        try {
            // The nullable cast lets a missing TTGPApi flow into the not-initialized branch below
            // through the safe call.
            val api = (ServiceManager.getService(TTGPApi::class.java) as TTGPApi?)
            val userInfoManager = api?.userInfoManager
            if (userInfoManager == null) {
                callback.safeOnResponse(
                    TAG,
                    EntitlementsResult(
                        entitlements = ArrayList(),
                        error = ErrorResponse(
                            code = "sdk_error_sdk_not_init",
                            message = "UserInfoManager not initialized",
                            null
                        )
                    )
                )
                return
            }
            // The lambda may run after this method has returned, so it has its own try. The outer
            // catch only covers work done before and while registering it.
            userInfoManager.getUserInfo { userInfo ->
                try {
                    // A null userInfo and a null accessToken both turn into "", so one isEmpty
                    // check rejects both.
                    val userId = userInfo?.accessToken.orEmpty()
                    if (userId.isEmpty()) {
                        callback.safeOnResponse(
                            TAG,
                            EntitlementsResult(
                                entitlements = ArrayList(),
                                error = ErrorResponse(
                                    code = "sdk_error_invalid_params",
                                    message = "Invalid userId or clientKey",
                                    null
                                )
                            )
                        )
                    } else {
                        // A missing network service is reported as a runtime error, not as a
                        // not-initialized error.
                        val networkService = TTGPSdk.getService(INetworkService::class.java)
                        if (networkService != null) {
                            // Passing this lets EntitlementsCallback reuse convertResult and
                            // runtimeEntitlementsError. Here this is the EntitlementService,
                            // because the lambda does not rebind it.
                            networkService
                                .createHeaderApi(EntitlementApi::class.java)
                                .getEntitlements(networkService.createTokenHeader(userId))
                                .enqueue(EntitlementsCallback(callback, this))
                        } else {
                            callback.safeOnResponse(TAG, runtimeEntitlementsError())
                        }
                    }
                } catch (t: Throwable) {
                    SdkSafe.logRuntime(TAG, t)
                    callback.safeOnResponse(TAG, runtimeEntitlementsError())
                }
            }
        } catch (t: Throwable) {
            SdkSafe.logRuntime(TAG, t)
            callback.safeOnResponse(TAG, runtimeEntitlementsError())
        }
    }

    /**
     * Checks run cheapest first, and each failure returns at once. A null app config gives
     * not_init, and an empty appId or empty map gives invalid_params. A missing userInfoManager
     * gives not_init, and an empty accessToken gives invalid_params. A missing network service
     * gives the runtime error. For example, an empty map is rejected before any user lookup or
     * network work.
     */
    override fun updateEntitlementList(
        entitlementStatusMap: Map<String, String>,
        callback: TTGPCallback<UpdateStatusResponse>
    ) {
        // The config lookup has its own try so that a throw can return straight away. appConfig
        // can then stay a val that the checks below read.
        val appConfig = try {
            TTGPSdk.getService(IConfigService::class.java)?.getAppConfig()
        } catch (t: Throwable) {
            SdkSafe.logRuntime(TAG, t)
            callback.safeOnResponse(TAG, runtimeUpdateStatusError())
            return
        }
        try {
            if (appConfig == null) {
                callback.safeOnResponse(
                    TAG,
                    UpdateStatusResponse(
                        null,
                        error = ErrorResponse(
                            code = "sdk_error_sdk_not_init",
                            message = "SDK not initialized. Call TTGPSdk.init() first.",
                            null
                        )
                    )
                )
                return
            }
            // Only emptiness is checked. Keys and values are sent as given, and blank strings
            // count as non-empty.
            if (appConfig.appId.isEmpty() || entitlementStatusMap.isEmpty()) {
                callback.safeOnResponse(
                    TAG,
                    UpdateStatusResponse(
                        null,
                        error = ErrorResponse(
                            code = "sdk_error_invalid_params",
                            message = "Invalid Fields or Parameters",
                            null
                        )
                    )
                )
                return
            }

            val api = (ServiceManager.getService(TTGPApi::class.java) as TTGPApi?)
            val userInfoManager = api?.userInfoManager
            if (userInfoManager == null) {
                callback.safeOnResponse(
                    TAG,
                    UpdateStatusResponse(
                        null,
                        error = ErrorResponse(
                            code = "sdk_error_sdk_not_init",
                            message = "UserInfoManager not initialized",
                            null
                        )
                    )
                )
                return
            }
            // As in getEntitlementList, the lambda's own try covers work that may run after this
            // method has returned.
            userInfoManager.getUserInfo { userInfo ->
                try {
                    // A null userInfo or accessToken becomes "" and is rejected just below.
                    val userId = userInfo?.accessToken.orEmpty()
                    if (userId.isEmpty()) {
                        callback.safeOnResponse(
                            TAG,
                            UpdateStatusResponse(
                                null,
                                error = ErrorResponse(
                                    code = "sdk_error_invalid_params",
                                    message = "Invalid Fields or Parameters",
                                    null
                                )
                            )
                        )
                    } else {
                        val networkService = TTGPSdk.getService(INetworkService::class.java)
                        if (networkService != null) {
                            val entitlementApi =
                                networkService.createHeaderApi(
                                    EntitlementApi::class.java
                                )
                            // The header is built from the accessToken value held in userId.
                            val userIdHeader = networkService.createTokenHeader(userId)
                            // Body shape is {"params": [{entitlement_id, status}, ...]}, one item per map
                            // entry. For example, mapOf("a" to "on", "b" to "off") becomes two
                            // KeyValueParam items in the map's iteration order.
                            val body = mapOf(
                                "params" to entitlementStatusMap.map { (key, value) ->
                                    KeyValueParam(entitlementId = key, status = value)
                                }
                            )
                            // Sending and answer handling are split out into
                            // updateEntitlementStatus. Exceptions thrown while it creates or
                            // enqueues the call are still caught by the surrounding try.
                            updateEntitlementStatus(
                                entitlementApi,
                                userIdHeader,
                                body,
                                callback
                            )
                        } else {
                            callback.safeOnResponse(TAG, runtimeUpdateStatusError())
                        }
                    }
                } catch (t: Throwable) {
                    SdkSafe.logRuntime(TAG, t)
                    callback.safeOnResponse(TAG, runtimeUpdateStatusError())
                }
            }
        } catch (t: Throwable) {
            SdkSafe.logRuntime(TAG, t)
            callback.safeOnResponse(TAG, runtimeUpdateStatusError())
        }
    }

    /**
     * Enqueues the update and maps the answer. A 2xx status with a non-null body is passed to the
     * caller unchanged. Any other response becomes sdk_error_response_error with the error body
     * text, and a transport failure becomes sdk_error_network_error.
     */
    fun updateEntitlementStatus(
        entitlementApi: EntitlementApi,
        tokenHeader: String,
        updateStatusRequest: Map<String, List<KeyValueParam>>,
        callback: TTGPCallback<UpdateStatusResponse>
    ) {
        val call = entitlementApi.updateEntitlements(
            tokenHeader,
            updateStatusRequest
        )

        call.enqueue(object : Callback<UpdateStatusResponse> {
            override fun onResponse(
                call: Call<UpdateStatusResponse>,
                response: Response<UpdateStatusResponse>
            ) {
                try {
                    // Both parts are required. A 2xx reply with an empty body goes to the error
                    // branch rather than delivering nothing.
                    if (response.isSuccessful && response.body() != null) {
                        val updateResponse = response.body()
                        updateResponse?.let {
                            callback.safeOnResponse(TAG, it)
                        }
                    } else {
                        // If errorBody() is null, the template renders it as "API error: null".
                        callback.safeOnResponse(
                            TAG,
                            UpdateStatusResponse(
                                null,
                                error = ErrorResponse(
                                    code = "sdk_error_response_error",
                                    message = "API error: ${response.errorBody()?.string()}",
                                    null
                                )
                            )
                        )
                    }
                } catch (t: Throwable) {
                    // This also catches throws from reading the error body, so the caller still
                    // gets the runtime error result.
                    SdkSafe.logRuntime(TAG, t)
                    callback.safeOnResponse(TAG, runtimeUpdateStatusError())
                }
            }

            // A throwable with no message yields "Network error: null".
            override fun onFailure(call: Call<UpdateStatusResponse>, t: Throwable) {
                callback.safeOnResponse(
                    TAG,
                    UpdateStatusResponse(
                        null,
                        error = ErrorResponse(
                            code = "sdk_error_network_error",
                            message = "Network error: ${t.message}",
                            null
                        )
                    )
                )
            }
        })
    }

}
