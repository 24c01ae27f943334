package com.tornenor.module_umi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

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

    /** Unity starts only once the launcher's tasks are complete. */
    public void DelayStartUnit() {
        m_bDelayStartUnity = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BaseActivity onCreate, first time: {}", savedInstanceState == null);
        handleIntent(getIntent());
        if (!m_bDelayStartUnity) {
            StartUnity();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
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
            if (mUnityPlayer != null) {
                mUnityPlayer.setVisibility(View.VISIBLE);
                mUnityPlayer.bringToFront();
            }
        });
    }

    public void onSplashVideoComplete(boolean played) {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "BaseActivity onSplashVideoComplete played={}", played);
        m_bSplashVideoComplete = true;
    }

    public void setVideoFirstFrameReady() {
        m_bVideoFirstFrameReady = true;
    }
}
