/*
 * Checks the api class through its static calls. Text formatting fills {n} placeholders by index
 * from a JSON array, and the task lifecycle runs through begin, tick, command_to_task and end.
 */
package umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;

/** The task core's rules that the launcher's parsers rest on. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    @Test
    public void textsAreLookedUpAndTakeTheirParamsByIndex() {
        assertEquals("12/40", api.i18n_format("{0}/{1}", "[12,40]"));
        assertEquals("OK", api.i18n_format("Confirm", ""));
        assertEquals("Error: disk full", api.i18n_format("Error {0}", "[\"disk full\"]"));
        assertEquals("no such key", api.i18n_format("no such key", "not json"));
    }

    @Test
    public void beginRefusesABadConfigAndAnUpdateWithoutServerEndsInError() throws Exception {
        // begin refuses text that isn't JSON but accepts a config whose update has no server URLs.
        // That task then fails later, so tick is polled up to 200 times, 10 ms apart, until the
        // status is error.
        assertFalse(api.begin(EnumSet.of(task_type.unzip), "not json"));
        assertTrue(api.begin(EnumSet.of(task_type.update), "{\"update\":{\"apollo_config\":{\"server_urls\":[]}}}"));
        JSONObject task = null;
        for (int i = 0; i < 200 && (task == null || !task.getString("status").equals("error")); i++) {
            Thread.sleep(10);
            task = new JSONObject(api.tick()).getJSONArray("tasks").getJSONObject(0);
        }
        assertEquals("update", task.getString("name"));
        assertEquals("error", task.getString("status"));
        assertEquals(4, task.getInt("error_code"));
        assertFalse("nothing waits for a choice", api.command_to_task(task_type.unzip, "{}"));
        api.end();
        // After end, tick lists no tasks.
        assertEquals(0, new JSONObject(api.tick()).getJSONArray("tasks").length());
    }
}
