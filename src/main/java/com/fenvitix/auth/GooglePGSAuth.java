/*
 * Bridges an SDK login request to Google Play Games Services sign-in and reports the outcome
 * through IT.onPluginRetCallback. login runs the checks in canPerformPGSLogin, registers a
 * one-shot handler for NUDGE_ACTIVITY_CODE in GooglePGSLifeCycleObserver's shared queue and calls
 * initAndNudge; the login resumes either at once or when that handler fires. checkPGSAuthenticated
 * and onPGSAuthenticated decide whether to proceed, or to call signIn when extra_json sets
 * force_sign_in to 1. onPGSAuth then looks up the player id and requests a server-side auth code,
 * sending the code back as plugin data. Every reported failure goes through onFailedToLogin.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenvitix.GooglePGSLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.TokenRefreshInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.pgs.GooglePGSController;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-login fields. Each login's state lives in the INTLBaseParams object and in the
 * lambdas that capture it, so concurrent logins share only the static handler queue entry keyed by
 * NUDGE_ACTIVITY_CODE.
 */
public class GooglePGSAuth implements AuthInterface, TokenRefreshInterface {

    /**
     * Set as channel_ on every result built here and passed to reportPlugin in the constructor.
     */
    public static final String GOOGLE_PGS_CHANNEL = "GooglePGS";
    private static final String GOOGLE_PGS_PLUGIN = "INTLGooglePGS";
    /**
     * Paired with GOOGLE_PGS_CHANNEL as channelid_ on every auth and plugin result.
     */
    private static final int GOOGLE_PGS_CHANNEL_ID = 39;
    /**
     * Key of the handler placed in GooglePGSLifeCycleObserver.mActivityMessageQueue. Only an
     * activity result carrying this request code resumes a pending login.
     */
    public static final int NUDGE_ACTIVITY_CODE = 1001;
    /**
     * Config key for the server project id. It is passed to requestServerSideAccess and echoed
     * back as app_id in the plugin data, and it defaults to an empty string.
     */
    private static final String GOOGLE_PGS_SERVER_PROJECT_ID_KEY = "GOOGLEPGS_SERVER_PROJECT_ID";
    // Values of "force_sign_in" in extra_json
    private static final int FORCE_SIGN_IN_DEFAULT = 0;
    /**
     * Only an exact integer match with this value forces sign-in. A missing key falls back to
     * FORCE_SIGN_IN_DEFAULT, so forcing stays off.
     */
    private static final int FORCE_SIGN_IN_ENABLED = 1;
    /**
     * Boolean config flag, false when absent. It is read in canPerformPGSLogin to allow the login
     * and again in onPGSAuth to allow the method-id swap.
     */
    private static final String GOOGLEPGS_ENABLE_PGS_KEY = "GOOGLEPGS_ENABLE_PGS";

    /**
     * Steps must run in this order: validate, register the nudge handler, then call initAndNudge.
     * A failed validation has already reported its error, so login just returns.
     */
    @Override
    public void login(INTLBaseParams params, String permission) {
        INTLLog.i("[" + params.seq_id_ + "] googlePGS login() entered, methodId=" + params.method_id_
                + ", permission=" + permission);

        Activity activity = INTLSDK.getActivity();
        if (!canPerformPGSLogin(params, activity)) {
            return;
        }

        // Registered before initAndNudge, so a NUDGE_ACTIVITY_CODE result that arrives after the
        // nudge finds a handler waiting. The handler captures this call's params and activity.
        GooglePGSLifeCycleObserver.mActivityMessageQueue.put(NUDGE_ACTIVITY_CODE, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The handler removes itself once the nudge result arrives; other results leave it
                // waiting.
                if (requestCode == GooglePGSAuth.NUDGE_ACTIVITY_CODE) {
                    GooglePGSLifeCycleObserver.mActivityMessageQueue.delete(NUDGE_ACTIVITY_CODE);
                    checkPGSAuthenticated(params, activity);
                } else {
                    INTLLog.i("[" + params.seq_id_ + "] nudge unexpected activity result: requestCode="
                            + requestCode + ", resultCode=" + resultCode);
                }
            }
        });
        // A true return means the login can continue without waiting. The handler is deleted first
        // so a later nudge result cannot run checkPGSAuthenticated a second time for the same
        // login.
        if (GooglePGSController.initAndNudge(activity)) {
            GooglePGSLifeCycleObserver.mActivityMessageQueue.delete(NUDGE_ACTIVITY_CODE);
            checkPGSAuthenticated(params, activity);
        }
    }

    /**
     * Makes no Play Games call. It answers the logout request at once for the same seq_id.
     */
    @Override
    public void logout(INTLBaseParams params) {
        INTLLog.i("[" + params.seq_id_ + "] no logout for Google PGS.");
        IT.onPluginRetCallback(105, new INTLResult(107, 0), params.seq_id_);
    }

    @Override
    public int getAuthOverTime() {
        return INTLAuth.getPluginWebAuthOverTime(45);
    }

    /**
     * Returns false when there is no current activity or no PackageManager. Otherwise it reports
     * whether the device declares the HPE_EXPERIENCE system feature.
     */
    public boolean isGooglePC() {
        Context context = INTLSDK.getActivity();
        if (context == null) {
            INTLLog.w("isGooglePC: activity is null.");
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            INTLLog.w("isGooglePC: packageManager is null.");
            return false;
        }
        final boolean isGooglePC = packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
        INTLLog.i("isGooglePC: " + isGooglePC);
        return isGooglePC;
    }

    /**
     * Ignores methodType, so token auto-refresh is reported as enabled for every method type.
     */
    @Override
    public boolean isAutoRefreshTokenEnabled(String methodType) {
        return true;
    }

    /**
     * Reads the Play Games SDK version from the library's string resource and reports it with
     * sdkVersion. When there is no activity or the lookup throws, the error is logged and nothing
     * is reported, but the object is still built.
     */
    public GooglePGSAuth(String sdkVersion) {
        INTLLog.i("[ " + sdkVersion + "] GooglePGSAuth ctor");
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("INTLSDK.getActivity() = null, failed to get PGS SDK version.");
        } else {
            String googlePGSSDKVersion;
            try {
                googlePGSSDKVersion =  activity.getApplication().getResources().getString(R.string.play_games_sdk_version);
            } catch (Exception e) {
                INTLLog.e("resource not found, failed to get PGS SDK version.");
                return;
            }
            INTLLog.i("get PGS SDK version = " + googlePGSSDKVersion);
            IT.reportPlugin(GOOGLE_PGS_PLUGIN, "null", GOOGLE_PGS_CHANNEL, googlePGSSDKVersion, sdkVersion);
        }
    }

    // [PRIVATE METHODS]
    private boolean canPerformPGSLogin(INTLBaseParams params, Activity activity) {
        // Checks run in order and stop at the first failure. Each failure reports exactly one
        // result through onFailedToLogin and returns false, so the caller must not report again.
        // An activity that is finishing or destroyed counts as missing.
        if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
            INTLLog.e("[" + params.seq_id_ +"] no activity for login");
            onFailedToLogin(params, 1000, "INTLSDK.getActivity() return null", -1, "");
            return false;
        }
        boolean isPGSEnabled = INTLConfig.getConfig(GOOGLEPGS_ENABLE_PGS_KEY, false);
        if (!isPGSEnabled) {
            INTLLog.w("[" + params.seq_id_ + "] GooglePGS is disabled");
            onFailedToLogin(params, 1000, "GooglePGS is disabled", -1, "");
            return false;
        }
        int methodId = params.method_id_;
        INTLLog.i("[" + params.seq_id_ + "] isPGSEnabled=" + isPGSEnabled + ", methodId=" + methodId);
        // Only method ids 101, 163, 179 and 102 may log in here. Any other id fails with retCode
        // 11.
        if (methodId != 101 && methodId != 163 && methodId != 179 && methodId != 102) {
            String retMsg = "Not allowed methodId " + methodId + " in PGS sense";
            INTLLog.w(retMsg);
            onFailedToLogin(params, 11, retMsg, -1, "");
            return false;
        }

        // Any status other than SUCCESS fails the login with retCode 9999. The Google status code
        // and its error string are passed on as the third-party code and message.
        final int availabilityResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());
        if (availabilityResult != ConnectionResult.SUCCESS) {
            final String errorMsg = GoogleApiAvailability.getInstance().getErrorString(availabilityResult);
            INTLLog.i("[ " + params.seq_id_ + " ] GoogleApiAvailability : " + availabilityResult + ", error : " + errorMsg);
            onFailedToLogin(params, 9999, "GoogleApiAvailability Error", availabilityResult, errorMsg);
            return false;
        }
        INTLLog.i("[" + params.seq_id_ + "] GoogleApiAvailability=" + availabilityResult + " (0=SUCCESS)");
        return true;
    }

    /**
     * The same GamesSignInClient instance is passed on, so any later signIn and
     * requestServerSideAccess calls use the client created for this activity.
     */
    private void checkPGSAuthenticated(INTLBaseParams params, Activity activity) {
        INTLLog.i("[" + params.seq_id_ + "] checkPGSAuthenticated()");
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(
                task -> onPGSAuthenticated(params, gamesSignInClient, task));
    }

    private void onPGSAuthenticated(INTLBaseParams params, GamesSignInClient gamesSignInClient,
                                    Task<AuthenticationResult> task) {
        // A failed task counts as not authenticated. Calling getResult on a failed task would
        // throw, which is why isSuccessful is checked first.
        AuthenticationResult authResult = task.isSuccessful() ? task.getResult() : null;
        boolean isAuthenticated = authResult != null && authResult.isAuthenticated();
        INTLLog.i("[" + params.seq_id_ + "] isAuthenticated=" + isAuthenticated
                + ", taskSuccessful=" + task.isSuccessful());
        if (isAuthenticated) {
            INTLLog.i("[" + params.seq_id_ + "] PGS is authenticated");
            onPGSAuth(params, gamesSignInClient);
        } else {
            // Without force_sign_in set to 1, no interactive sign-in is tried. The login fails
            // with 9999 and third-party code -1.
            if (!isForceSignInPGS(params)) {
                INTLLog.w("[" + params.seq_id_
                        + "] Google PGS is NOT Authenticated and not force sign-in — skipping signIn()");
                onFailedToLogin(params, 9999, "Google PGS is NOT Authenticated", -1, "");
                return;
            }
            // Not authenticated — call signIn to trigger Google's system login flow.
            notAuthenticatedSignIn(params, gamesSignInClient);
        }
    }

    /**
     * signIn can end in one of three ways. Success continues to onPGSAuth only when the result
     * reports authenticated; cancellation and failure each report a different error.
     */
    private void notAuthenticatedSignIn(INTLBaseParams params, GamesSignInClient gamesSignInClient) {
        INTLLog.i("[" + params.seq_id_ + "] PGS is not authenticated, call signIn");
        gamesSignInClient.signIn()
                .addOnCompleteListener(task -> {
                    INTLLog.i("[" + params.seq_id_ + "] signIn callback: isSuccessful=" + task.isSuccessful()
                            + ", isCanceled=" + task.isCanceled()
                            + ", exception=" + task.getException());
                    if (task.isSuccessful()) {
                        AuthenticationResult result = task.getResult();
                        // A successful task whose result is null or not authenticated still fails,
                        // with retCode 9999 and third-party code 2.
                        if (result != null && result.isAuthenticated()) {
                            INTLLog.i("signIn task is successful, isAuthenticated = true");
                            INTLLog.i("[" + params.seq_id_ + "] signIn SUCCESS → calling onPGSAuth");
                            onPGSAuth(params, gamesSignInClient);
                        } else {
                            INTLLog.i("signIn task is successful, but isAuthenticated = false");
                            String thirdMsg = "PGS sign-in completed but not authenticated";
                            onFailedToLogin(params, 9999, thirdMsg, 2, "");
                        }
                    } else if (task.isCanceled()) {
                        // Cancellation is the only path that reports retCode 2. The exception text
                        // is passed as the third-party message, or an empty string when there is
                        // none.
                        String exStr = task.getException() != null ? task.getException().toString() : "";
                        INTLLog.i("[" + params.seq_id_ + "] signIn CANCELLED, exception=" + exStr);
                        onFailedToLogin(params, 2, "PGS sign-in cancelled", 2, exStr);
                    } else {
                        // Stays -1 unless the exception is an ApiException, in which case its
                        // status code is used. For example, an ApiException with status 16 is
                        // reported as thirdCode 16 with retCode 9999.
                        int thirdCode = -1;
                        String thirdMsg = task.getException() != null ? task.getException().toString() : "";
                        INTLLog.e("signIn task is failed " + thirdMsg);
                        if (task.getException() instanceof ApiException) {
                            ApiException apiException = (ApiException) task.getException();
                            thirdCode = apiException.getStatusCode();
                            INTLLog.e("PGS signIn failed, status=" + apiException.getStatusCode());
                        } else {
                            INTLLog.e("PGS signIn failed, ex is not instance of APIException");
                        }
                        INTLLog.e("[" + params.seq_id_ + "] signIn FAILED, thirdCode=" + thirdCode
                                + ", exception=" + thirdMsg);
                        onFailedToLogin(params, 9999, "PGS sign-in failed", thirdCode, thirdMsg);
                    }
                });
    }

    /**
     * Starts two independent async requests, the player lookup and requestServerSideAccess, with
     * no ordering between their callbacks. For method 179 this means two results can be sent for
     * one seq_id: the player-id auth result and either the plugin result or a failure.
     */
    private void onPGSAuth(INTLBaseParams params, GamesSignInClient gamesSignInClient) {
        INTLLog.i("[" + params.seq_id_ + "] onPGSAuth entered, methodId=" + params.method_id_);

        // Read before the swap below. Only a request that arrived as 179 reports the player id; a
        // 102 request turned into 179 does not.
        boolean needAuthRet = params.method_id_ == 179;

        // The swap changes params.method_id_ in place, and every callback shares that object. For
        // example, a 102 login with the flag on makes onLoginSuccessPluginCallback and
        // onFailedToLogin report method 179.
        if (INTLConfig.getConfig(GOOGLEPGS_ENABLE_PGS_KEY, false) && params.method_id_ == 102) {
            INTLLog.i("[" + params.seq_id_ + "] PGS sync mode: swapping method_id from AUTH_LOGIN("
                    + params.method_id_ + ") to ACTIVATE_PGS_SERVICE(179) to preserve original auth session");
            params.method_id_ = 179;
        }

        Activity activityCur = INTLSDK.getActivity();
        // With no current activity the player lookup is skipped, so a 179 request sends no
        // player-id result. The server-side access request still goes ahead.
        if (activityCur != null) {
            PlayGames.getPlayersClient(activityCur).getCurrentPlayer().addOnCompleteListener(task -> {
                String playerID = "";
                // On failure playerID stays an empty string, and for 179 it is still reported as a
                // success with that empty id.
                if (task.isSuccessful() && task.getResult() != null) {
                    playerID = task.getResult().getPlayerId();
                    INTLLog.i("[" + params.seq_id_ + "] playerId = " + playerID);
                } else {
                    INTLLog.w("[" + params.seq_id_ + "] failed to get player id");
                }
                if (needAuthRet) {
                    onLoginSuccessAuthResultCallback(params, playerID);
                }
            });
        } else {
            INTLLog.w("[" + params.seq_id_ + "] activityCur is null, go ahead");
        }

        INTLLog.i("[" + params.seq_id_ + "] PGS is authenticated, continue to request server side auth code");

        // force_sign_in == 1 in extra_json => forceRefreshToken=false; otherwise forceRefreshToken=true
        final String serverProjectId = INTLConfig.getConfig(GOOGLE_PGS_SERVER_PROJECT_ID_KEY, "");

        // isForceSignInPGS returns false for null, empty or unparseable extra_json, so each of
        // those cases asks for a refreshed token.
        boolean forceRefreshToken = !isForceSignInPGS(params);
        INTLLog.i("[" + params.seq_id_ + "] requesting server side access, serverAppId=" + serverProjectId
                + ", forceRefreshToken=" + forceRefreshToken);
        gamesSignInClient.requestServerSideAccess(serverProjectId, forceRefreshToken)
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        INTLLog.i("[" + params.seq_id_ + "] requestServerSideAccess callback: isSuccessful="
                                + task.isSuccessful() + ", exception=" + task.getException());
                        if (task.isSuccessful()) {
                            String authCode = task.getResult();
                            INTLLog.i("[" + params.seq_id_ + "] requestServerSideAccess success");
                            // The plugin data holds the server auth code under "code" and the
                            // project id under "app_id".
                            JSONObject json = new JSONObject();
                            String retMsg;
                            try {
                                json.put("code", authCode);
                                json.put("app_id", serverProjectId);
                            } catch (JSONException jsonException) {
                                retMsg = jsonException.getMessage();
                                INTLLog.w("[ " + params.seq_id_ + " ] failed to serialize auth code to json: "
                                        + retMsg);
                                onFailedToLogin(params, 1000, "failed to serialize auth code to json", -1, retMsg);
                                return;
                            }
                            onLoginSuccessPluginCallback(params, json);
                        } else {
                            // The third-party message is the exception's getMessage, or an empty
                            // string when the task has no exception.
                            String thirdMsg = task.getException() == null ? "" : task.getException().getMessage();
                            INTLLog.i("[" + params.seq_id_ + "] failed to requestServerSideAccess : " + thirdMsg);
                            onFailedToLogin(params,9999, "Failed to request server side access", -1, thirdMsg);
                        }
                    }
                });
    }

    /**
     * Uses the method id as it stands at call time, which may be the swapped 179. Success is sent
     * as ret_code_ 0 with its standard message.
     */
    private void onLoginSuccessPluginCallback(INTLBaseParams baseParam, JSONObject json) {
        INTLAuthPluginResult authPluginResult = new INTLAuthPluginResult(baseParam.method_id_);
        authPluginResult.channel_ = GOOGLE_PGS_CHANNEL;
        authPluginResult.channelid_ = GOOGLE_PGS_CHANNEL_ID;
        authPluginResult.plugin_data_ = json.toString();
        authPluginResult.ret_code_ = 0;
        authPluginResult.ret_msg_ = IT.getRetMsg(0);
        IT.onPluginRetCallback(106, authPluginResult, baseParam.seq_id_);
    }

    /**
     * The player id goes into extra_json as "player_id". If serialization throws, the result is
     * still sent without extra_json.
     */
    private void onLoginSuccessAuthResultCallback(INTLBaseParams baseParam, String playerID) {
        INTLLog.i("[" + baseParam.seq_id_ + "] onLoginSuccessAuthResultCallback: retCode=0, retMsg="
                + IT.getRetMsg(0) + ", methodId=" + baseParam.method_id_ + ", playerId=" + playerID);
        INTLAuthResult authResult = new INTLAuthResult(baseParam.method_id_, 0);
        authResult.channel_ = GOOGLE_PGS_CHANNEL;
        authResult.channelid_ = GOOGLE_PGS_CHANNEL_ID;
        try {
            JSONObject json = new JSONObject();
            json.put("player_id", playerID);
            authResult.extra_json_ = json.toString();
        } catch (JSONException e) {
            INTLLog.w("[" + baseParam.seq_id_ + "] failed to serialize playerId to json: " + e.getMessage());
        }
        IT.onPluginRetCallback(101, authResult, baseParam.seq_id_);
    }

    /**
     * Common exit for every login failure. The result always carries the current method id, the
     * PGS channel and id, and the third-party code and message. An empty retMsg leaves whatever
     * message the INTLAuthResult constructor set.
     */
    private void onFailedToLogin(INTLBaseParams params, int retCode, String retMsg, int thirdPartyRetCode, String thirdPartyRetMsg) {
        INTLLog.i("[" + params.seq_id_ + "] onFailedToLogin: retCode=" + retCode + ", retMsg=" + retMsg
                + ", thirdCode=" + thirdPartyRetCode + ", thirdMsg=" + thirdPartyRetMsg
                + ", methodId=" + params.method_id_);
        INTLAuthResult authResult = new INTLAuthResult(params.method_id_, retCode, thirdPartyRetCode, thirdPartyRetMsg);
        authResult.channel_ = GOOGLE_PGS_CHANNEL;
        authResult.channelid_ = GOOGLE_PGS_CHANNEL_ID;
        if (!retMsg.isEmpty()) {
            authResult.ret_msg_ = retMsg;
        }
        IT.onPluginRetCallback(101, authResult, params.seq_id_);
    }

    /**
     * Returns true only when extra_json parses as a JSON object whose force_sign_in is 1. Null,
     * empty or malformed JSON, or a missing key, all give false.
     */
    private boolean isForceSignInPGS(INTLBaseParams baseParam) {
        if (baseParam.extra_json_ == null || baseParam.extra_json_.isEmpty()) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(baseParam.extra_json_);
            return (json.optInt("force_sign_in", FORCE_SIGN_IN_DEFAULT) == FORCE_SIGN_IN_ENABLED);
        } catch (JSONException e) {
            INTLLog.w("[isForceSignInPGS] failed to parse extra_json: " + e.getMessage());
            return false;
        }
    }
}
