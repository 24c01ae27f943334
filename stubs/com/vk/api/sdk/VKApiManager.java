// Stand-in for the VK SDK's API manager (com.vk.api.sdk; no registry serves the SDK). VK's API service is not
// rebuilt: every call fails with VKApiException, as a call without a reachable server does.
package com.vk.api.sdk;

import com.vk.api.sdk.exceptions.VKApiException;

public class VKApiManager {
    private final VKApiConfig config = new VKApiConfig();

    public VKApiConfig getConfig() {
        return config;
    }

    public <T> T execute(VKMethodCall call, VKApiResponseParser<T> parser) throws VKApiException {
        throw new VKApiException("VK API is not available: " + call.method);
    }

    public <T> T execute(VKHttpPostCall call, Object progressListener, VKApiResponseParser<T> parser) throws VKApiException {
        throw new VKApiException("VK upload is not available: " + call.url);
    }
}
