/*
 * Dispatches log events by name. Only the print event is handled: it parses a JSON parameter
 * string and forwards level, tag, message and a print flag to TVLog.log, returning 0. Any other
 * event name returns 4.
 */
package com.tencent.tv.core.log

import com.tencent.tv.core.utils.getSoftValue
import org.json.JSONObject

/**
 * tlog manager
 */
object TLogManager {

    private const val TAG = "TLogManager"

    var isInit = false

    fun log(event: String, params: String): Long {
        return when (event) {
            //打印日志
            TLogHelper.EVENT_PRINT -> {
                print(params)
            }
            else -> {
                4L
            }
        }
    }

    /**
     * 打印日志
     */
    private fun print(params: String): Long {
        // Malformed JSON throws JSONException here, and nothing in this object catches it.
        val jsonObject = JSONObject(params.getSoftValue())
        val level = jsonObject.optInt(TLogHelper.KEY_LEVEL)
        val tag = jsonObject.optString(TLogHelper.KEY_TAG)
        val msg = jsonObject.optString(TLogHelper.KEY_MSG)
        // Only the integer 1 forces printing; a missing key reads as 0.
        val isNeedPrint = jsonObject.optInt(TLogHelper.KEY_NEED_PRINT) == 1
        TVLog.log(level, tag, msg, isNeedPrint)
        return 0L
    }
}
