/*
 * Turns the answer to the get-entitlements request into one EntitlementsResult for the waiting
 * TTGPCallback. A non-2xx status or a null body becomes sdk_error_response_error, and so does a
 * body whose error code is not "ok". Only a body with code "ok" delivers server data. Transport
 * failures become sdk_error_network_error. Every case is funneled through the held
 * EntitlementService's convertResult, and a throw during mapping falls back to its
 * runtimeEntitlementsError.
 */
package com.bytedance.tiktok.game.account.impl

import android.util.Log

import com.bytedance.tiktok.game.account.api.model.EntitlementsResult
import com.bytedance.tiktok.game.account.api.model.ErrorResponse
import com.bytedance.tiktok.game.account.impl.bundle.EntitlementData
import com.bytedance.tiktok.game.account.impl.bundle.EntitlementsEnvelope
import com.bytedance.tiktok.game.api.callback.TTGPCallback
import com.bytedance.tiktok.game.api.utils.SdkSafe
import com.bytedance.tiktok.game.api.utils.safeOnResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the caller's callback and the EntitlementService that created it. Tags use the literal
 * "EntitlementService" to match that service's log and callback tag.
 */
internal class EntitlementsCallback(
    private val callback: TTGPCallback<EntitlementsResult>,
    private val service: EntitlementService
) : Callback<EntitlementsEnvelope> {
    override fun onResponse(
        call: Call<EntitlementsEnvelope>,
        response: Response<EntitlementsEnvelope>
    ) {
        try {
            callback.safeOnResponse(
                "EntitlementService",
                when {
                    // Checked first, so a non-2xx reply is never looked at for a body.
                    !response.isSuccessful -> {
                        Log.e(
                            "EntitlementService",
                            "Get Entitlements API Error: ${response.errorBody()}"
                        )
                        service.convertResult(
                            EntitlementsEnvelope(
                                EntitlementData(emptyList()),
                                ErrorResponse(
                                    code = "sdk_error_response_error",
                                    message = "Network Error: ${response.errorBody()?.string()}",
                                    null
                                )
                            )
                        )
                    }
                    // A 2xx reply with no body gets a fixed message, since there is no server
                    // error text to pass on.
                    response.body() == null -> service.convertResult(
                        EntitlementsEnvelope(
                            EntitlementData(emptyList()),
                            ErrorResponse(code = "sdk_error_response_error", message = "response body is null", null)
                        )
                    )
                    //on success
                    response.body()?.error?.code == "ok" -> {
                        // The success test relies on the server putting code "ok" in its error
                        // field. On success, that ErrorResponse reaches the caller unchanged.
                        service.convertResult(response.body()!!)
                    }
                    else -> {
                        // Covers a body whose error code is anything but "ok", including a null
                        // error. The server code is replaced with sdk_error_response_error and its
                        // message is embedded. For example, message "denied" becomes "API Error:
                        // denied", and a null error gives "API Error: null".
                        Log.e(
                            "EntitlementService",
                            "Get Entitlements API Error: ${response.body()?.error?.message}"
                        )
                        service.convertResult(
                            EntitlementsEnvelope(
                                EntitlementData(emptyList()),
                                ErrorResponse(
                                    code = "sdk_error_response_error",
                                    message = "API Error: ${response.body()?.error?.message}",
                                    null
                                )
                            )
                        )
                    }
                }
            )
        } catch (t: Throwable) {
            // Any throw while mapping, such as from reading the error body, still gets the caller
            // an answer.
            SdkSafe.logRuntime("EntitlementService", t)
            callback.safeOnResponse("EntitlementService", service.runtimeEntitlementsError())
        }
    }

    override fun onFailure(call: Call<EntitlementsEnvelope>, t: Throwable) {
        // The transport failure keeps the throwable's message in the result, shown as "Call
        // failed: null" when it has none.
        Log.e("EntitlementService", "Get Entitlements API Call Failed: ${t.message}")
        callback.safeOnResponse(
            "EntitlementService",
            service.convertResult(
                EntitlementsEnvelope(
                    EntitlementData(emptyList()),
                    ErrorResponse(code = "sdk_error_network_error", message = "Call failed: ${t.message}", null)
                )
            )
        )
    }
}
