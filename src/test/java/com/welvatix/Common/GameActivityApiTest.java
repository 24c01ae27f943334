/*
 * Checks the calls the game's script side makes on the running ZalvetraEx activity under
 * Robolectric. setUp starts a fresh simulated process, seeds the device id, clears the static
 * message log and cheat-window flag, launches, and waits for m_bInitUnity, so each test begins
 * with the Unity side up. Most tests call an activity method and read the last message sent to
 * UnityPlayer as an object, method and payload triple; others check shadows for started activities
 * and services, permission requests, audio focus, deleted files and the crash reporter's fields.
 */
package com.welvatix.Common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.graphics.Point;
import android.net.Uri;
import android.provider.Settings;
import android.view.Display;
import android.view.MotionEvent;

import com.fenvitix.SchemeActivity;
import com.tornenor.module_umi.LauncherRun;
import com.tornenor.module_umi.Utils.UtilTools;
import com.uqm.crashsight.crashreport.CrashReport;
import com.welvatix.Helper.AESCipher;
import com.welvatix.Helper.CloudHelper;
import com.welvatix.Helper.PreferencesHelper;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;

/** The activity services the game's C# side calls on the running game activity. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityApiTest {
    /**
     * Kept so a test can recreate, pause or destroy the launched activity through the same
     * controller.
     */
    private ActivityController<Activity> launched;
    private ZalvetraEx game;

    @Before
    public void setUp() throws Exception {
        LauncherRun.newProcess();
        // The device's id under the old name the game reads (Android answers it from Secure; the host keeps the tables apart).
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ANDROID_ID, "5e1f0a7c9d3b2468");
        // sentMessages is static, so without this lastMessage could return a message from an
        // earlier test.
        UnityPlayer.sentMessages.clear();
        // The flag is static as well; reset it so the deep-link and corner-tap tests cannot pass
        // on an earlier test's value.
        SGameUtility.g_ShowCheatWindow = false;
        launched = LauncherRun.launch();
        game = (ZalvetraEx) launched.get();
        assertTrue(LauncherRun.waitFor(() -> game.m_bInitUnity));
    }

    /**
     * Returns the most recent message; with none sent, get(-1) throws and the test fails instead
     * of reading stale data.
     */
    private String[] lastMessage() {
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void closingTheVideoHandsTheScreenToTheUnityPlayer() throws Exception {
        assertTrue(game.findViewById(com.tornenor.module_umi.R.id.fragment_container).isShown());
        // The launcher views leave asynchronously, so their removal is polled for rather than
        // checked at once.
        game.ClientCloseVideo();
        // The launcher's views leave: only the Unity player stays.
        assertTrue(LauncherRun.waitFor(() -> game.findViewById(com.tornenor.module_umi.R.id.rootFrameLayout) == null));
    }

    @Test
    public void clipboardRoundTrip() throws Exception {
        game.CopyTextToClipboard("team code 42");
        game.GetTextFromClipboard();
        // The clipboard answer arrives after the call returns, so the test polls before reading
        // it.
        assertTrue(LauncherRun.waitFor(() -> !UnityPlayer.sentMessages.isEmpty()));
        assertArrayEquals(new String[] {"BootObj/WebViewSys", "GetTextFromClipboard", "team code 42"}, lastMessage());
    }

    @Test
    public void permissionResultGoesToTheGame() throws Exception {
        // Request code 8090 with CAMERA granted (0) and RECORD_AUDIO denied (-1); the payload
        // lists names each followed by a comma, then a semicolon, then the results the same way:
        // "…CAMERA,…RECORD_AUDIO,;0,-1,".
        game.onRequestPermissionsResult(8090, new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, new int[] {0, -1});
        assertArrayEquals(new String[] {"BootObj/WebViewSys", "onRequestPermissionsResult",
                "android.permission.CAMERA,android.permission.RECORD_AUDIO,;0,-1,"}, lastMessage());
        // What the game asks for at run time is declared, else Android refuses it unasked.
        game.RequestNotification();
        // requestedPermissions comes from the manifest; each name in the last runtime request must
        // be in it, and the failing name is the assertion message.
        List<String> declared = Arrays.asList(game.getPackageManager().getPackageInfo(game.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (String asked : shadowOf(game).getLastRequestedPermission().requestedPermissions) {
            assertTrue(asked, declared.contains(asked));
        }
    }

    @Test
    public void deepLinkLaunchDataOpensTheCheatWindow() {
        // The launch data is URL-encoded JSON in the hok_umi_launch_data parameter;
        // showCheatWindow true must set the static flag and the scheme is stored in m_lastScheme.
        game.onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("sgameglobal://open?hok_umi_launch_data=" + Uri.encode("{\"showCheatWindow\":true}"))));
        assertTrue(SGameUtility.g_ShowCheatWindow);
        assertTrue(SGameUtility.m_lastScheme.startsWith("sgameglobal://open"));
    }

    /**
     * A down and an up at the same point, both with event time 0 and no meta state.
     */
    private void tap(float x, float y) {
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void cornerTapsInOrderUnlockTheCheatWindowAndAWrongTapResets() {
        Point size = new Point();
        game.getWindowManager().getDefaultDisplay().getRealSize(size);
        // Indices 0 to 4 are top-left, top-right, bottom-right, bottom-left and centre, each inset
        // one pixel so the touch stays inside the real screen size.
        float[][] regions = {{1, 1}, {size.x - 1, 1}, {size.x - 1, size.y - 1}, {1, size.y - 1}, {size.x / 2f, size.y / 2f}};
        // Taps 0 then 1 are the wrong start and must leave the flag off after the second tap; the
        // sequence then continues from index 2 and ends on the centre, which must set it.
        int[] wrongThenRight = {0, 1, 0, 0, 2, 1, 3, 4};
        for (int i = 0; i < wrongThenRight.length; i++) {
            tap(regions[wrongThenRight[i]][0], regions[wrongThenRight[i]][1]);
            if (i == 1) assertFalse(SGameUtility.g_ShowCheatWindow);
        }
        assertTrue(SGameUtility.g_ShowCheatWindow);
    }

    @Test
    public void aRecreatedGameActivityTakesTheAudioFocusAgain() throws Exception {
        // recreate destroys this instance and builds a new one in the same controller, so the new
        // activity must register for audio focus on its own.
        launched.recreate(); // a configuration change the manifest leaves to Android, such as the locale
        ZalvetraEx again = (ZalvetraEx) launched.get();
        assertTrue(LauncherRun.waitFor(() -> again.m_bInitUnity));
        // assertSame requires the new instance itself to be the focus listener, not the destroyed
        // one.
        assertSame(again, shadowOf(again.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener);
    }

    @Test
    public void unityShaderCacheIsClearedOnceForTheAppVersion() throws Exception {
        File cache = new File(game.getExternalCacheDir(), "UnityShaderCache");
        // setUp's launch has already run the deletion once.
        assertTrue(LauncherRun.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Delete Unity Shader Cache END"))));
        // Each pass plants a file and relaunches in a fresh process; ShadowLog.clear makes the
        // wait see this launch's END log. On pass 3 the planted shader3 must survive, so no second
        // deletion happens for the same stored version.
        for (int start = 2; start <= 3; start++) {
            cache.mkdirs();
            new File(cache, "shader" + start).createNewFile();
            LauncherRun.newProcess();
            ShadowLog.clear();
            ZalvetraEx again = (ZalvetraEx) LauncherRun.launch().get();
            assertTrue(LauncherRun.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Delete Unity Shader Cache END"))));
            assertEquals(start == 3, new File(cache, "shader3").exists());
        }
        // The version the cache deletion was recorded for, under RmsAppVersion in the preferences
        // named after the package.
        assertEquals("10.5.1.15", game.getSharedPreferences(game.getPackageName(), 0).getString("RmsAppVersion", null));
    }

    @Test
    public void audioFocusChangesGoToTheGame() {
        // AUDIOFOCUS_LOSS_TRANSIENT is -2, forwarded as the string payload "-2".
        game.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT); // as Android calls the focus holder
        assertArrayEquals(new String[] {"BootObj/WebViewSys", "OnSendAudioMsg", "-2"}, lastMessage());
    }

    @Test
    public void screenCaptureAsksThePlayerAndHandsTheConsentToTheProjectionService() {
        game.PrepareScreenCapture();
        ShadowActivity.IntentForResult ask = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ScreenCaptureManager.REQUEST_CODE, ask.requestCode);
        // The same consent intent is answered twice: cancel first must send the reject message,
        // then OK with a projection the accept message.
        shadowOf(game).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(UnityPlayer.sentMessages.stream().anyMatch(m -> m[1].equals("onJavaRejectScreenShot")));
        shadowOf(game).receiveResult(ask.intent, Activity.RESULT_OK, consentWithProjection());
        assertTrue(UnityPlayer.sentMessages.stream().anyMatch(m -> m[1].equals("onJavaAcceptScreenShot")));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CaptureScreenService.class.getName(), service.getComponent().getClassName());
        // The service runs in the foreground while the projection is held.
        CaptureScreenService running = Robolectric.buildService(CaptureScreenService.class, service).create().startCommand(0, 1).get();
        assertTrue(shadowOf(running).getLastForegroundNotification() != null);
        assertTrue(game.GetIsScreenCaptureReady());
        // Two fights on one projection, which gives one virtual display; the host gives no frames, so no shot is saved.
        int[] displayIds = new int[2];
        for (int fight = 0; fight < 2; fight++) {
            game.OnFightStart();
            assertTrue(ScreenCaptureManager.getInstance().IsVisualDisplayAvailable());
            Display[] displays = game.getSystemService(DisplayManager.class).getDisplays();
            // The newest display is taken as the virtual display made for the projection; equal
            // ids over both fights show it is kept rather than made again.
            displayIds[fight] = displays[displays.length - 1].getDisplayId();
            game.ScreenCapture("0", "0", "64", "64", false);
            game.OnGameEnd();
        }
        assertEquals(displayIds[0], displayIds[1]);
        launched.pause().stop().destroy(); // the projection ends with the game activity, and its service with it
        assertEquals(CaptureScreenService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** What Android's consent screen hands back: the projection's token, here answered by the test. */
    private static Intent consentWithProjection() {
        // The proxy answers asBinder with the token, boolean methods with true, int methods with 0
        // and all others with null; attachInterface makes the token hand back this proxy locally,
        // so the projection service gets it without a real system process.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (p, m, a) -> m.getName().equals("asBinder") ? token
                        : m.getReturnType() == boolean.class ? (Object) true : m.getReturnType() == int.class ? (Object) 0 : null);
        token.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    @Test
    public void crashReportingIsSetUpWithTheGamesData() throws Exception {
        // These static fields are read after setUp's launch, so crash reporting is configured
        // during launch; the version code is compared with the package manager's value, not a
        // fixed number.
        assertEquals("YOUR_CRASHSIGHT_APP_ID_RELEASE", CrashReport.appId);
        assertEquals("the revision shipped in Config/Revision.txt", "0", CrashReport.userData.get("SVN"));
        assertEquals(UtilTools.getBqID(), CrashReport.userData.get("K#bqid"));
        assertEquals(String.valueOf(game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode),
                CrashReport.userData.get("versionCode"));
        assertEquals("0", CrashReport.userData.get("isAAB"));
    }

    @Test
    public void crashMessageCarriesTheRegisterRecordAndTheVfsLogWrittenAfterAnEarlierReport() throws Exception {
        game.SetPreferencesInt("FORCE_CLEARPATCH_KEY", 2);
        // With no VFS log yet, the section between qtslog: and dumpLog is empty.
        assertTrue(game.GetCrashExtMessage().contains("qtslog:\n\ndumpLog"));
        // After that first report the VFS writes its log, and the crash handler its record: a
        // header, then entries four to a row.
        Files.write(new File(game.getExternalFilesDir("QtsVFSCache"), "QtsVFS.log").toPath(), "mount ok\n".getBytes());
        // The first line, regs, is a header that must not appear; after it x0 is followed by 26
        // spaces before x1, so entries are padded to a fixed column and the row ends with a
        // newline.
        Files.write(new File(game.getDir("bugly", 0), "reg_record.txt").toPath(), "regs\nx0\nx1 = 0x0000000000000001\n".getBytes());
        String message = game.GetCrashExtMessage();
        assertTrue(message, message.startsWith("regInfos=  x0" + " ".repeat(26) + "x1 = 0x0000000000000001\n"));
        assertTrue(message, message.contains("qtslog:\n[mount ok\n]"));
    }

    @Test
    public void androidIdIsTheDevices() {
        assertEquals("5e1f0a7c9d3b2468", SGameUtility.GetAndroidID());
    }

    @Test
    public void tmsCallsGoToTheVendorServiceWhichTheHostLacks() throws Exception {
        SGameUtility.InitTMS();
        // The host has no such service, so binding fails and the calls below answer false without
        // throwing, then StopTms runs on the unbound state.
        assertTrue(LauncherRun.waitFor(() -> ShadowLog.getLogsForTag("launcher").stream().anyMatch(l -> l.msg.contains("TMS server bind failed"))));
        assertFalse(SGameUtility.isSupportAccelerate());
        assertFalse(SGameUtility.setMultilinkEnabledByPhone(true));
        assertFalse(SGameUtility.switchAppNetWorkAccelerated(true));
        SGameUtility.uploadAppInfo(game.getPackageName());
        SGameUtility.StopTms();
    }

    @Test
    public void cloudFlavourLogsInOnceThroughTheSchemeActivityWithTheKeptLink() throws Exception {
        // A wrapper that changes only the package name, so the helper sees the cloud flavour while
        // everything else still goes to the game.
        Context cloud = new ContextWrapper(game) {
            @Override
            public String getPackageName() {
                return game.getPackageName() + ".cloud"; // the sgameGlobal.Cloud flavour's package
            }
        };
        // The link is stored encrypted under intlScheme with the helper's own key, as the helper
        // expects to read it.
        new PreferencesHelper(game).putString("intlScheme", AESCipher.encrypt(AESCipher.getKey(), "sgameglobal://login?t=1"));
        CloudHelper.getInstance().autoLogin(game);
        // getNextStartedActivity removes what it returns, so each check sees only starts made
        // since the previous one.
        assertNull("other flavours leave the link alone", shadowOf(game).getNextStartedActivity());
        CloudHelper.getInstance().autoLogin(cloud);
        Intent login = shadowOf(game).getNextStartedActivity();
        assertEquals(SchemeActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("sgameglobal://login?t=1", login.getDataString());
        CloudHelper.getInstance().autoLogin(cloud);
        assertNull("the link is used once", shadowOf(game).getNextStartedActivity());
    }
}
