/*
 * Runs the launcher stage inside a Unity player activity before the game takes over the screen.
 * onCreate builds a full-screen layout and a FragmentHelper, checks the LauncherConfig, adds
 * background and progress-bar fragments and a splash video, then either runs the DCM native task
 * directly or initializes GCloud and the native engine, which is ticked on the main thread every
 * 16 ms. EventBus events and the public AndroidThunkJava_ methods drive the progress bar,
 * background, message boxes and announcements, each on the UI thread through meFragmentHelper. The
 * Wukong and DCM flags must both be set before OnLauncherTaskComplete runs, at most once. The
 * launcher UI and engine are torn down only after the splash has finished and RemoveLauncherUI has
 * marked Unity ready.
 */
package com.calteza.module_launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import bq.ccs;
import bq.hok;

import com.calteza.module_launcher.DCMPS.DCMManager;
import com.calteza.module_launcher.DCMPS.EnvironmentProvider;
import com.calteza.module_launcher.DCMPS.OnTaskCompleted;
import com.calteza.module_launcher.Fragments.AnnouncementFragment;
import com.calteza.module_launcher.Fragments.BackgroundFragment;
import com.calteza.module_launcher.Fragments.FatMessageBoxFragment;
import com.calteza.module_launcher.Fragments.LoadingFragment;
import com.calteza.module_launcher.Fragments.ProgressbarFragment;
import com.calteza.module_launcher.Fragments.SplashVideoFragment;
import com.calteza.module_launcher.Helper.CurrentActivity;
import com.calteza.module_launcher.Helper.Event;
import com.calteza.module_launcher.Helper.EventBus;
import com.calteza.module_launcher.Helper.FragmentHelper;
import com.calteza.module_launcher.Helper.FragmentNameEnum;
import com.calteza.module_launcher.Helper.HttpHelper;
import com.calteza.module_launcher.Helper.RunningState;
import com.calteza.module_launcher.Helper.ThreadHelper;
import com.calteza.module_launcher.Helper.WukongHelper;
import com.calteza.module_launcher.Utils.FileUtils;
import com.calteza.module_launcher.Utils.NetworkUtils;
import com.calteza.module_launcher.Utils.SystemUtils;
import com.calteza.module_launcher.Utils.TimeUtils;
import com.tencent.gcloud.GCloud;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listens on the EventBus as an Observer, so update() receives every event type the constructor
 * registers for. InitLauncherConfig must be called before onCreate, because onCreate reads
 * meConfig fields without a null check.
 */
public class BaseActivity extends UnityPlayerActivity implements Observer {

    private static final String TAG = "BaseActivity";
    /**
     * Set only when the build is not debuggable; cleared by removeSplashVideo or
     * terminateLauncher.
     */
    private SplashVideoFragment mSplashVideoFragment;
    /**
     * Fires on its own timer thread, so its task only posts work to meTickHandler rather than
     * calling native code directly.
     */
    private Timer meTickTimer;
    /**
     * Bound to the main looper, so every native tick runs on the UI thread; null until
     * setupTickHandlerAndTimer and again after cancelTimerAndCleanHandler.
     */
    private Handler meTickHandler;
    public boolean meLauncher;
    /**
     * One of the two conditions tryRemoveLauncher needs; set only by the splash completion
     * runnable.
     */
    private boolean meSplashPlayComplete;
    /**
     * Copied from meConfig.UseLauncher in onCreate; picks the branch taken in startCalteZa.
     */
    private boolean meUsingLauncher;
    /**
     * The other condition for tryRemoveLauncher; only RemoveLauncherUI sets it.
     */
    private boolean meIsUnityReady;
    /**
     * True only after GCloud.Instance.initialize succeeded; gates forwarding of pause, resume and
     * restart to GCloud and is cleared in onDestroy.
     */
    private boolean meGcloudIsReady = false;
    /**
     * Assigned in onCreate only after the config check passes, before anything reads it through
     * FileUtils.checkFileExists.
     */
    AssetManager meAssetMgr;
    private DCMManager mDCMManager;
    /**
     * Null before onCreate and after removeFragmentsSafely; every UI method checks it, so once it
     * is cleared those calls do nothing.
     */
    private FragmentHelper meFragmentHelper;
    /**
     * Must be set through InitLauncherConfig before onCreate runs.
     */
    private LauncherConfig meConfig; // flavor config define
    /**
     * Last text passed to AndroidThunkJava_SetProgressBarText, kept so a progress bar created
     * later starts with it instead of being blank.
     */
    private String cached_progress_bar_msg = "";
    private String cached_progress_bar_detail_msg ="";
    /**
     * Set once Wukong reports completion, or at once when the Wukong switch is off; compareAndSet
     * keeps repeated reports harmless.
     */
    private final AtomicBoolean meWukongInitComplete = new AtomicBoolean(false);
    /**
     * Set when the DCM task succeeds, fails, or is skipped for missing assets;
     * checkAllTaskComplete and StopLauncherEngine both wait on it.
     */
    private final AtomicBoolean meDCMFinishState = new AtomicBoolean(false);
    // Set once when the launcher completion work is started, so it runs only one time.
    private final AtomicBoolean meLauncherTaskStarted = new AtomicBoolean(false);

    /**
     * A null config is rejected and any config already stored is kept.
     */
    public void InitLauncherConfig(LauncherConfig inConfig){
        if(inConfig == null){
            hok.launcher.error(hok.launcher.cat.common,"InitLauncherConfig: check config first!");
            return;
        }
        meConfig = inConfig;
    }

    /**
     * Registration happens at construction, before onCreate, so events posted early still reach
     * update(); unregisterEvents removes exactly these five types.
     */
    public BaseActivity() {
        EventBus.getInstance().register("EventUpdateProgress", this);
        EventBus.getInstance().register("EventInitUnpackProgress", this);
        EventBus.getInstance().register("EventFatMessageState", this);
        EventBus.getInstance().register("EventHideProgress",this);
        EventBus.getInstance().register("EventWukongInitComplete",this);

    }

    @Override
    public void update(Observable o, Object arg) {
        // Each case casts event.getData() to the type its sender uses, int, boolean or nothing;
        // data of another type throws ClassCastException here.
        Event event = (Event) arg;
        switch (event.getType()) {
            case "EventWukongInitComplete":
                int state = (int)event.getData();
                hok.launcher.info(hok.launcher.cat.common,"Wukong init complete state is :  " + state);
                meWukongInitComplete.compareAndSet(false,true);
                HttpHelper.getInstance().post("base_activity", "wukong init state : " + state);
                // May be the second of the two flags to arrive, so completion is rechecked here as
                // well as after the DCM task.
                checkAllTaskComplete();
                break;
            case "EventFatMessageState":
                // AndroidThunkJava_CreateFatMessageBox posts false, so the progress bar is hidden
                // while a fat message box is shown.
                boolean state2 = (boolean)event.getData();
                hok.launcher.info(hok.launcher.cat.common,"On fatMessage state set progress state : " + state2);
                showProgressbarFragment(state2);
                break;
            case "EventUpdateProgress":
                int progress = (int) event.getData();
                AndroidThunkJava_UpdateProgressBarProgress(progress);
                break;
            case "EventInitUnpackProgress":
                // Shows the localized unpack prompt with an empty detail line and makes sure the
                // progress bar is visible.
                String currentInitEnvPrompt = SystemUtils.getStringByName("unpack_brief");
                AndroidThunkJava_SetProgressBarText(currentInitEnvPrompt, "");
                showProgressbarFragment(true);
                break;
            case "EventHideProgress":
                hok.launcher.info(hok.launcher.cat.common,"Hide progress ");
                showProgressbarFragment(false);
                break;
            default:
                break;
        }
    }

    private void showProgressbarFragment(boolean isShow)
    {
        // Posted to the UI thread because EventBus events can arrive from any thread.
        runOnUiThread(()->{
            if(meFragmentHelper != null){
                meFragmentHelper.showFragmentByTag(FragmentNameEnum.Fragment_Progressbar.name(), isShow);
            }else
            {
                hok.launcher.error(hok.launcher.cat.common,"meFragmentHelper is null when trying to hide progress");
            }
        });
    }

    /**
     * Both calls only post to the UI thread, so meFragmentHelper must already exist when this
     * runs.
     */
    private void createLauncherUI() {
        hok.launcher.info(hok.launcher.cat.common,"On createLauncherUI");
        AndroidThunkJava_CreateBackground();
        AndroidThunkJava_CreateProgressBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        hok.launcher.info(hok.launcher.cat.common,"On onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        hok.launcher.info(hok.launcher.cat.common,"On onRestoreInstanceState");
    }

    @Override
    protected void onStart() {
        super.onStart();
        hok.launcher.info(hok.launcher.cat.common,"On onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        hok.launcher.info(hok.launcher.cat.common,"On onStop");
    }

    /**
     * Resets the splash and Unity flags so a recreated activity waits for both again before
     * tearing down the launcher.
     */
    private void onCreateCommon() {
        meLauncher = true;
        meSplashPlayComplete = false;
        meIsUnityReady = false;
    }

    private void configureActivityLayout() {
        setContentView(R.layout.activity_calteza_main);
        // Immersive flags hide the status and navigation bars while the layout flags let content
        // draw behind them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The cutout mode field exists only from API 28, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * True when any id is zero or any required string is empty; for example GameId 0 makes
     * onCreate stop early. A null string field would throw here rather than count as incomplete.
     */
    private boolean isLauncherConfigIncomplete() {
        return meConfig.GameId == 0
                || meConfig.ChannelId == 0
                || meConfig.GameKey.isEmpty()
                || meConfig.UpdateUrl.isEmpty()
                || meConfig.VersionFilePath.isEmpty()
                || meConfig.GamePredownloadPath.isEmpty();
    }
    /**
     * With the switch off the Wukong flag is set at once, so completion waits only on DCM;
     * otherwise it is set later by EventWukongInitComplete.
     */
    private void initWukong()
    {
        if (WukongHelper.getInstance().getWukongSwitch()){
            WukongHelper.getInstance().initWukongWithThread();
        }else{
            meWukongInitComplete.compareAndSet(false,true);
        }
    }

    /**
     * Order matters: layout, then fragment helper, then config check, then UI, splash and engine,
     * because each step reads state set by the one before.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("ActivityOnCreate");
        onCreateCommon();
        initWukong();
        HttpHelper.getInstance().post("base_activity", "onCreate");
        if (savedInstanceState == null) {
            hok.launcher.info(hok.launcher.cat.common,"BaseActivity onCreate on the first time.");
        } else {
            hok.launcher.info(hok.launcher.cat.common,"BaseActivity onCreate on savedInstanceState");
        }

        configureActivityLayout();
        // The helper must exist before createLauncherUI, since every UI method checks it and skips
        // when it is null.
        meFragmentHelper = FragmentHelper.getInstance(getSupportFragmentManager(), R.id.fragment_container, this);

        // Check if necessary config is complete
        if (isLauncherConfigIncomplete()) {
            hok.launcher.error(hok.launcher.cat.common,"Incomplete launcher config.");
            // Returning here leaves only the layout and Wukong running: no splash, no engine, and
            // meAssetMgr stays null.
            return;
        }

        meUsingLauncher = meConfig.UseLauncher;
        // Only logs; startCalteZa still runs and takes the direct DCM path.
        if (!meUsingLauncher) {
            hok.launcher.error(hok.launcher.cat.common,"onCreate: meUsingLauncher state is False !");
        }

        // Needed before addSplashVideo, whose completion path calls OnSplashVideoComplete and
        // reads this manager.
        meAssetMgr = getApplication().getAssets();
        createLauncherUI();
        addSplashVideo();
        // Must be set before startCalteZa, because runDCMNativeTask uses it immediately on the
        // non-launcher path.
        mDCMManager = DCMManager.getInstance();
        startCalteZa();
        TimeUtils.getInstance().printElapsedTime("ActivityOnCreate");
    }

    /**
     * In debuggable builds the video is skipped and the completion runnable runs at once on the
     * calling thread; otherwise it runs when the fragment reports the video finished.
     */
    private void addSplashVideo() {
        try {
            boolean debuggable = SystemUtils.isDebuggable(this);
            Runnable onSplashVideoComplete = () -> {
                // Set before tryRemoveLauncher reads it, so the splash condition holds when that
                // check runs.
                meSplashPlayComplete = true;
                removeSplashVideo();
                OnSplashVideoComplete();
                // Only logs; the background was already shown by OnSplashVideoComplete.
                if (!meDCMFinishState.get()) {
                    hok.launcher.info(hok.launcher.cat.common,"onVideoComplete ShowBackground");
                }
                hok.launcher.info(hok.launcher.cat.common,"BaseActivity onVideoComplete play state is : " + !debuggable + ", meConfig.UseLauncher : " + meConfig.UseLauncher);
                tryRemoveLauncher();
            };

            if (!debuggable) {
                mSplashVideoFragment = SplashVideoFragment.newInstance(meConfig.SplashVideoPath, this);
                mSplashVideoFragment.setSplashVideoListener(videoFile -> onSplashVideoComplete.run());
                mSplashVideoFragment.AddToParent();
            } else {
                onSplashVideoComplete.run();
            }
        } catch (Exception e) {
            // If the exception comes before the completion runnable runs, meSplashPlayComplete
            // stays false and tryRemoveLauncher cannot pass from the splash side.
            Log.e(TAG, "Error adding splash video: " + e.getMessage());
        }
    }

    private void removeSplashVideo() {
        runOnUiThread(() -> {
            // Skips all view changes once the activity is finishing.
            if (isFinishing()) {
                Log.e(TAG, "Activity is finishing");
                return;
            }

            if (mSplashVideoFragment != null) {
                mSplashVideoFragment.RemoveFromParent();
                mSplashVideoFragment = null;
            }

            FrameLayout splashVideoContainer = findViewById(R.id.splashVideo_container);
            ViewGroup rootFrameLayout = findViewById(R.id.rootFrameLayout);
            if (rootFrameLayout == null || splashVideoContainer == null) {
                Log.e(TAG, "splashVideoContainer or rootFrameLayout is null.");
                return;
            }

            // Check if the splashVideoContainer has a parent
            if (splashVideoContainer.getParent() instanceof ViewGroup) {
                splashVideoContainer.setVisibility(View.GONE); // Hide before removal
                ((ViewGroup) splashVideoContainer.getParent()).removeView(splashVideoContainer);
            } else {
                Log.e(TAG, "splashVideoContainer does not have a parent.");
            }
        });
    }

    /**
     * The background is always shown; the progress bar is shown only when assetsInfo.json exists
     * in the assets and no fat message box fragment is present.
     */
    public void OnSplashVideoComplete() {
        hok.launcher.info(hok.launcher.cat.common,"OnSplashVideoComplete inform game");
        TimeUtils.getInstance().printElapsedTime("SplashVideoFragment");
        AndroidThunkJava_ShowBackground();
        // Show the progress bar only when assets info exists and no fat message box is shown
        if (FileUtils.checkFileExists(meAssetMgr, "assetsInfo.json")) {
            if (meFragmentHelper != null
                    && meFragmentHelper.findFragmentByTag(FragmentNameEnum.Fragment_fatMessageBox.getTag()) == null) {
                AndroidThunkJava_ShowProgressBar();
            }
        }
    }

    /**
     * Returns the persistent path with "/launcher" appended and creates that folder on every call.
     */
    private String getUpdatePath() {
        String updatePath = FileUtils.getPersistentPath(this) + "/launcher";
        FileUtils.createFolderWithPath(updatePath);
        return updatePath;
    }

    /**
     * Returns true only when GCloud initializes; a failure is logged, reported over HTTP, and
     * leaves meGcloudIsReady false.
     */
    private boolean initGcloud(){
        hok.launcher.info(hok.launcher.cat.common,"BaseActivity initGcloud startCalteZa");
        boolean initSuccess = GCloud.Instance.initialize((getApplicationContext()));
        if (!initSuccess) {
            hok.launcher.info(hok.launcher.cat.common,"GCloudActivity init fail");
            HttpHelper.getInstance().post("baseActivity", "GCloudActivity init fail");
        }else{
            meGcloudIsReady = true;
            return true;
        }
        return false;
    }

    private void startCalteZa() {
        HttpHelper.getInstance().post("base_activity", "launcher enable : " + meUsingLauncher);
        hok.launcher.info(hok.launcher.cat.common,"On startCalteZa meUsingLauncher " + meUsingLauncher );
        if (!meUsingLauncher) {
            TimeUtils.getInstance().recordAndPrintAppElapsedTime("NotUseLauncherBefDCM");
            runDCMNativeTask();
        } else {
            // Without GCloud the launcher path cannot run, so the activity finishes before any
            // native engine setup.
            if(!initGcloud()){
                finish();
                return;
            }
            initNecessaryPaths();
            setLocale();
            // Both settings default to false when the key is absent.
            boolean enableSni = ccs.get_settings_value_bool("launcher_enableSNI", false);
            boolean enableGCloudLog = ccs.get_settings_value_bool("launcher_enableGcloudLog", false);
            // Engine init receives the config ids, key and update URL, so paths and locale are set
            // first and the CSB paths right after.
            JNIBridge.initEngineGcloud(meConfig.GameId, meConfig.ChannelId, meConfig.GameKey, meConfig.UpdateUrl, enableSni, enableGCloudLog, meConfig.GTestAppversion);
            initGameCsbPaths();
            // Version file and Languages are extracted before the engine starts, and the tick
            // timer is set up only after nativeStartCalteZa.
            extractAssetFolders();
            hok.launcher.info(hok.launcher.cat.common,"nativeStartCalteZa");
            JNIBridge.nativeStartCalteZa();
            TimeUtils.getInstance().recordAndPrintAppElapsedTime("CalteZaUI");
            HttpHelper.getInstance().post("base_activity", "nativeStartCalteZa");
            // Ticking starts only after nativeStartCalteZa, so the engine is never ticked before
            // it has started.
            setupTickHandlerAndTimer();
        }
    }

    /**
     * getExternalFilesDir can return null when external storage is unavailable, in which case the
     * internal files path is passed for both.
     */
    private void initNecessaryPaths() {
        String assetPath = getFilesDir().getPath();
        File externalFilesDir = getExternalFilesDir(null);
        String externalPath = externalFilesDir != null ? externalFilesDir.getPath() : assetPath;
        String apkPath = getPackageResourcePath();
        String persistentPath = FileUtils.getPersistentPath(this);
        JNIBridge.initEngineNecessaryPaths(this, assetPath, externalPath, apkPath, persistentPath);
    }

    /**
     * Below API 24 the older single locale field is used; from API 24 the first entry of the
     * locale list replaces it.
     */
    private void setLocale() {
        Locale currentLocale = getResources().getConfiguration().locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = getResources().getConfiguration().getLocales().get(0);
        }
        JNIBridge.nativeSetLocale(currentLocale.getLanguage(), currentLocale.getScript(), currentLocale.getCountry());
    }

    /**
     * The update folder comes from getUpdatePath and the predownload folder is created here; the
     * DCM path from the config is passed as given.
     */
    private void initGameCsbPaths() {
        String updateEnv = getUpdatePath();
        String dcmEnv = meConfig.TargetCsbPath;
        String predownloadEnv = meConfig.GamePredownloadPath;
        FileUtils.createFolderWithPath(predownloadEnv);
        JNIBridge.initGameCsbPaths(updateEnv, dcmEnv, predownloadEnv);
    }

    /**
     * Copies the version file and the Languages folder from the APK assets into the internal files
     * directory before the engine starts.
     */
    private void extractAssetFolders() {
        String filesDir = getFilesDir().getPath();
        FileUtils.extractAssetFolder(meAssetMgr, meConfig.VersionFilePath, filesDir + File.separator + "/Version.txt");
        FileUtils.extractAssetFolder(meAssetMgr, "Languages", filesDir + File.separator + "Languages");
    }

    /**
     * The timer thread is not a daemon; after a 16 ms delay it posts a tick every 16 ms, about 62
     * per second, to the main looper, and each tick catches its own exception so one failure does
     * not stop later ticks.
     */
    private void setupTickHandlerAndTimer() {
        meTickHandler = new Handler(Looper.getMainLooper());
        meTickTimer = new Timer("LauncherTimer", false);
        TimerTask tickTask = new TimerTask() {
            @Override
            public void run() {
                // cancelTimerAndCleanHandler can null the handler while a task is already running
                // on the timer thread, hence the check.
                if (meTickHandler != null) {
                    meTickHandler.post(() -> {
                        try {
                            JNIBridge.nativeTickCalteZa();
                        } catch (Exception e) {
                            Log.e(TAG, "Error in nativeTickCalteZa: " + e.getMessage());
                        }
                    });
                } else {
                    Log.e(TAG, "meTickHandler is null, cannot post runnable");
                }
            }
        };
        // schedule uses fixed delay; the task only posts, so it finishes quickly and the interval
        // stays near 16 ms.
        meTickTimer.schedule(tickTask, 16, 16);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared first so no GCloud lifecycle forwarding happens during teardown.
        meGcloudIsReady = false;
        hok.launcher.info(hok.launcher.cat.common,"On onDestroy");
        terminateLauncher();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hok.launcher.info(hok.launcher.cat.common,"On onNewIntent");
        // Forwarded to GCloud even when meGcloudIsReady is false.
        GCloud.Instance.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause and set on resume, so removeViewSafely finds no activity, and removes
        // nothing, while this one is paused.
        CurrentActivity.getInstance().setActivity(null);
        hok.launcher.info(hok.launcher.cat.common,"On onPause");
        if(meGcloudIsReady)
            GCloud.Instance.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CurrentActivity.getInstance().setActivity(this);
        hok.launcher.info(hok.launcher.cat.common,"On onResume");
        if(meGcloudIsReady)
            GCloud.Instance.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        hok.launcher.info(hok.launcher.cat.common,"On onRestart");
        if(meGcloudIsReady)
            GCloud.Instance.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hok.launcher.info(hok.launcher.cat.common,"On onActivityResult");
        // Forwarded to GCloud even when meGcloudIsReady is false.
        GCloud.Instance.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The callback is registered before the task starts so completion or failure cannot be missed.
     * The native task runs only when assetsInfo.json exists and the manager is initialized;
     * otherwise local assets are cleaned and completion runs directly.
     */
    private void runDCMNativeTask() {

        mDCMManager.setTaskCompleteCallback(new OnTaskCompleted() {
            @Override
            public void onTaskCompleted() {
                hok.launcher.info(hok.launcher.cat.common,"On DCM task complete");
                handleTaskCompletion(true);
            }

            @Override
            public void onTaskFailed(int errorCode) {
                hok.launcher.error(hok.launcher.cat.common,"On DCM task fail code: " + errorCode);
                HttpHelper.getInstance().post("dcm_task", "onTaskFailed code: " + errorCode);
                handleTaskCompletion(false, errorCode);
            }

            // On failure errorCodes[0] is the code from onTaskFailed; the success call passes none
            // and never reads the array.
            private void handleTaskCompletion(boolean success, int... errorCodes) {
                // Set on both success and failure, so StopLauncherEngine can proceed even after a
                // failed task.
                meDCMFinishState.compareAndSet(false,true);
                hok.launcher.info(hok.launcher.cat.common,"DCM remove progress");
                AndroidThunkJava_RemoveProgressBar();
                if (success) {
                    hok.launcher.info(hok.launcher.cat.common,"DCM native Task complete");
                    OnDCMTaskComplete();
                } else {
                    // After a failure the launcher never reaches OnLauncherTaskComplete from this
                    // path; the message box offers only an exit.
                    showDCMFailMessageBox(errorCodes[0]);
                }
            }
        });

        RunningState.updateCurrentState(101);
        boolean isAssetExists = FileUtils.checkFileExists(meAssetMgr, "assetsInfo.json");
        boolean DCMInitialized = mDCMManager.isInitialized();
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("DCMTask");
        if (isAssetExists && DCMInitialized) {
            hok.launcher.info(hok.launcher.cat.common,"Contains assetsInfo runDCMNativeTask");
            HttpHelper.getInstance().post("dcm_task", "runDCMNativeTask");
            mDCMManager.runNativeTask();
        } else {
            // This branch skips the Wukong wait and calls OnLauncherTaskComplete on the current
            // thread instead of posting it.
            boolean isSuccess = EnvironmentProvider.getInstance().cleanAllLocalAssets();
            hok.launcher.info(hok.launcher.cat.common,"Assets info not exists, clean local assets state is : " + isSuccess);
            HttpHelper.getInstance().post("base_activity", "So file has not been compressed.");
            meDCMFinishState.compareAndSet(false,true);
            // Shares meLauncherTaskStarted with checkAllTaskComplete, so whichever gets there
            // first runs completion and the other does nothing.
            if (meLauncherTaskStarted.compareAndSet(false, true)) {
                OnLauncherTaskComplete();
            }
        }
    }

    /**
     * Hides the progress bar through the event before starting DCM, which removes it again once
     * the task ends.
     */
    public void AndroidThunkJava_OnUpdateComplete() {
        hok.launcher.info(hok.launcher.cat.common,"OnUpdateComplete runDCMNativeTask.");
        HttpHelper.getInstance().post("base_activity", "onUpdateComplete, DCM start");
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("OnUpdateComplete");
        EventBus.getInstance().post(new Event("EventHideProgress", null));
        runDCMNativeTask();
    }

    /**
     * Builds a one-button box whose only value is "0"; it is skipped when the helper is gone or
     * the activity is finishing or destroyed.
     */
    private void showDCMFailMessageBox(int meFailState) {
        runOnUiThread(() -> {
            try {
                // Construct the message and button details
                String message = "DCM fail, code: " + meFailState;
                String[] buttonNames = { "Exit" };
                String[] buttonValues = { "0" };

                hok.launcher.info(hok.launcher.cat.common,message);

                // Ensure the activity is in a valid state before proceeding
                if (meFragmentHelper == null || !isActivityActive()) {
                    return;
                }

                // Create and add the FatMessageBoxFragment
                FatMessageBoxFragment fatMessageBoxFragment
                        = FatMessageBoxFragment.exitInstance(message, buttonNames, buttonValues);

                meFragmentHelper.addFragmentToActivity(
                        fatMessageBoxFragment,
                        FragmentNameEnum.Fragment_fatMessageBox.getTag()
                );
            } catch (Exception e) {
                Log.e("showDCMFailMessageBox", "Error when showing DCM fail message box", e);
            }
        });
    }

    /**
     * cancel stops future runs, purge drops cancelled tasks, and removeCallbacksAndMessages(null)
     * discards ticks already queued on the main looper; a second call finds both fields null and
     * does nothing.
     */
    private void cancelTimerAndCleanHandler() {
        if (meTickTimer != null) {
            meTickTimer.cancel();
            meTickTimer.purge();
            meTickTimer = null;
        }
        if (meTickHandler != null) {
            meTickHandler.removeCallbacksAndMessages(null);
            meTickHandler = null;
        }
    }

    /**
     * Reached from onDestroy and from StopLauncherEngine. Events are unregistered before the
     * EventBus instance is destroyed, and ticking stops before the native stop is queued.
     */
    private void terminateLauncher() {
        HttpHelper.getInstance().post("base_activity", "terminateLauncher");
        TimeUtils.getInstance().printElapsedTime("CalteZaUI");
        unregisterEvents();
        cancelTimerAndCleanHandler();
        if (mSplashVideoFragment != null) {
            mSplashVideoFragment.RemoveFromParent();
            mSplashVideoFragment = null;
        }
        if (mDCMManager != null) {
            mDCMManager.Reset();
        }
        EventBus.destroyInstance();
        // Posted to the main looper, so the stop runs after the current main-thread work rather
        // than inside it.
        new Handler(Looper.getMainLooper()).post(() -> {
            hok.launcher.info(hok.launcher.cat.common,"NativeStopCalteZa.");
            JNIBridge.nativeStopCalteZa();
        });
        // Other threads are stopped before GCloud and HttpHelper are shut down.
        ThreadHelper.stopAllThreads();
        GCloud.Instance.onDestroy();
        HttpHelper.getInstance().shutdown();
        hok.launcher.info(hok.launcher.cat.common,"terminateLauncher.");
    }

    /**
     * While DCM has not finished the engine keeps running, and only onDestroy stops it.
     */
    private void StopLauncherEngine() {
        if (!meDCMFinishState.get()) {
            return;
        }
        hok.launcher.info(hok.launcher.cat.common,"StopLauncherEngine.");
        terminateLauncher();
    }

    public void AndroidThunkJava_OnCalteZaUpdateTaskFinished()
    {
        hok.launcher.info(hok.launcher.cat.common,"OnCalteZaUpdateTaskFinished");
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("UpdateTaskFinished");
    }

    private void unregisterEvents() {
        EventBus.getInstance().unregister("EventUpdateProgress", this);
        EventBus.getInstance().unregister("EventInitUnpackProgress", this);
        EventBus.getInstance().unregister("EventFatMessageState", this);
        EventBus.getInstance().unregister("EventHideProgress", this);
        EventBus.getInstance().unregister("EventWukongInitComplete", this);
    }

    /**
     * Called from both the splash completion and RemoveLauncherUI, so whichever comes second
     * passes. Example: splash done first gives true and false, so nothing happens;
     * RemoveLauncherUI then makes both true, and the engine stops and the UI is removed.
     */
    private void tryRemoveLauncher() {

        hok.launcher.info(hok.launcher.cat.common,
                "tryRemoveLauncher meSplashPlayComplete : "
                + meSplashPlayComplete  + " meIsUnityReady :"
                + meIsUnityReady);

        if (meSplashPlayComplete && meIsUnityReady) {
            hok.launcher.info(hok.launcher.cat.common,"RemoveLauncherUI");
            StopLauncherEngine();
            TimeUtils.getInstance().printElapsedTime("CalteZaUI");
            // Fragments are removed before the root view, and FragmentHelper's shared instance is
            // destroyed only after its fragments are gone.
            runOnUiThread(() -> {
                removeFragmentsSafely();
                removeViewSafely();
                FragmentHelper.destroyInstance();
            });
        }
    }

    private void removeFragmentsSafely() {
        try {
            if(meFragmentHelper != null){
                meFragmentHelper.removeAllFragments();
                // Clearing the field makes every later AndroidThunkJava_ UI call a no-op.
                this.meFragmentHelper = null;
            }
        } catch (Exception e) {
            Log.e("Fragment Removal", "Exception during fragment removal: " + e.getMessage(), e);
        }
    }

    private void removeViewSafely() {
        try {
            // Reads the activity from CurrentActivity, which onResume sets, instead of using this.
            Activity ca = CurrentActivity.getInstance().getActivity();
            if (ca == null) {
                Log.d(TAG, "RemoveViewSafely: currentActivity is null");
                return;
            }
            View rootView = ca.findViewById(R.id.rootFrameLayout);
            if (rootView == null) {
                Log.d(TAG, "RemoveViewSafely: can't find rootFrameLayout");
                return;
            }
            // The cast assumes the root view's parent is a ViewGroup; any exception is caught and
            // logged below.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                rootView.setVisibility(View.GONE);
                parent.removeView(rootView);
            }else
            {
                Log.d(TAG, "RemoveViewSafely: parentView is null");
            }
        } catch (Exception e) {
            Log.e("View Removal", "Exception during view removal: " + e.getMessage(), e);
        }
    }

    /**
     * Marks Unity ready and then tries removal, which succeeds only if the splash has also
     * completed.
     */
    public void RemoveLauncherUI() {
        meIsUnityReady = true;
        RunningState.updateCurrentState(106);
        TimeUtils.getInstance().printElapsedTime("START_INIT_Unity");
        tryRemoveLauncher();
    }

    private void OnDCMTaskComplete() {
        HttpHelper.getInstance().post("dcm_task", "DCM task complete");
        TimeUtils.getInstance().printElapsedTime("DCMTask");
        checkAllTaskComplete();
    }

    /**
     * The compareAndSet is evaluated last so the started flag is not used up while a task is still
     * pending. Example: Wukong done and DCM not yet, the check stops at the second flag and
     * started stays false; when DCM finishes both are true and the swap succeeds once.
     */
    private void checkAllTaskComplete() {
        if (meWukongInitComplete.get() && meDCMFinishState.get()
                && meLauncherTaskStarted.compareAndSet(false, true)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Posted to the main looper because Wukong events and DCM callbacks may arrive on
            // other threads.
            mainHandler.post(this::OnLauncherTaskComplete);
        }
    }

    /**
     * Replaces the progress bar with the loading fragment, then posts EventHideProgress so
     * update() also hides any progress fragment that is still present.
     */
    public void OnLauncherTaskComplete() {
        AndroidThunkJava_RemoveProgressBar();
        addLoadingFragment();
        HttpHelper.getInstance().post("base_activity", "OnLauncherTaskComplete");
        hok.launcher.info(hok.launcher.cat.common,"OnLauncherTaskComplete");
        RunningState.updateCurrentState(105);
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("START_INIT_Unity");
        EventBus.getInstance().post(new Event("EventHideProgress", null));
    }

    /**
     * Posted to the UI thread; skipped once meFragmentHelper has been cleared.
     */
    private void addLoadingFragment() {
        runOnUiThread(() -> {
            if (meFragmentHelper != null) {
                hok.launcher.info(hok.launcher.cat.common,"addLoadingFragment");
                LoadingFragment loadingFragment = new LoadingFragment();
                meFragmentHelper.addFragmentToActivity(loadingFragment, FragmentNameEnum.Fragment_Loading.getTag(), true);
            }
        });
    }

    /**
     * RemoveLauncherUI marks Unity ready and queues UI removal, then System.exit(0) ends the
     * process straight after.
     */
    public void AndroidThunkJava_RequestExit() {
        hok.launcher.error(hok.launcher.cat.common,"AndroidManual_RequestExit");
        RemoveLauncherUI();
        System.exit(0);
    }

    public void AndroidThunkJava_GoToMarket(String url) {
        hok.launcher.info(hok.launcher.cat.common,"Go to market " + url);
        SystemUtils.redirectToStore(this, url);
    }

    public int AndroidThunkJava_GetNetworkConnectionType() {
        // Returns the NetworkUtils value unchanged.
        return NetworkUtils.getNetworkConnectionType();
    }

    /**
     * Returns early when a background fragment is already added, so repeated calls never stack
     * duplicates.
     */
    public void AndroidThunkJava_CreateBackground() {
        runOnUiThread(() -> {
            if (meFragmentHelper != null) {
                hok.launcher.info(hok.launcher.cat.common,"Create background");
                if (isActivityActive()) {
                    Fragment existingBackgroundFragment
                            = meFragmentHelper.findFragmentByTag(FragmentNameEnum.Fragment_Background.getTag());
                    if (existingBackgroundFragment != null && existingBackgroundFragment.isAdded()) {
                        hok.launcher.info(hok.launcher.cat.common,"Background already exists");
                        return; // Background fragment already exists and is added
                    }
                    BackgroundFragment backgroundFragment = new BackgroundFragment();
                    meFragmentHelper.addFragmentToActivity(
                            backgroundFragment,
                            FragmentNameEnum.Fragment_Background.getTag(),
                            false);
                }
            }
        });
    }

    /**
     * Only changes visibility; the fragment must already have been created.
     */
    public void AndroidThunkJava_ShowBackground() {
        runOnUiThread(() -> {
            if (meFragmentHelper != null && isActivityActive()) {
                hok.launcher.info(hok.launcher.cat.common,"Show background");
                meFragmentHelper.showFragmentByTag(FragmentNameEnum.Fragment_Background.getTag(), true);
            }
        });
    }

    public void AndroidThunkJava_RemoveBackground() {
        runOnUiThread(() -> {
            if (meFragmentHelper != null && isActivityActive()) {
                hok.launcher.info(hok.launcher.cat.common,"Remove background");
                meFragmentHelper.removeFragmentByTag(FragmentNameEnum.Fragment_Background.getTag());
            }
        });
    }

    /**
     * After adding the box it posts EventFatMessageState false, which hides the progress bar;
     * OnSplashVideoComplete also checks for this tag before showing progress.
     */
    public void AndroidThunkJava_CreateFatMessageBox(String title, String message, String[] buttonNames, String[] buttonStates, int imageResId) {
        runOnUiThread(() -> {
            if (meFragmentHelper != null && isActivityActive() ) {
                hok.launcher.info(hok.launcher.cat.common,"Create fat messagebox");
                FatMessageBoxFragment fatMessageBoxFragment = FatMessageBoxFragment.newInstance(title, message, buttonNames, buttonStates, imageResId);
                meFragmentHelper.addFragmentToActivity(fatMessageBoxFragment, FragmentNameEnum.Fragment_fatMessageBox.getTag());
                EventBus.getInstance().post(new Event("EventFatMessageState",false));
            }
        });
    }

    public void AndroidThunkJava_RemoveFatMessageBox() {
        runOnUiThread(() -> {
            if (meFragmentHelper != null && isActivityActive()) {
                hok.launcher.info(hok.launcher.cat.common,"Remove fat messagebox");
                meFragmentHelper.removeFragmentByTag(FragmentNameEnum.Fragment_fatMessageBox.getTag());
            }
        });
    }

    /**
     * False once the activity is finishing or destroyed; fragment transactions are skipped in that
     * state.
     */
    private boolean isActivityActive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * A new bar takes the cached texts and starts at "0", so text set before creation is not lost.
     */
    public void AndroidThunkJava_CreateProgressBar() {
        runOnUiThread(() -> {
            if (meFragmentHelper != null && isActivityActive()) {
                hok.launcher.info(hok.launcher.cat.common,"Create progressbar");

                Fragment existingProgressbarFragment = meFragmentHelper.findFragmentByTag(FragmentNameEnum.Fragment_Progressbar.getTag());

                if (existingProgressbarFragment != null && existingProgressbarFragment.isAdded()) {
                    return; // Progressbar fragment already exists and is added
                }
                ProgressbarFragment progressbarFragment = ProgressbarFragment.newInstance(cached_progress_bar_msg, cached_progress_bar_detail_msg, "0");
                meFragmentHelper.addFragmentToActivity(progressbarFragment, FragmentNameEnum.Fragment_Progressbar.getTag(), false);
            }
        });
    }

    public void AndroidThunkJava_ShowProgressBar() {
        runOnUiThread(() -> {
            if (meFragmentHelper != null && isActivityActive()) {
                hok.launcher.info(hok.launcher.cat.common,"Show progressbar");
                meFragmentHelper.showFragmentByTag(FragmentNameEnum.Fragment_Progressbar.getTag(), true);
            }
        });
    }

    public void AndroidThunkJava_SetProgressBarText(final String msg,  final String detailMsg) {
        // Cached on the calling thread before posting, so a bar created later picks up this text
        // even if none exists now.
        cached_progress_bar_msg = msg;
        cached_progress_bar_detail_msg = detailMsg;
        runOnUiThread(() -> {
            if (meFragmentHelper != null && isActivityActive()) {
                hok.launcher.info(hok.launcher.cat.common,"Set progressbar text, message : {0}, detailMessage : {1}", msg, detailMsg);
                ProgressbarFragment progressbarFragment =
                        (ProgressbarFragment) meFragmentHelper.findFragmentByTag(FragmentNameEnum.Fragment_Progressbar.getTag());

                if (progressbarFragment != null && progressbarFragment.isAdded()) {
                    progressbarFragment.updateProgressBarText(msg, detailMsg);
                }
            }
        });
    }

    /**
     * The update is dropped without error when no progress bar fragment is added.
     */
    public void AndroidThunkJava_UpdateProgressBarProgress(int progress) {
        runOnUiThread(() -> {
            if (meFragmentHelper != null && isActivityActive()) {
                ProgressbarFragment progressbarFragment =
                        (ProgressbarFragment) meFragmentHelper.findFragmentByTag(FragmentNameEnum.Fragment_Progressbar.getTag());

                if (progressbarFragment != null && progressbarFragment.isAdded()) {
                    progressbarFragment.updateProgressBarProgress(progress);
                }
            }
        });
    }

    /**
     * Unlike AndroidThunkJava_SetProgressBarText, this does not update the cached text, so a bar
     * created later starts without it.
     */
    public void AndroidThunkJava_UpdateProgressBarMessage(String message, String detailMessage) {
        runOnUiThread(() -> {
            if (meFragmentHelper != null && isActivityActive()) {
                ProgressbarFragment progressbarFragment =
                        (ProgressbarFragment) meFragmentHelper.findFragmentByTag(FragmentNameEnum.Fragment_Progressbar.getTag());

                if (progressbarFragment != null && progressbarFragment.isAdded()) {
                    progressbarFragment.updateProgressBarMessage(message, detailMessage);
                }
            }
        });
    }

    /**
     * Removes the fragment instead of hiding it, so showing progress again needs
     * AndroidThunkJava_CreateProgressBar first.
     */
    public void AndroidThunkJava_RemoveProgressBar() {
        runOnUiThread(() -> {
            if (meFragmentHelper != null && isActivityActive()) {
                hok.launcher.info(hok.launcher.cat.common,"Remove progressbar");
                meFragmentHelper.removeFragmentByTag(FragmentNameEnum.Fragment_Progressbar.getTag());
            }
        });
    }

    /**
     * No check for an existing announcement, so each call adds a new fragment under the same tag.
     */
    public void AndroidThunkJava_ShowAnnouncement(String title, String announcement) {
        runOnUiThread(() -> {
            if (meFragmentHelper != null && isActivityActive()) {
                hok.launcher.info(hok.launcher.cat.common,"Show announcement");
                AnnouncementFragment announcementFragment = AnnouncementFragment.newInstance(title, announcement);
                meFragmentHelper.addFragmentToActivity(announcementFragment, FragmentNameEnum.Fragment_Announcement.getTag());
            }
        });
    }

    /**
     * Removes by tag, so only the fragment found under that tag is removed.
     */
    public void AndroidThunkJava_HideAnnouncement() {
        runOnUiThread(() -> {
            if (meFragmentHelper != null && isActivityActive()) {
                hok.launcher.info(hok.launcher.cat.common,"Hide announcement");
                meFragmentHelper.removeFragmentByTag(FragmentNameEnum.Fragment_Announcement.getTag());
            }
        });
    }
}
