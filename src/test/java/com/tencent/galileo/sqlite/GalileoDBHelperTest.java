/*
 * Exercises the SQLite store that holds telemetry batches waiting for export. Records carry a
 * type, a retry count and a time, and are keyed as type-retries-time. The store accepts only the
 * traces, metrics and logs types, refuses writes in silent mode and leaves a 40-day-old record out
 * of reads. Resetting retry counts in place changes the keys that deleteData expects.
 */
package com.tencent.galileo.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.galileo.android.sdk.SilentModeManager;
import com.tencent.galileo.model.DBData;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalileoDBHelperTest {

    /**
     * Each record's payload has one key, resource_<type>, so a row can be recognised when it is
     * read back.
     */
    private static DBData record(String type, int retries, long time) throws Exception {
        DBData data = new DBData(type, retries, time);
        data.setObservableData(new JSONObject().put("resource_" + type, "x"));
        return data;
    }

    @Test
    public void keepsKnownSignalsDropsExpiredOnesAndResetsRetries() throws Exception {
        GalileoDBHelper db = GalileoDBHelper.getInstance(RuntimeEnvironment.getApplication());
        // The store is a process-wide instance, so it is emptied first.
        db.deleteAllData();
        long now = new DBData("traces", null).getExportTime(); // the app's clock

        assertTrue(db.insertData(record("traces", 0, now)));
        assertTrue(db.insertData(record("metrics", 2, now)));
        // This record is forty days before now, at 86,400,000 ms per day; the insert succeeds, but
        // the record is not among the rows read below.
        assertTrue(db.insertData(record("logs", 1, now - 40L * 86400_000L)));
        assertFalse(db.insertData(record("events", 0, now)));
        // In silent mode even a known type is refused, and leaving silent mode restores inserts
        // for later tests.
        SilentModeManager.enterSilentMode();
        assertFalse(db.insertData(record("traces", 0, now)));
        SilentModeManager.exitSilentMode();

        List<DBData> kept = db.getLimitedData(30);
        assertEquals(2, kept.size());
        // The key joins type, retry count and time with dashes.
        assertEquals("metrics-2-" + now, kept.get(0).getDBKey());
        assertEquals("x", kept.get(0).getObservableData().getString("resource_metrics"));

        // The call returns how many rows it reset, which is one here, since only the metrics row
        // had a non-zero count.
        assertEquals(1, db.resetAllRetryCountInPlace(30));
        assertEquals(0, db.getLimitedData(30).get(0).getRetryTimes());
        // After the reset both rows carry retry count 0 in their keys, so these are the keys that
        // deleteData matches.
        assertTrue(db.deleteData(new String[] {"traces-0-" + now, "metrics-0-" + now}));
        assertEquals(0, db.getLimitedData(30).size());
    }
}
