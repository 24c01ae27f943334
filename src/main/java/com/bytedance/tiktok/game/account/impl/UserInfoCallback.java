/*
 * Adapts a Retrofit user-info request to the SDK's TTGPCallback, handing each outcome over as a
 * UserInfoResponse through SdkSafeKt.safeOnResponse with the tag "DisplayApiService". A successful
 * response with a body is passed on unchanged. An empty body, a non-successful status or a
 * transport failure is wrapped as a response with a null first field and an ErrorResponse. An
 * exception thrown while handling is logged and replaced by the DisplayApiService's
 * runtimeUserInfoError result.
 */
package com.bytedance.tiktok.game.account.impl;

import android.util.Log;

import com.bytedance.tiktok.game.account.api.model.ErrorResponse;
import com.bytedance.tiktok.game.account.api.model.UserInfoResponse;
import com.bytedance.tiktok.game.api.callback.TTGPCallback;
import com.bytedance.tiktok.game.api.utils.SdkSafe;
import com.bytedance.tiktok.game.api.utils.SdkSafeKt;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for getUserInfo API
 */
public final class UserInfoCallback implements Callback<UserInfoResponse> {

    public final TTGPCallback<UserInfoResponse> callback;
    /**
     * In this class it is read only in the catch branch, to build the fallback response.
     */
    public final DisplayApiService service;

    public UserInfoCallback(TTGPCallback<UserInfoResponse> callback, DisplayApiService service) {
        this.callback = callback;
        this.service = service;
    }

    @Override
    public void onResponse(@NotNull Call<UserInfoResponse> call, @NotNull Response<UserInfoResponse> response) {
        try {
            // isSuccessful means HTTP 200–299; any other status goes to the else branch, so a 404
            // whose message is "Not Found" yields "response code: 404, message: Not Found".
            if (response.isSuccessful()) {
                UserInfoResponse userInfoResponse = response.body();
                // A successful call can still carry a null body, as with 204 No Content, so that
                // case is reported as an error rather than passed on as null.
                if (userInfoResponse != null) {
                    SdkSafeKt.safeOnResponse(callback, "DisplayApiService", userInfoResponse);
                } else {
                    SdkSafeKt.safeOnResponse(
                            callback,
                            "DisplayApiService",
                            new UserInfoResponse(null, new ErrorResponse("sdk_error_response_error", "response body is null", null))
                    );
                }
            } else {
                SdkSafeKt.safeOnResponse(
                        callback,
                        "DisplayApiService",
                        new UserInfoResponse(null, new ErrorResponse("sdk_error_response_error", "response code: " + response.code() + ", message: " + response.message(), null))
                );
            }
        } catch (Throwable throwable) {
            SdkSafe.INSTANCE.logRuntime("DisplayApiService", throwable);
            SdkSafeKt.safeOnResponse(callback, "DisplayApiService", service.runtimeUserInfoError());
        }
    }

    @Override
    public void onFailure(@NotNull Call<UserInfoResponse> call, @NotNull Throwable t) {
        // Reached on transport failures such as no connection or a timeout; a null exception
        // message becomes "" so the ErrorResponse always gets text.
        Log.e("DisplayApiService", "Get UserInfo API Call Failed: " + t.getMessage(), t);
        SdkSafeKt.safeOnResponse(callback, "DisplayApiService",
                new UserInfoResponse(null, new ErrorResponse(
                        "sdk_error_network_error",
                        t.getMessage() != null ? t.getMessage() : "",
                        null)));
    }
}
