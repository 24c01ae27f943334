package com.fenvitix.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.common.TikTokDeepLinkUtils;
import com.fenvitix.foundation.INTLLog;

/**
 * A lightweight Activity that receives the reward-bind deep link.
 *
 * This Activity does <b>not</b> navigate further. Its sole responsibility
 * is to set the pending flag and bring the main Activity back to the
 * foreground. The deep link data is only logged, never used for navigation.
 */
public class TikTokTTGPRewardBindActivity extends Activity {

    private static final String TAG = "TikTokTTGPRewardBindActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());
        // Finishing at once keeps this activity from staying on the back stack; it shows nothing
        // of its own.
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A repeat deep link delivered to an existing instance sets the flag again and finishes
        // the same way.
        handleIntent(intent);
        finish();
    }

    private void handleIntent(Intent intent) {
        android.net.Uri data = (intent != null) ? intent.getData() : null;
        INTLLog.i(TAG + ": Received reward-bind deeplink: " + data);

        // Mark as pending now; the flag is promoted to a real bind request
        // once both login state and deeplink are ready. See
        // TikTokTTGPRewardHandler for the state machine details.
        TikTokTTGPRewardHandler.setPendingRewardBind(true);

        // Only the static flag is set here, so no bind starts until the handler reads that flag.
        TikTokDeepLinkUtils.bringMainActivity(this, TAG);
    }
}
