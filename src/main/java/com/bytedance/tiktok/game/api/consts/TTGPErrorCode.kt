/*
 * String error codes for an uninitialized SDK or service, invalid request parameters, network
 * failures, error responses from the server and runtime errors.
 */
package com.bytedance.tiktok.game.api.consts

interface TTGPErrorCode {
    companion object {
        /**
         * 接口或服务未初始化
         */
        const val SDK_NOT_INIT = "sdk_error_sdk_not_init"

        /**
         * 请求参数错误
         */
        const val INVALID_PARAMS = "sdk_error_invalid_params"

        /**
         * 网络异常
         */
        const val NETWORK_ERROR = "sdk_error_network_error"

        /**
         * 服务端错误返回
         */
        const val RESPONSE_ERROR = "sdk_error_response_error"

        /**
         * 运行时错误
         */
        const val RUNTIME_ERROR = "sdk_error_runtime_error"
    }
}
