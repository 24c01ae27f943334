// Stand-in for the VK SDK's API config (com.vk.api.sdk; no registry serves the SDK).
package com.vk.api.sdk;

public class VKApiConfig {
    public String getVersion() {
        return "5.131";
    }
}
