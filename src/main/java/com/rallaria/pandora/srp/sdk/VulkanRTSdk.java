package com.rallaria.pandora.srp.sdk;

import android.view.Surface;

/**
 * The native Vulkan render-target copier: draws the game's Vulkan image into the encoder surface.
 */
public final class VulkanRTSdk {
    private static final VulkanRTSdk INSTANCE = new VulkanRTSdk();

    public static VulkanRTSdk getInstance() {
        return INSTANCE;
    }

    public native void SetCodecSurface(Surface surface);

    public native void SetRTVkImage(long image, int width, int height);

    public native boolean Init();

    public native void Render();

    public native void CleanUp();
}
