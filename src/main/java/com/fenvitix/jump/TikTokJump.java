/*
 * Opens the TikTok app from the game through the TTGP jump service. openTikTok wraps its work in a
 * task that runs once TikTokAuth reports TTGP as initialized. Only when the task runs does it
 * fetch the service and the current activity. If either is missing, or the call throws, it only
 * logs, so callers never receive a result.
 */
package com.fenvitix.jump;

import android.app.Activity;

import com.bytedance.tiktok.game.api.TTGPSdk;
import com.bytedance.tiktok.game.api.base.IJumpService;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.auth.TikTokAuth;
import com.fenvitix.foundation.INTLLog;

/**
 * 通过 TTGP SDK 的 {@code IJumpService} 跳转到 TikTok。
 */
public class TikTokJump {

    public TikTokJump() {
        INTLLog.i("TikTokJump created");
    }

    /**
     * 通过 {@link TikTokAuth#ensureTTGPInitialized} 确保 TTGP 已 init，然后执行传入的任务；
     * 初始化失败时只记录日志。
     */
    private void ensureInitAndRun(final Runnable task) {
        TikTokAuth.ensureTTGPInitialized(task, new TikTokAuth.InitErrorCallback() {
            @Override
            public void onInitFailed(int errorCode, String errorMessage) {
                INTLLog.e("TikTokJump TTGP SDK init failed: " + errorCode + ", " + errorMessage);
            }
        });
    }

    /**
     * 使用当前 Activity 打开 TikTok。
     */
    public void openTikTok() {
        INTLLog.i("TikTokJump openTikTok");
        ensureInitAndRun(new Runnable() {
            @Override
            public void run() {
                try {
                    // The service is looked up inside the task, after initialization, and a null
                    // service is logged and treated as a failed jump rather than an error.
                    IJumpService service = TTGPSdk.getService(IJumpService.class);
                    if (service == null) {
                        INTLLog.e("TikTokJump openTikTok: IJumpService is null");
                        return;
                    }
                    // The activity is read when the task runs, so it is whichever activity INTLSDK
                    // holds at that moment, not the one current when openTikTok was called.
                    Activity activity = INTLSDK.getActivity();
                    if (activity == null) {
                        INTLLog.e("TikTokJump openTikTok: no available context");
                        return;
                    }
                    service.openTikTok(activity);
                    INTLLog.i("TikTokJump openTikTok done");
                } catch (Throwable e) {
                    INTLLog.e("TikTokJump openTikTok failed: " + e.getMessage());
                }
            }
        });
    }
}
