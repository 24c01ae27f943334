/*
 * Works through the calendar content provider and matches events by their exact title. Each public
 * method catches any exception from the provider, such as a missing calendar permission, logs it
 * and returns -1. addCalendarEvent writes the event into the first calendar listed and then a
 * reminder row tied to the new event's id.
 */
package com.welvatix.Common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.welvatix.Utils.LogWriter;

import java.util.TimeZone;

/**
 * Game reminders in the device calendar, found by title. Results: 1 found/done, 0 none, -1 error
 * (no calendar or no permission).
 */
public class HOKCalendarReminderUtils {

	/**
	 * Takes the first calendar the provider lists, whatever its account; -1 when there is none.
	 * Exceptions are left to the caller's catch.
	 */
	private static long getCalendarId(ContentResolver cr) {
		try (Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI,
				new String[] {CalendarContract.Calendars._ID}, null, null, null)) {
			if (c != null && c.moveToFirst()) {
				return c.getLong(0);
			}
		}
		return -1;
	}

	public static int IsHaveCalendarEvent(Context context, String title) {
		try (Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[] {CalendarContract.Events._ID}, CalendarContract.Events.TITLE + "=?", new String[] {title}, null)) {
			// A null cursor counts as an error; any number of matching events gives 1, e.g. two
			// duplicates still give 1.
			return c == null ? -1 : c.getCount() > 0 ? 1 : 0;
		} catch (Exception e) {
			LogWriter.writeLog("HOKCalendar IsHaveCalendarEvent " + e);
			return -1;
		}
	}

	public static int deleteCalendarEvent(Context context, String title) {
		try {
			int rows = context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
					CalendarContract.Events.TITLE + "=?", new String[] {title});
			return rows > 0 ? 1 : 0;
		} catch (Exception e) {
			LogWriter.writeLog("HOKCalendar deleteCalendarEvent " + e);
			return -1;
		}
	}

	public static int addCalendarEvent(Context context, String title, String description, long startMs, long endMs, int reminderMinutes) {
		try {
			ContentResolver cr = context.getContentResolver();
			long calendarId = getCalendarId(cr);
			if (calendarId < 0) {
				return -1;
			}
			ContentValues event = new ContentValues();
			event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
			event.put(CalendarContract.Events.TITLE, title);
			event.put(CalendarContract.Events.DESCRIPTION, description);
			event.put(CalendarContract.Events.DTSTART, startMs);
			event.put(CalendarContract.Events.DTEND, endMs);
			event.put(CalendarContract.Events.HAS_ALARM, 1);
			// The provider requires a time zone on each inserted event; the device's default is
			// used.
			event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, event);
			if (uri == null) {
				return -1;
			}
			ContentValues reminder = new ContentValues();
			// The new event's id is the last path segment of the returned URI; a segment that is
			// not a number throws and gives -1.
			reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(uri.getLastPathSegment()));
			reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
			// An alert fires reminderMinutes before startMs; e.g. 30 alerts half an hour before
			// the start.
			reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			cr.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
			return 1;
		} catch (Exception e) {
			LogWriter.writeLog("HOKCalendar addCalendarEvent " + e);
			return -1;
		}
	}
}
