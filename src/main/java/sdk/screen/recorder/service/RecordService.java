/*
 * Abstract base for a foreground Android screen-recording service that leaves the capture work to
 * subclasses through its abstract start, prepare, stop, frame, intent and release methods. A start
 * command that carries the result-code extra is routed to handleStartIntent, and bound clients
 * reach the instance through RecordBinder. The encoder callback turns encoder outcomes into status
 * codes sent through dispatchStatus and, when a listener is set, to the shared OnRecordListener.
 * On display or surface failures it also stops recording. The listener, recording flag, state and
 * capturer are static, so every instance and subclass shares them.
 */
package sdk.screen.recorder.service;

import psr.media.record.core.config.AppSettings;
import app.media.codec.AudioEncoderBase;
import app.media.codec.MuxerWrapper;
import sdk.screen.recorder.core.report.ReportOptions;
import sdk.screen.recorder.core.report.SamplingRule;
import sdk.screen.recorder.core.report.StatusReporter;
import psr.sdk.record.core.util.SrCommon;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.rallaria.pandora.srp.OnRecordListener;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.util.Timer;

import unnamed.NotificationChannelFactory;

/**
 * 实现PSR功能的核心逻辑
 */
@SuppressLint("NewApi")
public abstract class RecordService extends Service {
    /**
     * Static, so every RecordService instance and subclass shares one monitor.
     */
    public static final Object lock = new Object();
    /**
     * 录屏状态
     */
    public static int state;
    /**
     * 是否正在录屏
     */
    public static boolean recording = false;
    /**
     * 屏幕录屏
     */
    public static MuxerWrapper capturer;
    /**
     * 录屏状态监听
     */
    public static OnRecordListener recordListener;
    public Timer timer = null;
    public AudioEncoderBase encoder;
    public int currentState = -1;
    public int bufferSize;

    /**
     * 视频编码回调
     */
    public final AudioEncoderBase.AudioEncoderCallback encoderCallback = new AudioEncoderBase.AudioEncoderCallback() {
        @Override
        public RecordService getService() {
            return RecordService.this;
        }

        // Reports the start, then passes the listener a JSON string holding the current time in
        // milliseconds, e.g. {"rts":1500} for a clock reading of 1500.
        @Override
        public void onStartSuccess() {
            LogUtil.i("PSR RecordService", "StartSuccess");
            RecordService.dispatchStatus(RecordService.this, 1002, new Object[0]);
            if (recordListener != null) {
                String params = "{\"rts\":" + System.currentTimeMillis() + "}";
                recordListener.onRecordResult(1, 1002, params);
            }
        }

        // Copies the static listener into a local before the null check, so a change to
        // recordListener from another thread between the check and the call cannot turn the call
        // into a null dereference.
        @Override
        public void onStopFail(AudioEncoderBase audioEncoder) {
            RecordService.dispatchStatus(RecordService.this, 1001, new Object[0]);
            LogUtil.i("PSR RecordService", "onStopFail:encoder=" + audioEncoder);
            OnRecordListener listener = recordListener;
            if (listener != null) {
                listener.onRecordResult(2, -911, "onStopFail");
            }
        }

        // Stops recording before telling the listener, so the subclass has already torn capture
        // down when the listener sees the failure. The two surface-failure callbacks below follow
        // the same order and report the same code.
        @Override
        public void onCreateVirtualDisplayFail() {
            LogUtil.i("PSR RecordService", "onCreateVirtualDisplayFail");
            RecordService.dispatchStatus(RecordService.this, 1003, new Object[0]);
            RecordService.this.stopRecording();
            OnRecordListener listener = recordListener;
            if (listener != null) {
                listener.onRecordResult(1, 1003, "");
            }
        }

        @Override
        public void onCreateSurfaceFail() {
            LogUtil.i("PSR RecordService", "onCreateWindowSurfaceFail");
            RecordService.dispatchStatus(RecordService.this, 1003, new Object[0]);
            RecordService.this.stopRecording();
            OnRecordListener listener = recordListener;
            if (listener != null) {
                listener.onRecordResult(1, 1003, "");
            }
        }

        // Unlike the surface failures, this only reports the status: recording is not stopped and
        // the listener is not called.
        @Override
        public void onAudioRecordFail() {
            LogUtil.i("PSR RecordService", "onAudioRecordFail");
            RecordService.dispatchStatus(RecordService.this, 1004, new Object[0]);
        }

        @Override
        public void onCreateWindowSurfaceFail() {
            LogUtil.i("PSR RecordService", "onCreateWindowSurfaceFail");
            RecordService.dispatchStatus(RecordService.this, 1003, new Object[0]);
            RecordService.this.stopRecording();
            OnRecordListener listener = recordListener;
            if (listener != null) {
                listener.onRecordResult(1, 1003, "");
            }
        }
    };
    public final MuxerWrapper.MuxerCallback captureCallback = new MuxerWrapper.MuxerCallback() {
    };
    /**
     * 本地IBinder服务类
     */
    public RecordBinder binder = new RecordBinder();

    public RecordService() {
    }

    public RecordService(Context context) {
        LogUtil.v("PSR RecordService", "RecordService start");
        // onCreate sets bufferSize the same way, because the system creates services through the
        // no-argument constructor.
        bufferSize = AppSettings.bufferConfig.getValue(2000);
    }

    /**
     * Returned from onBind, so in-process clients can cast the IBinder and call getService to
     * reach this instance directly.
     */
    public class RecordBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    /**
     * What the capture threads report while they set up their GL surfaces.
     */
    public interface RecordCallback {
        RecordService getService();

        /**
         * Empty defaults let implementers override only the failure callbacks, which have no
         * default.
         */
        default void onPrepared() {
        }

        default void onSurfaceReady() {
        }

        void onEglInitFailed();

        void onPrepareFailed();

        void onOffscreenSurfaceError();

        void onWindowSurfaceError();

        void onNoAudioTrack();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    public abstract void startRecording();

    public abstract void prepareSurface();

    public abstract void stopRecording();

    public abstract void onFrame(long ts, int wid, int hght);

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.v("PSR RecordService", "RecordService start");
        bufferSize = AppSettings.bufferConfig.getValue(2000);
        // Shows the notification when the app targets API 28 or lower, or when the device runs
        // below API 34. For example, an app targeting 33 on an API 34 device skips it here.
        if (SrCommon.getTargetSdkVersion() <= Build.VERSION_CODES.P || Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            showForegroundNotification();
        }
    }

    /**
     * 通知栏显示
     */
    public void showForegroundNotification() {
        Notification.Builder notification = new Notification.Builder(getApplicationContext());
        Intent intent = new Intent(this, getClass());
        Resources resources = getResources();
        // getIdentifier returns 0 for a missing resource name, so the checks below set each icon
        // or text only when the host app supplies it.
        int smallIcon = resources.getIdentifier("psr_notification_small_icon", "drawable", getPackageName());
        int largeIcon = resources.getIdentifier("psr_notification_large_icon", "drawable", getPackageName());
        int contentId = resources.getIdentifier("psr_notification_content", "string", getPackageName());
        // FLAG_IMMUTABLE is passed on API 31 and above, where a PendingIntent must declare its
        // mutability.
        notification.setContentIntent(PendingIntent.getService(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0))
                .setWhen(System.currentTimeMillis());
        if (smallIcon > 0) {
            notification.setSmallIcon(smallIcon);
        }
        if (largeIcon > 0) {
            notification.setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIcon));
        }
        if (contentId > 0) {
            notification.setContentText(resources.getString(contentId));
        }
        // This channel id must match the channel created below, or the notification is not shown
        // on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.setChannelId("notification_id");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = NotificationChannelFactory.createChannel("notification_id", "notification_name", NotificationManager.IMPORTANCE_HIGH);
            // Creating a channel whose id already exists does not add a second one, so repeated
            // calls keep a single channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification builder = notification.build();
        builder.defaults = Notification.DEFAULT_SOUND;//使手机发出声音

        // startForeground needs a non-zero id; stopForeground in onDestroy removes the
        // notification posted here.
        startForeground(110, builder);
    }

    /**
     * 日志打印
     */
    public void logParams(int bitRate, int videoWidth, int videoHeight, String videoFilePath) {
        LogUtil.i("PSR RecordService", "bitRate:" + bitRate + ",videoWidth:" + videoWidth + ",videoHeight:" + videoHeight + ",videoFilePath : " + videoFilePath);
    }

    /**
     * 状态通知
     */
    public static void dispatchStatus(RecordService self, int what, Object[] args) {
        // A new SamplingRule is built on every call, and each report goes out with NORMAL priority
        // together with the caller's code and arguments.
        SamplingRule rule = new SamplingRule("RecordStatus", null);
        StatusReporter.report(rule, what, ReportOptions.Priority.NORMAL, args);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only start intents that carry the result-code extra reach handleStartIntent; any other
        // intent just passes through to the superclass.
        if (intent.hasExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_RESULT_CODE")) {
            handleStartIntent(intent);
        }
        super.onStartCommand(intent, flags, startId);
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed unless start requests are still pending.
        return Service.START_NOT_STICKY;
    }

    public abstract void handleStartIntent(Intent intent);

    @Override
    public boolean onUnbind(Intent intent) {
        // The superclass returns false, so onRebind is not called for later binds.
        return super.onUnbind(intent);
    }

    public abstract void releaseResources();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }
}
