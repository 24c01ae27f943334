package com.fenvitix.reward;

import android.app.Activity;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.jump.TikTokJump;

/**
 * TikTok TTGP Reward binding handler.
 *
 * The reward deep link lands in a lightweight
 * {@link TikTokTTGPRewardBindActivity} that only sets a pending-reward flag.
 * That flag is then consumed here to gate bind initiation.
 *
 * <h3>State machine:</h3>
 * Bind is <b>only</b> triggered when BOTH conditions are true:
 * <ol>
 *   <li><b>Condition A</b>: the user has completed a login
 *       (via {@link #onLoginCompleted()}).</li>
 *   <li><b>Condition B</b>: the deeplink has been received
 *       (via {@link #onDeeplinkReceived()} or the static pending flag).</li>
 * </ol>
 *
 * Regardless of bind success/failure, <b>after the bind terminates</b>
 * the flag is cleared, {@code mRewardFlowInProgress} is reset, and the app
 * jumps back to TikTok.
 */
public class TikTokTTGPRewardHandler {

    private static final String TAG = "TikTokTTGPRewardHandler";

    private static volatile TikTokTTGPRewardHandler sInstance;

    /** Flag set by {@link #setPendingRewardBind(boolean)}. */
    private static volatile boolean sPendingRewardBind = false;

    // ── Condition tracking ──

    /** Condition A: login completed successfully. */
    private volatile boolean mHasCompletedLogin = false;

    /**
     * Condition B: deeplink arrived OR static pending flag exists.
     * Runtime MUST ONLY check this field — never the static flag directly.
     */
    private volatile boolean mPendingTikTokRewardsBind = false;

    /** True while the current reward flow (bind + waiting for termination) is active. */
    private volatile boolean mRewardFlowInProgress = false;

    /** Deferred jump-back flag when bind is skipped (same channel). */
    private volatile boolean mPendingOpenTikTok = false;

    private TikTokTTGPRewardHandler() {}

    /**
     * The volatile field plus the second null check inside the lock make sure only one instance is
     * created across threads.
     */
    public static TikTokTTGPRewardHandler getInstance() {
        if (sInstance == null) {
            synchronized (TikTokTTGPRewardHandler.class) {
                if (sInstance == null) {
                    sInstance = new TikTokTTGPRewardHandler();
                }
            }
        }
        return sInstance;
    }

    // ── Core trigger logic — the ONLY place that initiates bind ──

    /**
     * Check whether current login channel is already TikTok (channel id 43).
     */
    private boolean isCurrentLoginChannelTikTok() {
        try {
            INTLAuthResult authResult = INTLAuth.getAuthResult();
            // A null auth result, or any exception from the lookup, counts as not TikTok, so the
            // bind path is taken.
            return authResult != null
                    && authResult.channelid_ == 43;
        } catch (Exception e) {
            INTLLog.e(TAG + ": isCurrentLoginChannelTikTok exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Execute the "jump back to TikTok" on the UI thread.
     *
     * <p>Dispatches the jump via {@link Activity#runOnUiThread(Runnable)}
     * when possible, and falls back to a direct call if
     * {@link INTLSDK#getActivity()} is not available.
     */
    private void openTikTokOnUiThread() {
        Activity activity = INTLSDK.getActivity();
        // Without an activity, the jump runs directly on the calling thread instead of the UI
        // thread.
        if (activity == null) {
            INTLLog.e(TAG + ": openTikTokOnUiThread — INTLSDK.getActivity() is null, "
                    + "maybe cannot jump back to TikTok");
            new TikTokJump().openTikTok();
            return;
        }
        INTLLog.i(TAG + ": openTikTokOnUiThread — posting to UI thread via runOnUiThread");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new TikTokJump().openTikTok();
            }
        });
    }

    /**
     * THE ONLY entry point that initiates a TikTok bind.
     * Called after either condition changes — checks both conditions.
     *
     * If the current login channel is already TikTok, the bind is
     * skipped entirely and the "jump back to TikTok" is queued.
     */
    private void tryTriggerBind() {
        if (mHasCompletedLogin && mPendingTikTokRewardsBind) {
            // Cleared only by onBindFlowTerminated, so while a bind is pending, further triggers
            // are ignored.
            if (mRewardFlowInProgress) {
                INTLLog.i(TAG + ": tryTriggerBind — bind already in progress, skipping");
                return;
            }

            // same-channel guard — skip bind if user is already logged in via TikTok
            if (isCurrentLoginChannelTikTok()) {
                INTLLog.i(TAG + ": tryTriggerBind — current login channel is already TikTok, "
                        + "skipping bind and queuing jump back");
                // Clearing condition B here stops the same deep link from firing again; the jump
                // waits until executePendingJumpIfReady is called.
                mPendingTikTokRewardsBind = false;
                mPendingOpenTikTok = true;
                return;
            }

            INTLLog.i(TAG + ": tryTriggerBind — both flags true, triggering TikTok bind");
            // Set before calling bind so that a trigger nested inside the call sees the flow as
            // active.
            mRewardFlowInProgress = true;
            INTLAuth.bind("TikTok", "", "");
        } else {
            INTLLog.i(TAG + ": tryTriggerBind — not ready yet "
                    + "(hasCompletedLogin=" + mHasCompletedLogin
                    + ", pendingRewardsBind=" + mPendingTikTokRewardsBind + ")");
        }
    }

    // ── Static pending flag (bridge from TikTokTTGPRewardBindActivity) ──

    /**
     * Set the global pending-reward flag.
     * Called by {@link TikTokTTGPRewardBindActivity} when the deeplink arrives.
     *
     * <p>NEVER checked directly by runtime logic — always bridged to
     * {@link #mPendingTikTokRewardsBind} first via {@link #consumeStaticPendingFlag()}.
     */
    public static void setPendingRewardBind(boolean value) {
        INTLLog.i(TAG + ": setPendingRewardBind: " + value);
        sPendingRewardBind = value;
    }

    /**
     * Bridge the static flag into the instance field and consume it.
     * Called from {@link #onLoginCompleted()} to handle the case
     * where the deeplink arrived BEFORE the login completed.
     */
    public synchronized void consumeStaticPendingFlag() {
        if (sPendingRewardBind) {
            sPendingRewardBind = false;  // consume
            INTLLog.i(TAG + ": consumeStaticPendingFlag — was pending, now transferred");
            mPendingTikTokRewardsBind = true;
            // Login may not be complete if this is called directly; condition B is then kept and
            // the log reports "not ready yet".
            tryTriggerBind();  // Condition B satisfied via the static flag
        }
    }

    /**
     * Execute deferred "open TikTok" if the same-channel guard queued it.
     *
     * If {@code mPendingOpenTikTok} is true, the jump is dispatched to the
     * UI thread; otherwise it is a no-op.
     */
    public synchronized void executePendingJumpIfReady() {
        // Checking and clearing under the lock makes the deferred jump run at most once.
        if (mPendingOpenTikTok) {
            mPendingOpenTikTok = false;
            INTLLog.i(TAG + ": executePendingJumpIfReady — executing deferred jump to TikTok");
            openTikTokOnUiThread();
        } else {
            INTLLog.i(TAG + ": executePendingJumpIfReady — no pending jump");
        }
    }

    /**
     * Returns true if a TikTok reward flow is currently active (bind in progress
     * or waiting for termination).
     */
    public boolean isRewardFlowInProgress() {
        // This is an unlocked read; the value can change right after it returns.
        return mRewardFlowInProgress;
    }

    /**
     * Called when the TikTok bind flow terminates.
     *
     * After the bind chain terminates, regardless of result:
     * 1. Clear {@code mPendingTikTokRewardsBind}.
     * 2. Reset {@code mRewardFlowInProgress}.
     * 3. Jump back to TikTok.
     */
    public synchronized void onBindFlowTerminated() {
        INTLLog.i(TAG + ": onBindFlowTerminated — clearing flags and jumping back to TikTok");
        // Condition A is left as it is, so the next bind needs only a new deep link.
        mPendingTikTokRewardsBind = false;
        mRewardFlowInProgress = false;
        openTikTokOnUiThread();
    }

    // ── State trigger — Condition B (deeplink arrives) ──

    /**
     * Called when the deeplink is received.
     * Sets Condition B = true, then checks both conditions.
     *
     * Handles the <b>ongoing session</b> case where login is already complete.
     */
    public synchronized void onDeeplinkReceived() {
        INTLLog.i(TAG + ": onDeeplinkReceived");
        mPendingTikTokRewardsBind = true;
        tryTriggerBind();
    }

    // ── Lifecycle hooks ──

    /**
     * Call after a SUCCESSFUL login.
     * Sets Condition A = true, consumes any pending static flag,
     * then checks both conditions.
     */
    public synchronized void onLoginCompleted() {
        INTLLog.i(TAG + ": onLoginCompleted");
        // Condition A must be set before the static flag is consumed, because the trigger inside
        // consumeStaticPendingFlag checks it.
        mHasCompletedLogin = true;
        consumeStaticPendingFlag();
        // This also covers condition B set earlier by onDeeplinkReceived; if the consume step
        // above already triggered, the in-progress check or the cleared condition B makes this
        // call do nothing.
        tryTriggerBind();
    }

    /**
     * Call when a successful logout occurred.
     * Preserves condition B so that a subsequent login
     * will still trigger TikTok binding.
     */
    public synchronized void onLogout() {
        INTLLog.i(TAG + ": onLogout");
        // Only condition A is reset; the in-progress and deferred-jump flags keep their values.
        mHasCompletedLogin = false;
        // Condition B (mPendingTikTokRewardsBind) is preserved so the
        // next login will immediately trigger bind.
    }
}
