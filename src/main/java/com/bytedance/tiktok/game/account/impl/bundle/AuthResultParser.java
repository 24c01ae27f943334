/*
 * Turns the Bundle returned by an authorization flow into an AuthResponseData by reading fixed
 * "_bytedance_params_" keys, passed in the order the constructor takes them.
 */
package com.bytedance.tiktok.game.account.impl.bundle;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

/**
 * Parser for authorization result Bundle
 */

public final class AuthResultParser {

    /**
     * Absent keys fall back as follows: auth code and granted permission become "", the error code
     * becomes 0, and the other strings and the extra Bundle become null.
     */
    public static @NotNull AuthResponseData parseResult(@NotNull Bundle bundle) {
        return new AuthResponseData(
                bundle.getString("_bytedance_params_authcode", ""),
                bundle.getString("_bytedance_params_state"),
                bundle.getString("_bytedance_params_granted_permission", ""),
                bundle.getInt("_bytedance_params_error_code"),
                bundle.getString("_bytedance_params_error_msg"),
                bundle.getBundle("_bytedance_params_extra"),
                bundle.getString("_bytedance_params_auth_error"),
                bundle.getString("_bytedance_params_auth_error_description")
        );
    }
}
