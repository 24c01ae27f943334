/*
 * Drives a file pick from end to end: the chrome client's file chooser starts FileChooseHelper,
 * the helper starts a picker for a result, and the picked image's Uri reaches the page's callback
 * before the helper finishes.
 */
package com.tencent.tv.core.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.tencent.smtt.sdk.ValueCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileChooseHelperTest {

    @Test
    public void thePagesFileChooserGetsThePickedImage() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Read access to external storage is granted before the chooser runs, so the helper
        // already holds it when it starts.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A one-slot array lets the lambda store the Uris it is handed, because a local captured
        // by a lambda must be effectively final.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;

        // Null is passed for the web view and the chooser params; only the callback is given.
        new FileChooserWebChromeClient(game).onShowFileChooser(null, callback, null);
        Intent start = shadowOf(game).getNextStartedActivity();
        assertEquals(FileChooseHelper.class.getName(), start.getComponent().getClassName());

        FileChooseHelper helper = Robolectric.buildActivity(FileChooseHelper.class, start).setup().get();
        // The helper wraps its pick intent in another intent, and EXTRA_INTENT carries that inner
        // intent with ACTION_PICK.
        Intent picker = shadowOf(helper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The helper receives RESULT_OK with the image's Uri as data, as if the picker had
        // returned it.
        shadowOf(helper).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));

        assertArrayEquals(new Uri[] {image}, chosen[0]);
        assertEquals(true, helper.isFinishing());
    }
}
