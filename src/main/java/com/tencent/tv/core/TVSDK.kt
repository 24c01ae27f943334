/*
 * Acts as the single entry point a Unity game calls into, passing JSON strings and getting numeric
 * status codes or JSON strings back. sendCommand and sendCommandForResult parse a command object,
 * choose a module from its "module" field and pass its "method" and "data" to the matching
 * handler. initSDK stores the default Unity receiver name and method, and sendToUnity falls back
 * to them when a caller leaves its own target empty, so initSDK must run first. releaseSDK clears
 * those defaults and tears down the web, log and galileo state. The status codes are 0 for
 * success, 1 for an exception, 2 to 6 for rejected input or dispatch.
 */
package com.tencent.tv.core

import android.app.Activity
import com.tencent.tv.core.calendar.CalendarHelper
import com.tencent.tv.core.galileo.GaLiLeoUtils
import com.tencent.tv.core.galileo.NewGaLiLeoUtils
import com.tencent.tv.core.log.TLogManager
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.system.SystemUtils
import com.tencent.tv.core.utils.ThreadUtils
import com.tencent.tv.core.utils.getSoftValue
import com.tencent.tv.core.web.TVJSUtils
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException

/**
 * SDK入口类
 */
object TVSDK {

    private const val TAG = "TVSDK"

    const val MODULE_LOG = "log"
    const val MODULE_GALILEO = "galileo"
    const val MODULE_WEB = "tvWebHelper"
    const val MODULE_SYSTEM_SET = "systemSet"
    private const val MODULE_INIT = "initSDK"
    private const val MODULE_RELEASE = "releaseSDK"
    private const val MODULE_CALENDAR = "calendarEvent"

    const val KEY_GAME_CALL_OBJ_NAME = "gameCallObjName"
    const val KEY_GAME_CALL_OBJ_METHOD = "gameCallObjMethod"
    private const val KEY_IS_DEBUG = "isDebug"

    /**
     * Default Unity target and method, used by sendToUnity whenever its obj or method argument is
     * empty; empty until initSDK runs and again after releaseSDK.
     */
    private var gameCallObjName = ""
    private var gameCallObjMethod = ""
    var isDebug = false

    @JvmStatic
    fun initSDK(params: String?): Long {
        try {
            // optString returns an empty string for absent keys, so a config without the target
            // keys leaves the defaults empty.
            JSONObject(params.getSoftValue()).apply {
                gameCallObjName = this.optString(KEY_GAME_CALL_OBJ_NAME)
                gameCallObjMethod = this.optString(KEY_GAME_CALL_OBJ_METHOD)
                // Debug turns on only when "isDebug" is exactly 1; absent or any other number
                // gives false.
                isDebug = this.optInt(KEY_IS_DEBUG) == 1
                // The web cache limit defaults to 3 when "webCachePollLimit" is absent; releaseSDK
                // later sets it to 0.
                TVJSUtils.setCacheLimit(this.optInt("webCachePollLimit", 3))
            }
            return 0L
        } catch (e: Throwable) {
            TVLog.d(TAG, "initSDK exception", e)
            return 1L
        }
    }

    @JvmStatic
    fun releaseSDK(): Long {
        // Any throw stops the remaining steps, so later modules may stay uncleared while the call
        // returns 1.
        return try {
            gameCallObjName = ""
            gameCallObjMethod = ""
            TVJSUtils.releaseAllWeb()
            TVJSUtils.setCacheLimit(0)
            TVLog.release()
            GaLiLeoUtils.clear()
            NewGaLiLeoUtils.clear()
            0L
        } catch (e: Throwable) {
            TVLog.e(TAG, "releaseSDK exception", e)
            1L
        }
    }

    @JvmStatic
    fun log(event: String?, params: String?): Long {
        // Code 4 marks a missing event or method name and code 5 marks missing params, the same
        // split used by tvWebHelper.
        if (event.isNullOrEmpty()) {
            return 4L
        }
        if (params.isNullOrEmpty()) {
            return 5L
        }
        return try {
            // The logger's own status code is returned unchanged.
            TLogManager.log(event, params)
        } catch (e: Throwable) {
            TVLog.e(TAG, "log exception", e)
            1L
        }
    }

    private fun oldGaLiLeo(event: String?, params: String?): Long {
        return try {
            GaLiLeoUtils.gaLiLeoHolder(event.getSoftValue(), JSONObject(params))
        } catch (e: Throwable) {
            TVLog.e(TAG, "gaLiLeo exception", e)
            1L
        }
    }

    /**
     * Unlike oldGaLiLeo, failures here come back as a JSON status object with code 1 rather than a
     * bare number.
     */
    private fun gaLiLeo(event: String?, params: String?): JSONObject {
        return try {
            NewGaLiLeoUtils.gaLiLeoHolder(event.getSoftValue(), JSONObject(params))
        } catch (e: Throwable) {
            TVLog.e(TAG, "gaLiLeo exception", e)
            createReturnData(1L, "code throw")
        }
    }

    @JvmStatic
    fun tvWebHelper(method: String?, params: String?): Long {
        TVLog.d(TAG, "method == $method ,params == $params")
        if (method.isNullOrEmpty()) {
            return 4L
        }
        if (params.isNullOrEmpty()) {
            return 5L
        }
        // The web work is handed to the UI thread, so the 0 returned below only reports dispatch;
        // errors inside the block are logged, never returned.
        ThreadUtils.runOnUiThread {
            val result: Any = try {
                TVJSUtils.tvWebHelper(
                    method,
                    params
                )
                Unit
            } catch (e: Throwable) {
                TVLog.d(TAG, "tvWebHelper exception", e)
                1L
            }
            TVLog.d(TAG, "tvWebHelper result = $result")
        } ?: kotlin.run {
            return 6L
        }

        return 0L
    }

    @JvmStatic
    private fun systemSet(action: String?, params: String?): Long {
        return try {
            SystemUtils.systemSet(action.getSoftValue(), params)
        } catch (e: Throwable) {
            TVLog.e(TAG, "systemSet exception", e)
            1L
        }
    }

    @JvmStatic
    fun calendarEvent(type: String?, params: String? = null): Long {
        if (type.isNullOrEmpty()) {
            return 4L
        }
        return try {
            CalendarHelper.calendarEvent(type, params)
        } catch (e: Throwable) {
            TVLog.e(TAG, "calendarEvent exception", e)
            1L
        }
    }

    /**
     * Each empty obj or method is replaced by the defaults from initSDK before sending; the
     * message is the JSON from createReturnInfo.
     */
    fun sendToUnity(obj: String, method: String, module: String, event: String, data: JSONObject?) {
        val msg = createReturnInfo(module, event, data)
        TVLog.d(
            TAG, "obj == ${if (obj.isEmpty()) gameCallObjName else obj}" +
                " ,method == ${if (method.isEmpty()) gameCallObjMethod else method}" +
                " ,msg == $msg"
        )
        try {
            // sendDemo gets the first try; Unity receives the message only when sendDemo returns
            // false.
            if (!sendDemo(
                    msg,
                    if (obj.isEmpty()) gameCallObjName else obj,
                    if (method.isEmpty()) gameCallObjMethod else method
                )
            ) {
                UnityPlayer.UnitySendMessage(
                    if (obj.isEmpty()) gameCallObjName else obj,
                    if (method.isEmpty()) gameCallObjMethod else method,
                    msg
                )
            }

        } catch (e: Throwable) {
            // The log shows the arguments as passed, so an empty obj or method here means the
            // defaults were used.
            TVLog.e(
                TAG,
                "sendToUnity error obj == $obj ,method == $method ,msg == $msg",
                e
            )
        }
    }

    @Suppress("SpellCheckingInspection")
    @JvmStatic
    fun sendCommand(params: String?): Long {
        if (params.isNullOrEmpty()) {
            return 2L
        }
        (try { JSONObject(params) } catch (e: Throwable) { TVLog.e(TAG, "sendCommand exception", e); return 1L }).run {
            val result: Long =
                when (this.optString("module")) {
                    MODULE_GALILEO -> oldGaLiLeo(
                        optString("method").getSoftValue(),
                        optJSONObject("data")?.toString().getSoftValue()
                    )
                    MODULE_WEB -> tvWebHelper(
                        optString("method").getSoftValue(),
                        optJSONObject("data")?.toString().getSoftValue()
                    )
                    MODULE_SYSTEM_SET -> systemSet(
                        optString("method").getSoftValue(),
                        optJSONObject("data")?.toString().getSoftValue()
                    )
                    MODULE_CALENDAR -> calendarEvent(
                        optString("method").getSoftValue(),
                        optJSONObject("data")?.toString().getSoftValue()
                    )
                    // Init and release read only "data" or nothing, so "method" is ignored for
                    // them.
                    MODULE_INIT -> initSDK(optJSONObject("data")?.toString().getSoftValue())
                    MODULE_RELEASE -> releaseSDK()
                    else -> 3L
                }
            TVLog.d(TAG, "sendCommand params == \n$params")
            TVLog.d(TAG, "sendCommand result == $result")
            return result
        }
    }

    @JvmStatic
    fun sendCommandForResult(params: String?): String {
        if (params.isNullOrEmpty()) {
            return JSONObject().toString()
        }
        var result: JSONObject
        (try { JSONObject(params) } catch (e: Throwable) { TVLog.e(TAG, "sendCommandForResult exception", e); return createReturnInfo("", "", createReturnData(1L, "code throw")) }).run {
            val module = optString("module")
            val method = optString("method").getSoftValue()
            result = when (module) {
                MODULE_GALILEO -> gaLiLeo(
                    method,
                    optJSONObject("data")?.toString().getSoftValue()
                )
                else -> createReturnData(3L, "no Api impl")
            }
            // The reply echoes the module and method around the handler's status object.
            return createReturnInfo(module, method, result)
        }
    }

    /**
     * Builds the status object used in replies, such as {"statusCode":3,"errorMsg":"no Api impl"}.
     */
    fun createReturnData(code: Long, msg: String = ""): JSONObject {
        return JSONObject()
            .put("statusCode", code)
            .put("errorMsg", msg)
    }

    /**
     * Passing null for data makes org.json drop the "data" key rather than write a null.
     */
    private fun createReturnInfo(module: String?, event: String?, data: JSONObject?): String {
        return JSONObject()
            .put("module", module)
            .put("method", event)
            .put("data", data)
            .toString()
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Only when the current Unity activity's package name contains "demo" does this load the class
     * named by obj, make a new instance and call its method with msg; otherwise it returns false
     * and sends nothing.
     */
    private fun sendDemo(msg: String, obj: String, method: String): Boolean {
        if (UnityPlayer.currentActivity?.packageName?.contains("demo").getSoftValue()) {
            val c = Class.forName(obj)
            val callM = c.getMethod(method, String::class.java)
            callM.invoke(c.newInstance(), msg)
            return true
        }
        return false
    }

    /**
     * Returns null when UnityPlayer has no current activity.
     */
    fun getUnityActivity(): Activity? {
        return UnityPlayer.currentActivity
    }
}
