/*
 * Robolectric tests of ScreenRecordAssistant's recording, permission and floating-button flows,
 * each result reaching the game as an onRecordResult message to SRMessageReceiver. setUp resets
 * shared static state (sent messages, feature switches, RecordState and the dialog manager's two
 * dialogs), registers free space with ShadowStatFs, then initialises the assistant. Recording
 * tests register copying shadow encoders, set the engine capture source and call prepareRecordEnv
 * on mScreenRecordMgr, then push frames with onPostRender and wait on real threads, since encoding
 * and stopping finish off the main looper. UI tests click views of the float and preview dialogs
 * and idle the main looper after each step so posted work runs.
 */
package com.rallaria.pandora.srp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaFormat;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rallaria.pandora.srp.media.record.ScreenRecordService;
import com.rallaria.pandora.srp.util.RecordControllerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import lormebex.sdk.internal.core.ui.record.FloatRecordDialog;
import lormebex.sdk.internal.core.ui.record.PermissionRequestTask;
import lormebex.sdk.internal.core.ui.record.RecordPreviewDialog;
import psr.media.record.core.RecordState;
import psr.media.record.core.config.FeatureSwitch;
import psr.media.record.core.ui.RecordDialogManager;
import sdk.screen.recorder.core.report.ReportOptions;
import sdk.screen.recorder.core.report.SamplingRule;
import sdk.screen.recorder.core.report.StatusReporter;

/**
 * The recorder's jobs as the game calls ScreenRecordAssistant. The licence check refuses on the
 * host, so the jobs behind it start where the checked call hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordAssistantTest {
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();
        FeatureSwitch.values.clear();
        // RecordState and the RecordDialogManager singleton live across tests, so a recording or
        // dialog from one test would otherwise leak into the next.
        RecordState.state = RecordState.IDLE;
        RecordDialogManager.getInstance().floatDialog = null;
        RecordDialogManager.getInstance().previewDialog = null;
        // 50000 free blocks on external storage let the recorder's space check pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ScreenRecordAssistant.initScreenRecord(activity);
        ScreenRecordAssistant.setScreenRecordListener(-1L);
    }

    static JSONObject lastResult() throws Exception {
        // Every result must go to this receiver and method, so a message sent elsewhere fails the
        // test here.
        String[] m = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("SRMessageReceiver", m[0]);
        assertEquals("onRecordResult", m[1]);
        return new JSONObject(m[2]);
    }

    static void idle() {
        // Runs the tasks the code posts to the main looper; dialogs and prepareRecordEnv only take
        // effect after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void licenceRefusedOnHostStopsCheckedCalls() throws Exception {
        // startRecorder answers under eventID 1, checkSDKPermission returns -1000 directly, and
        // clipVideo answers under the caller's own eventID 9.
        assertFalse(ScreenRecordAssistant.startRecorder());
        assertEquals(1, lastResult().getInt("eventID"));
        assertEquals(-1000, lastResult().getInt("errorCode"));
        assertEquals(-1000, ScreenRecordAssistant.checkSDKPermission("CAMERA"));
        ScreenRecordAssistant.clipVideo(9, "{}");
        assertEquals(9, lastResult().getInt("eventID"));
        assertEquals(-1000, lastResult().getInt("errorCode"));
    }

    /** Lets the engine's texture (1) or surface (2) be recorded through encoders that copy. */
    static void captureFromEngine(int source) {
        // Each shadow encoder gets 4096-byte input and output buffers and copies input to output,
        // so the muxer receives data without real encoding.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
        // The codec list also needs an AAC encoder entry; the test of the stopping audio encoder
        // leaves it out on purpose.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1))
                        .build()).build());
        ScreenRecordAssistant.setCaptureSource(source);
        ScreenRecordAssistant.setCaptureTexture(7, 640, 360);
    }

    /** Records from the engine's texture (1) or surface (2) and returns the result JSON. */
    JSONObject recordFromEngine(int source) throws Exception {
        captureFromEngine(source);
        // prepareRecordEnv is called on the manager, not through the checked startRecorder; after
        // idle its first result carries 1002 and recording is on.
        ScreenRecordAssistant.mScreenRecordMgr.prepareRecordEnv(1);
        idle();
        assertEquals(1002, lastResult().getInt("errorCode"));
        assertTrue(ScreenRecordAssistant.isRecording());
        // Three rendered frames with short sleeps give the encoder threads input before the stop.
        for (int i = 0; i < 3; i++) {
            ScreenRecordAssistant.mScreenRecordMgr.onPostRender();
            Thread.sleep(20);
        }
        ScreenRecordAssistant.stopRecorder(14);
        // Waits up to 200 times 50 ms, about 10 seconds, for the second message, the stop result
        // sent from another thread.
        for (int i = 0; i < 200 && UnityPlayer.sentMessages.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertFalse(ScreenRecordAssistant.isRecording());
        return lastResult();
    }

    @Test
    public void textureRecordWritesMp4AndTellsGame() throws Exception {
        JSONObject done = recordFromEngine(1);
        // A finished recording answers eventID 2 with 1000 and a JSON extraInfo whose path lies
        // under GameJoyRecorder/ScreenRecord/.
        assertEquals(2, done.getInt("eventID"));
        assertEquals(1000, done.getInt("errorCode"));
        JSONObject info = new JSONObject(done.getString("extraInfo"));
        File mp4 = new File(info.getString("path"));
        assertTrue(mp4.length() > 0);
        assertTrue(mp4.getPath().contains("GameJoyRecorder/ScreenRecord/"));
    }

    @Test
    public void surfaceRecordEndsWithResult() throws Exception {
        // The surface source must end the same way as the texture source.
        assertEquals(1000, recordFromEngine(2).getInt("errorCode"));
    }

    @Test
    public void stopEndsTheAudioEncoderWhenNoAacEncoderIsListed() throws Exception {
        // Only the video encoder is added and no AAC entry is listed, unlike captureFromEngine.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ScreenRecordAssistant.setCaptureSource(1);
        ScreenRecordAssistant.setCaptureTexture(7, 640, 360);
        ScreenRecordAssistant.mScreenRecordMgr.prepareRecordEnv(1);
        idle();
        assertTrue(ScreenRecordAssistant.isRecording());
        ScreenRecordAssistant.stopRecorder(14);
        boolean alive = true;
        // Polls up to 60 times 50 ms, about 3 seconds, until the GR-AudioEncoder thread is gone
        // and the stop result has arrived.
        for (int i = 0; i < 60 && (alive || UnityPlayer.sentMessages.size() < 2); i++) {
            Thread.sleep(50);
            alive = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("GR-AudioEncoder"));
        }
        assertFalse("the audio encoder's thread outlives the stop", alive);
    }

    @Test
    public void screenRecordAsksForCaptureAndRunsItsService() throws Exception {
        // A real ScreenRecordService is set up and its binder is returned to any bind naming that
        // service.
        ScreenRecordService service = Robolectric.setupService(ScreenRecordService.class);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClass(activity, ScreenRecordService.class),
                new ComponentName(activity, ScreenRecordService.class), service.onBind(null));
        Intent capture = ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        // Registering the capture intent's component lets startActivityForResult resolve on the
        // host.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(capture.getComponent());

        ScreenRecordAssistant.mScreenRecordMgr.prepareRecordEnv(1);
        idle();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(capture.getComponent(), ask.intent.getComponent());
        // Refusing the capture prompt with RESULT_CANCELED answers errorCode -15.
        ScreenRecordAssistant.onActivityResult(ask.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(-15, lastResult().getInt("errorCode"));

        ScreenRecordAssistant.mScreenRecordMgr.prepareRecordEnv(1);
        idle();
        ScreenRecordAssistant.onActivityResult(111, Activity.RESULT_OK, new Intent());
        // The service goes to the foreground; the host hands out no MediaProjection.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1003, lastResult().getInt("errorCode"));
        assertFalse(ScreenRecordAssistant.isRecording());
    }

    @Test
    public void permissionRequestReportsTheUsersAnswer() {
        // Slot 0 records that the callback ran, slot 1 the answer it was given.
        final boolean[] granted = new boolean[2];
        new PermissionRequestTask(activity, (perm, ok) -> { granted[0] = true; granted[1] = ok; },
                "android.permission.CAMERA").run();
        idle();
        assertEquals("android.permission.CAMERA", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result under request code 2 reaches the pending task and carries the denial to its
        // callback.
        ScreenRecordAssistant.onRequestPermissionsResult(2, new String[] {"android.permission.CAMERA"},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(granted[0]);
        assertFalse(granted[1]);
        // Another part's request (the web view's) is not answered to the finished one.
        granted[0] = false;
        ScreenRecordAssistant.onRequestPermissionsResult(8090, new String[] {"android.permission.CAMERA"},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(granted[0]);
        // A permission the app holds already is answered once, without asking.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        int[] answers = {0};
        new PermissionRequestTask(activity, (perm, ok) -> answers[0]++, "android.permission.CAMERA").run();
        idle();
        ScreenRecordAssistant.onRequestPermissionsResult(8090, new String[] {"android.permission.RECORD_AUDIO"},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(1, answers[0]);
    }

    @Test
    public void floatButtonOpensPreviewAndShowsRecording() {
        RecordDialogManager manager = RecordDialogManager.getInstance();
        // Showing the float dialog makes isRecorderDialogShow true once the looper has run.
        manager.showDialog(activity, true, -1, -1);
        idle();
        assertTrue(ScreenRecordAssistant.isRecorderDialogShow());
        FloatRecordDialog dialog = manager.floatDialog;
        // A tap on the float button's record layout dismisses the float dialog and attaches the
        // preview dialog.
        dialog.controller.recordLayout.performClick();
        idle();
        assertTrue(dialog.dismissed);
        RecordPreviewDialog preview = (RecordPreviewDialog) manager.previewDialog;
        assertTrue(preview.attached);

        // Closing the preview puts a new float dialog in the manager, read below as again.
        preview.closeButton.performClick();
        idle();
        FloatRecordDialog again = manager.floatDialog;
        assertTrue(again.attached);
        // A RecordStatus report of 1002 switches the float dialog to RECORDING; after 3 seconds of
        // looper time the status text reads "00:02".
        StatusReporter.report(new SamplingRule("RecordStatus", null), 1002, ReportOptions.Priority.NORMAL, null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(FloatRecordDialog.RecordState.RECORDING, again.recordState);
        TextView status = again.controller.statusText;
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("00:02", status.getText().toString());

        // The space warning replaces the timer text with the string resource's tip.
        ScreenRecordAssistant.notifySpaceNotEnough();
        assertEquals(activity.getString(R.string.psr_space_not_enough_tips), status.getText().toString());

        ScreenRecordAssistant.closeRecorderDialog(14);
        assertFalse(ScreenRecordAssistant.isRecorderDialogShow());
    }

    @Test
    public void recordingStartedFromThePreviewIsKeptAndATapOnTheButtonStopsIt() throws Exception {
        // Copying encoders are needed because the preview's record button starts a real recording.
        captureFromEngine(1);
        RecordDialogManager manager = RecordDialogManager.getInstance();
        manager.showDialog(activity, true, -1, -1);
        idle();
        manager.floatDialog.controller.recordLayout.performClick();
        idle();
        ((RecordPreviewDialog) manager.previewDialog).recordButton.performClick();
        idle();
        assertTrue(ScreenRecordAssistant.isRecording());
        assertEquals(FloatRecordDialog.RecordState.RECORDING, manager.floatDialog.recordState);

        // A tap on the float button now stops recording; the loop waits up to about 10 seconds,
        // and the last result is the end event 2.
        manager.floatDialog.controller.recordLayout.performClick();
        for (int i = 0; i < 200 && ScreenRecordAssistant.isRecording(); i++) {
            Thread.sleep(50);
        }
        assertEquals(2, lastResult().getInt("eventID"));
    }

    @Test
    public void floatWindowWrapsTheButtonAndShowsItsRedDot() {
        RecordDialogManager manager = RecordDialogManager.getInstance();
        // The position is given as fractions of the screen, here its centre.
        manager.showDialog(activity, true, 0.5f, 0.5f);
        idle();
        StatusReporter.report(new SamplingRule("RecordStatus", null), 1000, ReportOptions.Priority.NORMAL, null);
        idle();
        FloatRecordDialog dialog = manager.floatDialog;
        View button = dialog.controller.startIcon;
        View redDot = dialog.controller.redDotView;
        // The button's left plus right equals the container width only when the margins on both
        // sides are equal, so the container wraps the button horizontally.
        assertEquals(button.getLeft() + button.getRight(), dialog.container.getWidth());
        int[] at = new int[2];
        redDot.getLocationOnScreen(at);
        assertEquals(View.VISIBLE, redDot.getVisibility());
        // After the 1000 status report the red dot is visible and its right edge stays within the
        // screen width.
        assertTrue(at[0] + redDot.getWidth() <= activity.getResources().getDisplayMetrics().widthPixels);
    }

    @Test
    public void theButtonsPositionIsAnsweredAsTheGameGaveIt() throws Exception {
        RecordDialogManager.getInstance().showDialog(activity, true, 0.5f, 0.25f); // what showRecorderDialog hands on
        idle();
        // The position comes back as JSON x and y fractions matching 0.5 and 0.25 within 0.01.
        JSONObject at = new JSONObject(ScreenRecordAssistant.getRecorderDialogPositionPercent());
        assertEquals(0.5, at.getDouble("x"), 0.01);
        assertEquals(0.25, at.getDouble("y"), 0.01);
    }

    @Test
    public void activityLayerRunsStopInControllerActivity() {
        // With the activity layer on, stopRecorder starts RecordControllerActivity instead of
        // stopping in place; the layer is switched off again right after.
        ScreenRecordAssistant.enableActivityLayer(true);
        ScreenRecordAssistant.stopRecorder(14);
        ScreenRecordAssistant.enableActivityLayer(false);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordControllerActivity.class.getName(), started.getComponent().getClassName());
        // Built with the started intent, the controller activity is already finishing after setup.
        assertTrue(Robolectric.buildActivity(RecordControllerActivity.class, started).setup().get().isFinishing());
    }
}
