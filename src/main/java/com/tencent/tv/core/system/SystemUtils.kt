/*
 * Serves system-setting requests from the Unity game, chosen by method name and carrying a JSON
 * parameter string. Setters take a 0 to 100 percentage for music volume or window brightness,
 * apply it on the Unity activity's UI thread and can show the SystemView overlay. Getters read the
 * current value, scale it to a percentage and return it through TVSDK.sendToUnity to the object
 * and method named in the parameters. Return codes are 0 when the request is accepted, 5 for empty
 * parameters or an unknown method, and 6 when no activity or needed service exists.
 */
package com.tencent.tv.core.system

import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import com.tencent.tv.core.TVSDK
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.getSoftValue
import org.json.JSONObject

/**
 * 系统设置工具类
 */
object SystemUtils {

    private const val TAG = "SystemUtils"
    private const val EVENT_VOLUME = "Volume"
    private const val EVENT_WINDOW_LIGHT = "WindowLight"

    private const val KEY_VOLUME = "volume"
    private const val KEY_LIGHT = "light"
    private const val KEY_SHOW_VIEW = "showView"

    //设置音量
    private const val METHOD_SET_VOLUME = "SetVolume"

    //获取音量
    private const val METHOD_GET_VOLUME = "GetVolume"

    //移除提示view
    private const val METHOD_REMOVE_SET_VIEW = "removeSetView"

    //设置当前界面亮度
    private const val METHOD_SET_WINDOW_LIGHT = "SetWindowLight"

    //获取当前界面亮度
    private const val METHOD_GET_WINDOW_LIGHT = "GetWindowLight"

    /**
     * 系统设置
     *
     * @param method
     * @param params
     * @return
     */
    fun systemSet(method: String, params: String?): Long {
        // Checked before dispatch, so even removeSetView, which ignores params, needs a non-empty
        // string.
        if (params.isNullOrEmpty()) {
            return 5L
        }
        return when (method) {
            METHOD_SET_VOLUME -> {
                setVolume(params)
            }

            METHOD_SET_WINDOW_LIGHT -> {
                setWindowLight(params)
            }

            METHOD_GET_VOLUME -> {
                getVolume(params)
            }

            METHOD_REMOVE_SET_VIEW -> {
                // Gives 0 when an activity exists and 6 otherwise, whether or not a panel is
                // showing.
                SystemView.unbindView()
            }

            METHOD_GET_WINDOW_LIGHT -> {
                getWindowLight(params)
            }

            else -> {
                5L
            }
        }
    }

    /**
     * 设置音量
     */
    private fun setVolume(params: String): Long {
        // Parsed on the calling thread, outside the UI-thread try block, so malformed JSON throws
        // JSONException to the caller; a missing volume key reads as 0.
        val jsonObject = JSONObject(params)
        val volume = jsonObject.optInt(KEY_VOLUME)
        // runOnUiThread returns Unit, so the elvis branch fires only when there is no activity.
        // The method returns 0 as soon as the task is posted, and failures inside the task are
        // only logged.
        TVSDK.getUnityActivity()?.runOnUiThread {
            try {
                val audioManager = TVSDK.getUnityActivity()?.getSystemService(Context.AUDIO_SERVICE)
                if (audioManager is AudioManager) {
                    // The game percentage is scaled to the stream range and truncated. Example:
                    // max 15 at 40 gives 6, and at 50 gives 7.5, which truncates to 7.
                    val maxVolume = audioManager.getStreamMaxVolume(
                        AudioManager.STREAM_MUSIC
                    ).getSoftValue()
                    //将游戏传入的百分比换算为系统音量
                    val targetVolume = (maxVolume / 100f * volume).toInt()
                    // Flags 0 set the volume without the system volume panel; the SDK overlay is
                    // shown only when showView is 1.
                    audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        targetVolume, 0
                    )
                    TVLog.d(TAG, "setVolume == $volume")
                    if (jsonObject.optInt(KEY_SHOW_VIEW) == 1) {
                        // bindView must run on the UI thread because it adds and updates views;
                        // this lambda already runs there.
                        SystemView.bindView(volume, SystemView.ShowType.VOLUME)
                    }
                }
            } catch (e: Throwable) {
                TVLog.e(TAG, "setVolume exception")
            }
        } ?: return 6L
        return 0L
    }

    /**
     * 获取音量
     */
    private fun getVolume(params: String): Long {
        // Unlike the setters, the getters read values and call sendToUnity directly on the calling
        // thread.
        TVSDK.getUnityActivity()?.let {
            val audioManager = it.getSystemService(Context.AUDIO_SERVICE)
            if (audioManager !is AudioManager) {
                return 6L
            }
            val maxVolume = audioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC
            ).getSoftValue()
            val volume = audioManager.getStreamVolume(
                AudioManager.STREAM_MUSIC
            ).getSoftValue()
            TVLog.d(TAG, "maxVolume == $maxVolume  volume == $volume")
            val jsonObject = JSONObject(params.getSoftValue())
            // Example: volume 6 of max 15 gives 6 * 100 / 15 = 40, sent as volume 40 under the
            // Volume event.
            val value = JSONObject().put(KEY_VOLUME, (volume * 100f / maxVolume).toInt())
            TVSDK.sendToUnity(
                jsonObject.optString("gameCallObjName"),
                jsonObject.optString("gameCallObjMethod"),
                "systemSet", EVENT_VOLUME, value
            )
            return 0L
        } ?: return 6L
    }

    /**
     * 获取亮度
     */
    private fun getWindowLight(params: String): Long {
        TVSDK.getUnityActivity()?.let {
            val contentResolver = it.contentResolver
            if (contentResolver == null) {
                return 6L
            }
            val jsonObject = JSONObject(params.getSoftValue())
            // A window that does not override brightness reports -1, which gives -100 here and
            // triggers the system-setting fallback below.
            var light = (it.window?.attributes?.screenBrightness.getSoftValue() * 100).toInt()
            TVLog.d(TAG, "get screenBrightness == $light")
            if (light <= 0) {
                //获取系统亮度
                val systemLight = Settings.System.getInt(
                    contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255
                )
                // The system setting runs 0 to 255, with 255 used when it cannot be read. Example:
                // 128 gives 128 * 100 / 255 = 50.2, which truncates to 50.
                light = (systemLight * 100f / 255f).toInt()
                TVLog.d(TAG, "get System screenBrightness == $light")
            }
            val value = JSONObject().put(KEY_LIGHT, light)
            TVSDK.sendToUnity(
                jsonObject.optString("gameCallObjName"),
                jsonObject.optString("gameCallObjMethod"),
                "systemSet", EVENT_WINDOW_LIGHT, value
            )
            return 0L
        } ?: return 6L
    }

    /**
     * 设置亮度
     */
    private fun setWindowLight(params: String): Long {
        // As in setVolume, parsing happens before the UI task, and a missing light key reads as 0.
        val jsonObject = JSONObject(params)
        val light = jsonObject.optInt(KEY_LIGHT)
        TVSDK.getUnityActivity()?.runOnUiThread {
            try {
                TVSDK.getUnityActivity()?.let {
                    it.window?.let { window ->
                        val layoutParams = window.attributes
                        layoutParams?.let {
                            // The percentage becomes the window's 0 to 1 fraction; for example, 40
                            // becomes 0.4.
                            layoutParams.screenBrightness = light / 100f
                            TVLog.d(
                                TAG, "screenBrightness == ${layoutParams.screenBrightness}"
                            )
                            // Assigning attributes back to the window is what applies the change;
                            // editing the returned object alone does not.
                            window.attributes = layoutParams
                        }
                        if (jsonObject.optInt(KEY_SHOW_VIEW) == 1) {
                            SystemView.bindView(light, SystemView.ShowType.LIGHT)
                        }
                    }
                }
            } catch (e: Throwable) {
                TVLog.e(TAG, "setWindowLight exception")
            }
        } ?: return 6L
        return 0L
    }
}
