/*
 * Initializes Google Play Games once per process and launches PgsNudgeActivity on top of the
 * current game activity. initAndNudge first runs the one-time init on the given activity's
 * Application, then claims the nudge flag and hands off to attemptNudge. attemptNudge posts to the
 * main thread and retries while INTLSDK has no usable activity. Two AtomicBoolean flags are the
 * shared state: sInitialized is never cleared, while sNudged is cleared again when the launch
 * gives up or throws, so a later initAndNudge can try once more.
 */
package com.fenvitix.pgs;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.PlayGamesSdk;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

import java.util.concurrent.atomic.AtomicBoolean;

public final class GooglePGSController {
    /**
     * Counts retries after the first attempt, so with 3 there are at most four attempts in total.
     */
    private static final int MAX_NUDGE_RETRIES = 3;
    private static final long NUDGE_RETRY_DELAY_MS = 500L;
    /**
     * Set once by compareAndSet and never reset, so PlayGamesSdk.initialize runs at most once even
     * if several threads call initAndNudge together.
     */
    private static final AtomicBoolean sInitialized = new AtomicBoolean(false);
    private static final AtomicBoolean sNudged = new AtomicBoolean(false);

    private GooglePGSController() {}

    private static void initIfNeeded(Activity activity) {
        if (activity == null) {
            INTLLog.e("[PGS] initIfNeeded: activity is null");
            return;
        }
        if (sInitialized.compareAndSet(false, true)) {
            INTLLog.i("[PGS] PlayGamesSdk.initialize()");
            PlayGamesSdk.initialize(activity.getApplication());
        } else {
            INTLLog.i("[PGS] initIfNeeded: already initialized");
        }
    }

    // 初始化 PlayGamesSdk，并在首次调用时拉起 PgsNudgeActivity
    // 返回值：true 表示之前已经 nudge 过、本次未拉起；其余情况（包括 activity 为空）返回 false
    public static boolean initAndNudge(Activity activity) {
        initIfNeeded(activity);
        if (activity == null) {
            INTLLog.e("[PGS] initAndNudge: activity is null");
            return false;
        }
        if (sNudged.compareAndSet(false, true)) {
            attemptNudge(0);
            return false;
        } else {
            INTLLog.i("[PGS] initAndNudge: already nudged");
            return true;
        }
    }

    private static void attemptNudge(int retryCount) {
        // The first attempt is posted with no delay and each retry 500 ms after the previous one,
        // so the fourth and last attempt runs about 1.5 s after the first.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                Activity activity = INTLSDK.getActivity();
                // The launch uses INTLSDK's current activity, not the one passed to initAndNudge,
                // and skips an activity that is finishing or destroyed.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    INTLLog.i("[PGS] Launching PgsNudgeActivity");
                    Intent intent = new Intent(activity, PgsNudgeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The NO_ANIMATION flag together with overridePendingTransition(0, 0)
                    // suppresses the transition. The result comes back under request code 1001.
                    activity.startActivityForResult(intent, 1001);
                    activity.overridePendingTransition(0, 0);
                } else if (retryCount < MAX_NUDGE_RETRIES) {
                    int next = retryCount + 1;
                    INTLLog.w("[PGS] initAndNudge: activity invalid, retry " + next + "/" + MAX_NUDGE_RETRIES);
                    attemptNudge(next);
                } else {
                    INTLLog.e("[PGS] initAndNudge: activity still invalid after " + MAX_NUDGE_RETRIES + " retries, giving up");
                    // Clearing the flag lets the next initAndNudge call try the nudge again
                    // instead of returning true as already nudged.
                    sNudged.set(false);
                }
            } catch (Throwable e) {
                INTLLog.e("[PGS] Failed to launch PgsNudgeActivity: " + e.getMessage());
                sNudged.set(false);
            }
        }, retryCount == 0 ? 0L : NUDGE_RETRY_DELAY_MS);
    }
}
