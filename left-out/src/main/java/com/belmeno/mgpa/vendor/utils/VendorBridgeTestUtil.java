/*
 * Drives the registered vendor game callbacks with fixed sample values on a timer, so the bridge's
 * listener handling can be exercised without real vendor events. The setters store the listeners,
 * and autoTest starts a single-thread schedule that calls each non-null one.
 */
package com.belmeno.mgpa.vendor.utils;

import com.huawei.game.gamekit.GameManager;
import com.samsung.android.game.gamelibnew.GameServiceHelper;
import com.xiaomi.boostersdk.SystemCallback;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VendorBridgeTestUtil {
    // for test
    private static GameServiceHelper.Listener sSamsungListener = null; // 三星自动回调
    private static GameManager.GameCallBack sHuaweiListener = null;// 华为自动回调
    private static SystemCallback sXiaoMiListener = null;
    /**
     * One worker thread, so ticks run one after another.
     */
    private static ScheduledExecutorService scheduledExecutorService = new ScheduledThreadPoolExecutor(1);

    public static void autoTest() {
        if (scheduledExecutorService != null) {
            // First run comes after 3 seconds, then every 3 seconds. Each autoTest call adds
            // another periodic task, so two calls double the events. If a listener throws, that
            // task's later runs are suppressed.
            scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (sSamsungListener != null) {
                        sSamsungListener.resultCallBack(1, 1);
                        sSamsungListener.systemCallBack(1);
                    }
                    if (sHuaweiListener != null) {
                        sHuaweiListener.a("sdfadf");
                    }
                    if (sXiaoMiListener != null) {
                        sXiaoMiListener.systemCallback("dfadf", "adfas");
                    }
                }
            }, 3, 3, TimeUnit.SECONDS);
        }
    }

    public static void setHuaweiListener(GameManager.GameCallBack gameCallBack) {
        VendorBridgeTestUtil.sHuaweiListener = gameCallBack;
    }

    public static void setSamsungListener(GameServiceHelper.Listener listener) {
        VendorBridgeTestUtil.sSamsungListener = listener;
    }

    public static void setXiaoMiListener(SystemCallback xiaoMiListener) {
        sXiaoMiListener = xiaoMiListener;
    }
}
