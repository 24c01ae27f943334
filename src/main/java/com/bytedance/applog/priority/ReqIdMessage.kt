/*
 * Function object that builds a req_id log string only when invoked.
 */
package com.bytedance.applog.priority

/**
 * 提交 native doHttpPost 时的日志消息，携带请求 req_id
 */
class ReqIdMessage internal constructor() : () -> Any {
    /**
     * Stays 0 unless set before invoke.
     */
    var reqId: Long = 0
    override fun invoke(): Any {
        return "native doHttpPost[reqId] submitted with req_id: $reqId!"
    }
}
