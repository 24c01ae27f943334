/*
 * Checks the share helper's two outcomes under Robolectric. A file written to the activity's files
 * directory is offered through a chooser; the chooser's inner send intent carries a content URI
 * from the app's file provider, and that URI reads back the written bytes. A path to a file that
 * does not exist produces a toast instead.
 */
package com.tencent.bqccs_module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BqCommonUtilsTest {

    @Test
    public void sharesAFileThroughTheProviderAndToastsAMissingOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getFilesDir(), "report.txt");
        try (FileOutputStream o = new FileOutputStream(file)) {
            o.write("battle log".getBytes(StandardCharsets.UTF_8));
        }

        // The helper receives only a path, not the activity, yet the chooser is recorded as
        // started from the activity just set up.
        BqCommonUtils.ShareFile(file.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welvatix.sgameGlobal.provider", uri.getAuthority());
        // Reading through the content resolver shows that the provider serves the file behind the
        // URI, not only that the authority matches.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals("battle log", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // This file is never created, so the call takes the missing-file branch, and only the
        // toast text is checked.
        BqCommonUtils.ShareFile(new File(activity.getFilesDir(), "gone.txt").getPath());
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
    }
}
