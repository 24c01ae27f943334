/*
 * Runs a recording session for the host activity in one of three modes: system screen capture,
 * texture capture or surface capture. prepareRecordEnv gets a RecordService and, for system
 * capture, asks for screen-capture permission unless a saved intent can be replayed.
 * handleActivityResult turns the granted intent into encoder settings stored as extras and passes
 * it to the service's handleStartIntent. Render callbacks such as onPostRender, setCaptureTexture,
 * pauseRecord and resumeRecord forward to whichever service is current. stopRecord tears the
 * service down.
 */
package app.media.codec;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.srp.media.record.ScreenRecordService;
import com.rallaria.pandora.srp.sdk.MMCodecSdk;
import com.rallaria.pandora.srp.util.log.LogUtil;

import sdk.screen.recorder.service.RecordService;
import psr.media.record.core.config.AppSettings;
import psr.media.record.core.config.FeatureSwitch;
import psr.sdk.record.core.util.RecordPathUtil;
import app.video.quality.BitrateSelector;
import app.video.quality.VideoQuality;

@TargetApi(21)
public class ScreenRecordManager extends IRecorderProtocol {
    /**
     * Target SDK of the host package. It is static, so all instances share it. It stays at its
     * earlier value (0 at first) if the lookup in initRecordEnv throws. It is compared with the
     * device level to choose between binding the service and constructing it.
     */
    public static int targetSdk;
    public RecordService recordService;
    /**
     * Taken from feature key 100026 on each prepare. When true, resultIntent survives stopRecord
     * and is replayed, so later sessions skip the permission prompt.
     */
    public boolean hasPendingResult;
    /**
     * Last intent handed to the service. While it is non-null, prepareRecordEnv does not launch
     * the capture prompt.
     */
    public Intent resultIntent;
    /**
     * Records whether bindService was issued, so stopServiceIfNeed unbinds only once.
     */
    private boolean serviceBound;

    public ScreenRecordManager(Activity activity) {
        super(activity);
        initRecordEnv(activity);
    }

    @Override
    public void setShareRenderContext() {
        // Returns the EGL context current on the calling thread, so this must run on the render
        // thread; on any other thread it yields EGL_NO_CONTEXT.
        final EGLContext renderContext = EGL14.eglGetCurrentContext();
        FeatureSwitch.values.put(102201, renderContext);
    }

    @Override
    public void initRecordEnv(Activity activity){
        super.initRecordEnv(activity);
        try {
            // Any failure is swallowed and leaves targetSdk unchanged.
            targetSdk = ownerActivity.getPackageManager().getPackageInfo(ownerActivity.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (Exception e) {
        }
    }

    @Override
    public void onPostRender(){
        if(null != recordService){
            // The texture and surface services treat this as a frame-available signal to their
            // encoder.
            recordService.startRecording();
        }
    }

    @Override
    public void pauseRecord() {
        if(null != recordService) {
            // In the texture and surface services this pauses the muxer without freeing it, and
            // resumeRecord resumes it.
            recordService.releaseResources();
        }
    }

    @Override
    public void prepareRecordEnv(int type) {
        LogUtil.i("PSR ScreenRecordManager", "prepareRecordEnv start");
        // When disk space is low, -19 is reported before any service or permission work begins.
        if(!super.isFreeDiskSpaceEnough()){
            if (recordListener != null) {
                recordListener.onRecordResult(1, -19, "");
            }
            return;
        }
        recordType = type;

        if(isCaptureSystem()) {
            // The flag is reread on every prepare. When it is off, any saved intent is dropped and
            // the prompt is shown again.
            hasPendingResult = FeatureSwitch.getBoolean(100026,false);
            if (!hasPendingResult) {
                resultIntent = null;
            }

            // Both the app's target SDK and the device must be above P to take this path.
            // recordService then stays null until onServiceConnected runs, and that callback also
            // replays a saved intent.
            if (targetSdk > Build.VERSION_CODES.P && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                Intent intent = new Intent();
                intent.setClass(hostActivity, ScreenRecordService.class);
                hostActivity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                serviceBound = true;
            } else {
                if (null == recordService) {
                    recordService = new ScreenRecordService(hostActivity);
                }
                // Here the service already exists, so a saved intent is replayed straight away,
                // posted to the UI thread.
                if (hasPendingResult && (null != resultIntent)) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            handleActivityResult(111, Activity.RESULT_OK, resultIntent);
                        }
                    });
                }
            }

            if(null == resultIntent) {
                MediaProjectionManager projectionManager = (MediaProjectionManager) ownerActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (null == projectionManager) {
                    recordListener.onRecordResult(1, -17,
                            "cant get MediaProjectionManager");
                    return;
                }

                Intent intent = null;
                // From UPSIDE_DOWN_CAKE on, the config limits the capture to the default display.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    intent = projectionManager.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay());
                } else {
                    intent = projectionManager.createScreenCaptureIntent();
                }

                PackageManager packageManager = ownerActivity.getPackageManager();
                // If no activity matches the intent, or its ActivityInfo cannot be resolved below,
                // -17 is reported and nothing is started.
                if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    recordListener.onRecordResult(1, -17, "");
                    return;
                }

                ActivityInfo actInfo = intent.resolveActivityInfo(ownerActivity.getPackageManager(), 0);
                if (actInfo != null) {
                    // Request code 111 is the only one handleActivityResult accepts, so the result
                    // must be passed there for recording to start.
                    ownerActivity.startActivityForResult(intent, 111);
                } else {
                    recordListener.onRecordResult(1, -17, "");
                }

                LogUtil.i("PSR ScreenRecordManager", "prepareRecordEnv end");
            }
        }else { // capture texture or surface
            // Texture and surface capture need no permission. The service is created once and
            // reused, and an empty intent goes through handleActivityResult on the UI thread as if
            // permission had been granted. If neither mode applies, recordService stays null and
            // no service is started.
            if(null == recordService){
                if (isCaptureTexture()) {
                    recordService = new TextureRecordService();
                } else if (isCaptureSurface()) {
                    recordService = new SurfaceRecordService();
                }
            }
            hostActivity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    Intent intent = new Intent();
                    handleActivityResult(111, Activity.RESULT_OK,intent);
                }
            });
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.v("PSR ScreenRecordManager", "onActivityResult:resultCode=" + resultCode + ",data=" + data);
        // Results with any other request code are ignored.
        if (111 == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                if (recordListener != null) {
                    recordListener.onRecordResult(1, -15, "permission request cancel by user");
                }
                return;
            }

            if(!MMCodecSdk.getInstance().isSystemLoadSuccess()){
                recordListener.onRecordResult(1, 1003, "fail to start record");
                return;
            }

            try {
                if (recordType == -1) {
                    recordListener.onRecordResult(1, 1003, "type is -1");
                    return;
                }
                // Feature key 100001 (default 2) sets the quality level, and the resolution and
                // bitrate come from that level.
                int videoType = FeatureSwitch.getInt(100001, 2);
                VideoQuality videoQuality = new VideoQuality(videoType);

                videoPath = RecordPathUtil.createVideoName(recordType, true);
                int bitrate = BitrateSelector.getBitrate(videoQuality.mType);

                // When key 100022 has its default value 2, the longer side becomes the width. For
                // example, a 1280x720 quality gives 1280 wide by 720 high, and any other value
                // gives 720 by 1280.
                if (FeatureSwitch.getInt(100022, 2) == 2) {
                    videoWidth = Math.max(videoQuality.videoWidth, videoQuality.videoHeight);
                    videoHeight = Math.min(videoQuality.videoWidth, videoQuality.videoHeight);
                } else {
                    videoWidth = Math.min(videoQuality.videoWidth, videoQuality.videoHeight);
                    videoHeight = Math.max(videoQuality.videoWidth, videoQuality.videoHeight);
                }
                LogUtil.i("PSR ScreenRecordManager", "handleActivityResult start");
                // The services' handleStartIntent reads back these exact extra names, so both
                // sides must change together.
                data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_RESULT_CODE", resultCode);
                data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FILE_PATH", videoPath);
                data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_BIT_RATE", bitrate);
                data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_WIDTH", videoWidth);
                data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_HEIGHT", videoHeight);
                data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_TYPE", recordType);

                AppSettings as = AppSettings.instance;
                if (as.isGameAudioEnabled()) {
                    boolean captureGameSound = FeatureSwitch.getBoolean(100008, false);
                    // Source 2 is chosen when key 100008 is on, and 1 otherwise. Engine type 2 is
                    // added only with source 2 and a matching GameInnerMusicEngine setting,
                    // compared case-insensitively. That combination is what makes the services use
                    // PcmAudioSource.
                    int audioSource = captureGameSound ?
                            2 : 1;
                    data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_SOURCE", audioSource);
                    if (2 == audioSource && TextUtils.equals("Wwise".toLowerCase(), as.getString("GameInnerMusicEngine").toLowerCase())) {
                        data.putExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_ENGINE_TYPE", 2);
                    }
                }
                // On the binding path the service may not be connected yet. The intent is still
                // saved below, and onServiceConnected replays it only when hasPendingResult is
                // set.
                if(null != recordService) {
                    recordService.handleStartIntent(data);
                }
                resultIntent = data;
                LogUtil.i("PSR ScreenRecordManager", "handleActivityResult end");
            } catch (Exception e) {
                // Any exception while building the settings or starting the service is logged and
                // reported as -7.
                LogUtil.e("PSR ScreenRecordManager", e.getMessage());
                recordListener.onRecordResult(1, -7, "");
            }
        }
    }

    @Override
    public void resumeRecord(){
        if(null != recordService) {
            recordService.prepareSurface();
        }
    }

    @Override
    public void setCaptureTexture(long ts,int textureId, int screenRotation) {
        if(null != recordService) {
            recordService.onFrame(ts,textureId, screenRotation);
        }
    }

    @Override
    public void stopRecord(int errorCode) {
        if(null != recordService) {
            recordService.stopRecording();
        }

        // System capture drops the saved intent unless replay is on, then stops and unbinds a
        // bound service.
        if(isCaptureSystem()) {
            if (!hasPendingResult) {
                resultIntent = null;
            }
            stopServiceIfNeed();
            synchronized (RecordLock.LOCK) {
                try {
                    // wait releases the lock and returns on notify or after at most 100 ms, so
                    // stopRecord pauses briefly. An interruption is ignored.
                    RecordLock.LOCK.wait(100);
                } catch (Exception e) {
                }
            }
        }
        // Cleared in every mode, so the next prepareRecordEnv creates a fresh texture or surface
        // service. Key 102202 is also reset to 0.
        recordService = null;
        FeatureSwitch.putInt(102202, 0);
    }

    @Override
    public void stopServiceIfNeed(){
        // This uses the same condition as the binding path in prepareRecordEnv. A directly
        // constructed service is therefore never stopped or unbound here.
        if (targetSdk > Build.VERSION_CODES.P && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (recordService != null) {
                recordService.stopSelf();
            }
            if (serviceBound) {
                hostActivity.unbindService(serviceConnection);
                serviceBound = false;
            }
            recordService = null;
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName className, IBinder service) {
            if(isCaptureSystem()) {
                // The binder's service is cast to ScreenRecordService, and this happens only in
                // system capture mode; other modes ignore the connection.
                RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
                recordService = (ScreenRecordService) binder.getService();
                if (hasPendingResult && (null != resultIntent)) {
                    handleActivityResult(111, Activity.RESULT_OK, resultIntent);
                }
            }
        }

        @Override public void onServiceDisconnected(ComponentName name) {
            if(isCaptureSystem()) {
                recordService = null;
            }
        }
    };
}
