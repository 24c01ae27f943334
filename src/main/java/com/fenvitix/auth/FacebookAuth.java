/*
 * Drives Facebook login and logout through the Facebook SDK's LoginManager. login first queues a
 * Facebook logOut on a single worker thread, then posts doLogin to the main thread. doLogin builds
 * the permission list and registers an activity-result handler under request code 1 in
 * FacebookLifeCycleObserver's queue. That handler feeds a fresh CallbackManager, which calls back
 * into the registered FacebookCallback. Success sends the access token and app id through
 * IT.onPluginRetCallback, while cancel and errors go through notifyError. Logout queues logOut on
 * the same worker and reports completion at once. When GET_ADBLOG_CONFIG is set, ADB log
 * collection is restarted for each login and stopped when a result arrives.
 */
package com.fenvitix.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.common.FacebookUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.device_info.EmulatorHelper;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.FileUtils;
import com.fenvitix.tools.IT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuth implements AuthInterface {
    private static final String GET_ADBLOG_CONFIG = "GET_ADBLOG_CONFIG";
    private final String FACEBOOK_LOGIN_REPORT_TYPE = "FacebookAuth";
    /**
     * Key read from the request's extra JSON that selects how notifyError reports failures.
     */
    private final String HANDLE_ERROR_INTERNALLY = "handleErrorInternally";

    /**
     * A single shared thread runs the pre-login and logout logOut calls in the order they are
     * submitted, and keeps them off the main thread.
     */
    private static final ExecutorService AUTH_EXECUTOR = Executors.newSingleThreadExecutor(
            r -> new Thread(r, "INTLFacebook-Auth"));

    public FacebookAuth(String seqId) {
        INTLLog.i("[ " + seqId + "] Facebook Login initialize start");
        // 初始化 SDK
        FacebookUtil.initialize(seqId);
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel faceBook");
        // Looks up the timeout using the Facebook app's package name, with 45 passed alongside it.
        return INTLAuth.getPluginAuthOverTime("com.facebook.katana", 45);
    }

    @Override
    public void login(final INTLBaseParams params, final String loginPermissions) {
        // The pre-login logOut clears any existing session first. doLogin is only posted to the
        // main looper after that logOut has returned or thrown, so the login never overlaps it.
        AUTH_EXECUTOR.execute(() -> {
            try {
                LoginManager.getInstance().logOut();
            } catch (Throwable e) {
                INTLLog.w("[ " + params.seq_id_ + " ] Facebook pre-logout error : " + e.getMessage());
            }
            new Handler(Looper.getMainLooper()).post(() -> doLogin(params, loginPermissions));
        });
    }

    private void doLogin(final INTLBaseParams params, final String loginPermissions) {
        final Boolean isCollectAdblog = INTLConfig.getConfig(GET_ADBLOG_CONFIG, false);
        if (isCollectAdblog) {
            // Stops any running collection before starting a new one, so each login gets its own
            // fresh capture.
            FileUtils.stopCollectADBlLog();
            FileUtils.collectADBlLog();
        }
        final String seq_id = params.seq_id_;
        INTLLog.i("[ " + seq_id + " ] methodID : " + params.method_id_ + ", login with permissions : " + loginPermissions + ", extra : " + params.extra_json_);
        boolean isHandleErrorInternally = IT.getJsonBoolean(params.extra_json_, HANDLE_ERROR_INTERNALLY);
        List<String> permissions = new ArrayList<>();
        if (EmptyUtils.isNonEmpty(loginPermissions)) {
            // Splits on commas and absorbs surrounding whitespace. For example, " email ,
            // user_friends " becomes ["email", "user_friends"].
            Collections.addAll(permissions, loginPermissions.trim().split("\\s*,\\s*"));
        }
        // If the caller gives no permissions, the login falls back to email and public_profile.
        if (permissions.size() == 0) {
            permissions.add("email");
            permissions.add("public_profile");
        }
        INTLLog.i("[ " + seq_id + " ] facebook permission list : " + Arrays.deepToString(permissions.toArray()));
        // Each login creates a new CallbackManager, and only this attempt's activity result is
        // forwarded to it.
        final CallbackManager callbackManager = CallbackManager.Factory.create();
        int request_code = 1;

        FacebookLifeCycleObserver.mActivityMessageQueue.put(request_code, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                INTLLog.i("[ " + seq_id + " ] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                // Forwards the result to the CallbackManager, which triggers the FacebookCallback
                // registered below. The handler then removes itself, so it serves a single result.
                callbackManager.onActivityResult(requestCode, resultCode, intent);
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(request_code);
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + seq_id + " ] onDestroy");
                // Removes the handler if the activity goes away before a result is delivered.
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(request_code);
            }
        });

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                INTLLog.i("[ " + seq_id + " ] onSuccess");
                notifyLoginParams(seq_id, params.method_id_, result.getAccessToken());
                if (isCollectAdblog) {
                    FileUtils.stopCollectADBlLog();
                }
            }

            @Override
            public void onCancel() {
                INTLLog.i("[ " + seq_id + " ] onCancel");
                // A cancel is reported with INTLAuthResult(method, 2, 2, "Cancelled") through the
                // same error route as failures.
                INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 2, 2, "Cancelled");
                notifyError(authResult, seq_id, isHandleErrorInternally);
                if (isCollectAdblog) {
                    FileUtils.stopCollectADBlLog();
                }
            }

            @Override
            public void onError(FacebookException e) {
                INTLLog.w("[ " + seq_id + " ] onError,  msg : " + e.getMessage());
                // SDK errors carry 9999 and -1 as codes, together with the SDK's message.
                INTLAuthResult authResult = new INTLAuthResult(params.method_id_,
                        9999,
                        "facebook error occur",
                        -1,
                        e.getMessage());
                notifyError(authResult, seq_id, isHandleErrorInternally);
                if (isCollectAdblog) {
                    FileUtils.stopCollectADBlLog();
                }
            }
        });
        try {
            // Starts the SDK login on the current activity. The outcome arrives later through
            // onActivityResult and the callback above.
            LoginManager.getInstance().logInWithReadPermissions(INTLSDK.getActivityCur(), permissions);
        } catch (Exception e) {
            INTLLog.w("[ " + seq_id + " ] logInWithReadPermissions error, message : " + e.getMessage());
            // Login threw before starting, so the handler registered above is removed and the
            // error is reported with 9999 and 11 as codes.
            FacebookLifeCycleObserver.mActivityMessageQueue.delete(request_code);
            INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 9999,
                    "facebook error occur", 11, e.getMessage());
            notifyError(authResult, seq_id, isHandleErrorInternally);
            if (isCollectAdblog) {
                FileUtils.stopCollectADBlLog();
            }
        }


        // Logged for every attempt, including ones that threw, together with whether the Facebook
        // app is installed.
        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE, seq_id);
        IT.reportLog(INTLTools.isAppInstalled(INTLSDK.getActivityCur(), "com.facebook.katana") ? "FacebookInstalled" : "FacebookNotInstall", seq_id);
    }

    private void handleWebViewError(final INTLBaseParams params, final String errorMsg, final boolean isHandleErrorInternally) {
        INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 1501, "facebook error occur", 1501, errorMsg);
        this.notifyError(authResult, params.seq_id_, isHandleErrorInternally);
    }

    private void notifyError(INTLAuthResult facebookResult, String seqId, boolean isHandleErrorInternally) {
        // By default the plain auth result goes out under code 101. With handleErrorInternally
        // set, it is rewrapped as a Facebook plugin result under code 106, the same code used for
        // success.
        if (!isHandleErrorInternally) {
            IT.onPluginRetCallback(101, facebookResult, seqId);
        } else {
            try {
                // The plugin result is rebuilt from the auth result's JSON and then tagged with
                // channel "Facebook" and id 4. If the JSON conversion fails, only a warning is
                // logged.
                final INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(facebookResult.toJSONObject());
                pluginResult.channel_ = "Facebook";
                pluginResult.channelid_ = 4;
                IT.onPluginRetCallback(106, pluginResult, seqId);
            } catch (JSONException e) {
                INTLLog.w("[ " + seqId + " ] notifyError JSON parse error: " + e.getMessage());
            }
        }
    }

    private void notifyLoginParams(String seq_id, int methodId, AccessToken accessToken) {
        INTLAuthPluginResult result = new INTLAuthPluginResult(methodId);
        result.channel_ = "Facebook";
        result.channelid_ = 4;
        result.ret_code_ = 0;
        result.ret_msg_ = IT.getRetMsg(0);
        // Builds the plugin data as JSON with access_token from the SDK and app_id from
        // FACEBOOK_APP_ID, which defaults to an empty string. If building the JSON throws, the
        // result is still sent with ret_code_ 0 but without plugin_data_ set.
        JSONObject plugin_data_json = new JSONObject();
        try {
            String facebookID = INTLConfig.getConfig("FACEBOOK_APP_ID", "");
            plugin_data_json.put("access_token", accessToken.getToken());
            plugin_data_json.put("app_id", facebookID);

            result.plugin_data_ = plugin_data_json.toString();

        } catch (JSONException e) {
            INTLLog.w("[ " + seq_id + " ] login json op error: " + e.getMessage());
        }
        INTLLog.i("[ " + seq_id + " ] methodID : " + methodId + ", pluginResult : " + result.toString() + ", graph domain : " + accessToken.getGraphDomain());
        IT.onPluginRetCallback(106, result, seq_id);
    }

    @Override
    public void logout(final INTLBaseParams params) {
        final String seqId = params.seq_id_;
        INTLLog.i("[ " + seqId + " ] logout enter, dispatching FBSDK logOut to worker thread");
        // The SDK logOut is queued behind any pending work on the worker thread. The completion
        // callback below is sent straight away and does not wait for that logOut to run.
        AUTH_EXECUTOR.execute(() -> {
            try {
                LoginManager.getInstance().logOut();
                INTLLog.i("[ " + seqId + " ] FBSDK logOut finished on worker thread");
            } catch (Throwable e) {
                INTLLog.w("[ " + seqId + " ] FBSDK logOut cleanup error : " + e.getMessage());
            }
        });
        IT.onPluginRetCallback(105,
                new INTLResult(107, 0),
                seqId);
    }

    public void commandExec(String seqId) {
        // Passes the sequence id to the shared EmulatorHelper instance's exec.
        EmulatorHelper.getSingleInstance().exec(seqId);
    }
}
