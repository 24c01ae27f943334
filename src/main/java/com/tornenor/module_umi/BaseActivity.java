package com.tornenor.module_umi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.tornenor.module_umi.Helper.GCloudHelper;
import com.tornenor.module_umi.Helper.ReportHelper;
import com.tornenor.module_umi.Helper.RunningState;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.SplashBgPreloader;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.SplashScreenGateManager;
import com.tornenor.module_umi.UI.Manager.UMIManager;
import com.tornenor.module_umi.Utils.TimeUtils;
import com.unity3d.player.UnityPlayerActivity;

import updatelog.AppLoggers;

/**
 * The launcher activity under the game activity: it shows the launcher (UMIManager) until the
 * launcher's tasks complete, then the game activity creates the Unity player and this activity
 * starts it. The Unity side says when it is ready and when its player may be shown.
 */
public class BaseActivity extends UnityPlayerActivity {
    public boolean m_bInitUnity = false;
    protected boolean m_bDelayStartUnity = false;
    protected boolean m_bLauncherTaskComplete = false;
    protected boolean m_bSplashVideoComplete = false;
    protected boolean m_bVideoFirstFrameReady = false;
    protected boolean m_bUnityStarted = false;
    protected final Handler m_Handler = new Handler(Looper.getMainLooper());
    protected UMIManager m_UMIManager;
    protected SplashScreenGateManager m_SplashGate;

    /** Unity starts only once the launcher's tasks are complete. */
    public void DelayStartUnit() {
        m_bDelayStartUnity = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimeUtils.getInstance().recordAndPrintAppElapsedTime("ActivityOnCreate");
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BaseActivity onCreate, first time: {}", savedInstanceState == null);
        ReportHelper.getInstance().report("UMI_Activity_Start");
        setContentView(R.layout.umi_main_activity);
        handleIntent(getIntent());

        long gcloudStart = TimeUtils.nowMs();
        GCloudHelper.getInstance().initGcloud(this, savedInstanceState);
        ReportHelper.getInstance().report("GCloud_InitCost", "cost_ms", TimeUtils.diffMs(gcloudStart));

        m_SplashGate = new SplashScreenGateManager(m_Handler);
        m_SplashGate.start(this);
        m_UMIManager = new UMIManager();
        m_UMIManager.init(getSupportFragmentManager(), this);
        m_UMIManager.runTasks();
        keepSplashScreenUntilGateOpens();
        if (!m_bDelayStartUnity) {
            StartUnity();
        }
    }

    /**
     * The system splash screen stays until the first frame is drawn: frames are held back until
     * the splash background is ready (or the gate manager forces it), then the launcher is told
     * that the splash screen has left.
     */
    private void keepSplashScreenUntilGateOpens() {
        final View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!SplashBgPreloader.isReady()) {
                    return false;
                }
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                if (m_UMIManager != null) m_UMIManager.onSplashScreenExited();
                return true;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        GCloudHelper.getInstance().onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GCloudHelper.getInstance().onStart();
        if (m_UMIManager != null) m_UMIManager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GCloudHelper.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GCloudHelper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        GCloudHelper.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (m_UMIManager != null) m_UMIManager.onStop();
        GCloudHelper.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (m_SplashGate != null) m_SplashGate.cancel();
        if (m_UMIManager != null) m_UMIManager.onDestroy();
        GCloudHelper.getInstance().onDestroy();
        ReportHelper.getInstance().report("UMI_Client_Close");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GCloudHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GCloudHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void handleIntent(Intent intent) {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BaseActivity handleIntent {}", intent == null ? null : intent.getData());
    }

    /** The launcher is done: the subclass creates the Unity player, then Unity is started. */
    public void OnLauncherTaskComplete() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BaseActivity OnLauncherTaskComplete");
        m_bLauncherTaskComplete = true;
        m_Handler.post(this::StartUnity);
    }

    public void StartUnity() {
        if (m_bUnityStarted || mUnityPlayer == null) {
            return;
        }
        m_bUnityStarted = true;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BaseActivity StartUnity");
        UnityMainThreadPrepared();
    }

    /** Unity's main thread can take the player: the subclass resumes it. */
    public void UnityMainThreadPrepared() {
    }

    public void UnityReady() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BaseActivity UnityReady");
    }

    /** The Unity player takes the screen: the launcher's views leave. */
    public void UMIShowUnityPlayer() {
        runOnUiThread(() -> {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BaseActivity UMIShowUnityPlayer");
            if (m_UMIManager != null) {
                m_UMIManager.destroyAll();
                m_UMIManager = null;
            }
            RunningState.updateCurrentState(104);
            ReportHelper.getInstance().report("UMI_Unity_Show");
            if (mUnityPlayer != null) {
                mUnityPlayer.setVisibility(View.VISIBLE);
                mUnityPlayer.bringToFront();
            }
        });
    }

    /**
     * The splash video has finished or was skipped: its container leaves, uncovering the launcher's
     * background and progress.
     */
    public void onSplashVideoComplete(boolean played) {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BaseActivity onSplashVideoComplete played={}", played);
        m_bSplashVideoComplete = true;
        View splash = findViewById(R.id.splashVideo_container);
        if (splash != null && splash.getParent() instanceof ViewGroup) {
            splash.setVisibility(View.GONE);
            ((ViewGroup) splash.getParent()).removeView(splash);
        }
    }

    public void setVideoFirstFrameReady() {
        m_bVideoFirstFrameReady = true;
    }
}
