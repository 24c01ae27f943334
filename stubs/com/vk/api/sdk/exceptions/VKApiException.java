// Stand-in for the VK SDK's VKApiException (com.vk.api.sdk.exceptions; no registry serves the SDK).
package com.vk.api.sdk.exceptions;

public class VKApiException extends Exception {
    public VKApiException(String message) {
        super(message);
    }
}
