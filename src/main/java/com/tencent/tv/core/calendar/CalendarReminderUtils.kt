/*
 * Writes and removes reminder events in the device calendar through the CalendarContract content
 * provider, keeping them in a local calendar account owned by the app. addCalendarEvent first
 * finds or creates that account. It then refuses duplicates by scanning the events for the same
 * title and start time, inserts a two-hour event, and attaches an alert reminder at the start
 * time. If the reminder insert fails, the event is rolled back. deleteCalendarEvent uses the same
 * title-and-start lookup to find the row it removes.
 */
package com.tencent.tv.core.calendar

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract
import com.tencent.tv.core.log.TVLog
import java.util.Calendar
import java.util.TimeZone

/**
 *  Description :日历提醒帮助类
 */
object CalendarReminderUtils {
    private const val TAG = "CalendarReminderUtils"

    /**
     * These are the provider URIs for calendars, events and reminders; only the calendar insert
     * adds sync adapter query parameters to its URI.
     */
    private const val CALENDER_URL = "content://com.android.calendar/calendars"
    private const val CALENDER_EVENT_URL = "content://com.android.calendar/events"
    private const val CALENDER_REMINDER_URL = "content://com.android.calendar/reminders"
    /**
     * The account name and type identify the app's calendar. checkCalendarAccount matches on that
     * pair, so changing either value makes existing calendars unfindable and causes a new one to
     * be created.
     */
    private const val CALENDARS_NAME = "tga"
    private const val CALENDARS_ACCOUNT_NAME = "reminder@calendar.example"
    private const val CALENDARS_ACCOUNT_TYPE = "com.android.tga"
    private const val CALENDARS_DISPLAY_NAME = "tga账户"

    /**
     * 检查是否已经添加了日历账户，如果没有添加先添加一个日历账户再查询
     * 获取账户成功返回账户id，否则返回-1
     */
    private fun checkAndAddCalendarAccount(context: Context): Int {
        // This returns the app's own calendar if it already exists.
        var oldId = checkCalendarAccount(context)
        // When a calendar is found, its id is returned without inserting anything.
        if (oldId >= 0) {
            return oldId
        } else {
            val addId = addCalendarAccount(context)
            if (addId >= 0) {
                // The provider is queried again rather than using addId.
                oldId = checkCalendarAccount(context)
            } else {
                // -1 tells addCalendarEvent that no calendar is available, and it then returns
                // false.
                oldId = -1
            }
        }
        return oldId
    }


    /**
     * 检查日历账户是否存在
     * @param context 上下文
     * @return 存在则返回账户id，不存在则返回-1
     */
    private fun checkCalendarAccount(context: Context): Int {
        // The query filters on both account name and account type, which is the same pair that
        // addCalendarAccount writes.
        val cursor = context.contentResolver.query(
            Uri.parse(CALENDER_URL), null,
            "${CalendarContract.Calendars.ACCOUNT_NAME} = ? AND ${CalendarContract.Calendars.ACCOUNT_TYPE} = ?",
            arrayOf(CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE), null
        )
        cursor.use {
            if (it != null) {
                return if (it.count > 0) {
                    runCatching {
                        it.moveToFirst()
                        // If several calendars match, the first row's _ID is used. A missing
                        // column or a read error falls back to -1.
                        it.getInt(it.getColumnIndex(CalendarContract.Calendars._ID))
                    }.getOrElse {
                        -1
                    }
                } else -1
            } else {
                return -1
            }
        }
    }


    /**
     * 添加日历账户
     * @param context
     * @return 添加失败返回-1
     */
    private fun addCalendarAccount(context: Context): Long {
        val timeZone = TimeZone.getDefault()
        val value = ContentValues()
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME)
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME)
        value.put(CalendarContract.Calendars.VISIBLE, 1)
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, -0xffff01)
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.id)
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME)
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)


        var calendarUri = Uri.parse(CALENDER_URL)
        // The calendar insert is made as a sync adapter. The URI carries CALLER_IS_SYNCADAPTER
        // together with the account name and type, and these must agree with the values in the
        // row.
        calendarUri = calendarUri.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE).build()

        val result = context.contentResolver.insert(calendarUri, value)
        // parseId reads the trailing numeric segment of the returned row URI; a null insert result
        // becomes -1.
        return if (result == null) -1 else ContentUris.parseId(result)
    }

    /**
     * 查询日程事件的Uri
     * @param context 上下文
     * @param title 标题
     * @param reminderTime 触发时间
     * @return 事件存在返回其Uri，否则返回null
     */
    private fun getCalendarEventUri(context: Context, title: String, reminderTime: Long): Uri? {
        val contentResolver = context.contentResolver
        // All events in the provider are queried with no selection and filtered in Kotlin, so the
        // cost grows with the total number of events on the device.
        val eventCursor = contentResolver.query(Uri.parse(CALENDER_EVENT_URL), null, null, null, null) ?: return null
        try {
            if (eventCursor.count < 0) {
                return null
            }
            eventCursor.moveToFirst()
            while (!eventCursor.isAfterLast) {
                val eventTitle = eventCursor.getString(eventCursor.getColumnIndex("title"))
                val targetReminderTime = eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART))
                // A match needs exact title equality and a DTSTART equal to the requested
                // milliseconds. The first matching row wins.
                if (eventTitle == title && targetReminderTime == reminderTime) {
                    TVLog.d(TAG, "event exist return")
                    return ContentUris.withAppendedId(
                        Uri.parse(CALENDER_EVENT_URL),
                        eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID)).toLong()
                    )
                } else {
                    eventCursor.moveToNext()
                }
            }
        } catch (e: Throwable) {
            TVLog.e(TAG, "addCalendarEvent exception", e)
        } finally {
            // The cursor is closed on every path, including the early return from inside the loop.
            eventCursor.close()
        }
        return null
    }

    /**
     * 添加日历事件
     * @param context 上下文
     * @param title 标题
     * @param reminderTime 触发时间
     */
    fun addCalendarEvent(context: Context, title: String, reminderTime: Long): Boolean {
        TVLog.d(TAG, "addCalendarEvent title is $title reminderTime is $reminderTime")
        val calId = checkAndAddCalendarAccount(context) // 获取日历账户的id
        if (calId <= 0) { // 获取账户id失败直接返回
            return false
        }
        // An event that already has this title and start makes the add report failure instead of
        // inserting a second copy.
        if (getCalendarEventUri(context, title, reminderTime) != null) {
            return false
        }

        val mCalendar = Calendar.getInstance()
        mCalendar.timeInMillis = reminderTime
        val start = mCalendar.time.time
        // The end is the start plus 2*60*60*1000 = 7,200,000 ms, computed in Int before being
        // added to the Long. For example, a start of 1,000 gives an end of 7,201,000.
        mCalendar.timeInMillis = start + 2 * 60 * 60 * 1000
        val end = mCalendar.time.time

        val event = ContentValues()
        event.put(CalendarContract.Events.TITLE, title)
        event.put(CalendarContract.Events.DESCRIPTION, "")
        // 插入账户的id
        event.put(CalendarContract.Events.CALENDAR_ID, calId)
        event.put(CalendarContract.Events.DTSTART, start)
        event.put(CalendarContract.Events.DTEND, end)
        event.put(CalendarContract.Events.HAS_ALARM, 1)
        // The event time zone is a fixed value, not the device zone, while DTSTART and DTEND are
        // absolute epoch milliseconds.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai")
        val newEvent = context.contentResolver.insert(Uri.parse(CALENDER_EVENT_URL), event)
        if (newEvent != null) {
            // 事件提醒的设定
            val values = ContentValues()
            // The reminder is linked to the event by the id parsed from the new event's URI.
            values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent))
            // 事件开始时提醒
            values.put(CalendarContract.Reminders.MINUTES, 0)
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            // If this insert fails, the event row is removed and false is returned.
            val uri = context.contentResolver.insert(Uri.parse(CALENDER_REMINDER_URL), values)
            if (uri != null) {
                return true
            }
            context.contentResolver.delete(newEvent, null, null)
        }
        return false
    }

    fun deleteCalendarEvent(context: Context, title: String, matchTime: Long): Boolean {
        TVLog.d(TAG, "deleteCalendarEvent title is $title matchTime is $matchTime")
        val eventUri = getCalendarEventUri(context, title, matchTime)
        val resolver = context.contentResolver
        return if (eventUri != null) {
            // The event URI already carries the row id, so no selection arguments are passed to
            // delete.
            resolver.delete(eventUri, null, null) != -1
        } else {
            TVLog.d(TAG, "deleteCalendarEvent event not exist")
            // A missing event is reported as false, which CalendarHelper maps to code 1.
            false
        }
    }
}
