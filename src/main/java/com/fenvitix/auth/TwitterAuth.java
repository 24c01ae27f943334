/*
 * Performs Twitter login for this auth plugin, either through an SDK path or a web page, both
 * driven by TwitterWrapper. The constructor reads the Twitter config, initializes the SDK when
 * enabled and builds one loginCallback that every login reuses. login stores its params in
 * paramsInfo, which that callback reads, registers a lifecycle handler under key 1 in
 * TwitterLifeCycleObserver, optionally clears the session, then calls TwitterWrapper.login. A
 * token pair leads to fillParamsWithAccessToken and callback 106. Failures, a missing token and an
 * activity destroyed without a result report callback 101.
 */
package com.fenvitix.auth;

import android.content.Intent;
import android.text.TextUtils;

import com.fenvitix.TwitterLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.TwitterUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.fenvitix.wrapper.TwitterWrapper;
import com.fenvitix.wrapper.TwitterWrapperCallback;
import com.fenvitix.wrapper.TwitterWrapperSession;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAuth implements AuthInterface {

    /**
     * Optional boolean key in the login extra JSON; when true, it clears the Twitter session
     * before login, and its value is also copied into the success plugin data.
     */
    private final String CLEAR_TWITTER_COOKIE = "clearTwitterCookie";
    private final String TWITTER_LOGIN_REPORT_TYPE = "TwitterLogin";

    private final String LABEL_TWITTER_WEB_LOGIN_URL = "TWITTER_WEB_LOGIN_URL";
    private final String DEFAULT_TWITTER_WEB_LOGIN_URL = "https://cdn.example/v2/release/jssdk/twitterlogin.html";

    /**
     * Config keys for the consumer credentials, debug logging and the switch that selects SDK
     * login.
     */
    private static final String INTL_TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY";
    private static final String INTL_TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET";
    private static final String INTL_TWITTER_CONSUMER_DEBUG = "TWITTER_CONSUMER_DEBUG";
    private static final String INTL_TWITTER_CONFIG_USE_SDK = "TWITTER_CONSUMER_USE_SDK";
    private final String LABEL_GAME_ID = "GAME_ID";

    /**
     * Params of the most recent login; loginCallback reads them, so login must set them before any
     * callback can fire.
     */
    private INTLBaseParams paramsInfo;
    public static final String TWITTER_CHANNEL = "Twitter";
    public static final int TWITTER_CHANNELID = 9;

    /**
     * Copied from isSupportSDKLogin at each login; logout reuses it, so before any login logout
     * passes false.
     */
    private boolean isUseSDKLoginMode = false;
    private boolean isSupportSDKLogin = false;
    private boolean isSDKInitSuccess = false;

    private TwitterWrapperCallback loginCallback;

    public TwitterAuth(String logFlag) {
        INTLLog.i("[ "+logFlag+"] TwitterLogin initialize start ");
        TwitterUtil.initialize(logFlag);

        // SDK login is enabled only by this config flag, and the consumer key and secret are used
        // only for the SDK initialization below.
        isSupportSDKLogin = INTLConfig.getConfig(INTL_TWITTER_CONFIG_USE_SDK, false);
        String twitterConsumerKey = INTLConfig.getConfig(INTL_TWITTER_CONSUMER_KEY, "");
        String twitterConsumerSecret = INTLConfig.getConfig(INTL_TWITTER_CONSUMER_SECRET, "");
        boolean needDebugLog = INTLConfig.getConfig(INTL_TWITTER_CONSUMER_DEBUG, false);
        if (isSupportSDKLogin) {
            INTLLog.i("Twitter Login Use SDK. now initialize...");
            isSDKInitSuccess = TwitterWrapper.initialize(INTLSDK.getActivity(), twitterConsumerKey,
                    twitterConsumerSecret, needDebugLog);
            INTLLog.i("Twitter Login Use SDK. now initialize " +
                    (isSDKInitSuccess ? "OK" : "failed"));
        }

        // Created once and shared by all logins; it reports against whatever paramsInfo holds when
        // the wrapper calls back.
        loginCallback = new TwitterWrapperCallback() {
            @Override
            public void onFailure(int iType, String iMessage) {
                int ret_code = 9999;
                int third_ret = iType;
                INTLLog.e("[ " + paramsInfo.seq_id_ + " ] Twitter login failure, code : " + iType + ", msg : " + iMessage);

                // iType 0, -2 and 9999 report ret_code 2 with third code 1, and 1501 reports 1501
                // with third code 1501. Any other iType reports 9999 with iType as the third code;
                // for example, iType -2 gives (2, 1).
                switch (iType) {
                    case 0:
                    case -2:
                    case 9999:
                        ret_code = 2;
                        third_ret = 1;
                        break;
                    case 1501:
                        ret_code = 1501;
                        break;
                }

                INTLAuthResult errorResult = new INTLAuthResult(paramsInfo.method_id_, ret_code, third_ret,
                        "Cancelled" + iMessage);
                IT.onPluginRetCallback(101, errorResult, paramsInfo.seq_id_);
            }

            @Override
            public void onSuccess(TwitterWrapperSession session) {
                String twitterUserId = "";
                String twitterUserName = "";

                String twitterSessionToken = "";
                String twitterSessionTokenSecret = "";

                // A null session leaves both tokens empty and falls through to the error report
                // below.
                if (session != null) {
                    twitterUserId = session.getUserId();
                    twitterUserName = session.getUserName();

                    INTLLog.i("[ " + paramsInfo.seq_id_ + " ] Twitter success data, userId : " + twitterUserId + ", userName : " + twitterUserName);

                    twitterSessionToken = session.getAuthToken();
                    twitterSessionTokenSecret = session.getAuthTokenSecret();
                }

                // Success needs both the token and the secret; if either is empty, a 9999 error is
                // reported instead.
                if (!EmptyUtils.isEmpty(twitterSessionToken) &&
                        !EmptyUtils.isEmpty(twitterSessionTokenSecret)) {
                    fillParamsWithAccessToken(paramsInfo.extra_json_ , paramsInfo.method_id_, paramsInfo.seq_id_,
                            twitterSessionToken, twitterSessionTokenSecret);
                    return;
                }

                INTLLog.e("[ " + paramsInfo.seq_id_ + " ] Twitter login success, but return empty TwitterSession | TwitterAuthToken");
                IT.onPluginRetCallback(101, new INTLAuthResult(paramsInfo.method_id_,
                        9999, "Twitter error occur", -1,
                        "Twitter login success, but return empty TwitterSession | TwitterAuthToken"),
                        paramsInfo.seq_id_);
            }
        };

    }

    /**
     * Builds the success result with oauth_token and oauth_secret in plugin_data_, plus
     * clearTwitterCookie when the login extra JSON has it. For example, extra
     * {"clearTwitterCookie":true} yields plugin data with that key set to true next to the two
     * tokens.
     */
    private void fillParamsWithAccessToken(String extra_json, int methodID, String seq_id,
                                           String authToken, String authTokenSecret) {

        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodID);
        pluginResult.channel_ = TWITTER_CHANNEL;
        pluginResult.channelid_ = TWITTER_CHANNELID;

        JSONObject pluginData = new JSONObject();
        try {
            pluginData.put("oauth_token", authToken);
            pluginData.put("oauth_secret", authTokenSecret);

            if (!TextUtils.isEmpty(extra_json)) {
                JSONObject extraJsonObject = new JSONObject(extra_json);
                INTLLog.e("[ " + seq_id + " ] Twitter extraJson has clearTwitterCookie  : " +
                        extraJsonObject.has(CLEAR_TWITTER_COOKIE));
                if (extraJsonObject.has(CLEAR_TWITTER_COOKIE)) {
                    pluginData.put(CLEAR_TWITTER_COOKIE, extraJsonObject.getBoolean(
                            CLEAR_TWITTER_COOKIE));
                }
            }
            pluginResult.plugin_data_ = pluginData.toString();
        } catch (JSONException e) {
            // On a JSON error, such as malformed extra JSON or a non-boolean flag, plugin_data_
            // stays unset, yet the 106 callback below is still sent.
            INTLLog.e("[ " + seq_id + " ] Twitter login json op error : " + e.getMessage());
        }

        INTLLog.i("[ " + seq_id + " ] Twitter methodID : " + methodID + ", pluginResult : "
                + pluginResult.toString());

        IT.onPluginRetCallback(106, pluginResult, seq_id);
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel twitter");
        return INTLAuth.getPluginAuthOverTime("com.twitter.android",
                45);
    }

    @Override
    public void login(INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ +
                ", Twitter login with permissions : " + permissions);

        paramsInfo = params;
        // The mode is fixed for the whole login, so the lifecycle handler and every wrapper call
        // use the same path.
        isUseSDKLoginMode = isSupportSDKLogin;

        String twitterWebUrl = INTLConfig.getTwitterUrl();

        // Web login needs the configured URL, but SDK mode proceeds even when it is empty; an
        // empty URL in web mode fails at once with code 11.
        if (EmptyUtils.isEmpty(twitterWebUrl) && !isUseSDKLoginMode) {
            INTLAuthResult errorResult = new INTLAuthResult(params.method_id_, 11,
                    "Twitter using web login but login url is empty", -1, "");
            IT.onPluginRetCallback(101, errorResult, params.seq_id_);
            INTLLog.i("[ " + params.seq_id_ + " ] Twitter using web login but login url is empty");
            return;
        }

        INTLLog.i("[ " + params.seq_id_ + " ] TwitterLoginUsingWeb, TwitterWeb login with url: " + twitterWebUrl);
        TwitterLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            // Set once an activity result with the login request code arrives, so onDestroy does
            // not report a second, cancelled result.
            private boolean bActivityCallbackFlag = false;

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + params.seq_id_ + " ] Twitter onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                // Only the request code of the current mode is handled; other results are ignored
                // and the handler stays registered.
                if (requestCode == TwitterWrapper.getRequestCode(isUseSDKLoginMode)) {
                    if(data == null){
                        INTLAuthResult errorResult = new INTLAuthResult(params.method_id_, 2,
                                "Cancelled", -1, "activity destroyed with out twitter callback");
                        IT.onPluginRetCallback(101, errorResult, params.seq_id_);
                    }

                    bActivityCallbackFlag = true;
                    TwitterWrapper.onActivityResult(isUseSDKLoginMode, requestCode, resultCode, data);
                    // Removed after the first matching result, so later activity events no longer
                    // reach this login.
                    TwitterLifeCycleObserver.mActivityMessageQueue.delete(1);
                }
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + params.seq_id_ + " ] Twitter lifecycle onDestroy");

                // Destroy always cancels the pending authorization, then reports cancellation (2,
                // -1) only when no matching activity result was seen.
                TwitterWrapper.cancelAuthorize(isUseSDKLoginMode);

                if (!bActivityCallbackFlag) {
                    INTLAuthResult errorResult = new INTLAuthResult(params.method_id_, 2,
                            "Cancelled", -1, "activity destroyed with out twitter callback");

                    IT.onPluginRetCallback(101, errorResult, params.seq_id_);
                }
            }
        });

        try {
            // The session is cleared before login only when clearTwitterCookie is present and
            // true; malformed extra JSON is logged and login continues.
            if (!TextUtils.isEmpty(params.extra_json_)) {
                JSONObject extraJsonObject = new JSONObject(params.extra_json_);
                if (extraJsonObject.has(CLEAR_TWITTER_COOKIE) && extraJsonObject.getBoolean(CLEAR_TWITTER_COOKIE)) {
                    TwitterWrapper.logout(INTLSDK.getActivity().getApplicationContext(), isUseSDKLoginMode);
                }
            }
        } catch (JSONException e) {
            INTLLog.e("[ " + params.seq_id_ + " ] Twitter login json op error : " + e.getMessage());
        }

        // The result arrives later through loginCallback, while the report log is sent right after
        // starting, not after completion.
        TwitterWrapper.login(isUseSDKLoginMode, INTLSDK.getActivity(), twitterWebUrl, loginCallback);
        IT.reportLog(TWITTER_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public void logout(INTLBaseParams logoutParams) {
        // Clears the session in the mode of the last login and reports completion under callback
        // 105 with result (107, 0) without waiting on the wrapper.
        TwitterWrapper.logout(INTLSDK.getActivity().getApplicationContext(), isUseSDKLoginMode);
        INTLLog.i("[ " + logoutParams.seq_id_ + " ] Twitter logout success");
        IT.onPluginRetCallback(105, new INTLResult(107, 0),
                logoutParams.seq_id_);
        IT.reportLog(TWITTER_LOGIN_REPORT_TYPE, logoutParams.seq_id_);
    }
}
