/*
 * Runs the TikTok login for this auth plugin through the TTGP SDK and reports the outcome through
 * IT.onPluginRetCallback. The constructor starts SDK initialization early. Login goes through
 * startTikTokLogin, which initializes the SDK on demand and then calls doAuthorize. doAuthorize
 * keeps the authorize service in the static sAuthorizeService so the deep-link activity can pass
 * the returning Intent to handleTikTokAuthIntent. The SDK's AuthCallback then feeds
 * handleAuthResponse, which picks the success or the error notifier, and both notifiers stamp
 * channel "TikTok" and id 43 on their results.
 */
package com.fenvitix.auth;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.tiktok.game.account.api.IAuthorizeService;
import com.bytedance.tiktok.game.account.api.callback.AuthCallback;
import com.bytedance.tiktok.game.account.api.model.AuthParams;
import com.bytedance.tiktok.game.account.api.model.AuthResponse;
import com.bytedance.tiktok.game.api.TTGPSdk;
import com.bytedance.tiktok.game.api.callback.InitCallback;
import com.bytedance.tiktok.game.api.model.AppConfig;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.TikTokConstants;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.reward.TikTokTTGPRewardHandler;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only state shared across instances is the static authorize service, so a login started from
 * any instance is served by the same deep-link forwarding.
 */
public class TikTokAuth implements AuthInterface {

    // Kept during authorization so the response activity can forward the auth intent to it
    public static IAuthorizeService sAuthorizeService;

    /**
     * Holds the params of the most recent login call; both branches of startTikTokLogin write it
     * before authorization starts.
     */
    private INTLBaseParams mBaseParams;

    /**
     * Receives the SDK init failure code and message; ensureTTGPInitialized also calls it with
     * code -1 when no activity is available yet.
     */
    public interface InitErrorCallback {
        void onInitFailed(int errorCode, String errorMessage);
    }

    /**
     * Starts SDK initialization with no callbacks so it can finish before the first login; if it
     * is not done when login runs, startTikTokLogin initializes again with its own callbacks.
     */
    public TikTokAuth(String logFlag) {
        INTLLog.i("[ " + logFlag + "] TikTokAuth initialized");
        ensureTTGPInitialized(null);
    }

    /**
     * Must run after the SDK is initialized; the result arrives asynchronously in the
     * AuthCallback, so this method returns before the login outcome is known.
     */
    private void doAuthorize(INTLBaseParams params, String permissions) {
        IAuthorizeService authorizeService = TTGPSdk.getService(IAuthorizeService.class);
        // Without the service the login fails at once with codes 9999 and -501 instead of waiting
        // for a callback that would never come.
        if (authorizeService == null) {
            INTLLog.e("doAuthorize: IAuthorizeService is null, TTGP SDK may not be initialized");
            notifyPluginLoginError(params, 9999,
                    -501, "IAuthorizeService unavailable (TTGP SDK may not be initialized)");
            return;
        }
        // Stored before authorize is called, because the deep link carrying the result can arrive
        // while the flow runs and handleTikTokAuthIntent needs a service to forward it to.
        sAuthorizeService = authorizeService;

        String finalScope = permissions;
        // Ensures the three required scopes are requested whatever the caller passed.
        finalScope = validateTikTokScopes(finalScope);

        String redirectUri = TikTokConstants.getTikTokConfigRedirectUri();
        INTLLog.i("doAuthorize with scopes: " + finalScope + ", redirectUri: " + redirectUri);

        @SuppressWarnings("deprecation")
        AuthParams auth = new AuthParams(finalScope, redirectUri, "", "");
        authorizeService.authorize(INTLSDK.getActivity(), auth, new AuthCallback() {
            @Override
            public void onResponse(AuthResponse response) {
                INTLLog.i("AuthCallback onResponse, isSuccess: " + response.isSuccess()
                        + ", code: " + response.getCode() + ", message: " + response.getMessage());
                // Cleared as soon as the response arrives, so a later deep link is logged and
                // dropped rather than handed to a finished flow.
                sAuthorizeService = null;
                handleAuthResponse(params, response);
            }
        });
    }

    /**
     * Ensure TTGP SDK is initialized before login.
     *
     * @param callback Called when initialization succeeds or SDK is already initialized.
     */
    public static void ensureTTGPInitialized(@Nullable Runnable callback) {
        ensureTTGPInitialized(callback, null);
    }

    /**
     * Ensure TTGP SDK is initialized before login.
     *
     * @param callback      Called when initialization succeeds or SDK is already initialized.
     * @param errorCallback Called when initialization fails.
     */
    public static void ensureTTGPInitialized(@Nullable Runnable callback,
            @Nullable InitErrorCallback errorCallback) {
        INTLLog.i("ensureTTGPInitialized, isInited: " + TTGPSdk.isInited());
        // When the SDK is already initialized, the success callback runs synchronously on the
        // caller's thread and no init is attempted.
        if (TTGPSdk.isInited()) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        String appId = TikTokConstants.getTikTokConfigAppId();
        String clientKey = TikTokConstants.getTikTokConfigClientKey();
        String channelName = TikTokConstants.getTikTokConfigChannelName();
        INTLLog.i("TTGPSdk.init with appId: " + appId + ", clientKey: " + clientKey
                + ", channel: " + channelName);

        // TTGPSdk.init needs the SDK activity; without it the failure is reported with code -1 and
        // no init is started.
        if (INTLSDK.getActivity() == null) {
            INTLLog.e("TTGPSdk.init: INTLSDK.initialize() has not run, no activity");
            if (errorCallback != null) {
                errorCallback.onInitFailed(-1, "no activity");
            }
            return;
        }
        AppConfig appConfig = new AppConfig(appId, clientKey, channelName);
        // Success and failure arrive later through InitCallback, which forwards to whichever of
        // the two callbacks is non-null.
        TTGPSdk.init(INTLSDK.getActivity(), appConfig, null, new InitCallback() {
            @Override
            public void onSuccess() {
                INTLLog.i("TTGP SDK initialized successfully");
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                INTLLog.e("TTGP SDK init failed: " + errorCode + ", " + errorMessage);
                if (errorCallback != null) {
                    errorCallback.onInitFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * On success, the auth code and code verifier are passed on unexchanged. A null verifier
     * becomes an empty string so the code_verifier JSON field is still written.
     */
    private void handleAuthResponse(INTLBaseParams params, AuthResponse response) {
        if (response.isSuccess()) {
            String authCode = response.getAuthCode();
            String codeVerifier = response.getCodeVerifier();
            if (codeVerifier == null) {
                codeVerifier = "";
            }
            notifyPluginLoginSuccess(params, authCode, codeVerifier);
        } else {
            String code = response.getCode();
            String message = response.getMessage();

            if (EmptyUtils.isEmpty(message)) {
                message = "TikTok unknown auth error";
            }

            // The error mapping gives retCode 2 for "access_denied" and "user_cancelled" and 9999
            // for any other response code; the third code is always -501. For example, code
            // "user_cancelled" reports (2, -501, message).
            int retCode = 9999;
            if ("access_denied".equals(code) || "user_cancelled".equals(code)) {
                retCode = 2;
            }

            notifyPluginLoginError(params, retCode, -501, message);
        }
    }

    /**
     * Entry point for TikTokAuthResponseActivity; it forwards only while a flow is pending, that
     * is, between doAuthorize setting sAuthorizeService and the response clearing it.
     */
    public static void handleTikTokAuthIntent(Intent intent) {
        INTLLog.i("handleTikTokAuthIntent, data: "
                + (intent != null ? intent.getData() : "null"));
        if (sAuthorizeService != null) {
            sAuthorizeService.handleIntent(intent);
        } else {
            INTLLog.e("TikTokAuth handleTikTokAuthIntent: sAuthorizeService is null");
        }
    }

    /**
     * Reports a login failure under callback id 101 with the caller's method and sequence ids. If
     * a reward flow is running, it also tells the reward handler that the bind flow ended, so that
     * flow does not wait on a login that will not complete.
     */
    private static void notifyPluginLoginError(@NonNull INTLBaseParams params, int code, int thirdCode, String message) {
        INTLLog.i("[ " + params.seq_id_ + " ] TikTokAuth login failed, code: " + code + ", thirdCode: " + thirdCode + ", thirdMsg: " + message);
        INTLAuthResult pluginResult = new INTLAuthResult(params.method_id_, code, thirdCode, message);
        pluginResult.channel_ = "TikTok";
        pluginResult.channelid_ = 43;
        IT.onPluginRetCallback(101, pluginResult, params.seq_id_);
        // A running reward flow ends its bind flow on login failure.
        if (TikTokTTGPRewardHandler.getInstance().isRewardFlowInProgress()) {
            TikTokTTGPRewardHandler.getInstance().onBindFlowTerminated();
        }
    }

    /**
     * Reports success under callback id 106. The code, verifier, redirect URI, app id and client
     * key are packed into plugin_data_ as a JSON string tagged tiktok_sdk_type "ttgp".
     */
    private static void notifyPluginLoginSuccess(@NonNull INTLBaseParams params, String authCode, String codeVerifier) {
        INTLLog.i("[ " + params.seq_id_ + " ] TikTokAuth login success");
        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(params.method_id_);
        pluginResult.channel_ = "TikTok";
        pluginResult.channelid_ = 43;

        JSONObject pluginData = new JSONObject();
        try {
            pluginData.put("code", authCode);
            pluginData.put("code_verifier", codeVerifier);
            pluginData.put("redirect_uri", TikTokConstants.getTikTokConfigRedirectUri());
            pluginData.put("app_id", TikTokConstants.getTikTokConfigAppId());
            pluginData.put("client_key", TikTokConstants.getTikTokConfigClientKey());
            pluginData.put("tiktok_sdk_type", "ttgp");
            pluginResult.plugin_data_ = pluginData.toString();
        } catch (JSONException e) {
            INTLLog.w("[ " + params.seq_id_ + " ] TikTokAuth login plugin data json error: " + e.getMessage());
        }

        IT.onPluginRetCallback(106, pluginResult, params.seq_id_);
    }


    /**
     * When the SDK is not ready, authorization waits until init succeeds. An init failure is
     * reported as a login error with code 9999 and the SDK's own error code as the third code.
     */
    private void startTikTokLogin(@NonNull INTLBaseParams params, String permissions) {
        // Both the init success and init failure paths use the params captured here.
        if (!TTGPSdk.isInited()) {
            // Save params so login can continue after SDK is initialized
            mBaseParams = params;
            ensureTTGPInitialized(
                    // Init success - authorize directly
                    new Runnable() {
                        @Override
                        public void run() {
                            doAuthorize(params, permissions);
                        }
                    },
                    // Init failed - notify caller
                    new InitErrorCallback() {
                        @Override
                        public void onInitFailed(int errorCode, String errorMessage) {
                            notifyPluginLoginError(params, 9999,
                                    errorCode, "TTGP SDK init failed: " + errorMessage);
                        }
                    });
            return;
        }

        // With the SDK already initialized, authorization starts immediately on the calling
        // thread.
        mBaseParams = params;
        doAuthorize(params, permissions);
    }

    /**
     * Validate TikTok scopes and ensure required scopes are included.
     *
     * <p>TikTok scopes are comma-separated strings. The following scopes are
     * always added when missing:</p>
     * <ul>
     *   <li>user.info.basic</li>
     *   <li>video.list</li>
     *   <li>game.entitlement.management</li>
     * </ul>
     *
     * @param permissions the scope string, may be null
     * @return the validated scope string with all required scopes included
     */
    private String validateTikTokScopes(@Nullable String permissions) {
        // Presence is tested with String.contains, so a required scope found anywhere as a
        // substring is not added again. For example, "user.info.profile" becomes
        // "user.info.profile,user.info.basic,video.list,game.entitlement.management", while empty
        // input returns the three required scopes alone.
        if (EmptyUtils.isEmpty(permissions)) {
            return "user.info.basic,video.list,game.entitlement.management";
        }
        String result = permissions;
        if (!result.contains("user.info.basic")) {
            result += ",user.info.basic";
        }
        if (!result.contains("video.list")) {
            result += ",video.list";
        }
        if (!result.contains("game.entitlement.management")) {
            result += ",game.entitlement.management";
        }
        return result;
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("TikTokAuth getAuthOverTime");
        // The timeout comes from the shared app-auth setting, not a TikTok-specific value.
        return INTLAuth.getPluginAppAuthOverTime();
    }

    @Override
    public void login(INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] TikTokAuth login"
                + ", methodID: " + params.method_id_
                + ", permissions: " + permissions
                + ", extra: " + params.extra_json_);
        // Any exception thrown while starting login becomes a login error (9999, third code 3), so
        // the caller still gets a result for its sequence id.
        try {
            startTikTokLogin(params, permissions);
        } catch (Exception e) {
            INTLLog.e("[ " + params.seq_id_ + " ] TikTokAuth login failed, exception: " + e);
            notifyPluginLoginError(params, 9999,
                    3, e.getMessage());
        }
    }

    @Override
    public void logout(INTLBaseParams logoutParams) {
        INTLLog.i("[ " + logoutParams.seq_id_ + " ] TikTokAuth logout");
        // Logout makes no TTGP call; it only reports completion under callback id 105 with result
        // (107, 0).
        IT.onPluginRetCallback(105,
                new INTLResult(107, 0),
                logoutParams.seq_id_);
    }
}
