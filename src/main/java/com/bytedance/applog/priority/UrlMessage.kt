/*
 * Function object that builds a url log string only when invoked.
 */
package com.bytedance.applog.priority

/**
 * 提交 native doHttpPost 时的日志消息，携带请求 url
 */
class UrlMessage internal constructor() : () -> Any {
    /**
     * A null url prints as "null".
     */
    var url: String? = null
    override fun invoke(): Any {
        return "[NativePriorityCallbackImpl] native doHttpPost submitted with url: $url!"
    }
}
