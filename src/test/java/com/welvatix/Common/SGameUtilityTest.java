/*
 * Exercises SGameUtility's static helpers on a launched game: file copying and header checksums,
 * package lookup, the video tier, and calendar reminders. The calendar test first calls with no
 * provider registered, then installs DeviceCalendar under the calendar authority and reads back
 * what the helpers wrote. DeviceCalendar is a ContentProvider over an in-memory SQLite database,
 * choosing its table from the URI's last path segment.
 */
package com.welvatix.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import com.tornenor.module_umi.LauncherRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Device and file facts that the game's C# side asks SGameUtility for, on the running game. */
@RunWith(RobolectricTestRunner.class)
public class SGameUtilityTest {
    @Test
    public void filesAppsAndVideoTier() throws Exception {
        LauncherRun.newProcess();
        ZalvetraEx game = (ZalvetraEx) LauncherRun.launch().get();
        File dir = game.getFilesDir();
        File from = new File(dir, "a.bin");
        Files.write(from.toPath(), "header-one".getBytes());
        File to = new File(dir, "sub/b.bin");

        // The target's sub directory does not exist yet, so this succeeds only if the copy creates
        // missing parents.
        assertTrue(SGameUtility.CopyFile(from.getPath(), to.getPath()));
        assertFalse("an existing target is not overwritten", SGameUtility.CopyFile(from.getPath(), to.getPath()));
        assertEquals(SGameUtility.GetFileHeaderChecksum(from.getPath()), SGameUtility.GetFileHeaderChecksum(to.getPath()));
        Files.write(to.toPath(), "header-two".getBytes());
        // "header-one" and "header-two" are both 10 bytes, so differing checksums show the
        // checksum follows content, not length.
        assertNotEquals(SGameUtility.GetFileHeaderChecksum(from.getPath()), SGameUtility.GetFileHeaderChecksum(to.getPath()));

        assertTrue(SGameUtility.IsAppInstalled(game.getPackageName()));
        assertFalse(SGameUtility.IsAppInstalled("no.such.app"));
        assertEquals("a host without 6 GB and 8 cores gets the standard video", 1, SGameUtility.GetVideoQualityTier());
    }

    /** The device's calendar, which the host lacks: its three tables kept in memory. */
    public static class DeviceCalendar extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database that lives only as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars(_id INTEGER PRIMARY KEY)");
            // One calendar row with _id 1, so a query on calendars finds a calendar.
            db.execSQL("INSERT INTO calendars VALUES(1)");
            // Only _id has a type; SQLite stores whatever values the helper inserts in the other
            // columns.
            db.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY, calendar_id, title, description, dtstart, dtend, hasAlarm, eventTimezone)");
            db.execSQL("CREATE TABLE reminders(_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // CalendarContract's URIs end in calendars, events or reminders, which are the table
            // names created above; no grouping is applied.
            return db.query(uri.getLastPathSegment(), columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLiteDatabase.insert returns -1 on failure, which would come back as a URI ending
            // in -1.
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return db.delete(uri.getLastPathSegment(), where, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void calendarRemindersAreAddedFoundAndDeletedByTitle() throws Exception {
        LauncherRun.newProcess();
        LauncherRun.launch();
        // With no provider under the calendar authority the lookup answers -1.
        assertEquals("no calendar provider", -1, SGameUtility.IsHaveCalendarEvent("Season"));
        DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        assertEquals(0, SGameUtility.addCalendar("2026-12-20 10:00:00", "2026-12-20 11:00:00", "Season", "Starts soon", 15));
        // An unparsable start time answers -2, and the existence check below still answers 1.
        assertEquals(-2, SGameUtility.addCalendar("tomorrow", "2026-12-20 11:00:00", "Season", "", 15));
        assertEquals(1, SGameUtility.IsHaveCalendarEvent("Season"));
        try (Cursor event = calendar.query(CalendarContract.Events.CONTENT_URI, new String[] {"dtstart", "hasAlarm"}, null, null, null);
             Cursor reminder = calendar.query(CalendarContract.Reminders.CONTENT_URI, new String[] {"minutes"}, null, null, null)) {
            assertTrue(event.moveToFirst() && reminder.moveToFirst());
            // The start string is read as UTC and stored as epoch milliseconds.
            assertEquals("the game's times are UTC", 1797760800000L, event.getLong(0));
            assertEquals(15, reminder.getInt(0));
        }
        assertEquals(1, SGameUtility.deleteCalendarEvent("Season"));
        assertEquals(0, SGameUtility.IsHaveCalendarEvent("Season"));
        // Deleting again finds nothing and answers 0.
        assertEquals(0, SGameUtility.deleteCalendarEvent("Season"));
    }
}
