package com.fenvitix.auth;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitix.common.TikTokDeepLinkUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.reward.TikTokTTGPRewardHandler;

/**
 * Activity that receives the TikTok authorization deep link.
 *
 * <p>It forwards the Intent to {@link TikTokAuth#handleTikTokAuthIntent(Intent)}
 * so the TikTok SDK can process the authorization result.
 */
public class TikTokAuthResponseActivity extends AppCompatActivity {
    private static final String TAG = "TikTokAuthResponseActivity";

    /**
     * Forward the deep link to TikTokAuth
     * @param intent The intent containing the deep link data
     */
    private void handleAuthDeepLink(Intent intent) {
        INTLLog.i("TikTokAuthResponseActivity received DeepLink, data: "
                + (intent != null ? intent.getData() : "null"));

        if (intent == null) {
            INTLLog.e("TikTokAuthResponseActivity intent is null");
            return;
        }

        TikTokAuth.handleTikTokAuthIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        INTLLog.i("TikTokAuthResponseActivity onCreate, deeplink received");
        // Sampled before forwarding because handling the intent may end the reward flow. The main
        // activity is brought forward only when no reward flow was running when the link arrived.
        boolean rewardFlowInProgress = TikTokTTGPRewardHandler.getInstance().isRewardFlowInProgress();
        handleAuthDeepLink(getIntent());
        if (!rewardFlowInProgress) {
            TikTokDeepLinkUtils.bringMainActivity(this, TAG);
        }
        // Finishes in every case, including a null intent, so this activity never stays on screen.
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        INTLLog.i("TikTokAuthResponseActivity onNewIntent, deeplink received");
        // Same rule as onCreate: reward state is read before the intent is handled.
        boolean rewardFlowInProgress = TikTokTTGPRewardHandler.getInstance().isRewardFlowInProgress();
        handleAuthDeepLink(intent);
        if (!rewardFlowInProgress) {
            TikTokDeepLinkUtils.bringMainActivity(this, TAG);
        }
        finish();
    }
}
