/*
 * Routes calendar and notification requests from the Unity side to permission checks, settings
 * pages or the calendar provider helpers, and turns each outcome into a Long status code.
 * calendarEvent is the single entry point: it needs UnityPlayer.currentActivity, picks a handler
 * by the type string, and returns that handler's code. Add and delete follow the same sequence.
 * They parse the JSON params, confirm calendar permission, read matchTime and title, and then call
 * CalendarReminderUtils. A false result or a thrown exception from that call is mapped to 1.
 */
package com.tencent.tv.core.calendar

import android.Manifest
import android.app.Activity
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.PermissionHelper
import com.unity3d.player.UnityPlayer
import org.json.JSONObject

/**
 *  Description :日历提醒类
 */
object CalendarHelper {
    private const val TAG = "CalendarHelper"

    const val TYPE_ADD = "AddCalendar"
    const val TYPE_DEL = "DelCalendar"

    private const val ARG_TIME = "matchTime"
    private const val ARG_TITLE = "title"

    const val TYPE_CHECK_NOTIFICATION_PERMISSION = "checkNotificationPermission"
    const val TYPE_OPEN_NOTIFICATION_SETTING = "openNotificationSetting"
    const val TYPE_CHECK_CALENDAR_PERMISSION = "checkCalendarPermission"
    const val TYPE_OPEN_CALENDAR_PERMISSION_SETTING = "openCalendarPermissionSetting"

    /**
     *  统一日历事件处理
     * @param params Json {"matchTime":"1111","title":"xxxx"}
     *
     * @return 0 成功, 1 操作失败, 4 未知类型, 5 参数错误, 6 Activity为空, 7 无权限
     */

    fun calendarEvent(type: String?, params: String?): Long {
        // This return happens before logging and dispatch, so code 6 comes back even for an
        // unknown type when no activity is current.
        val activity = UnityPlayer.currentActivity ?: return 6L
        TVLog.d(TAG, "calendarEvent type::$type   params::$params")
        return when (type) {
            TYPE_CHECK_NOTIFICATION_PERMISSION -> {
                checkNotificationPermission(activity)
            }
            TYPE_OPEN_NOTIFICATION_SETTING -> {
                openNotificationSetting(activity)
            }
            TYPE_CHECK_CALENDAR_PERMISSION -> {
                checkCalendarPermission(activity)
            }
            TYPE_OPEN_CALENDAR_PERMISSION_SETTING -> {
                openPermissionPage(activity)
            }
            TYPE_ADD -> {
                addCalendar(activity, params)
            }
            TYPE_DEL -> {
                delCalendar(activity, params)
            }
            else -> {
                // Any type that matches none of the constants, including null, yields 4.
                4L
            }
        }
    }

    /**
     * The checks run in a fixed order, so the first failure decides the code. Null or empty params
     * give 5, unparsable JSON gives 5, missing calendar permission gives 7, and then a matchTime
     * that is not a whole number gives 5. For example, {"matchTime":"abc"} passes parsing and the
     * permission check but still returns 5.
     */
    private fun delCalendar(activity: Activity, param: String?): Long {
        return if (!param.isNullOrEmpty()) {
            val json: JSONObject? = runCatching { JSONObject(param) }.getOrNull()
            if (json != null) {
                val checkPermission = checkCalendarPermission(activity)
                if(checkPermission != 0L){
                    return 7L
                }
                // A missing key yields text that toLongOrNull rejects. A JSON number is read as
                // its text, so both 1700 and "1700" parse to 1700.
                var time: Long? = json.optString(ARG_TIME).toLongOrNull()
                if (time != null) {
                    // A missing title is not an error here; the provider lookup then matches on
                    // whatever text optString returned.
                    val title: String = json.optString(ARG_TITLE)
                    // An exception from the helper is logged and treated like a false return, so
                    // both produce 1.
                    return if (!runCatching {
                            CalendarReminderUtils.deleteCalendarEvent(activity, title, time)
                        }.onFailure {
                            TVLog.e(TAG, "delCalendar exception", it)
                        }.getOrDefault(false)) {
                        1L
                    } else
                    // 成功
                        0L
                } else {
                    5L
                }
            } else {
                // json error
                5L
            }
        } else {
            5L
        }
    }


    /**
     * This uses the same order of checks and the same codes as delCalendar. An event that already
     * has this title and start time makes the helper return false, which is reported as 1.
     */
    private fun addCalendar(activity: Activity, param: String?): Long {
        return if (!param.isNullOrEmpty()) {
            val json: JSONObject? = runCatching { JSONObject(param) }.getOrNull()
            if (json != null) {
                val checkPermission = checkCalendarPermission(activity)
                if(checkPermission != 0L){
                    return 7L
                }
                val time: Long? = json.optString(ARG_TIME).toLongOrNull()
                if (time != null) {
                    val title: String = json.optString(ARG_TITLE)
                    return if (!runCatching {
                            CalendarReminderUtils.addCalendarEvent(
                                activity,
                                title,
                                time
                            )
                        }.onFailure {
                            TVLog.e(TAG, "addCalendar exception", it)
                        }.getOrDefault(false)) {
                        1L
                    } else
                    // 成功
                        0L
                } else {
                    5L
                }
            } else {
                // json error
                5L
            }
        } else {
            5L
        }
    }

    /**
     * Opening the page is reported as success whatever the user then chooses there.
     */
    private fun openPermissionPage(activity: Activity): Long {
        PermissionHelper.openPermissionPage(activity)
        return 0L
    }

    /**
     * Whether READ_CALENDAR is granted decides the result, 0 or 7. Add and delete also use this
     * result as their gate before touching the provider.
     */
    private fun checkCalendarPermission(activity: Activity): Long {
        return if (PermissionHelper.checkPermission(activity, Manifest.permission.READ_CALENDAR)) {
            0L
        } else {
            7L
        }
    }

    private fun openNotificationSetting(activity: Activity): Long {
        PermissionHelper.openNotificationSetting(activity)
        return 0L
    }

    /**
     * The helper's notifications-enabled answer is mapped to 0 when true and 7 when false.
     */
    private fun checkNotificationPermission(activity: Activity): Long {
        return if(PermissionHelper.areNotificationsEnabled(activity)){
            0L
        }else{
            7L
        }
    }
}
