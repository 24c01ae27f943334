/*
 * Adapts a Retrofit video-list request to the SDK's TTGPCallback, handing each outcome over as a
 * VideoListResponse through SdkSafeKt.safeOnResponse with the tag "DisplayApiService". A
 * successful response with a body is passed on unchanged. A null body, a non-successful status or
 * a transport failure becomes a response with a null first field and an ErrorResponse carrying
 * "sdk_error_response_error" or "sdk_error_network_error". An exception thrown while handling is
 * logged and replaced by the DisplayApiService's runtimeVideoListError result.
 */
package com.bytedance.tiktok.game.account.impl;

import android.util.Log;

import com.bytedance.tiktok.game.account.api.model.ErrorResponse;
import com.bytedance.tiktok.game.account.api.model.VideoListResponse;
import com.bytedance.tiktok.game.api.callback.TTGPCallback;
import com.bytedance.tiktok.game.api.utils.SdkSafe;
import com.bytedance.tiktok.game.api.utils.SdkSafeKt;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for listVideos API
 */
public final class VideoListCallback implements Callback<VideoListResponse> {

    public final TTGPCallback<VideoListResponse> callback;
    /**
     * In this class it is read only in the catch branch, to build the fallback response.
     */
    public final DisplayApiService service;

    public VideoListCallback(TTGPCallback<VideoListResponse> callback, DisplayApiService service) {
        this.callback = callback;
        this.service = service;
    }

    @Override
    public void onResponse(@NotNull Call<VideoListResponse> call, @NotNull Response<VideoListResponse> response) {
        try {
            // isSuccessful means HTTP 200–299; a 500 whose message is "Internal Server Error" is
            // reported as "response code: 500, message: Internal Server Error".
            if (response.isSuccessful()) {
                VideoListResponse videoListResponse = response.body();
                // A 2xx reply can still have a null body, such as 204 No Content, which is turned
                // into an error instead of reaching the caller as null.
                if (videoListResponse != null) {
                    SdkSafeKt.safeOnResponse(callback, "DisplayApiService", videoListResponse);
                } else {
                    SdkSafeKt.safeOnResponse(
                            callback,
                            "DisplayApiService",
                            new VideoListResponse(null, new ErrorResponse("sdk_error_response_error", "response body is null", null))
                    );
                }
            } else {
                // Unlike the user-info callback, this branch also logs the error body before
                // reporting the status.
                Log.e("DisplayApiService", "List Videos API Error: " + response.errorBody());
                SdkSafeKt.safeOnResponse(
                        callback,
                        "DisplayApiService",
                        new VideoListResponse(null, new ErrorResponse("sdk_error_response_error", "response code: " + response.code() + ", message: " + response.message(), null))
                );
            }
        } catch (Throwable throwable) {
            SdkSafe.INSTANCE.logRuntime("DisplayApiService", throwable);
            SdkSafeKt.safeOnResponse(callback, "DisplayApiService", service.runtimeVideoListError());
        }
    }

    @Override
    public void onFailure(@NotNull Call<VideoListResponse> call, @NotNull Throwable t) {
        // Covers failures where no HTTP response arrived; a null message is replaced by "" so the
        // ErrorResponse text is never null.
        Log.e("DisplayApiService", "List Videos API Call Failed: " + t.getMessage(), t);
        SdkSafeKt.safeOnResponse(callback, "DisplayApiService",
                new VideoListResponse(null, new ErrorResponse(
                        "sdk_error_network_error",
                        t.getMessage() != null ? t.getMessage() : "",
                        null)));
    }
}
