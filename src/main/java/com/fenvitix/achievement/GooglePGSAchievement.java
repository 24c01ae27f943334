/*
 * Wraps Google Play Games achievement calls for unlocking, incrementing and showing the
 * achievements screen, reporting outcomes through IT.onPluginRetCallback with event 2701. Each
 * public method gets the current activity from INTLSDK, asks the sign-in client whether the player
 * is authenticated, and only then uses the AchievementsClient. Results arrive later from task
 * listeners. method_id_ tells the operations apart: 2701 unlock, 2702 increment, 2703 show UI. The
 * third-party code is 11099 for a missing activity or a failed call, 11002 when not authenticated
 * and 11005 when getting the sign-in client throws IllegalStateException.
 */
package com.fenvitix.achievement;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.Task;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.achievement.INTLAchievementResult;
import com.fenvitix.core.INTLErrorCode;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class GooglePGSAchievement {
    private static final String TAG = "GooglePGSAchievement";
    private static final String PLATFORM = "GooglePGS";
    /**
     * Request code passed to startActivityForResult for the achievements screen; this class never
     * reads the result.
     */
    private static final int REQUEST_CODE_SHOW_ACHIEVEMENTS_UI = 9001;

    public GooglePGSAchievement() {
        INTLLog.i("[GooglePGSAchievement] GooglePGSAchievement initialized");
    }

    /**
     * ret_code_ is always -1 with its INTLErrorCode message, and the real reason travels in
     * third_code_ and third_msg_. Every operation uses event 2701 and is told apart only by
     * method_id_.
     */
    private void sendError(int method_id, int code, String msg, String seqId) {
        INTLAchievementResult result = new INTLAchievementResult();
        result.method_id_ = method_id;
        result.ret_code_ = -1;
        result.ret_msg_ = INTLErrorCode.get(-1);
        result.third_code_ = code;
        result.third_msg_ = msg;
        result.platform_ = PLATFORM;
        result.seq_id_ = seqId;
        IT.onPluginRetCallback(2701, result, seqId);
    }

    /**
     * Reports ret_code_ 0 and third_code_ 0; third_msg_ is left unset.
     */
    private void sendSuccess(int method_id, String seqId) {
        INTLAchievementResult result = new INTLAchievementResult();
        result.method_id_ = method_id;
        result.ret_code_ = 0;
        result.ret_msg_ = INTLErrorCode.get(0);
        result.third_code_ = 0;
        result.platform_ = PLATFORM;
        result.seq_id_ = seqId;
        IT.onPluginRetCallback(2701, result, seqId);
    }

    public void unlockAchievement(String achievementId, String extraParams, String seqId) {
        INTLLog.i("[GooglePGSAchievement] unlockAchievement id=" + achievementId + ", seq=" + seqId);

        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("[GooglePGSAchievement][" + seqId + "] no activity for unlockAchievement");
            sendError(2701, 11099,
                    "no activity", seqId);
            return;
        }

        try {
            // Only a synchronous IllegalStateException from getting the client or starting the
            // check reaches the outer catch; failures inside the listener are reported there.
            PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> {
                // getResult is reached only for a successful task, because the && stops evaluation
                // first, and getResult throws on a failed task.
                boolean isAuthenticated = task.isSuccessful()
                        && task.getResult().isAuthenticated();
                if (isAuthenticated) {
                    AchievementsClient achievementsClient = PlayGames.getAchievementsClient(activity);
                    try {
                        // unlock returns nothing here, so success is reported as soon as the call
                        // is issued, not when the unlock is confirmed.
                        achievementsClient.unlock(achievementId);
                        sendSuccess(2701, seqId);
                    } catch (Exception e) {
                        INTLLog.e("[GooglePGSAchievement][" + seqId + "] unlock failed: " + e.getMessage());
                        sendError(2701, 11099,
                                e.getMessage() != null ? e.getMessage() : "unlock failed", seqId);
                    }
                } else {
                    INTLLog.e("[GooglePGSAchievement][" + seqId + "] PGS not authenticated");
                    sendError(2701, 11002,
                            "PGS is not authenticated", seqId);
                }
            });
        } catch (IllegalStateException e) {
            INTLLog.e("[GooglePGSAchievement][" + seqId + "] PlayGames SDK not initialized: " + e.getMessage());
            sendError(2701, 11005,
                    e.getMessage(), seqId);
        }
    }

    public void incrementAchievement(String achievementId, int step, String extraParams, String seqId) {
        INTLLog.i("[GooglePGSAchievement] incrementAchievement id=" + achievementId + ", steps=" + step + ", seq=" + seqId);

        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("[GooglePGSAchievement][" + seqId + "] no activity for incrementAchievement");
            sendError(2702, 11099,
                    "no activity", seqId);
            return;
        }

        try {
            PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> {
                boolean isAuthenticated = task.isSuccessful()
                        && task.getResult().isAuthenticated();
                if (isAuthenticated) {
                    AchievementsClient achievementsClient = PlayGames.getAchievementsClient(activity);
                    try {
                        // The step count goes through unchanged, e.g. step 5 adds five; as with
                        // unlock, success is sent once the call is issued.
                        achievementsClient.increment(achievementId, step);
                        sendSuccess(2702, seqId);
                    } catch (Exception e) {
                        INTLLog.e("[GooglePGSAchievement][" + seqId + "] increment failed: " + e.getMessage());
                        sendError(2702, 11099,
                                e.getMessage() != null ? e.getMessage() : "increment failed", seqId);
                    }
                } else {
                    INTLLog.e("[GooglePGSAchievement][" + seqId + "] PGS not authenticated");
                    sendError(2702, 11002,
                            "PGS is not authenticated", seqId);
                }
            });
        } catch (IllegalStateException e) {
            INTLLog.e("[GooglePGSAchievement][" + seqId + "] PlayGames SDK not initialized: " + e.getMessage());
            sendError(2702, 11005,
                    e.getMessage(), seqId);
        }
    }

    public void showAchievementsUI(String extraParams, String seqId) {
        INTLLog.i("[GooglePGSAchievement] showAchievementsUI seq=" + seqId);

        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("[GooglePGSAchievement][" + seqId + "] no activity for showAchievementsUI");
            sendError(2703, 11099,
                    "no activity", seqId);
            return;
        }

        try {
            PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> {
                boolean isAuthenticated = task.isSuccessful()
                        && task.getResult().isAuthenticated();
                if (isAuthenticated) {
                    // Getting the UI intent is a second asynchronous task, so its result is
                    // reported from this nested listener.
                    PlayGames.getAchievementsClient(activity).getAchievementsIntent()
                            .addOnCompleteListener(intentTask -> {
                                if (intentTask.isSuccessful()) {
                                    // Success is sent once the launch of the achievements screen
                                    // has been requested, not when the player closes it.
                                    activity.startActivityForResult(intentTask.getResult(), REQUEST_CODE_SHOW_ACHIEVEMENTS_UI);
                                    INTLLog.i("[GooglePGSAchievement][" + seqId + "] achievements UI shown");
                                    sendSuccess(2703, seqId);
                                } else {
                                    INTLLog.e("[GooglePGSAchievement][" + seqId + "] failed to show achievements UI: " + intentTask.getException());
                                    sendError(2703, 11099,
                                            "failed to show achievements UI", seqId);
                                }
                            });
                } else {
                    INTLLog.e("[GooglePGSAchievement][" + seqId + "] PGS not authenticated");
                    sendError(2703, 11002,
                            "PGS is not authenticated", seqId);
                }
            });
        } catch (IllegalStateException e) {
            INTLLog.e("[GooglePGSAchievement][" + seqId + "] PlayGames SDK not initialized: " + e.getMessage());
            sendError(2703, 11005,
                    e.getMessage(), seqId);
        }
    }
}
