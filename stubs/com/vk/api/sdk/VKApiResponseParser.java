// Stand-in for the VK SDK's response parser (com.vk.api.sdk; no registry serves the SDK).
package com.vk.api.sdk;

public interface VKApiResponseParser<T> {
    T parse(String response);
}
