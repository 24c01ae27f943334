package com.fenvitix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenvitix.auth.TikTokAuth;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.reward.TikTokTTGPRewardHandler;

/**
 * TikTok reward lifecycle observer.
 * Consumes the static pending-jump flag and executes a pending jump
 * on the appropriate lifecycle callbacks.
 *
 * - onCreate/onNewIntent/onStart: consume the static pending flag
 * - onResume: execute the pending jump on the main thread if ready
 */
public class TikTokLifeCycleObserver implements ILifeCycle {

    /**
     * onCreate, onStart and onNewIntent all consume the pending flag, so it is consumed on
     * whichever entry path runs first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Consume static pending flag
        TikTokTTGPRewardHandler.getInstance().consumeStaticPendingFlag();
    }

    @Override
    public void onStart() {
        // Consume static pending flag
        TikTokTTGPRewardHandler.getInstance().consumeStaticPendingFlag();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Consume static pending flag as soon as a new Intent arrives.
        TikTokTTGPRewardHandler.getInstance().consumeStaticPendingFlag();
    }

    @Override
    public void onResume() {
        // Post to the main looper so the pending jump runs after resume completes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TikTokTTGPRewardHandler.getInstance().executePendingJumpIfReady();
            }
        });
    }

    /**
     * The TikTok app's login answer comes back to the game activity with request code 0
     * (TikTokAuthLauncher); it goes to the login waiting for it. The rest are empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            TikTokAuth.handleTikTokAuthIntent(data != null ? data : new Intent());
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
