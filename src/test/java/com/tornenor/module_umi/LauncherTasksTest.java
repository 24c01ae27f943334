/*
 * Drives the launcher's start-up tasks end to end in a fresh process per test, with MockWebServer
 * as the update server. A UnityPlayer in the decor view is taken as the sign that loading
 * finished. enableUpdate turns the update on in ccs_settings and stores the URL-encoded server
 * address in the game's player prefs. It then queues two responses in order: the update answer,
 * with ARCHIVE replaced by the archive URL, and the archive bytes. The tests cover first and
 * second launch unpacking, a normal update, an archive with no entries, a recommended update
 * waiting for a click, an unreachable server, and an unzip failure that shows the error box.
 */
package com.tornenor.module_umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The launcher's jobs from the app's start: unzip, hot update, update tips and the error box. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTasksTest {
    @Rule public final MockWebServer server = new MockWebServer();
    private Context app;
    private File res;

    @Before
    public void setUp() throws Exception {
        LauncherRun.newProcess();
        // Robolectric's log output goes to target/tasks.log, relative to the working folder,
        // instead of the console.
        org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream("target/tasks.log"));
        app = RuntimeEnvironment.getApplication();
        // Unpacked resources and applied updates land under filesDir/umi/res; the tests read
        // version files from here.
        res = new File(app.getFilesDir(), "umi/res");
    }

    /**
     * Only direct children of the decor view are checked, which is where the launcher adds the
     * UnityPlayer.
     */
    private static boolean unityShown(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof UnityPlayer) return true;
        }
        return false;
    }

    /**
     * Builds the view's rectangle in window coordinates; a 50×20 view placed at (0, 100) gives
     * Rect(0, 100, 50, 120).
     */
    private static android.graphics.Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** Points the update task at the test server, as the settings and the game's prefs do. */
    private void enableUpdate(String answer) throws Exception {
        // The default archive has one entry, Data/new.txt holding "v2", which the tests expect to
        // find under res after the update.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("Data/new.txt"));
            z.write("v2".getBytes());
        }
        enableUpdate(answer, zip.toByteArray());
    }

    private void enableUpdate(String answer, byte[] archive) throws Exception {
        // Both preferences are committed synchronously, before launch reads them.
        app.getSharedPreferences("ccs_settings", 0).edit().putBoolean("umi_update_enable", true).commit();
        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", 0).edit()
                .putString("hok_dolphin_server_urls", URLEncoder.encode(server.url("/update").toString(), "UTF-8")).commit();
        // MockWebServer serves queued responses in order, so the update answer must be queued
        // first for the first request. For example, "ARCHIVE" becomes the server's /res2.zip URL.
        server.enqueue(new MockResponse().setBody(answer.replace("ARCHIVE", server.url("/res2.zip").toString())));
        server.enqueue(new MockResponse().setBody(new Buffer().write(archive)));
    }

    @Test
    public void firstLaunchUnpacksTheResourcesAndTheSecondSkipsIt() throws Exception {
        ActivityController<Activity> first = LauncherRun.launch();
        assertTrue(LauncherRun.waitFor(() -> unityShown(first.get())));
        // The unpack's progress, which shows with the loading screen, is not hidden under it.
        com.tornenor.module_umi.Helper.EventBus.getInstance().post(new com.tornenor.module_umi.Helper.Event(
                "EventProgressUpdate", new com.tornenor.module_umi.UI.Fragments.Progressbar.ProgressUpdateEventData()));
        // Moving the clock 100 ms lets the main looper handle the posted progress event before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View bar = first.get().findViewById(R.id.progressBar);
        assertTrue(bar.isShown());
        // The progress bar's window rectangle must not overlap the loading background's rectangle.
        assertFalse(android.graphics.Rect.intersects(onScreen(bar), onScreen(first.get().findViewById(R.id.loadingbg))));
        File version = new File(res, "Data/version.txt");
        // The first launch's unpack writes version.txt with "1.0.0" and a trailing newline.
        assertEquals("1.0.0\n", new String(Files.readAllBytes(version.toPath())));
        assertTrue(app.getSharedPreferences("umi_startup", 0).getBoolean("unzip_completed", false));
        // Deleting the file means its absence after the second launch shows that no unpack ran.
        // newProcess keeps files and prefs, so unzip_completed is still true.
        version.delete();
        LauncherRun.newProcess();
        Activity second = LauncherRun.launch().get();
        assertTrue(LauncherRun.waitFor(() -> unityShown(second)));
        assertFalse(version.exists());
        // The splash video is skipped after its wait; its container leaves the launcher uncovered.
        assertTrue(LauncherRun.waitFor(() -> second.findViewById(R.id.splashVideo_container) == null));
        // The video view made ready for it leaves too, with its overlay window.
        assertFalse(java.util.Arrays.stream(android.view.WindowManagerGlobal.getInstance().getViewRootNames()).anyMatch(n -> n.startsWith("Panel:")));
    }

    @Test
    public void updateFetchesNewResourcesFromTheServer() throws Exception {
        // Without a recommended flag, the update is applied before Unity is shown.
        enableUpdate("{\"version\":\"2\",\"archive\":\"ARCHIVE\"}");
        Activity a = LauncherRun.launch().get();
        assertTrue(LauncherRun.waitFor(() -> unityShown(a)));
        assertEquals("v2", new String(Files.readAllBytes(new File(res, "Data/new.txt").toPath())));
        assertEquals("2", new String(Files.readAllBytes(new File(res, ".version").toPath())));
        // The first request the server recorded is the update query on /update.
        assertEquals("/update", server.takeRequest().getPath());
    }

    @Test
    public void updateArchiveWithoutEntriesIsAFailedUpdate() throws Exception {
        // The archive body is plain text, so the archive yields no entries.
        enableUpdate("{\"version\":\"2\",\"archive\":\"ARCHIVE\"}", "not a zip".getBytes());
        Activity a = LauncherRun.launch().get();
        assertTrue(LauncherRun.waitFor(() -> unityShown(a)));
        // The launcher logs the update task failing with error code 6, and no .version is written.
        assertTrue(ShadowLog.getLogsForTag("launcher").stream().anyMatch(l -> l.msg.contains("Name: update, Error Code: 6")));
        assertFalse(new File(res, ".version").exists());
    }

    @Test
    public void recommendedUpdateWaitsForThePlayersChoice() throws Exception {
        // With recommended set, the launcher shows the update dialog and holds Unity back until
        // the player chooses.
        enableUpdate("{\"version\":\"2\",\"archive\":\"ARCHIVE\",\"recommended\":true}");
        Activity a = LauncherRun.launch().get();
        assertTrue(LauncherRun.waitFor(() -> {
            View b = a.findViewById(R.id.update_button_positive);
            return b != null && b.isShown();
        }));
        assertFalse(unityShown(a));
        assertEquals("Update", ((Button) a.findViewById(R.id.update_button_positive)).getText().toString());
        // Clicking Update continues loading; Unity appears only after the archive has been
        // applied.
        a.findViewById(R.id.update_button_positive).performClick();
        assertTrue(LauncherRun.waitFor(() -> unityShown(a)));
        assertTrue(new File(res, "Data/new.txt").exists());
    }

    @Test
    public void updateServerFailureStillLoadsTheGame() throws Exception {
        enableUpdate("{}");
        // With the server shut down, the update request fails to connect and the queued responses
        // are never served.
        server.getDispatcher().shutdown();
        server.shutdown();
        Activity a = LauncherRun.launch().get();
        assertTrue(LauncherRun.waitFor(() -> unityShown(a)));
        // Loading still reaches Unity, but no update version is recorded.
        assertFalse(new File(res, ".version").exists());
    }

    @Test
    public void unzipFailureShowsTheErrorBox() throws Exception {
        res.getParentFile().mkdirs();
        // A plain file at the resources path means the folder cannot be created there.
        res.createNewFile(); // a file where the resources go: nothing can be unpacked
        Activity a = LauncherRun.launch().get();
        assertTrue(LauncherRun.waitFor(() -> {
            TextView t = a.findViewById(R.id.textView_message);
            // Polls until the message box's text is shown and starts with "Error".
            return t != null && t.isShown() && t.getText().toString().startsWith("Error");
        }));
        // Its button ends the process (System.exit), which the test can't take.
        assertEquals("OK", ((Button) a.findViewById(R.id.message_button_positive)).getText().toString());
        // The box stays the top screen: no loading screen over it, no Unity.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup screens = a.findViewById(R.id.fragment_container);
        // The last child of fragment_container is the top screen; it must be the box with its
        // message shown.
        assertTrue(screens.getChildAt(screens.getChildCount() - 1).findViewById(R.id.textView_message).isShown());
        // Unity must neither be initialised nor added to the window while the error box is up.
        assertFalse(((BaseActivity) a).m_bInitUnity || unityShown(a));
    }
}
