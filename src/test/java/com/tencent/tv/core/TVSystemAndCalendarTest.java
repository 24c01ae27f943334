/*
 * Drives the systemSet and calendar commands against Robolectric's activity, audio and permission
 * shadows. Volume and brightness are given as percentages, applied to the device, shown briefly in
 * an overlay tagged tvSystemSetView and read back through Unity messages. Calendar commands run
 * against DeviceCalendar, a SQLite-backed provider registered under the calendar authority.
 * Missing permission, bad input, success and repeated calls each get their own code.
 */
package com.tencent.tv.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.unity3d.player.UnityPlayer;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TVSystemAndCalendarTest {

    @Test
    public void volumeAndBrightnessAreSetShownAndReadBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        AudioManager audio = activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        assertEquals(0L, TVSDK.sendCommand("{\"module\":\"systemSet\",\"method\":\"SetVolume\",\"data\":{\"volume\":50,\"showView\":1}}"));
        // The overlay is added through the main looper, so the looper is idled before the overlay
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The volume is compared with max / 2 in integer arithmetic, for example 7 for a maximum
        // of 15.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        TextView title = root.findViewWithTag("tvSystemSetView").findViewById(R.id.title);
        assertEquals("音量", title.getText().toString());
        // The overlay removes itself, and two seconds of looper time are enough for it to be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(root.findViewWithTag("tvSystemSetView"));

        assertEquals(0L, TVSDK.sendCommand("{\"module\":\"systemSet\",\"method\":\"SetWindowLight\",\"data\":{\"light\":30}}"));
        shadowOf(Looper.getMainLooper()).idle();
        // A light of 30 percent becomes a window brightness of 0.3.
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        UnityPlayer.sentMessages.clear();
        // Here the answer's target comes from the call's own data, G and M.
        assertEquals(0L, TVSDK.sendCommand("{\"module\":\"systemSet\",\"method\":\"GetWindowLight\",\"data\":{\"gameCallObjName\":\"G\",\"gameCallObjMethod\":\"M\"}}"));
        assertEquals(30, new JSONObject(UnityPlayer.sentMessages.get(0)[2]).getJSONObject("data").getInt("light"));
    }

    @Test
    public void withoutTheGamesActivityEverySystemSetAnswersSix() {
        UnityPlayer.currentActivity = null; // ApiConstants.ERROR_ACTIVITY, as the volume calls answer
        for (String method : new String[] {"SetVolume", "GetVolume", "SetWindowLight", "GetWindowLight"}) {
            // All four methods answer 6 without an activity, the getters included.
            assertEquals(method, 6L, TVSDK.sendCommand("{\"module\":\"systemSet\",\"method\":\"" + method + "\",\"data\":{}}"));
        }
    }

    @Test
    public void brightnessAfterAMutedVolumeShowsTheBarNotTheMuteTip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // A muted volume with the view shown is followed at once by brightness, before the looper
        // runs.
        TVSDK.sendCommand("{\"module\":\"systemSet\",\"method\":\"SetVolume\",\"data\":{\"volume\":0,\"showView\":1}}");
        TVSDK.sendCommand("{\"module\":\"systemSet\",\"method\":\"SetWindowLight\",\"data\":{\"light\":30,\"showView\":1}}");
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = activity.getWindow().getDecorView().getRootView().findViewWithTag("tvSystemSetView");
        // The brightness overlay shows the progress bar and hides the tip view.
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.pb).getVisibility());
        assertEquals(View.GONE, overlay.findViewById(R.id.tips).getVisibility());
    }

    @Test
    public void calendarEventsNeedPermissionAndAreAddedOnceAndDeleted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Registers the fake provider under the calendar authority so that the SDK's calendar URIs
        // reach it.
        Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        String event = "{\"matchTime\":\"1700000000000\",\"title\":\"Final\"}";

        // Without the calendar permissions, adding answers 7.
        assertEquals(7L, TVSDK.calendarEvent("AddCalendar", event));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // With permission but no matchTime, adding answers 5.
        assertEquals(5L, TVSDK.calendarEvent("AddCalendar", "{\"title\":\"Final\"}"));
        assertEquals(0L, TVSDK.calendarEvent("AddCalendar", event));
        // Adding the same event again answers 1.
        assertEquals(1L, TVSDK.calendarEvent("AddCalendar", event));
        assertEquals(0L, TVSDK.calendarEvent("DelCalendar", event));
        // Deleting again answers 1 once the event is gone.
        assertEquals(1L, TVSDK.calendarEvent("DelCalendar", event));
        // An unknown action answers 4.
        assertEquals(4L, TVSDK.calendarEvent("Other", event));
    }

    /** The device's calendar provider: one table per path, rows addressed by _id. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * The database is created in onCreate and lives as long as the provider does.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database.
            db = SQLiteDatabase.create(null);
            // These are the columns available to the SDK's calendar, event and reminder rows;
            // insert fails on any column not declared here.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, account_name TEXT, account_type TEXT,"
                    + " calendar_displayName TEXT, visible INT, calendar_color INT, calendar_access_level INT,"
                    + " sync_events INT, calendar_timezone TEXT, ownerAccount TEXT, canOrganizerRespond INT)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title TEXT, description TEXT, calendar_id INT,"
                    + " dtstart INT, dtend INT, hasAlarm INT, eventTimezone TEXT)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INT, minutes INT, method INT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The first path segment names the table, and grouping and having are not supported.
            return db.query(uri.getPathSegments().get(0), p, s, a, null, null, o);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The query is cleared before the row id is appended, so an insert into .../events
            // with any query returns .../events/1 for the first row.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            // Deletion uses only the id at the end of the URI and ignores the selection. A URI
            // without an id segment uses the table name as the id and deletes nothing.
            return db.delete(uri.getPathSegments().get(0), "_id = ?", new String[] {uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            // Updates are accepted and ignored, and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
