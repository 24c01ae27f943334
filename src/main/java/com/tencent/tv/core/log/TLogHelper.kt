/*
 * Holds the logcat tag prefix, the print event name and the JSON keys that TLogManager reads for
 * that event.
 */
package com.tencent.tv.core.log

object TLogHelper {

    const val TAG = "TLogManager"

    const val SDK_TAG = "AndroidTV_"

    //事件
    const val EVENT_PRINT = "PrintLog"

    //key
    const val KEY_LEVEL = "level"
    const val KEY_TAG = "tag"
    const val KEY_MSG = "msg"
    const val KEY_NEED_PRINT = "needPrint"
}
