/*
 * Wraps Google Play Games Services calls for the SDK: initialization, reading the signed-in
 * player's ID, opening the achievements screen, and unlocking or incrementing achievements. Except
 * for initialization, each method first checks for a current activity and, if it is missing, sends
 * a -1 callback at once. Otherwise it asks the sign-in client whether the player is authenticated
 * and does the real work only inside that listener. Results travel through IT.onPluginRetCallback
 * under code 1301 with the caller's sequence ID. Every public method returns null, so callers must
 * wait for the callback. The only shared member is the request code constant.
 */
package com.fenvitix.extend;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.pgs.GooglePGSController;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePGSExtend {

    public GooglePGSExtend(final String seqID) {
        INTLLog.i("[ " + seqID + "] GooglePGS Extend initialize");
    }

    /**
     * Request code for starting the achievements screen, so a result delivered to the activity for
     * it can be told apart from other requests.
     */
    private static final int REQUEST_CODE_SHOW_ACHIEVEMENTS_UI = 9001;

    /**
     * Hands the current activity to GooglePGSController.initAndNudge. Unlike the other methods it
     * sends no callback, not even when the activity is missing, which is only logged.
     */
    public String initializePlayGamesServices(String params, String seqID) {
        Activity activityCur = INTLSDK.getActivity();
        if (activityCur == null) {
            INTLLog.e("[" + seqID + "] no activity for initializePlayGamesServices");
        } else {
            GooglePGSController.initAndNudge(activityCur);
        }

        return null;
    }

    /**
     * Reports the signed-in player's ID by chaining two asynchronous steps, the authentication
     * check and then the current-player lookup. Each branch below ends in one callback.
     */
    public String getGooglePGSUid(String params, final String seqID) {
        final Activity activityFinal = INTLSDK.getActivity();
        if (activityFinal == null) {
            INTLLog.e("[" + seqID + "] no activity for getGooglePGSUid");
            INTLResult result = new INTLExtendResult(1301, -1, "GooglePGS",
                                                     "getGooglePGSUid");
            result.ret_msg_ = "no activity for getGooglePGSUid";
            IT.onPluginRetCallback(1301, result, seqID);
            return null;
        }

        PlayGames.getGamesSignInClient(activityFinal).isAuthenticated().addOnCompleteListener(
                new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task) {
                        // isSuccessful is tested first because getResult on a failed task throws.
                        // A failed check and a signed-out player both produce the same -1 "PGS is
                        // not authenticated" answer.
                        if (!task.isSuccessful() || !task.getResult().isAuthenticated()) {
                            INTLResult result = new INTLExtendResult(1301, -1,
                                                                     "GooglePGS", "getGooglePGSUid");
                            result.ret_msg_ = "PGS is not authenticated";
                            IT.onPluginRetCallback(1301, result, seqID);
                            return;
                        }

                        // User is authenticated.
                        Activity activityCur = INTLSDK.getActivity();
                        // The activity is read again when the check finishes rather than reusing
                        // activityFinal. If none is current at that point, the caller gets -1 with
                        // the no-activity message.
                        if (activityCur != null) {
                            PlayGames.getPlayersClient(activityCur).getCurrentPlayer()
                                    .addOnCompleteListener(new OnCompleteListener<Player>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Player> task) {
                                            if (task.isSuccessful()) {
                                                String playerId = task.getResult().getPlayerId();
                                                INTLLog.i("[" + seqID + "] playerId = " + playerId);
                                                INTLResult result = new INTLExtendResult(1301,
                                                                                         0, "GooglePGS",
                                                                                         "getGooglePGSUid");
                                                // The player ID is returned in extra_json_ as
                                                // {"playerId": "..."}; ret_msg_ stays unset on
                                                // success.
                                                JSONObject resultJson = new JSONObject();
                                                try {
                                                    resultJson.put("playerId", playerId);
                                                } catch (JSONException je) {
                                                    INTLLog.w(
                                                            "[ " + seqID + " ] failed to serialize playerId " +
                                                            "to json: " + je.getMessage());
                                                    // On a serialization error the prepared success
                                                    // result is replaced by a -1 result, and the return
                                                    // keeps the success callback below from also being
                                                    // sent.
                                                    result = new INTLExtendResult(1301,
                                                            -1, "GooglePGS", "getGooglePGSUid");
                                                    result.ret_msg_ = "failed to serialize player id";
                                                    IT.onPluginRetCallback(1301, result, seqID);
                                                    return;
                                                }

                                                result.extra_json_ = resultJson.toString();
                                                IT.onPluginRetCallback(1301, result, seqID);
                                            } else {
                                                // A failed lookup is reported as -1 with a fixed
                                                // message; the task's exception is not passed on.
                                                INTLLog.w("[" + seqID + "] failed to get player id");
                                                INTLResult result = new INTLExtendResult(1301,
                                                        -1, "GooglePGS", "getGooglePGSUid");
                                                result.ret_msg_ = "failed to get player id";
                                                IT.onPluginRetCallback(1301, result, seqID);
                                            }
                                        }
                                    });
                        } else {
                            INTLLog.w("[" + seqID + "] activityCur is null");
                            INTLResult result = new INTLExtendResult(1301, -1,
                                                                     "GooglePGS", "getGooglePGSUid");
                            result.ret_msg_ = "no activity for getGooglePGSUid";
                            IT.onPluginRetCallback(1301, result, seqID);
                        }
                    }
                });


        return null;
    }

    /**
     * Opens the achievements screen after the same authentication check. Unlike getGooglePGSUid,
     * it reuses the activity captured at the start both for the intent request and for
     * startActivityForResult.
     */
    public String showAchievementsUI(String paramsJson, final String seqID) {
        final Activity activityFinal = INTLSDK.getActivity();
        if (activityFinal == null) {
            INTLLog.e("[" + seqID + "] no activity for showAchievementsUI");
            INTLResult result = new INTLExtendResult(1301, -1, "GooglePGS",
                                                     "showAchievementsUI");
            result.ret_msg_ = "no activity for showAchievementsUI";
            IT.onPluginRetCallback(1301, result, seqID);
            return null;
        }

        PlayGames.getGamesSignInClient(activityFinal).isAuthenticated().addOnCompleteListener(
                new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task) {
                        if (!task.isSuccessful() || !task.getResult().isAuthenticated()) {
                            INTLLog.e("[" + seqID + "] PGS is not authenticated for showAchievementsUI");
                            INTLResult result = new INTLExtendResult(1301, -1,
                                                                     "GooglePGS", "showAchievementsUI");
                            result.ret_msg_ = "PGS is not authenticated";
                            IT.onPluginRetCallback(1301, result, seqID);
                            return;
                        }

                        // User is authenticated.
                        PlayGames.getAchievementsClient(activityFinal).getAchievementsIntent()
                                .addOnCompleteListener(new OnCompleteListener<Intent>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Intent> task) {
                                        if (task.isSuccessful()) {
                                            Intent intent = task.getResult();
                                            // The 0 callback is sent right after the screen is
                                            // launched, not when it closes; any result from the
                                            // screen comes back to the activity under
                                            // REQUEST_CODE_SHOW_ACHIEVEMENTS_UI.
                                            activityFinal.startActivityForResult(intent,
                                                    REQUEST_CODE_SHOW_ACHIEVEMENTS_UI);
                                            INTLLog.i("[" + seqID + "] achievements UI shown successfully");
                                            IT.onPluginRetCallback(1301,
                                                    new INTLExtendResult(1301, 0,
                                                            "GooglePGS", "showAchievementsUI"), seqID);
                                        } else {
                                            // The exception is only logged; the callback carries
                                            // -1 and a fixed message.
                                            INTLLog.e("[" + seqID + "] failed to show achievements UI, error: " +
                                                      task.getException());
                                            INTLResult result = new INTLExtendResult(1301,
                                                    -1, "GooglePGS", "showAchievementsUI");
                                            result.ret_msg_ = "failed to show achievements UI";
                                            IT.onPluginRetCallback(1301, result, seqID);
                                        }
                                    }
                                });
                    }
                });

        return null;
    }

    /**
     * Unlocks the achievement named by "achievementId" once the player is authenticated.
     * paramsJson is parsed only after that check, so malformed input from a signed-out player is
     * reported as not authenticated rather than as invalid parameters.
     */
    public String unlockAchievement(String paramsJson, final String seqID) {
        final Activity activityFinal = INTLSDK.getActivity();
        if (activityFinal == null) {
            INTLLog.e("[" + seqID + "] no activity for unlockAchievement");
            INTLResult result = new INTLExtendResult(1301, -1, "GooglePGS",
                                                     "unlockAchievement");
            result.ret_msg_ = "no activity for unlockAchievement";
            IT.onPluginRetCallback(1301, result, seqID);
            return null;
        }

        PlayGames.getGamesSignInClient(activityFinal).isAuthenticated().addOnCompleteListener(
                new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task) {
                        if (!task.isSuccessful() || !task.getResult().isAuthenticated()) {
                            INTLLog.e("[" + seqID + "] PGS is not authenticated for unlockAchievement");
                            INTLResult result = new INTLExtendResult(1301, -1,
                                                                     "GooglePGS", "unlockAchievement");
                            result.ret_msg_ = "PGS is not authenticated";
                            IT.onPluginRetCallback(1301, result, seqID);
                            return;
                        }

                        // User is authenticated.
                        try {
                            JSONObject params = new JSONObject(paramsJson);
                            // getString throws when the key is missing, which reaches the catch
                            // and yields code 11. A number such as 5 is accepted and passed on as
                            // "5".
                            String achievementId = params.getString("achievementId");
                            PlayGames.getAchievementsClient(activityFinal).unlock(achievementId);
                            // unlock gives no result to wait on here, so code 0 means the request
                            // was handed to the client, not that the unlock was confirmed.
                            IT.onPluginRetCallback(1301,
                                    new INTLExtendResult(1301, 0, "GooglePGS",
                                            "unlockAchievement"), seqID);
                        } catch (JSONException e) {
                            INTLLog.e("[" + seqID + "] invalid params for unlockAchievement: " + e.getMessage());
                            INTLResult result = new INTLExtendResult(1301, 11,
                                                                     "GooglePGS", "unlockAchievement");
                            result.ret_msg_ = "invalid achievement parameters";
                            IT.onPluginRetCallback(1301, result, seqID);
                            return;
                        }
                    }
                });

        return null;
    }

    /**
     * Adds numSteps to an incremental achievement after the same authentication check, parsing
     * paramsJson only afterwards, as unlockAchievement does.
     */
    public String incrementAchievement(String paramsJson, final String seqID) {
        final Activity activityFinal = INTLSDK.getActivity();
        if (activityFinal == null) {
            INTLLog.e("[" + seqID + "] no activity for incrementAchievement");
            INTLResult result = new INTLExtendResult(1301, -1, "GooglePGS",
                                                     "incrementAchievement");
            result.ret_msg_ = "no activity for incrementAchievement";
            IT.onPluginRetCallback(1301, result, seqID);
            return null;
        }

        PlayGames.getGamesSignInClient(activityFinal).isAuthenticated().addOnCompleteListener(
                new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthenticationResult> task) {
                        if (!task.isSuccessful() || !task.getResult().isAuthenticated()) {
                            INTLLog.e("[" + seqID + "] PGS is not authenticated for incrementAchievement");
                            INTLResult result = new INTLExtendResult(1301, -1,
                                                                     "GooglePGS", "incrementAchievement");
                            result.ret_msg_ = "PGS is not authenticated";
                            IT.onPluginRetCallback(1301, result, seqID);
                            return;
                        }

                        // User is authenticated.
                        try {
                            final JSONObject params = new JSONObject(paramsJson);
                            String achievementId = params.getString("achievementId");
                            // getInt converts numbers and numeric strings, so "3" gives 3 and 2.7
                            // gives 2. A missing or non-numeric value throws, and the caller gets
                            // code 11. The parsed value is passed to increment as it is.
                            int numSteps = params.getInt("numSteps");
                            PlayGames.getAchievementsClient(activityFinal).increment(achievementId, numSteps);
                            // As with unlock, code 0 is sent right after the call, without waiting
                            // for any outcome.
                            IT.onPluginRetCallback(1301,
                                    new INTLExtendResult(1301, 0, "GooglePGS",
                                            "incrementAchievement"), seqID);
                        } catch (JSONException e) {
                            INTLLog.e(
                                    "[" + seqID + "] invalid params for incrementAchievement: " + e.getMessage());
                            INTLResult result = new INTLExtendResult(1301, 11,
                                                                     "GooglePGS", "incrementAchievement");
                            result.ret_msg_ = "invalid achievement parameters";
                            IT.onPluginRetCallback(1301, result, seqID);
                            return;
                        }
                    }
                });

        return null;
    }

}
