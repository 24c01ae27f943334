/*
 * Carries the result of an authorization round trip as a Base.Response of type 2. On success it
 * holds an auth code, state and granted permissions; on failure it holds an error code and error
 * text. toBundle adds three string entries to the base bundle. The other overrides give value
 * equality and a readable string over all eight constructor fields.
 */
package com.bytedance.tiktok.game.account.impl.bundle

import android.os.Bundle
import com.tiktok.open.sdk.core.model.Base

public class AuthResponseData(
    public val authCode: String,
    public val state: String?,
    public val grantedPermissions: String,
    override val errorCode: Int = 0,
    override val errorMsg: String? = null,
    override val extras: Bundle? = null,
    public val authError: String? = null,
    public val authErrorDescription: String? = null,
) : Base.Response() {

    /**
     * Matches the type value 2 that TikTokAuthLauncher.parseResponse checks on incoming extras to
     * tell an app result from a browser redirect.
     */
    override val type: Int = 2

    override fun toBundle(): Bundle {
        // Starts from the base class bundle so its entries stay present; only authCode, state and
        // grantedPermissions are added on top.
        val bundle = super.toBundle()
        bundle.putString("_bytedance_params_authcode", authCode)
        bundle.putString("_bytedance_params_state", state)
        bundle.putString("_bytedance_params_granted_permission", grantedPermissions)
        return bundle
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthResponseData) return false

        if (authCode != other.authCode) return false
        if (state != other.state) return false
        if (grantedPermissions != other.grantedPermissions) return false
        if (errorCode != other.errorCode) return false
        if (errorMsg != other.errorMsg) return false
        if (extras != other.extras) return false
        if (authError != other.authError) return false
        if (authErrorDescription != other.authErrorDescription) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds fields in the same order equals compares them, multiplying by 31 at each step;
        // null optional fields add 0, so equal objects give equal hashes.
        var result = authCode.hashCode()
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + grantedPermissions.hashCode()
        result = 31 * result + errorCode
        result = 31 * result + (errorMsg?.hashCode() ?: 0)
        result = 31 * result + (extras?.hashCode() ?: 0)
        result = 31 * result + (authError?.hashCode() ?: 0)
        result = 31 * result + (authErrorDescription?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "AuthResponse(authCode=$authCode, state=$state, grantedPermissions=$grantedPermissions, " +
            "errorCode=$errorCode, errorMsg=$errorMsg, extras=$extras, " +
            "authError=$authError, authErrorDescription=$authErrorDescription)"
}
