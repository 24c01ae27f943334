/*
 * Exposes the screen-recording stack to a game host as static calls. initScreenRecord must run
 * first: it stores the host Activity, picks the IRecorderProtocol implementation and hooks
 * activity lifecycle callbacks, and many other calls return early while mMainActivity or
 * mScreenRecordMgr is still null. Many configuration setters only write values into FeatureSwitch
 * under numeric keys for the recorder side to read. Start, stop and dialog calls go either
 * straight to mScreenRecordMgr or, when the activity layer is enabled, through
 * RecordControllerActivity. Results come back through one wrapped OnRecordListener that updates
 * RecordState before passing them to the host, and many entry points first check PXAuthSdk and
 * report -1000 on failure.
 */
package com.rallaria.pandora.srp;

import psr.media.record.core.RecordCache;
import psr.media.record.core.RecordState;
import psr.media.record.core.TextureCallback;
import psr.media.record.core.VideoInfo;
import psr.sdk.record.core.app.AppHolder;
import psr.sdk.record.core.util.FileCallback;
import psr.sdk.record.core.util.FileCopyUtil;
import psr.sdk.record.core.util.RecordPathUtil;
import psr.sdk.record.core.util.SrCommon;
import psr.media.record.core.config.AppSettings;
import psr.media.record.core.config.FeatureSwitch;
import psr.media.record.core.ui.RecordDialogManager;
import psr.media.record.core.ui.dialog.FloatBubbleDialog;
import lormebex.sdk.internal.core.ui.record.FloatRecordDialog;
import lormebex.sdk.internal.core.ui.record.PermissionRequestTask;
import lormebex.sdk.internal.core.ui.record.RecordDialogController;
import lormebex.sdk.internal.core.ui.record.RuntimePermissionDialog;
import psr.media.record.core.ui.dialog.ShowTipsTask;
import app.psr.util.PsrUtils;
import app.media.codec.ScreenCapture;
import app.media.codec.ScreenRecordManager;
import app.video.quality.VideoQuality;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.pelronix.PxNative;
import com.unity3d.player.UnityPlayer;
import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.nsr.ScreenRecordMgr;
import com.rallaria.pandora.srp.sdk.MMCodecSdk;
import com.rallaria.pandora.srp.sdk.PXAuthSdk;
import com.rallaria.pandora.srp.sdk.VideoCutAudioInfo;
import com.rallaria.pandora.srp.util.RecordControllerActivity;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class ScreenRecordAssistant{
    /**
     * 权限前缀，用于拼接请求权限
     */
    private static final String ANDROID_PERMISSION_PREFIX = "android.permission.";
    private static final String TAG = "PSR ScreenRecordAssistant";
    /**
     * 接收消息的类名
     */
    private static final String UNITY_MESSAGE_RECEIVER = "SRMessageReceiver";
    /**
     * 接收消息的方法名
     */
    private static final String UNITY_MESSAGE_RECEIVER_METHOD = "onRecordResult";
    /**
     * Tracks whether the host activity is in the resumed half of its lifecycle. The pause and
     * resume callbacks check and flip it, so pauseRecord and resumeRecord each run once per
     * transition even if a callback repeats.
     */
    private static boolean isResume = true;
    /**
     * Recorder implementation chosen in initScreenRecord and null until then. While it is null,
     * setScreenRecordListener, getVideoInfo, clipVideo and several setters silently do nothing.
     */
    @SuppressLint("StaticFieldLeak")
    public static IRecorderProtocol mScreenRecordMgr;
    /**
     * When false, dispatchLifecycleEvent stops forwarding lifecycle events to the listener, and
     * onActivityStarted may reshow the record dialog itself instead.
     */
    private static boolean mIsActivityLifeCycleEnable = true;
    /**
     * Set by keepRecordDialogOnBackground and read only in onActivityStopped, where true makes the
     * stop path call stopRecorder(15) whatever mCurType holds.
     */
    private static boolean mKeepRecordDialogOnActivityStopped = false;
    /**
     * Wrapping listener built by setScreenRecordListener(OnRecordListener). initScreenRecord
     * resets it to null, and calls such as deleteVideoByAlbum, requestSDKPermission and the album
     * moves invoke it directly, so set it after init and before using them.
     */
    private static OnRecordListener mSRListener;
    /**
     * Device fields are filled on the first getDeviceInfo call from Build and reused afterwards.
     */
    private static String mModelName;
    private static String mManufacture;
    private static String mBrand;
    private static int mSDKInt;
    /**
     * Set by onActivityResult to whether the result was RESULT_OK, and cleared whenever the host
     * activity pauses.
     */
    private static boolean mIsActivityResultReady = false;
    private static boolean mIsReadyStartRecorder = false;
    /**
     * Records which flow last started: startRecorder sets 1 and showRecorderDialog sets 2. The
     * start and stop lifecycle callbacks branch on it, and the initial 6 matches neither branch,
     * so nothing is stopped or reshown before either call.
     */
    private static int mCurType = 6;
    /**
     * Mirrors the value written by enableActivityLayer. When true, start and stop go through
     * RecordControllerActivity with codes 1 and 103 instead of calling mScreenRecordMgr directly.
     */
    private static boolean mEnableActivityLayer;
    /**
     * Host activity stored by initScreenRecord. Its null state serves as the not-initialised check
     * in many entry points.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity mMainActivity;
    /**
     * nanoTime of the last frame isNeedToDropFrame let through. 0 means no frame has been seen
     * yet, so the first call never drops.
     */
    private static long mLastFrameTime = 0;

    /**
     * 清理工作文件夹
     */
    public static void cleanWorkFolders(int scenario) {
        // Deletes the record directories for indices 2, 1, 5 and 7 in that order. An exception
        // from a lookup or a delete ends the loop and is only logged, so later folders may remain.
        LogUtil.e(TAG, "cleanWorkFolders");
        try {
            String[] clearPaths = new String[] {
                    RecordPathUtil.getRecordDir(2, false),
                    RecordPathUtil.getRecordDir(1, false),
                    RecordPathUtil.getRecordDir(5, false),
                    RecordPathUtil.getRecordDir(7, false),
            };
            for (String path : clearPaths) {
                final File file = new File(path);
                FileCopyUtil.deleteFile(file, true);
            }
        } catch (Exception e) {
            LogUtil.e(RecordPathUtil.tag, "cleanWorkFolders failed: " + e.getMessage());
        }
    }

    /**
     * Marks the stop in RecordState, then stops with scenario 14 only if closeDialog reports that
     * a dialog was actually closed. With no dialog open nothing is stopped, unlike stopRecorder.
     */
    public static void closeRecorderDialog() {
        LogUtil.e(TAG, "CloseRecorderDialog");
        if (mMainActivity == null) {
            return;
        }
        // prepareStop runs before closeDialog, even when no dialog turns out to be open.
        RecordState.prepareStop();
        RecordDialogManager manager = RecordDialogManager.getInstance();
        if (manager.closeDialog()) {
            if (mEnableActivityLayer) {
                RecordControllerActivity.launch(103, mMainActivity);
            } else {
                mScreenRecordMgr.stopRecord(14);
            }
        }
    }

    /**
     * 删除之前移入相册的视频或者图片
     */
    public static void deleteVideoByAlbum(final int eventID, String albumName, final String srcPath) {
        LogUtil.e(TAG, "DeleteVideoByAlbum eventID: " + eventID + " albumName: " + albumName + " srcPath: " + srcPath);
        if (mMainActivity == null) {
            return;
        }
        // 是否支持相册删除功能
        boolean supportGallery = AppSettings.switches.getBoolean("IsSupportGallery", false);
        // When the gallery switch is off, no deletion is attempted and success (0) is still
        // reported.
        if (supportGallery) {
            int deleted;
            try {
                Uri uri = Uri.parse(srcPath);
                // delete returns the number of rows removed. Zero rows is not treated as a
                // failure; only an exception maps to -1.
                deleted = mMainActivity.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                LogUtil.e("PSR GalleryUtils", "deleteVideoWithUri : " + e.getMessage());
                deleted = -1;
            }
            if (deleted == -1) {
                mSRListener.onRecordResult(eventID, -1, "deleteVideoByAlbum");
                return;
            }
        }
        mSRListener.onRecordResult(eventID, 0, "deleteVideoByAlbum");
    }

    /**
     * Returns -1 before init.
     */
    public static int getFdFromUri(String mUri) {
        if (mMainActivity == null) {
            LogUtil.e(TAG, "please initial first");
            return -1;
        }

        int fd = -1;
        try {
            Uri uri = Uri.parse(mUri);
            // Opens the URI read-only and detaches the raw descriptor, so the caller owns the
            // returned fd and must close it. A failed open, or a null descriptor that makes
            // detachFd throw, leaves fd at -1.
            int detachFd = mMainActivity.getContentResolver().openFileDescriptor(uri, "r").detachFd();
            LogUtil.i("PSR GalleryUtils", "pfd : " + detachFd);
            fd = detachFd;
        } catch (Exception e) {
            // 失败时返回 -1
        }
        return fd;
    }

    /**
     * 从Uri获取文件路径
     */
    public static String getFilePathFromUri(String strUri) {
        // Returns an empty string before init but null when parsing or lookup fails or the scheme
        // is neither file nor content, so callers must handle both.
        if (mMainActivity == null) {
            LogUtil.e(TAG, "please initial first");
            return "";
        }
        String path = null;
        try {
            Uri uri = Uri.parse(strUri);
            // A file URI already carries the path and needs no query.
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else if ("content".equals(uri.getScheme())) {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // Document ids here have the form volume:relative path. Only the primary
                    // volume is mapped: for example, primary:DCIM/a.mp4 becomes the external
                    // storage root plus /DCIM/a.mp4, and any other volume leaves path null.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // The download document id is parsed as a number and appended to the public
                    // downloads URI. A non-numeric id throws, and the method then returns null.
                    String documentId = DocumentsContract.getDocumentId(uri);
                    path = PsrUtils.getFilePathFromUri(mMainActivity,
                            ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                    Long.parseLong(documentId)), null, null);
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // Media document ids have the form type:rowId. For example, video:42 selects
                    // the video collection and queries _id=42; an unknown type leaves contentUri
                    // null before the query.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split[0];
                    Uri contentUri = "image".equals(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : "audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
                    path = PsrUtils.getFilePathFromUri(mMainActivity, contentUri, "_id=?", new String[] {split[1]});
                } else {
                    // Any other content authority is queried directly with no selection.
                    path = PsrUtils.getFilePathFromUri(mMainActivity, uri, null, null);
                }
            }
        } catch (Exception e) {
            // 解析失败时返回 null
        }
        return path;
    }

    /**
     * Reports the visible dialog's position as a small JSON string, preferring the float dialog
     * over the bubble. With no visible dialog, or before init, both axes are -1. For example, a
     * float dialog at (0.5, 0.25) gives {"x":0.5, "y":0.25}.
     */
    public static String getRecorderDialogPositionPercent() {
        String res;
        if (mMainActivity != null) {
            RecordDialogManager manager = RecordDialogManager.getInstance();
            PointF p;
            if (manager.floatDialog != null && !manager.floatDialog.dismissed) {
                p = manager.floatDialog.getPosition();
            } else if (manager.bubbleDialog != null && !manager.bubbleDialog.dismissed) {
                p = manager.bubbleDialog.getPosition();
            } else {
                p = new PointF(-1, -1);
            }
            res = "{\"x\":" + p.x + ", \"y\":" + p.y + "}";
        } else {
            res = "{\"x\":-1, \"y\": -1}";
        }
        return res;
    }

    /**
     * Calls the three-argument overload with pandoraInfo set to true.
     */
    public static void getVideoInfo(final int eventID,final String videoPathJson) {
        LogUtil.e(TAG, "GetVideoInfo eventID: " + eventID + " videoPathJson: " + videoPathJson);
        getVideoInfo(eventID, videoPathJson, true);
    }


    /**
     * 初始化
     */
    public static void initScreenRecord(final Activity gameActivity) {
        // Must be called with the host activity before the other entry points; a null activity
        // throws at once.
        if (null == gameActivity) {
            throw new NullPointerException("gameActivity must not be NULL");
        }
        // Clears any earlier listener, so a listener set before this call is dropped.
        // setScreenRecordListener has to follow init, because it also needs mScreenRecordMgr.
        mSRListener = null;
        mMainActivity = gameActivity;
        // The activity and its application context go into the shared holders that the SDK
        // utilities read.
        SrCommon.activity = gameActivity;
        PsrUtils.appContext = gameActivity.getApplicationContext();
        AppHolder.context = gameActivity.getApplicationContext();
        final String tag = ScreenRecordAssistant.TAG;
        // The recorder chosen next depends on FeatureSwitch key 100021, the key
        // enableHighPerformance writes, so that call must come before init to take effect.
        // ScreenRecordMgr is used only when the key is set and the API level is above 26;
        // otherwise ScreenRecordManager is used.
        LogUtil.i(tag, "init screen record with v6.9.0 20250804");
        // 创建编码器
        mScreenRecordMgr =
                FeatureSwitch.isEnabled(100021, false) &&
                        Build.VERSION.SDK_INT > 26 ? new ScreenRecordMgr(gameActivity) :
                        new ScreenRecordManager(gameActivity);

        // 主动校验下key
        PXAuthSdk sdkAgent = PXAuthSdk.getInstance();
        // Init continues even when auth fails. The failure is logged and reported as eventID 6
        // only if a listener is present.
        if (!sdkAgent.verifyAuth()) {
            LogUtil.e(tag, "init auth fail");
            if (mSRListener != null) {
                mSRListener.onRecordResult(6, -1000,
                        "int auth fail");
            }
        }
        //设置生命周期回调
        gameActivity.getApplication().registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    // These callbacks arrive for every activity in the application. Each handler
                    // below first goes through dispatchLifecycleEvent, so only the host activity's
                    // events act or are reported.
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {}

                    @Override
                    public void onActivityStarted(Activity activity) {
                        if (dispatchLifecycleEvent(
                                activity, 1, "onActivityStarted"))
                        {
                            // Reshows the dialog at (-1, -1) when the dialog flow was last used
                            // and lifecycle broadcasting is off. With broadcasting on, the host is
                            // told through event 5 instead and nothing is reshown here.
                            if (mCurType == 2 &&
                                    !mIsActivityLifeCycleEnable)
                            {
                                LogUtil.e(tag, "OnActivityStarted");
                                showRecorderDialog(-1, -1);
                            }
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        if (dispatchLifecycleEvent(
                                activity, 2, "onActivityResumed"))
                        {
                            // Acts only after a matching pause, while isResume is false, and only
                            // when the AppSettings switches are active.
                            if (AppSettings.switches.isActive() && !isResume) {
                                LogUtil.e(tag, "onActivityResumed");
                                isResume = true;
                                mScreenRecordMgr.resumeRecord();
                                FloatRecordDialog dialog = RecordDialogManager.getInstance().floatDialog;
                                if (null != dialog) {
                                    final RecordDialogController controller = dialog.controller;
                                    // Moves the dialog's start time forward by the paused
                                    // interval, so the elapsed time excludes the pause. For
                                    // example, a pause at 10000 ms and a resume at 14000 ms add
                                    // 4000 to startTime; -1 marks that no pause is pending.
                                    if (controller.tempMillis != -1) {
                                        controller.startTime += System.currentTimeMillis() - controller.tempMillis;
                                        controller.tempMillis = -1;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        if (dispatchLifecycleEvent(
                                activity, 3, "onActivityPaused"))
                        {
                            // Any pending activity result counts as stale once the host pauses.
                            mIsActivityResultReady = false;
                            if (AppSettings.switches.isActive() && isResume) {
                                LogUtil.e(tag, "onActivityPaused");
                                isResume = false;
                                mScreenRecordMgr.pauseRecord();
                                FloatRecordDialog dialog = RecordDialogManager.getInstance().floatDialog;
                                if (null != dialog) {
                                    final RecordDialogController controller = dialog.controller;
                                    // Records the pause time only when none is pending (-1), so an
                                    // earlier timestamp is never overwritten.
                                    if (controller.tempMillis == -1) {
                                        controller.tempMillis = System.currentTimeMillis();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

                    @Override
                    public void onActivityStopped(Activity activity) {
                        if (dispatchLifecycleEvent(
                                activity, 4, "onActivityStopped"))
                        {
                            // Acts only when the AppSettings switches are inactive; the pause path
                            // above covers the active case.
                            if (!AppSettings.switches.isActive()) {
                                LogUtil.e(tag, "onActivityStopped mCurType: " + mCurType);
                                // The keep flag or mCurType 1 (from startRecorder) stops recording
                                // with scenario 15. mCurType 2 (the dialog flow) closes the
                                // dialog, which stops recording only if a dialog was open. The
                                // initial 6 does nothing.
                                if (mKeepRecordDialogOnActivityStopped ||
                                        mCurType == 1)
                                {
                                    stopRecorder(15);
                                } else if (mCurType == 2) {
                                    closeRecorderDialog(15);
                                }
                            }
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {}

                    // Reports lifecycle type 1 to 4 (started, resumed, paused, stopped) as eventID
                    // 5, with the callback name as extraInfo. It reports only for the host
                    // activity and only while broadcasting is enabled. The return value tells the
                    // caller whether the activity is the host, whether or not anything was
                    // reported.
                    private boolean dispatchLifecycleEvent(Activity a, int type, String name) {
                        final boolean isGameActivity = a == gameActivity;
                        if (isGameActivity) {
                            if (mSRListener != null && mIsActivityLifeCycleEnable) {
                                mSRListener.onRecordResult(5,
                                        type, name);
                            }
                        }
                        return isGameActivity;
                    }
                }
        );
        // Makes sure the dialog manager singleton exists before it is given the recorder it will
        // drive.
        RecordDialogManager.getInstance();
        RecordDialogManager.recordManager = mScreenRecordMgr;
        //open console
        try {
            // Opens the on-screen console when a debug config file exists in the external cache
            // directory. Failures, such as a null cache directory, are logged and do not abort
            // init.
            Context context = SrCommon.activity;
            if (context != null) {
                final String config = context.getExternalCacheDir().getAbsolutePath()
                        + "/GameJoyRecorder/pixrecord_debug.cfg";
                if (new File(config).exists()) {
                    RecordDialogManager.getInstance().openConsole(context);
                }
            }
        } catch (Exception e) {
            LogUtil.e("PSR SrpUIManager", "e : " + e.getMessage());
        }
    }

    /**
     * 判断是否已显示录制框
     */
    public static boolean isRecorderDialogShow() {
        // A dialog counts as visible when it exists and is not dismissed, for either the float or
        // the bubble dialog.
        LogUtil.e(TAG, "IsRecorderDialogShow");
        RecordDialogManager manager = RecordDialogManager.getInstance();
        return (manager.floatDialog != null && !manager.floatDialog.dismissed) ||
                (manager.bubbleDialog != null && !manager.bubbleDialog.dismissed);
    }

    /**
     * 判断是否正在录制
     */
    public static boolean isRecording() {
        // 102 is the state the listener wrapper sets when eventID 1 arrives with errorCode 1002.
        return RecordState.state == 102;
    }

    public static boolean isUIControlStatus() {
        boolean isControlUI = RecordDialogManager.getInstance().controlUI;
        LogUtil.e(TAG, "isUIControlStatus isControlUI = " + isControlUI);
        return isControlUI;
    }

    /**
     * 锁定录制框
     */
    public static void lockRecorderPosition() {
        LogUtil.e(TAG, "LockRecorderPosition");
        // Writes the lock flag to FeatureSwitch key 100005 on every call, but locks the visible
        // dialogs only on the change from unlocked to locked.
        FeatureSwitch.setBoolean(100005, true);
        RecordDialogManager manager = RecordDialogManager.getInstance();
        if (!manager.positionLocked) {
            manager.positionLocked = true;
            if (manager.floatDialog != null && !manager.floatDialog.dismissed) {
                manager.floatDialog.lockPosition();
            }
            if (manager.bubbleDialog != null && !manager.bubbleDialog.dismissed) {
                manager.bubbleDialog.lockPosition();
            }
        }
    }

    /**
     * 提示存储空间不足
     */
    public static void notifySpaceNotEnough() {
        LogUtil.e(TAG, "NotifySpaceNotEnough");
        // Needs init to read the string resource. The tip is shown only if a float dialog exists,
        // and it is queued to the main thread with 3 passed to ShowTipsTask.
        if (mMainActivity == null) {
            LogUtil.e(TAG, "please invoke init first");
            return;
        }
        String tips = mMainActivity.getResources().getString(R.string.psr_space_not_enough_tips);
        FloatRecordDialog dialog = RecordDialogManager.getInstance().floatDialog;
        if (dialog != null) {
            SrCommon.runOnMainThread(new ShowTipsTask(dialog, tips, 3));
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system result to the permission dialog that is currently open, if any. Only
        // the first permission and grant result are read; empty arrays report "permission not
        // found" as not granted. The dialog is finished even when it has no callback.
        RuntimePermissionDialog dialog = RuntimePermissionDialog.current;
        if (dialog != null) {
            LogUtil.w("PSR RuntimePermissionDialog", "onRequestPermissionsResult is called");
            FileCallback callback = dialog.callback;
            if (callback != null) {
                String permission;
                boolean granted = false;
                if (permissions.length > 0 && grantResults.length > 0) {
                    permission = permissions[0];
                    granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                } else {
                    permission = "permission not found";
                }
                callback.onFinished(permission, granted);
            }
            dialog.finish(dialog.finishState);
        }
    }

    /**
     * 请求权限
     * @param eventID 回调标识
     * @param permission 权限名称，比如WRITE_EXTERNAL_STORAGE
     */
    public static void requestSDKPermission(final int eventID, final String permission) {
        final PXAuthSdk sdkAgent = PXAuthSdk.getInstance();
        if (!sdkAgent.verifyAuth()) {
            if (mSRListener != null) {
                mSRListener.onRecordResult(eventID, -1000,
                        "auth fail");
            }
            return;
        }
        // The result text is this template with the grant flag filled in. For example, CAMERA
        // granted gives {"permission" :"CAMERA", "isGrant": true }.
        final String template = "{\"permission\" :\"" + permission + "\", \"isGrant\": %s }";
        if (mMainActivity == null) {
            return;
        }
        // Below API 23 there are no runtime permissions, so success is reported at once without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            mSRListener.onRecordResult(eventID, 0,
                    String.format(template, true));
        } else {
            // Short names get the android.permission. prefix, so CAMERA becomes
            // android.permission.CAMERA. The request runs on the main thread, and the callback's
            // boolean grant result maps to 0 or -17.
            final String sys_permission = ANDROID_PERMISSION_PREFIX + permission;
            SrCommon.runOnMainThread(
                    new PermissionRequestTask(mMainActivity, new FileCallback() {
                        @Override
                        public void onFinished(String path, boolean isCopied) {
                            mSRListener.onRecordResult(eventID,
                                    isCopied
                                            ? 0
                                            : -17,
                                    String.format(template, isCopied));
                        }
                    }, sys_permission));
        }
    }

    /**
     * 
     * 配置录制纹理信息
     * 
     * 
     * @param textureId 
     *     被录制的GL资源句柄。
     * @param width
     *     被录制的GL资源宽度。
     * @param height
     *     被录制的GL资源高度。
     *
     */
    public static void setCaptureTexture(long textureId, int width, int height) {
        // Logs only while the stored id is still 0, so normally only on the first call. The id,
        // width and height are then always overwritten under keys 102202, 103204 and 103205.
        long old = FeatureSwitch.getLong(102202, 0);
        if (old == 0 && old != textureId) {
            LogUtil.i(TAG, "setCaptureTexture: textureId=" + textureId+" width="+width+
            " height="+height);
        }
        FeatureSwitch.values.put(102202, textureId);
        FeatureSwitch.setInt(103204,
                width);
        FeatureSwitch.setInt(103205,
                height);
        // While recording, the new texture also goes to the recorder at once, stamped with the
        // current nanoTime; the id is narrowed to int for that call.
        if (isRecording()) {
            mScreenRecordMgr.setCaptureTexture(System.nanoTime(), (int) textureId, 0);
        }
    }

    /**
     * 消息回调
     *
     * @param listenerHandle 传-1时通过Unity消息回调，否则回调到native层对应的句柄
     */
    public static void setScreenRecordListener(long listenerHandle)
    {
        // Builds the host-facing listener and installs it through the wrapping overload, so the
        // RecordState bookkeeping still happens before the host sees a result.
        setScreenRecordListener(new OnRecordListener() {
            @Override
            public void onRecordResult(final int eventID, final int errorCode, final String extraInfo) {
                try {
                    // A handle of -1 sends the result to the engine by reflectively calling
                    // UnityPlayer.UnitySendMessage on the SRMessageReceiver object's
                    // onRecordResult. The payload is a JSON string such as
                    // {"eventID":1,"errorCode":1002,"extraInfo":"..."}. Any other value goes to
                    // the native callback as the handle.
                    if (listenerHandle == INVALID_FUNCTION_POINTER) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("eventID", eventID);
                        jsonObject.put("errorCode", errorCode);
                        jsonObject.put("extraInfo", extraInfo);
                        jsonObject.toString();
                        ArrayList items = RecordCache.items;
                        @SuppressLint("StaticFieldLeak") Activity context = UnityPlayer.currentActivity;
                        UnityPlayer.class.getMethod("UnitySendMessage",
                                String.class,
                                String.class,
                                String.class).invoke(null, UNITY_MESSAGE_RECEIVER,
                                UNITY_MESSAGE_RECEIVER_METHOD,
                                jsonObject.toString());
                    } else {
                        nativeOnRecordResult(eventID, errorCode, extraInfo, listenerHandle);
                    }
                } catch (Exception e) {
                    // Reflection or JSON failures are logged, and that result never reaches the
                    // host.
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * 设置视频画质
     *
     * @param qualityFlag 画质标识
     */
    public static void setVideoQuality(int qualityFlag) {
        LogUtil.e(TAG, "SetVideoQuality qualityFlag: " + qualityFlag);
        // Key 100001 is the one getVideoQuality reads back, with a default of 2 when it was never
        // set.
        FeatureSwitch.setInt(100001, qualityFlag);
    }

    /**
     * 设置水印文本及其位置
     *
     * @param watermark 水印文本
     * @param x         水印位置x
     * @param y         水印位置y
     */
    public static void setWatermark(String watermark, float x, float y) {
        // Text and position are only stored; nothing is validated here.
        FeatureSwitch.values.put(100018, watermark);
        FeatureSwitch.setFloat(100019, x);
        FeatureSwitch.setFloat(100020, y);
    }

    /**
     * 停止录制
     */
    public static void stopRecorder() {
        LogUtil.e(TAG, "StopRecorder");
        if (mMainActivity == null) {
            return;
        }
        // Unlike closeRecorderDialog, this stops whatever the dialog state. The direct path uses
        // scenario 14, and the activity-layer path launches RecordControllerActivity with 103.
        RecordState.prepareStop();
        if (mEnableActivityLayer) {
            RecordControllerActivity.launch(103, mMainActivity);
        } else {
            mScreenRecordMgr.stopRecord(14);
        }

    }

    /**
     * 解锁录制框
     */
    public static void unLockRecorderPosition() {
        LogUtil.e(TAG, "UnLockRecorderPosition");
        FeatureSwitch.setBoolean(100005, false);
        RecordDialogManager manager = RecordDialogManager.getInstance();
        // Clears the lock flag unconditionally and cancels any pending lock on visible dialogs.
        manager.positionLocked = false;
        if (manager.floatDialog != null && !manager.floatDialog.dismissed &&
                manager.floatDialog.lockPending)
        {
            manager.floatDialog.lockPending = false;
        }
        if (manager.bubbleDialog != null && !manager.bubbleDialog.dismissed &&
                manager.bubbleDialog.lockPending)
        {
            manager.bubbleDialog.lockPending = false;
        }
    }

    /**
     * 更新小红点状态
     *
     * @param isRedDot 是否显示红点
     */
    public static void updateRedDot(boolean isRedDot) {
        LogUtil.e(TAG, "UpdateRedDot isRedDot: " + isRedDot);
        RecordDialogManager manager = RecordDialogManager.getInstance();
        // Each existing dialog, dismissed or not, gets its static red-dot flag set and a what=1
        // message carrying the Boolean, so its handler applies the change on the handler's own
        // thread.
        if (manager.floatDialog != null) {
            FloatRecordDialog.redDotVisible = isRedDot;
            Message m = Message.obtain();
            m.what = 1;
            m.obj = isRedDot;
            manager.floatDialog.handler.sendMessage(m);
        }
        if (manager.bubbleDialog != null) {
            FloatBubbleDialog.bubbleRedDot = isRedDot;
            Message m = Message.obtain();
            m.what = 1;
            m.obj = isRedDot;
            manager.bubbleDialog.handler.sendMessage(m);
        }
    }

    public static void updateTexture(long textureId, long width, long height) {
    }

    /**
     * Implemented in native code. It receives results for listeners registered with a handle other
     * than -1.
     */
    public static native void nativeOnRecordResult(final int eventID, final int errorCode,
                                                   final String extraInfo, final long resultHandler);

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mScreenRecordMgr != null) {
            // Stores whether the result was RESULT_OK and forwards every result to the recorder;
            // before init the call is ignored entirely.
            mIsActivityResultReady = Activity.RESULT_OK == resultCode;
            mScreenRecordMgr.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 保留接口，当前不做处理
     *
     * @param albumName 相册名
     */
    public static void setAlbumName(String albumName) {
    }

    /**
     * 校验自动检测时间戳参数，不满足要求时输出错误日志
     *
     * @param maxTime    最大的时间范围。
     * @param firstTime  第一个时间戳。
     * @param secondTime 第二个时间戳。
     * @param thirdTime  第三个时间戳。
     */
    public static void setAutoDetectedTimestamp(int maxTime, int firstTime, int secondTime, int thirdTime) {
        // Only checks the values and logs. Nothing is stored. The rule is firstTime < secondTime <
        // thirdTime <= maxTime, e.g. 1000, 2000, 3000 with maxTime 3000 passes.
        if (!( (maxTime >= thirdTime) && (thirdTime > secondTime) && (secondTime > firstTime) )) {
            LogUtil.e(TAG, "no meet the requirement : duration >= thirdFT > secondFT > firstFT");
        }
    }

    /**
     * 设置是否自动选择Profile Level
     *
     * @param enabled false为设置固定的Profile Level
     */
    public static void setAutoProfileLevel(boolean enabled) {
        // Stored under key 100028 for the recorder to read.
        FeatureSwitch.setBoolean(100028, enabled);
    }

    public static void setCaptureSource(int source) {
        LogUtil.i(TAG, "setCaptureSource:" + source);
        if (mScreenRecordMgr != null) {
            // Source changes are ignored while recording and before init.
            if (!isRecording()) {
                mScreenRecordMgr.setCaptureSource(source);
            }
        }
    }

    /**
     * 
     * 设置UE Texture纹理是否上下翻转
     * 
     * 
     * @param flipY 是否上下翻转
     */
    public static void setCaptureTextureFlipY(boolean flipY) {
        LogUtil.i(TAG, "setCaptureTextureFlipY:" + flipY);
        FeatureSwitch.setBoolean(103207, flipY);
    }

    /**
     * 
     * 设置UE Texture纹理格式
     * 
     * 
     * @param format 取值 0 或 1，其他值忽略
     */
    public static void setCaptureTextureFormat(int format) {
        LogUtil.i(TAG, "setCaptureTextureFormat:" + format);
        // 0 and 1 map to the stored values 16 and 17 under key 103208. Any other input returns
        // without writing and keeps the previous value.
        int real_format = 16;
        switch(format) {
            case 0:
                real_format = 16;
                break;
            case 1:
                real_format = 17;
                break;
            default:
                return;
        }

        FeatureSwitch.setInt(103208, real_format);
    }

    /**
     * 
     * 设置封面压缩比例
     * 
     * 
     * @param rate 压缩比例，限制在 0.1 ~ 1.0
     */
    public static void setCoverCompression(float rate) {
        LogUtil.e(TAG, "setCoverCompression compression: " + rate);
        // Clamps the rate into 0.1 to 1.0: 0.05 is stored as 0.1 and 1.5 as 1.0. NaN fails both
        // comparisons and is stored unchanged.
        if(rate < 0.1f) {
            rate = 0.1f;
        }
        if(rate > 1.0f){
            rate = 1.0f;
        }
        FeatureSwitch.setFloat(103209, rate);
    }

    /**
     * 设置截图的宽高
     *
     * @param width  宽度
     * @param height 高度
     */
    public static void setCoverSize(int width, int height) {
        LogUtil.e(TAG, "setCoverSize width: " + width + " height: " + height);
        // A zero or negative side rejects the whole call, so neither the width (100016) nor the
        // height (100017) changes.
        if(width <= 0 || height <= 0){
            return ;
        }
        FeatureSwitch.setInt(100017, height);
        FeatureSwitch.setInt(100016, width);
    }

    /**
     * 设置录制视频帧率
     *
     * @param framerate 范围 25 ~ 120
     */
    public static void setFrameRate(int framerate) {
        LogUtil.i(TAG, "SetFrameRate frameRate: " + framerate);
        // Accepts 25 to 120 inclusive. Values outside that range are logged, and the stored rate
        // is kept.
        if(framerate > 120 || framerate < 25){
            LogUtil.e(TAG, "bitrate is must less than 120 or more than 25");
            return;
        }
        LogUtil.i(TAG, "setFrameRate frameRate:" + framerate);
        FeatureSwitch.setInt(100025, framerate);
    }

    /**
     * 
     * 设置UE内容颜色空间
     * 
     * 
     * @param color_space 取值 0 或 1，其他值忽略
     */
    public static void setGameUseColorSpace(int color_space) {
        LogUtil.i(TAG, "setGameUseColorSpace:" + color_space);
        // 0 maps to 12 and 1 to 13 under key 103206; other inputs return without writing.
        int real_color_space = 12;
        switch(color_space) {
            case 0:
                real_color_space = 12;
                break;
            case 1:
                real_color_space = 13;
                break;
            default:
                return;
        }

        FeatureSwitch.setInt(103206, real_color_space);
    }

    /**
     * 
     * 设置UE内容使用的渲染API
     * 
     * 
     * @param render_api 取值 0 或 1，其他值忽略
     */
    public static void setGameUseRenderAPI(int render_api) {
        LogUtil.i(TAG, "setGameUseRenderAPI:" + render_api);
        // The mapping is reversed from the input order: 1 stores 10 and 0 stores 11 under key
        // 103202. Other inputs change nothing.
        int real_render_api = 11;

        switch(render_api) {
            case 1:
                real_render_api = 10;
                break;
            case 0:
                real_render_api = 11;
                break;
            default:
                return;
        }

        FeatureSwitch.setInt(103202, real_render_api);
    }


    /**
     * 设置是否接收生命周期广播
     *
     * @param enabled 是否接收
     */
    public static void setLifeCycleBroadcastEnable(boolean enabled) {
        LogUtil.i(TAG, "SetLifeCycleBroadcastEnable " + enabled);
        // Read by dispatchLifecycleEvent and onActivityStarted. Turning it off stops lifecycle
        // reports and lets onActivityStarted reshow the dialog.
        mIsActivityLifeCycleEnable = enabled;
    }

    /**
     * 
     * 设置SDK内部Log等级
     * 
     * 
     * @param level 日志等级
     */
    public static void setLoggerLevel(int level) {
        // Applies the same level to both the Java logger and the codec SDK.
        LogUtil.setTraceLevel(level);
        MMCodecSdk.getInstance().SetLogLevel(level);
    }
    /**
     * 设置最小的磁盘剩余空间
     */
    public static void setMinAvailableSpaceMB(int MinAvailableSpace) {
        LogUtil.i(TAG, "SetMinAvailableSpaceMB " + MinAvailableSpace);
        // Ignored before init, because the value goes straight to the recorder rather than into
        // FeatureSwitch.
        if (mScreenRecordMgr != null) {
            mScreenRecordMgr.setMinAvailableSpaceMB(MinAvailableSpace);
        }
    }

    public static void setScreenDrawFrameStatus(boolean drawFrame) {
        LogUtil.i(TAG, "setScreenDrawFrameStatus " + drawFrame);
        Object lock = ScreenCapture.syncLock;
    }

    public static void setScreenRecordListenerForPelroNix() {
        // Alternative to the handle-based overload: forwards every result to
        // PxNative.pxPostMessage, still going through the wrapping overload.
        setScreenRecordListener(new OnRecordListener() {
            @Override
            public void onRecordResult(final int eventID, final int errorCode, final String extraInfo) {
                try {
                    int nativeState = PxNative.a;
                    // The method is looked up by name on every result; lookup or invocation
                    // failures are only logged.
                    Method m = PxNative.class.getMethod("pxPostMessage",
                            int.class,
                            int.class,
                            String.class);
                    m.invoke(null, eventID, errorCode, extraInfo);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * 
     * 设置共享渲染上下文
     * 
     */
    public static void setShareRenderContext() {
        LogUtil.i(TAG, "setShareRenderContext");
        // Ignored before init.
        if (mScreenRecordMgr != null) {
            mScreenRecordMgr.setShareRenderContext();
        }
    }

    /**
     * 设置是否启用系统音频录制
     */
    public static void setSystemAudioEnable(boolean enabled) {
        LogUtil.i(TAG, "SetSystemAudioEnable " + enabled);
        FeatureSwitch.setBoolean(100027, enabled);
    }

    public static void setUseScreenMaxSize(boolean useScreenMaxSize) {
        LogUtil.i(TAG, "SetUseScreenMaxSize" + useScreenMaxSize);
        FeatureSwitch.setBoolean(100029, useScreenMaxSize);
    }

    /**
     * 设置码率
     *
     * @param videoBitrate : 目前的码率取值范围为:1M ~ 20M 单位:bps
     */
    public static void setVideoBitrate(int type, int videoBitrate) {
        LogUtil.i(TAG, "SetVideoBitrate type: " + type + " bitrate: " + videoBitrate);
        // Accepts 1,000,000 to 20,000,000 bps inclusive. Each type has its own key, 101200 + type,
        // so type 3 is stored under 101203; the type itself is not range-checked.
        if(videoBitrate > 20 * 1000 * 1000 || videoBitrate < 1000 * 1000){
            LogUtil.e(TAG, "bitrate is must less than 20000000 or more than 1000000");
            return;
        }
        int qualityKey = 101200 + type;
        {
            LogUtil.i(TAG, "setVideoBitrate type:" + type + ",quality:" + videoBitrate);
            FeatureSwitch.setInt(qualityKey, videoBitrate);
        }
    }

    public static void setVideoOrientation(int orientation) {
        // Orientation changes are ignored while recording.
        if(!isRecording())
        {
            LogUtil.i(TAG, "setVideoOrientation:" + orientation);
            FeatureSwitch.setInt(100022, orientation);
        }
    }

    /**
     * 设置录制视频分辨率
     *
     * @param type       录制类型
     * @param resolution 分辨率
     */
    public static void setVideoResolution(int type, int resolution) {
        LogUtil.i(TAG, "SetVideoResolution type: " + type + " resolution: " + resolution);
        // Delegates to setVideoQuality(type, quality), so the 10 to 4096 range and the key 101100
        // + type apply here too.
        setVideoQuality(type, resolution);
    }

    public static void setWwiseListenerStatus(boolean status) {
        MMCodecSdk.getInstance().SetWwiseListenerStatus(status);
    }

    public static void showConsole() {
        // Passes mMainActivity as it is, so this is meant to follow initScreenRecord.
        RecordDialogManager.getInstance().openConsole(mMainActivity);
    }

    public static void onRecorderTrigger(boolean isStartRecord) {
    }

    /**
     * 显示录制按钮框
     */
    public static void showRecorderDialog(float x, float y) {
        LogUtil.e(TAG, "ShowRecorderDialog x: " + x + " y: " + y);
        PXAuthSdk sdkAgent = PXAuthSdk.getInstance();
        // Auth failure is reported as eventID 6 with -1000, the same pair initScreenRecord and
        // getFreeDiskSpace use.
        if (!sdkAgent.verifyAuth()) {
            LogUtil.e(TAG, "auth fail");
            if (mSRListener != null) {
                mSRListener.onRecordResult(6, -1000,
                        "auth fail");
            }
            return;
        }
        if (mMainActivity == null) {
            return;
        }
        // The dialog opens only when RecordState allows a start. Only then does mCurType become 2,
        // which the start and stop lifecycle callbacks check.
        if (RecordState.canStartRecord()) {
            if (mMainActivity == null) {
                return;
            }
            mCurType = 2;
            RecordDialogManager.getInstance().showDialog(mMainActivity, true, x, y);
        }
    }

    /**
     * 开始录制
     */
    public static boolean startRecorder() {
        LogUtil.e(TAG, "StartRecorder");
        // 主动校验下key
        PXAuthSdk sdkAgent = PXAuthSdk.getInstance();
        // Auth failure is reported on eventID 1, the same event the listener wrapper uses for
        // start results.
        if (!sdkAgent.verifyAuth()) {
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, -1000,
                        "auth fail");
            }
            LogUtil.e(TAG, "auth fail");
            return false;
        }
        if (mMainActivity == null) {
            return false;
        }
        // Returning true only means a start was begun. The outcome arrives later as eventID 1:
        // errorCode 1002 moves RecordState to 102, and any other code resets it to 100 and calls
        // stopServiceIfNeed.
        if (RecordState.canStartRecord()) {
            mCurType = 1;
            if (mEnableActivityLayer) {
                RecordControllerActivity.launch(1,
                        mMainActivity);
            } else {
                mScreenRecordMgr.prepareRecordEnv(1);
            }
            return true;
        }
        return false;
    }

    /**
     * 合并视频
     */
    public static void videoMerge(final int eventID,final String srcPath, final String videoHeader, final String imgTail) {
        LogUtil.e(TAG, "VideoMerge eventID: " + eventID + " srcPath: " + srcPath + " videoHeader: " + videoHeader + " imgTail: " + imgTail);
        // 主动校验下key
        PXAuthSdk sdkAgent = PXAuthSdk.getInstance();
        if (!sdkAgent.verifyAuth()) {
            if (mSRListener != null) {
                mSRListener.onRecordResult(eventID, -1000,
                        "auth fail");
            }
            return;
        }
        if (mMainActivity == null) {
            return;
        }
        // The merge is handed to the UI thread, so this method returns before the merge runs.
        mMainActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mScreenRecordMgr.videoMergeInner(eventID, srcPath, videoHeader, imgTail);
                    }
                });
    }

    /**
     * 合并视频封面图
     */
    public static void videoMergeImage(final int eventID,final String srcPath, final String imgTail
            , final boolean overwrite) {
        LogUtil.e(TAG, "videoMergeImage eventID: " + eventID +
                " srcPath: " + srcPath +
                " imgTail: " + imgTail +
                " isHeader: " + overwrite);
        if (mMainActivity == null) {
            return;
        }
        // Uses the same threading as videoMerge; the overwrite flag is passed through unchanged.
        mMainActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mScreenRecordMgr.videoMergeImage(eventID, srcPath, imgTail, overwrite);
                    }
                });
    }

    /**
     * 关闭录制按钮，并停止录制
     */
    public static void closeRecorderDialog(int scenario) {
        LogUtil.e(TAG, "CloseRecorderDialog");
        if (mMainActivity == null) {
            return;
        }
        RecordState.prepareStop();
        RecordDialogManager manager = RecordDialogManager.getInstance();
        // Stops only when closeDialog reports that a dialog was closed. The scenario, such as 15
        // from onActivityStopped, reaches stopRecord only on the direct path.
        if (manager.closeDialog()) {
            if (mEnableActivityLayer) {
                RecordControllerActivity.launch(103,
                        mMainActivity);
            } else {
                mScreenRecordMgr.stopRecord(scenario);
            }
        }
    }

    /**
     * 获取视频相关信息，结果以Json格式回调
     */
    public static void getVideoInfo(final int eventID, final String videoPathJson, boolean pandoraInfo) {
        // Before init nothing is reported at all. Otherwise the eventID and the pandoraInfo flag
        // go straight to the recorder.
        if (mScreenRecordMgr != null) {
            mScreenRecordMgr.generateVideoInfoJson(eventID, videoPathJson, pandoraInfo);
        }
    }

    /**
     * Wraps the host listener, so every result first updates shared state and, for a finished
     * recording, extraInfo is enriched. Without init the call is ignored and no listener is
     * installed.
     */
    public static void setScreenRecordListener(OnRecordListener listener) {
        if (mScreenRecordMgr == null) {
            return;
        }
        mSRListener =
                new OnRecordListener() {
                    @Override
                    public void onRecordResult(int eventID, int errorCode, String extraInfo) {
                        try {
                            LogUtil.i(TAG,
                                    "eventID : "
                                            + eventID
                                            + ", errorCode : "
                                            + errorCode
                                            + ", extraInfo : "
                                            + extraInfo);

                            // State changes: eventID 1 with 1002 marks recording (102), eventID 1
                            // with any other code resets to 100, and eventID 2 sets 103. All of
                            // these happen before the host sees the result.
                            if (eventID == 1) {
                                if (errorCode == 1002) {
                                    RecordState.state = 102;
                                } else {
                                    RecordState.state = 100;
                                }
                            } else if (eventID == 2) {
                                RecordState.state = 103;
                            }

                            // For eventID 2 with 1000, extraInfo is read as JSON with type and
                            // dest. It is replaced by the recorder's VideoInfo JSON for dest, with
                            // a cover, with type copied over and an rts field holding the current
                            // epoch milliseconds.
                            if (eventID == 2
                                    && errorCode == 1000) {
                                JSONObject json = new JSONObject(extraInfo);
                                int type = json.getInt("type");
                                String destPath = json.getString("dest");
                                // 增加属性 rts
                                long rts = System.currentTimeMillis();
                                VideoCutAudioInfo info = new VideoCutAudioInfo(destPath);
                                info.withCover = true;
                                VideoInfo vi =
                                        mScreenRecordMgr.createOneVideoInfo(info);
                                vi.type = type;
                                JSONObject jsonObject = vi.toJson();
                                jsonObject.put("rts", rts);
                                extraInfo = jsonObject.toString();
                            } else if (eventID == 1
                                    && errorCode != 1002) {
                                mScreenRecordMgr.stopServiceIfNeed();
                            }
                        } catch (Exception e) {
                            // If parsing or enrichment throws, extraInfo keeps its original value,
                            // because it is reassigned only after the last step, and the host is
                            // still called below.
                            LogUtil.e(TAG, e.getMessage());
                        }
                        listener.onRecordResult(eventID, errorCode, extraInfo);
                    }
                };
        // The recorder calls this wrapper, not the host listener directly.
        mScreenRecordMgr.setRecordListener(mSRListener);
    }


    /**
     * 设置录制视频分辨率
     */
    public static void setVideoQuality(int type, int quality) {
        LogUtil.i(TAG, "SetVideoQuality type: " + type + " quality: " + quality);
        // Accepts 10 to 4096 inclusive, under the key 101100 + type. For example, type 1 with 1080
        // stores 1080 under 101101.
        if(quality > 4096 || quality < 10){
            LogUtil.e(TAG, "quality is must less than 4096 or more than 10");
            return ;
        }
        int qualityKey = 101100 + type;
        LogUtil.i(TAG, "setVideoQuality type:" + type + ",quality:" + quality);
        FeatureSwitch.setInt(qualityKey, quality);
    }

    /**
     * 停止录制
     */
    public static void stopRecorder(int scenario) {
        LogUtil.e(TAG, "StopRecorder, reason:" + scenario);
        if (mMainActivity == null) {
            return;
        }
        // Stops unconditionally, unlike closeRecorderDialog; onActivityStopped calls this with
        // scenario 15.
        RecordState.prepareStop();
        if (mEnableActivityLayer) {
            RecordControllerActivity.launch(103,
                    mMainActivity);
        } else {
            mScreenRecordMgr.stopRecord(scenario);
        }
    }

    public static void updateTexture(long renderCallbackPtr, long timeMs, TextureCallback callback) {
    }

    /**
     * 权限校验
     */
    public static int checkSDKPermission(final String permission) {
        // 主动校验下key
        PXAuthSdk sdkAgent = PXAuthSdk.getInstance();
        // Return codes: -1000 for an auth failure, -17 when not initialised or not granted, 0 when
        // granted.
        if (!sdkAgent.verifyAuth()) {
            LogUtil.e(TAG, "auth fail");
            return -1000;
        }
        if (mMainActivity == null) {
            return -17;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // android 6.0以下不需要运行时权限
            return 0;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && "WRITE_EXTERNAL_STORAGE".equals(permission))
            {
                // 在Android Q之后，应用运行时不需要权限来读取和修改共享存储空间的文件
                return 0;
            }
            // Other names are prefixed, so CAMERA is checked as android.permission.CAMERA.
            boolean result = PsrUtils.hasPermission(mMainActivity
                    , ANDROID_PERMISSION_PREFIX + permission);
            return result ? 0 : -17;
        }
    }

    /**
     * 裁剪视频
     */
    public static void clipVideo(int eventID,final String videoEditJson) {
        LogUtil.e(TAG, "clipVideo eventID: " + eventID + " videoEditJson: " + videoEditJson);
        // 主动校验下key
        PXAuthSdk sdkAgent = PXAuthSdk.getInstance();
        if (!sdkAgent.verifyAuth()) {
            if (mSRListener != null) {
                mSRListener.onRecordResult(eventID, -1000,
                        "auth fail");
            }
            return;
        }
        // Same recorder call as generateMomentsVideo, but it passes the caller's eventID instead
        // of -1.
        if (mScreenRecordMgr != null) {
            mScreenRecordMgr.generateMomentVideo(eventID, videoEditJson);
        }
    }


    /**
     * 转换Uri
     *
     * @param eventID         回调标识
     * @param mediaPathFormat, 媒体文件的Uri
     * @param providerAuthor, 该其实是用在FileProvider上面的
     * @param packageName,    目标应用包名
     */
    @SuppressLint("SwitchIntDef")
    public static void convertUri(final int eventID,String mediaPathFormat
            , String providerAuthor, String packageName) {
        // 主动校验下key
        PXAuthSdk sdkAgent = PXAuthSdk.getInstance();
        if (!sdkAgent.verifyAuth()) {
            LogUtil.e(TAG, "auth fail");
            if (mSRListener != null) {
                mSRListener.onRecordResult(eventID, -1000,
                        "auth fail");
            }
            return;
        }
        // mMainActivity is not checked here. A null activity throws inside the try below and is
        // reported as -20 with "Convert Uri FAIL".
        Activity activity = mMainActivity;
        File file = null;
        Uri contentUri = null;
        try {
            Uri fileUri = Uri.parse(mediaPathFormat);
            // Turns the media URI into a file path through the DATA column, then wraps that file
            // in a FileProvider URI under providerAuthor. The cursor is closed on both branches.
            String[] mediaProjection = { MediaStore.MediaColumns.DATA };
            Cursor cursor = activity.getContentResolver()
                    .query(fileUri, mediaProjection, null, null, null);
            // A null cursor or an empty result reports -20 before any sharing checks.
            if (cursor != null && cursor.moveToFirst()) {
                String imagePath;
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    imagePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                LogUtil.i(TAG, "convertUri: Get Media Path: " + imagePath + ". from Uri: " +
                        mediaPathFormat);
                file = new File(imagePath);
                // FileProvider.getUriForFile throws when the file is outside the provider's
                // configured paths, and that case ends in the catch as -20.
                contentUri = FileProvider.getUriForFile(activity,
                        providerAuthor,
                        file);
                LogUtil.i(TAG, "convertUri: Get FileProvider Uri " + contentUri);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                LogUtil.e(TAG, "convertUri: Get Media Path from Uri:" + mediaPathFormat + "FAIL");
                if (mSRListener != null) {
                    mSRListener.onRecordResult(eventID, -20,
                            "Get Media Path from Uri FAIL");
                }
                return;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "convertUri: Convert Uri Error " + e.getMessage());
            e.printStackTrace();
            if (mSRListener != null) {
                mSRListener.onRecordResult(eventID, -20,
                        "Convert Uri FAIL");
            }
            return;
        }
        final String authorizedPackage = packageName;
        // The share intent is built only to ask the package manager which apps can take it; it is
        // not started here.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> ccResList = activity
                .getPackageManager()
                .queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // 检查目标包名是否能处理该分享Intent
        boolean packageSupported = false;
        // The target package must be among the packages of the resolved activities; Objects.equals
        // also accepts a null packageName.
        for (ResolveInfo info : ccResList) {
            if (Objects.equals(info.activityInfo.packageName, authorizedPackage)) {
                packageSupported = true;
                break;
            }
        }
        if (!packageSupported) {
            LogUtil.e(TAG, "convertUri: Not Supported packageName " + packageName);
            if (mSRListener != null) {
                mSRListener.onRecordResult(eventID,
                        -20,
                        "Not Supported packageName");
            }
        } else {
            // Read access is granted only to that package, and then the FileProvider URI string is
            // reported with 0.
            activity.grantUriPermission(authorizedPackage,
                    contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (mSRListener != null) {
                mSRListener.onRecordResult(eventID,
                        0,
                        contentUri.toString());
            }
        }
    }

    /**
     * 使用独立一层Activity承载编码任务
     */
    public static void enableActivityLayer(boolean enable) {
        LogUtil.i(TAG, "EnableActivityLayer:" + enable);
        // Sets both FeatureSwitch key 100023 and the local field; the start and stop calls read
        // the field.
        FeatureSwitch.setBoolean(100023, enable);
        mEnableActivityLayer = enable;
    }

    public static void enableBgmMix(boolean enable) {
        FeatureSwitch.setBoolean(100004, enable);
    }

    public static void enableCodecHighProfile(final boolean enable) {
        LogUtil.i(TAG, "EnableCodecHighProfile " + enable);
        FeatureSwitch.setBoolean(100024, enable);
    }

    public static void enableHighPerformance(boolean enable) {
        // initScreenRecord reads key 100021 to choose the recorder, so this must be called before
        // init to matter.
        FeatureSwitch.setBoolean(100021, enable);
    }

    /**
     * 开启游戏内声音录制
     */
    public static void enableInGameAudio(boolean enable) {
        LogUtil.e(TAG, "EnableInGameAudio enable: " + enable);
        FeatureSwitch.setBoolean(100008, enable);
    }

    /**
     * Handle value that selects the Unity message path in setScreenRecordListener(long).
     */
    private static final long INVALID_FUNCTION_POINTER = -1L;

    /**
     * 
     * 设置是否启用媒体Key Profile
     * 
     */
    public static void enableMediaKeyProfile(boolean enable) {
        LogUtil.i(TAG, "EnableMediaKeyProfile:" + enable);
        FeatureSwitch.setBoolean(100029, enable);
    }

    public static void enableMediaPermissionCache(boolean enable) {
        LogUtil.i(TAG, "EnableMediaPermissionCache " + enable);
        FeatureSwitch.setBoolean(100026, enable);
    }

    public static void enableVariableIsRecording(boolean flag) {
        MMCodecSdk.getInstance().EnableVariableIsRecording(flag);
    }

    /**
     * generateMomentVideo
     * 生成剪辑视频
     *
     * @param clip_edit_json 剪辑参数Json
     */
    public static void generateMomentsVideo(String clip_edit_json) {
        // 主动校验下key
        PXAuthSdk sdkAgent = PXAuthSdk.getInstance();
        // Auth failure is reported on eventID 3, and the recorder receives -1 as the event id.
        if (!sdkAgent.verifyAuth()) {
            if (mSRListener != null) {
                mSRListener.onRecordResult(3,
                        -1000,
                        "auth fail");
            }
            return;
        }
        if (mScreenRecordMgr != null) {
            mScreenRecordMgr.generateMomentVideo(-1, clip_edit_json);
        }
    }

    /**
     * generateVideoCover
     * 生成pandora json 以及 cover
     *
     * @param eventID 回调标识
     * @param videoPathJson 视频路径Json
     */
    public static void generateVideoCover(int eventID, String videoPathJson) {
        // 主动校验下key
        PXAuthSdk sdkAgent = PXAuthSdk.getInstance();
        if (!sdkAgent.verifyAuth()) {
            if (mSRListener != null) {
                mSRListener.onRecordResult(eventID, -1000,
                        "auth fail");
            }
            return;
        }
        if (mScreenRecordMgr != null) {
            // generateVideoCover and getVideoMd5 both call generatePandoraJson, passing true here
            // and false there.
            mScreenRecordMgr.generatePandoraJson(eventID, videoPathJson, true);
        }
    }

    /**
     * 获取采集源
     */
    public static int getCaptureSource() {
        // Returns 0 before init.
        if (mScreenRecordMgr != null) {
            return mScreenRecordMgr.getCaptureSource();
        }
        return 0;
    }

    /**
     * 获取设备信息
     */
    public static String getDeviceInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Build values are read once and kept in the static fields; the SDK int uses 0 to mean
            // not yet read.
            if (mModelName == null) {
                mModelName = Build.MODEL;
            }
            if (mSDKInt == 0) {
                mSDKInt = Build.VERSION.SDK_INT;
            }
            if (mManufacture == null) {
                mManufacture = Build.MANUFACTURER;
            }
            if (mBrand == null) {
                mBrand = Build.BRAND;
            }
            jsonObject.put("SystemVersion", mSDKInt);
            jsonObject.put("DeviceType", mModelName);
            jsonObject.put("Manufacturer", mManufacture);
            jsonObject.put("Brand", mBrand);
            jsonObject.put("SdkVersion", "6.9.0");
        } catch (Exception e) {
            // A JSON error leaves the object partly filled, and it is still returned.
            LogUtil.e(TAG, e.getMessage());
        }

        return jsonObject.toString();
    }

    public static int getFreeDiskSpace() {
        // 主动校验下key
        PXAuthSdk sdkAgent = PXAuthSdk.getInstance();
        // Auth failure returns 0, the same value as a full disk, and also reports eventID 6 with
        // -1000.
        if (!sdkAgent.verifyAuth()) {
            LogUtil.e(TAG, "auth fail");
            if (mSRListener != null) {
                mSRListener.onRecordResult(6,
                        -1000,
                        "auth fail");
            }
            return 0;
        }
        // Available space in MB, narrowed to int.
        return (int) PsrUtils.getAvailableStorageMb();
    }

    public static String getSDKVersion() {
        LogUtil.e(TAG, "getSDKVersion:6.9.0");
        return "6.9.0";
    }

    /**
     * 获取指定Path的md5值
     *
     * @param eventID 回调标识
     * @param videoPathJson 视频路径Json
     */
    public static void getVideoMd5(int eventID, String videoPathJson) {
        LogUtil.e(TAG, "GetVideoMd5 eventID: " + eventID + " videoPathJson: " + videoPathJson);
        if (mScreenRecordMgr != null) {
            mScreenRecordMgr.generatePandoraJson(eventID, videoPathJson, false);
        }
    }

    public static int[] getVideoQuality() {
        // Reads key 100001, written by setVideoQuality(int) with a default of 2, and returns the
        // matching {width, height} from VideoQuality.
        int quality = FeatureSwitch.getInt(100001,
                2);
        VideoQuality videoQuality = new VideoQuality(quality);
        return new int[] {
                videoQuality.videoWidth,
                videoQuality.videoHeight,
        };
    }

    /**
     * 按约 33ms 的间隔判断当前帧是否需要丢弃
     */
    public static boolean isNeedToDropFrame(int type) {
        long valueNS = System.nanoTime();
        if (mLastFrameTime != 0) {
            // Lets through at most one frame per 33 ms. For example, if the last frame was kept at
            // 1,000 ms, a frame at 1,020 ms is dropped without updating the timestamp, and one at
            // 1,040 ms is kept and becomes the new reference.
            if (valueNS - mLastFrameTime < 33_000_000L) {
                return true;
            }
        }
        mLastFrameTime = valueNS;
        return false;
    }

    public static void keepRecordDialogOnBackground(boolean keep) {
        // Only onActivityStopped reads this flag.
        mKeepRecordDialogOnActivityStopped = keep;
    }


    /**
     * 保存图片到指定相册中
     *
     * @param eventID 回调标识
     * @param albumName 自定义的相册名称
     * @param srcPath 图片的存储路径
     */
    public static void moveImageToAlbum(int eventID, String albumName, String srcPath) {
        LogUtil.e(TAG, "MovePictureToAlbum eventID: " + eventID + " albumName: " + albumName + " srcPath: " + srcPath);
        // 主动校验下key
        PXAuthSdk sdkAgent = PXAuthSdk.getInstance();
        if (!sdkAgent.verifyAuth()) {
            LogUtil.e(TAG, "auth fail");
            if (mSRListener != null) {
                mSRListener.onRecordResult(eventID, -1000,
                        "auth fail");
            }
            return;
        }
        if (mMainActivity == null) {
            return;
        }
        // scanSavedMediaFile gets true here and false in moveVideoToAlbum. The scan callback
        // reports 0 with the media URI, or -911 with the path when no URI was produced.
        mScreenRecordMgr.scanSavedMediaFile(eventID, srcPath, albumName, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (uri != null){
                    mSRListener.onRecordResult(eventID, 0, uri.toString());
                }else{
                    mSRListener.onRecordResult(eventID, -911, path);
                }
            }
        }, true);
    }

    /**
     * 保存视频到指定相册中
     *
     * @param eventID 回调标识
     * @param albumName, 自定义的相册名称
     * @param srcPath, 视频的存储路径
     */
    public static void moveVideoToAlbum(final int eventID, String albumName, String srcPath) {
        LogUtil.e(TAG, "MoveVideoToAlbum eventID: " + eventID + " albumName: " + albumName + " srcPath: " + srcPath);
        if (!PXAuthSdk.getInstance().verifyAuth()) {
            LogUtil.e(TAG, "auth fail");
            if (mSRListener != null) {
                mSRListener.onRecordResult(eventID, -1000,
                        "auth fail");
            }
            return;
        }
        if (mMainActivity == null) {
            return;
        }

        // Same as moveImageToAlbum, except the final flag is false.
        mScreenRecordMgr.scanSavedMediaFile(eventID, srcPath, albumName, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (uri != null) {
                    mSRListener.onRecordResult(eventID, 0, uri.toString());
                } else {
                    mSRListener.onRecordResult(eventID,-911, path);
                }
            }
        }, false);
    }

    /**
     *
     * 获取授权相关的SDK版本
     */
    public static String pxaGetSdkVersion() {
        // Thin wrapper over PXAuthSdk that logs the version it returns.
        String version = PXAuthSdk.getInstance().getSDKVersion();
        LogUtil.i(TAG, "pxaGetSdkVersion version:" + version);
        return version;
    }

    public static void pxaLogout() {
        PXAuthSdk.getInstance().verifyDestroy();
    }

    public static int pxaSetSecretKey(String secretKey) {
        // The secret key goes to PXAuthSdk unchanged; only the return code is logged.
        int ret = PXAuthSdk.getInstance().setSecretKey(secretKey);
        LogUtil.i(TAG, "pxaSetSecretKey ret:" + ret);
        return ret;
    }

}
