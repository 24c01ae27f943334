// Stand-in for the VK SDK's login callback (com.vk.api.sdk.auth; no registry serves the SDK).
package com.vk.api.sdk.auth;

public interface VKAuthCallback {
    int AUTH_CANCELED = 1;

    void onLogin(VKAccessToken token);

    void onLoginFailed(int errorCode);
}
