/*
 * Places a raw dump file hok_hdx.bin in the app's external files folder and calls HeapDump.init
 * three times. With the setting off, init returns 1 and leaves the file alone. After
 * bq.heapdump.enable is set in ccs_settings, it returns 5 and the file is compressed into
 * hok_hdx.zip in the background. With that archive still present, init returns 3.
 */
package com.tornenor.module_umi.HeapDump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tornenor.module_umi.LauncherRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The heap dump watch that the application starts, as the settings ask for it. */
@RunWith(RobolectricTestRunner.class)
public class HeapDumpTest {
    @Test
    public void aDumpLeftByTheLastRunIsCompressedOnlyWhenTheSettingIsOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File raw = new File(app.getExternalFilesDir(null), "hok_hdx.bin");
        Files.write(raw.toPath(), new byte[] {1, 2, 3});
        File zip = new File(app.getExternalFilesDir(null), "hok_hdx.zip");

        assertEquals(1, HeapDump.init(app)); // off by default
        assertTrue(raw.exists());

        // commit writes synchronously, so the setting is in place before the next init reads it.
        app.getSharedPreferences("ccs_settings", 0).edit().putBoolean("bq.heapdump.enable", true).commit();
        assertEquals(5, HeapDump.init(app));
        // Compression finishes off the test thread; waitFor polls 500 times with a 20 ms real
        // sleep each, so it gives up after about 10 seconds.
        assertTrue(LauncherRun.waitFor(() -> zip.exists() && !raw.exists()));
        assertEquals(3, HeapDump.init(app)); // the archive waits to be taken
    }
}
