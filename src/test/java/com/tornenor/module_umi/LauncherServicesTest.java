/*
 * Exercises the launcher's side jobs in a fresh process each time, with MockWebServer answering
 * all network calls. The atmosphere test points the CDN setting at the server and waits for three
 * images in the persistent download folder. The FCM test launches the game until Unity is up, then
 * clears pending jobs and recorded IT results, delivers a RECEIVE broadcast and starts the service
 * the receiver asked for. It checks that job 1128 comes back persisted with the expected extras
 * and that INTL push still saw the message. The last test schedules the update job directly, runs
 * bg_updater_service with its extras, and checks that a 404 leaves the installed version
 * untouched.
 */
package com.tornenor.module_umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.app.job.JobParameters;

import com.fenvitix.api.push.INTLPushResult;
import com.fenvitix.tools.IT;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowLog;
import umi.update.android.bg_updater_service;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import umi.update.android.bg_updater_fcm_receiver;
import umi.update.android.bg_updater_manager;

/** The launcher's side jobs: atmosphere images from the CDN setting, the background updater's job, its FCM trigger. */
@RunWith(RobolectricTestRunner.class)
public class LauncherServicesTest {
    /**
     * As a rule, the server starts before each test and shuts down after it.
     */
    @Rule public final MockWebServer server = new MockWebServer();
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Clears the launcher's process-wide caches so each test's launch starts from nothing.
        LauncherRun.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void atmosphereImagesComeFromTheCdnSetting() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request, whatever its path, gets the same four-byte body.
                return new MockResponse().setBody(new Buffer().write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2}));
            }
        });
        // Committed before launch so the launcher reads the server's /atm address as its CDN base.
        app.getSharedPreferences("ccs_settings", 0).edit().putString("UMIDownloadAtmosphere.cdn_url", server.url("/atm").toString()).commit();
        LauncherRun.launch();
        File dir = new File(com.tornenor.module_umi.Utils.FileUtils.getPersistentPath(app), "umi/download/atmosphere");
        // All three images, Login, Lobby and Newbie, must appear under umi/download/atmosphere.
        assertTrue(LauncherRun.waitFor(() -> new File(dir, "Login.jpg").exists() && new File(dir, "Lobby.jpg").exists()
                && new File(dir, "Newbie.jpg").exists()));
        // Only the first recorded request is checked; it must go below /atm/.
        assertTrue(server.takeRequest().getPath().startsWith("/atm/"));
    }

    @Test
    public void fcmTriggerReschedulesTheUpdateJobWithItsStartCallback() throws Exception {
        // The game registers the update job with the manifest's settings server, and sets up INTL push.
        Activity game = LauncherRun.launch().get();
        // Waiting for m_bInitUnity ensures start-up has already registered its update job and push
        // setup before the test clears them.
        assertTrue(LauncherRun.waitFor(() -> ((BaseActivity) game).m_bInitUnity));
        JobScheduler js = app.getSystemService(JobScheduler.class);
        // Cancelling the job start-up scheduled means a pending job 1128 found later can only come
        // from the FCM path.
        js.cancelAll();
        // Only IT results produced by this push remain to be checked.
        IT.results.clear();

        // Play services hands the push to the app's FCM receiver, which starts the app's MESSAGING_EVENT service.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("google.sent_time", 1900L)
                .putExtra(bg_updater_fcm_receiver.FCM_DATA_KEY, "1"));
        // Robolectric records started services without running them, so the test waits for the
        // record and builds the service itself.
        assertTrue(LauncherRun.waitFor(() -> shadowOf((android.app.Application) app).peekNextStartedService() != null));
        Intent fcm = shadowOf((android.app.Application) app).getNextStartedService();
        // asSubclass fails the test if the started component is not a FirebaseMessagingService;
        // startCommand passes flags 0 and start id 1.
        Robolectric.buildService(Class.forName(fcm.getComponent().getClassName()).asSubclass(FirebaseMessagingService.class), fcm)
                .create().startCommand(0, 1);
        // Both conditions must hold: the job is pending again and INTL push has recorded at least
        // one result.
        assertTrue(LauncherRun.waitFor(() -> js.getPendingJob(1128) != null && !IT.results.isEmpty()));

        JobInfo job = js.getPendingJob(1128);
        // Android takes a persisted job only from an app that holds RECEIVE_BOOT_COMPLETED.
        assertTrue(job.isPersisted() && java.util.Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).contains(android.Manifest.permission.RECEIVE_BOOT_COMPLETED));
        // The game process holds the updater lock, so a try-lock from here must fail.
        assertFalse("the game holds the updater's lock", bg_updater_manager.ipc_try_lock_for_updater());
        // The start callback extra names SGameGlobalActivity.InitCrashSight as a dotted
        // class-and-method string.
        assertEquals("com.welvatix.sgameGlobal.SGameGlobalActivity.InitCrashSight",
                job.getExtras().getString(bg_updater_manager.JOB_ON_START_CALLBACK_KEY));
        // Host "localhost" and port 8081 are the manifest's settings server values carried in the
        // job's extras.
        assertEquals("localhost", job.getExtras().getString(bg_updater_manager.CCS_ADDR_KEY));
        assertEquals(8081, job.getExtras().getInt(bg_updater_manager.CCS_PORT_KEY));
        // INTL push still hands the message to the game.
        assertTrue(IT.results.stream().anyMatch(r -> r[2] instanceof INTLPushResult
                && "{\"bg_update_trigger\":\"1\"}".equals(((INTLPushResult) r[2]).extra_json_)));
    }

    /**
     * Only one response is queued, so the update job's single request is answered with 404.
     */
    @Test
    public void scheduledUpdateJobKeepsTheAppliedUpdateWhenTheUpdateServerFails() throws Exception {
        // The update server as the launcher finds it: the game's prefs. It answers 404.
        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", 0).edit()
                .putString("hok_dolphin_server_urls", server.url("/update").toString()).commit();
        server.enqueue(new MockResponse().setResponseCode(404));
        // The game already holds update 2.
        File res = new File(app.getFilesDir(), "umi/res");
        // The state of an applied update 2: .version holds "2", Data/version.txt holds "2.0.0",
        // and the .unzip_done marker exists.
        new File(res, "Data").mkdirs();
        java.nio.file.Files.write(new File(res, ".version").toPath(), "2".getBytes());
        java.nio.file.Files.write(new File(res, "Data/version.txt").toPath(), "2.0.0".getBytes());
        new File(res, ".unzip_done").createNewFile();
        // Schedules job 1128 with host localhost, port 9000, the value 360 and the start callback,
        // as the game would.
        bg_updater_manager.schedule_update_service_job(app, "localhost", 9000, 360, "com.welvatix.sgameGlobal.SGameGlobalActivity.InitCrashSight");
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1128);
        // As the JobScheduler starts it: in its own process, with the job's extras.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
        bg_updater_service service = Robolectric.buildService(bg_updater_service.class).create().get();
        // Under the JobService contract, true means the work continues off this call and ends
        // later with jobFinished.
        assertTrue(service.onStartJob(params));
        // This log line under the "launcher" tag shows the start callback named in the extras was
        // reached.
        assertTrue(ShadowLog.getLogsForTag("launcher").stream().anyMatch(l -> l.msg.contains("SGameGlobalActivity InitCrashSight")));
        // The worker's grace wait counts the host's clock, which moves only when the test moves it.
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            // Each round moves the looper clock by 1 s and sleeps 100 ms of real time, so 100
            // rounds give up to 100 s of host time in about 10 s.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        // The single request went to the /update path taken from the player prefs.
        assertEquals("/update", server.takeRequest().getPath());
        // After the failed update, both version files still hold update 2's values.
        assertEquals("2", new String(java.nio.file.Files.readAllBytes(new File(res, ".version").toPath())));
        assertEquals("2.0.0", new String(java.nio.file.Files.readAllBytes(new File(res, "Data/version.txt").toPath())));
        // The updater's final log reports error_code 5 for the 404 run.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Final Result:") && l.msg.contains("\"error_code\":5")));
    }
}
