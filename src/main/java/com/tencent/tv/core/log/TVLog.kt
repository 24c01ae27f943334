/*
 * Routes SDK log calls to Android logcat under the SDK_TAG prefix and splits long messages into
 * 4000-character pieces. The helpers v through wtf map to levels 0 to 5 and pass the debug state
 * from isPrintConsole() into the four-argument printLog. The public log entry can force output
 * past that check. The four-argument printLog drops unprinted calls, handles chunking and swallows
 * errors. The three-argument printLog makes the actual logcat call.
 */
package com.tencent.tv.core.log

import android.util.Log
import com.tencent.tv.core.TVSDK
import com.tencent.tv.core.utils.getSoftValue

/**
 * log
 */
object TVLog {

    /**
     * 单条打印日志的最大长度
     */
    private const val LOG_MAX_LENGTH = 4000

    private var isPrintConsole = false

    /**
     * Console output follows TVSDK.isDebug; the isPrintConsole field plays no part.
     */
    private fun isPrintConsole(): Boolean {
        return TVSDK.isDebug
    }

    /**
     * Each level helper normalises tag and message with getSoftValue and sends them with a fixed
     * level; the Throwable argument is not forwarded.
     */
    fun v(tag: String, message: String, e: Throwable? = null) {
        printLog(
            tag.getSoftValue(),
            0,
            message.getSoftValue(),
            isPrintConsole()
        )
    }

    fun d(tag: String, message: String, e: Throwable? = null) {
        printLog(
            tag.getSoftValue(),
            1,
            message.getSoftValue(),
            isPrintConsole()
        )
    }

    fun i(tag: String, message: String, e: Throwable? = null) {
        printLog(
            tag.getSoftValue(),
            2,
            message.getSoftValue(),
            isPrintConsole()
        )
    }

    fun w(tag: String, message: String, e: Throwable? = null) {
        printLog(
            tag.getSoftValue(),
            3,
            message.getSoftValue(),
            isPrintConsole()
        )
    }

    fun e(tag: String, message: String, e: Throwable? = null) {
        printLog(
            tag.getSoftValue(),
            4,
            message.getSoftValue(),
            isPrintConsole()
        )
    }

    fun wtf(tag: String, message: String, e: Throwable? = null) {
        printLog(
            tag.getSoftValue(),
            5,
            message.getSoftValue(),
            isPrintConsole()
        )
    }

    /**
     * log
     *
     * @param level 0 verbose, 1 debug, 2 info, 3 warn, 4 error, 5 assert
     * @param tag
     * @param message
     * @param isNeedPrint
     */
    fun log(level: Int, tag: String?, message: String?, isNeedPrint: Boolean = false) {
        // The caller's isNeedPrint prints the line even when the SDK is not in debug mode.
        if (isNeedPrint && level in 0..5) {
            printLog(tag.getSoftValue(), level, message.getSoftValue(), true)
            return
        }
        // Reached when forcing is off or the level is outside 0..5; a level such as 6 matches no
        // branch and is dropped.
        when (level) {
            1 -> {
                d(tag.getSoftValue(), message.getSoftValue())
            }

            2 -> {
                i(tag.getSoftValue(), message.getSoftValue())
            }

            3 -> {
                w(tag.getSoftValue(), message.getSoftValue())
            }

            4 -> {
                e(tag.getSoftValue(), message.getSoftValue())
            }

            5 -> {
                wtf(tag.getSoftValue(), message.getSoftValue())
            }

            0 -> {
                v(tag.getSoftValue(), message.getSoftValue())
            }
        }
    }

    /**
     * 打印日志
     *
     * @param tag
     * @param message
     */
    private fun printLog(tag: String, level: Int, message: String, isNeedPrint: Boolean) {
        // The flag arrives already resolved: level helpers pass the debug state, while forced
        // calls from log pass true.
        if (!isNeedPrint) {
            return
        }
        // Catching Throwable means a failure while slicing or writing can never propagate into the
        // code that asked for a log line.
        try {
            var overMsg = ""
            // Example: a 9000-character message sends characters 0 to 3999 first, and overMsg
            // keeps the remaining 5000 for the recursive call.
            if (message.length > LOG_MAX_LENGTH) {
                overMsg = message.substring(LOG_MAX_LENGTH)
            }
            // Example: tag Foo is written as AndroidTV_Foo; coerceAtMost keeps substring in range
            // for messages shorter than 4000.
            printLog(
                "${TLogHelper.SDK_TAG}$tag",
                level, message.substring(0, LOG_MAX_LENGTH.coerceAtMost(message.length))
            )
            if (overMsg.isEmpty()) {
                return
            }
            // The recursion passes true so the remainder is not filtered again. It passes the bare
            // tag because the recursive call adds SDK_TAG itself, so a 5000-character tail splits
            // again into 4000 and 1000.
            printLog(tag, level, overMsg, true)
        } catch (e: Throwable) {
        }
    }

    /**
     * logcat打印
     *
     * @param tag
     * @param message
     */
    private fun printLog(tag: String, level: Int, message: String) {
        // Levels 0, 1 and 2 match no branch here, so verbose, debug and info lines reach no logcat
        // call.
        when (level) {
            3 -> {
                Log.w(tag, message)
            }

            4 -> {
                Log.e(tag, message)
            }

            5 -> {
                Log.wtf(tag, message)
            }
        }
    }

    fun release() {
        isPrintConsole = false
    }
}
