package com.tornenor.module_umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;
import android.app.job.JobParameters;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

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

/** The launcher's side jobs: atmosphere images from the CDN setting, the background updater's job. */
@RunWith(RobolectricTestRunner.class)
public class LauncherServicesTest {
    @Rule public final MockWebServer cdn = new MockWebServer();
    private Context app;

    @Before
    public void setUp() throws Exception {
        LauncherRun.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void atmosphereImagesComeFromTheCdnSetting() throws Exception {
        cdn.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2}));
            }
        });
        app.getSharedPreferences("ccs_settings", 0).edit().putString("UMIDownloadAtmosphere.cdn_url", cdn.url("/atm").toString()).commit();
        LauncherRun.launch();
        File dir = new File(com.tornenor.module_umi.Utils.FileUtils.getPersistentPath(app), "umi/download/atmosphere");
        assertTrue(LauncherRun.waitFor(() -> new File(dir, "Login.jpg").exists() && new File(dir, "Lobby.jpg").exists()
                && new File(dir, "Newbie.jpg").exists()));
        assertTrue(cdn.takeRequest().getPath().startsWith("/atm/"));
    }

    @Test
    public void fcmTriggerReschedulesTheUpdateJobWithItsStartCallback() {
        assertTrue("no game yet: the updater may work", bg_updater_manager.ipc_try_lock_for_updater());
        bg_updater_manager.register_worker(app, "localhost", 9000, "com.welvatix.sgameGlobal.SGameGlobalActivity.InitCrashSight");
        JobScheduler js = app.getSystemService(JobScheduler.class);
        js.cancelAll();

        Bundle data = new Bundle();
        data.putString(bg_updater_fcm_receiver.FCM_DATA_KEY, "1");
        Robolectric.buildService(bg_updater_fcm_receiver.class).create().get().onMessageReceived(new RemoteMessage(data));

        JobInfo job = js.getPendingJob(1128);
        assertFalse("the game holds the updater's lock", bg_updater_manager.ipc_try_lock_for_updater());
        assertEquals("com.welvatix.sgameGlobal.SGameGlobalActivity.InitCrashSight",
                job.getExtras().getString(bg_updater_manager.JOB_ON_START_CALLBACK_KEY));
        assertEquals("localhost", job.getExtras().getString(bg_updater_manager.CCS_ADDR_KEY));
    }

    @Test
    public void scheduledUpdateJobUnpacksTheGameAndCallsItsStartCallback() throws Exception {
        bg_updater_manager.schedule_update_service_job(app, "localhost", 9000, 360, "com.welvatix.sgameGlobal.SGameGlobalActivity.InitCrashSight");
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1128);
        // As the JobScheduler starts it: in its own process, with the job's extras.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
        bg_updater_service service = Robolectric.buildService(bg_updater_service.class).create().get();
        assertTrue(service.onStartJob(params));
        assertTrue(ShadowLog.getLogsForTag("launcher").stream().anyMatch(l -> l.msg.contains("SGameGlobalActivity InitCrashSight")));
        // The worker's grace wait counts the host's clock, which moves only when the test moves it.
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(new File(app.getFilesDir(), "umi/res/Data/version.txt").exists());
    }
}
