package com.rallaria.pandora.srp.sdk;

import com.pelronix.pxauth.PxAuthAPI;

/**
 * The recorder's licence check over the auth library (PxAuthAPI). The native verify answers 1 for
 * a licensed app; any other answer, and a missing library, refuses. setSecretKey initialises the
 * library with the game's key.
 */
public final class PXAuthSdk {
    private static final PXAuthSdk INSTANCE = new PXAuthSdk();
    private String config = "{}";

    public static PXAuthSdk getInstance() {
        return INSTANCE;
    }

    public boolean verifyAuth() {
        return PxAuthAPI.Verify(config) == 1;
    }

    public int setSecretKey(String secretKey) {
        config = "{\"secret_key\":" + org.json.JSONObject.quote(secretKey) + "}";
        return PxAuthAPI.Init(config);
    }

    public void verifyDestroy() {
        PxAuthAPI.Destroy(config);
    }

    public String getSDKVersion() {
        return PxAuthAPI.GetSdkVersion();
    }
}
