// Stand-in for the VK SDK's ApiCommand (com.vk.api.sdk.internal; no registry serves the SDK).
package com.vk.api.sdk.internal;

import com.vk.api.sdk.VKApiManager;

public abstract class ApiCommand<T> {
    public abstract T onExecute(VKApiManager manager) throws Exception;
}
