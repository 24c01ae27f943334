package com.tencent.tv.core.galileo

import com.tencent.galileo.android.sdk.logger.IGalileoLogger
import com.tencent.tv.core.log.TVLog

/**
 * Routes the telemetry SDK's log lines into the TV SDK's log.
 */
class GaLiLeoLogAdapter : IGalileoLogger {
    override fun d(tag: String, msg: String) = TVLog.d(tag, msg)

    override fun e(tag: String, msg: String) = TVLog.e(tag, msg)

    override fun i(tag: String, msg: String) = TVLog.i(tag, msg)

    override fun v(tag: String, msg: String) = TVLog.v(tag, msg)

    override fun w(tag: String, msg: String) = TVLog.w(tag, msg)
}
