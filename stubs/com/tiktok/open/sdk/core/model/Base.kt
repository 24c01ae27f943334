/*
 * Stand-in for the TikTok OpenSDK for Android (com.tiktok.open.sdk, not served by Maven Central):
 * only the members this project calls, written from its callers.
 */
package com.tiktok.open.sdk.core.model

import android.os.Bundle

class Base {
    /** A request handed to the TikTok app as Intent extras. */
    abstract class Request {
        abstract fun validate(): Boolean
        abstract fun toBundle(): Bundle
    }

    /** A result the TikTok app hands back as Intent extras ("_bytedance_params_*"). */
    abstract class Response {
        abstract val type: Int
        abstract val errorCode: Int
        abstract val errorMsg: String?
        abstract val extras: Bundle?

        open fun toBundle(): Bundle = Bundle().apply {
            putInt("_bytedance_params_type", type)
            putInt("_bytedance_params_error_code", errorCode)
            putString("_bytedance_params_error_msg", errorMsg)
            putBundle("_bytedance_params_extra", extras)
        }
    }
}
