package com.bytedance.tiktok.game.account.api.model

/**
 * 授权参数数据类
 * 
 * @param scope 授权范围，不能为空白
 * @param redirectUri 授权完成后的重定向URI，不能为空白
 * @param state 授权请求标识符，可选
 * @param language 语言设置，可选
 */
data class AuthParams(
    val scope: String,
    val redirectUri: String,
    val state: String? = null,
    val language: String? = null
) {
    /**
     * 验证参数是否有效（非空白）
     * 
     * @return 如果scope和redirectUri都不为空白返回true，否则返回false
     */
    fun validateFields(): Boolean {
        // isNotBlank rejects empty and whitespace-only strings, so " " fails; state and language
        // may be null and are not checked.
        return scope.isNotBlank() && redirectUri.isNotBlank()
    }

    override fun toString(): String {
        return "AuthParams(scope=$scope, redirectUri=$redirectUri, state=$state, language=$language)"
    }
}
