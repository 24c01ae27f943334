/*
 * Maps the answer to a query-videos request into a QueryVideosResponse for the waiting
 * TTGPCallback, under the tag "DisplayApiService". Every error result comes from the held
 * DisplayApiService's runtimeQueryVideosError, which gets a code and description except in the
 * catch block.
 */
package com.bytedance.tiktok.game.account.impl

import android.util.Log

import com.bytedance.tiktok.game.account.api.model.QueryVideosResponse
import com.bytedance.tiktok.game.api.callback.TTGPCallback
import com.bytedance.tiktok.game.api.utils.SdkSafe
import com.bytedance.tiktok.game.api.utils.safeOnResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class QueryVideosCallback(
    private val callback: TTGPCallback<QueryVideosResponse>,
    private val service: DisplayApiService
) : Callback<QueryVideosResponse> {
    override fun onResponse(call: Call<QueryVideosResponse>, response: Response<QueryVideosResponse>) {
        try {
            callback.safeOnResponse(
                "DisplayApiService",
                when {
                    // A 2xx body is passed on as is, and only a null body is turned into an error
                    // here. Any other status carries the HTTP details, for example "response code:
                    // 500, message: ...".
                    response.isSuccessful -> response.body() ?: service.runtimeQueryVideosError(
                        code = "sdk_error_response_error",
                        description = "response body is null"
                    )
                    else -> service.runtimeQueryVideosError(
                        code = "sdk_error_response_error",
                        description = "response code: ${response.code()}, message: ${response.message()}"
                    )
                }
            )
        } catch (t: Throwable) {
            SdkSafe.logRuntime("DisplayApiService", t)
            // Called with no arguments, so the error carries runtimeQueryVideosError's own
            // defaults.
            callback.safeOnResponse("DisplayApiService", service.runtimeQueryVideosError())
        }
    }

    override fun onFailure(call: Call<QueryVideosResponse>, t: Throwable) {
        Log.e("DisplayApiService", "Query Videos API Call Failed: ${t.message}", t)
        // A missing message becomes "" rather than the text "null" in the description.
        val safeMessage = t.message ?: ""
        callback.safeOnResponse(
            "DisplayApiService",
            service.runtimeQueryVideosError(
                code = "sdk_error_network_error",
                description = safeMessage
            )
        )
    }
}
