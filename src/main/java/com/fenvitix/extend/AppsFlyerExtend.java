/*
 * Bridges SDK extension calls to the AppsFlyer library: building invite links, reading the
 * device's AppsFlyer ID, and logging purchase and invite events. Every public method takes a JSON
 * parameter string and a sequence ID, and answers through IT.onPluginRetCallback under code 1301
 * with that sequence ID, even when it also returns a value. Invite-link generation has two stages:
 * generateInviteLinkUrl hands off to generateInviteUrl, whose library listener later sends the
 * callback and then passes the copied parameters to reportOneLinkGeneratingResponse for an
 * analytics event. Each call looks up the current activity itself, and the class keeps no state
 * between calls.
 */
package com.fenvitix.extend;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerExtend {
    /**
     * The constructor only logs the sequence ID; the instance holds no fields.
     */
    public AppsFlyerExtend(final String seqID) {
        INTLLog.i("[ " + seqID + "] AppsFlyerExtend initialize");
    }

    /**
     * Builds an invite link from paramsJson and answers asynchronously. Input keys other than
     * exactly "campaign" and "channel" become link parameters. Five tracking parameters carrying
     * three values (AppsFlyer ID, guest ID, login openid) are then appended. copyParams mirrors
     * what was sent so the analytics report can include it after the link arrives.
     */
    private void generateInviteUrl(final String paramsJson, final String seqID) {
        String channel = "";
        String campaign = "";
        Activity currentActivity = INTLSDK.getActivity();
        // Without an activity there is no context for the generator, so the call fails at once
        // with 9999 and no analytics report is sent.
        if (null == currentActivity) {
            INTLLog.e("generateInviteUrl error, INTLSDK.getActivity() is null");
            INTLExtendResult errorResult = new INTLExtendResult(1301, 9999, "AppsFlyer", "generateInviteLinkUrl");
            IT.onPluginRetCallback(1301, errorResult, seqID);
            return;
        }
        Context context = currentActivity.getApplicationContext();
        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(context);
        // Final so both listener methods can read it after this method has returned; it is written
        // only before generateLink is called.
        final JSONObject copyParams = new JSONObject();

        try {
            // If paramsJson is not valid JSON, the catch below skips everything up to it. Campaign
            // and channel stay "" and none of the tracking parameters are added, but a link is
            // still requested.
            JSONObject params = new JSONObject(paramsJson);

            campaign = params.optString("campaign");
            channel = params.optString("channel");

            try {
                Iterator<String> it = params.keys();
                while (it.hasNext()) {
                    final String key = it.next();
                    final String val = params.optString(key);

                    INTLLog.i("Parameter for generateInviteUrl:" + key + "=" + val);

                    // campaign and channel are set separately on the generator
                    if (!"campaign".equals(key) && !"channel".equals(key)) {
                        linkGenerator.addParameter(key, val);
                    }

                    // Renaming is case-insensitive while the exclusion above is exact. Key
                    // "channel" is kept off the generator and copied as "Channel", but key
                    // "CHANNEL" is added to the generator and also copied as "Channel".
                    String paramsKey = key;
                    if ("channel".equals(paramsKey.toLowerCase())) {
                        paramsKey = "Channel";
                    } else if ("campaign".equals(paramsKey.toLowerCase())) {
                        paramsKey = "Campaign";
                    }
                    // If two input keys map to the same name, such as "channel" and "Channel",
                    // JSONObject.put keeps whichever comes later in iteration.
                    copyParams.put(paramsKey, val);
                }
            } catch (Exception e) {
            }

            // add AppsFlyer ID for Invite
            Activity activity = INTLSDK.getActivity();
            // A missing activity here only leaves the ID empty; the link is still built with "" in
            // both ID slots.
            String appsFlyerUID = "";
            if (null == activity) {
                INTLLog.e("getAppsFlyerUID error, INTLSDK.getActivity() is null");
            }
            else {
                appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
            }
            appsFlyerUID = appsFlyerUID == null ? "" : appsFlyerUID;
            linkGenerator.addParameter("deep_link_sub10", appsFlyerUID);

            // add guest ID for Invite
            String instanceId = IT.getGuestId(IT.createSequenceId());
            linkGenerator.addParameter("deep_link_sub9", instanceId);

            // These puts come after the input loop, so an input key of the same name is replaced
            // in copyParams by the computed value.
            copyParams.put("deep_link_sub10", appsFlyerUID);
            copyParams.put("deep_link_sub9", instanceId);

            // af_sub parameters
            String openId = INTLAuth.getAuthResult().openid_;
            // A null openid is sent as "", so af_sub1 is set either way.
            if (openId == null) {
                openId = "";
            }
            linkGenerator.addParameter("af_sub1", openId);
            linkGenerator.addParameter("af_sub2", instanceId);
            linkGenerator.addParameter("af_sub3", appsFlyerUID);
            copyParams.put("af_sub1", openId);
            copyParams.put("af_sub2", instanceId);
            copyParams.put("af_sub3", appsFlyerUID);


        } catch (JSONException e) {
            INTLLog.i("generateInviteUrl JSONException : " + e);
        }

        // Set after the try so they apply even after a parse failure, in which case both are empty
        // strings.
        linkGenerator.setCampaign(campaign);
        linkGenerator.setChannel(channel);

        INTLLog.i("Link params:" + linkGenerator.getUserParams().toString());

        // generateLink answers later through this listener, after this method has already
        // returned.
        linkGenerator.generateLink(context, new LinkGenerator.ResponseListener() {
            @Override
            public void onResponse(String link) {
                INTLLog.i("Share invite link: " + link);

                final INTLExtendResult result = new INTLExtendResult(1301, 0, "AppsFlyer", "generateInviteLinkUrl");
                // An empty or null link still counts as a response. ret_code_ becomes 3, and the
                // report below is marked unsuccessful because ret_code_ is no longer 0.
                if (TextUtils.isEmpty(link)) {
                    INTLLog.i("[INTLExtendAppsFlyer] appsFlyer Invite link url is nil");
                    result.ret_code_ = 3;
                }
                result.ret_msg_ = link;
                // The plugin callback is sent before the analytics report.
                IT.onPluginRetCallback(1301, result, seqID);
                reportOneLinkGeneratingResponse(result.ret_code_ == 0, link, copyParams);
            }

            @Override
            public void onResponseError(String error) {
                INTLLog.i("onResponseError called : " + error);

                // ret_msg_ carries the library's error text, which is also passed to the report
                // but not stored there on failure.
                INTLExtendResult result = new INTLExtendResult(1301, 9999, "AppsFlyer", "generateInviteLinkUrl");
                result.ret_msg_ = error;
                IT.onPluginRetCallback(1301, result, seqID);
                reportOneLinkGeneratingResponse(false, error, copyParams);
            }
        });
    }

    /**
     * Returns "" at once; the link arrives only through the callback sent from generateInviteUrl's
     * listener.
     */
    public String generateInviteLinkUrl(String paramsJson, String seqID) {
        INTLLog.i("[ " + seqID + "] AppsFlyerExtend generateInviteLinkUrl paramsJson : " + paramsJson);
        generateInviteUrl(paramsJson, seqID);

        return "";
    }

    /**
     * Answers both ways: the ID is returned directly and also sent in the callback. ret_code_ is 3
     * when the ID is empty (no activity or no ID from the library) and 0 otherwise.
     */
    public String getAppsFlyerUID(String params, String seqID) {
        INTLLog.i("[ " + seqID + "] AppsFlyerExtend getAppsFlyerUID");

        Activity activity = INTLSDK.getActivity();
        String appsFlyerUID = "";
        if (null == activity) {
            INTLLog.e("getAppsFlyerUID error, INTLSDK.getActivity() is null");
        }
        else {
            appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        }

        appsFlyerUID = appsFlyerUID == null ? "" : appsFlyerUID;

        final INTLExtendResult result = new INTLExtendResult(1301, appsFlyerUID.isEmpty() ? 3 : 0, "AppsFlyer", "getAppsFlyerUID");
        result.ret_msg_ = appsFlyerUID;
        IT.onPluginRetCallback(1301, result, seqID);

        return appsFlyerUID;
    }

    /**
     * Flattens params_ into a string map and sends it as a "UADeeplink" event. On success the link
     * is added as af_one_link_generated and Deeplink_result is "11"; otherwise only
     * Deeplink_result "12" is added. A null params_ sends nothing, though both callers here pass a
     * non-null object.
     */
    private void reportOneLinkGeneratingResponse(boolean success_,
                                                 String response_,
                                                 JSONObject params_) {
        if (null != params_) {
            final HashMap<String, String> hashMap = new HashMap<>(params_.length());
            Iterator<String> it = params_.keys();
            while (it.hasNext()) {
                String key = it.next();
                String val = params_.optString(key);
                hashMap.put(key, val);
            }
            if (success_) {
                hashMap.put("af_one_link_generated", response_);
                hashMap.put("Deeplink_result", "11");
            } else {
                hashMap.put("Deeplink_result", "12");
            }
            INTLAnalytics.reportAFDeepLinkEvent("UADeeplink", hashMap, "");
        }
    }

    /**
     * Sends every key of paramsJson as a string value of an "af_purchase" event. After invalid
     * JSON the event is sent with no values. The callback has ret_code_ 0 (9999 without an
     * activity) and echoes the raw paramsJson.
     */
    public String logEvent(String paramsJson, String seqID) {
        final INTLExtendResult result = new INTLExtendResult(1301, 0, "AppsFlyer", "logEvent");
        result.ret_msg_ = paramsJson;

        INTLLog.i("[ " + seqID + "] AppsFlyerExtend logEvent paramsJson : " + paramsJson);

        // optString converts values, so {"revenue": 9.99} is sent as "9.99" and a nested object as
        // its JSON text.
        final Map<String, Object> eventValues = new HashMap<>();

        try {
            JSONObject params = new JSONObject(paramsJson);
            Iterator<String> it = params.keys();
            while (it.hasNext()) {
                final String key = it.next();
                final String val = params.optString(key);
                eventValues.put(key, val);
            }
        } catch (JSONException e) {
            INTLLog.i("appsFlyerLogEvent JSONException : " + e);
        }

        Activity activity = INTLSDK.getActivity();
        if (null == activity) {
            INTLLog.e("logEvent error, INTLSDK.getActivity() is null");
            // The callback is still sent, now with 9999, and the return value is null in every
            // case.
            result.ret_code_ = 9999;
        } else {
            Context context = activity.getApplicationContext();
            AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValues);
        }

        IT.onPluginRetCallback(1301, result, seqID);

        return null;
    }

    /**
     * Reads only channel and referrerId, and a missing one becomes "". The callback has ret_code_
     * 0 (9999 without an activity) and echoes paramsJson.
     */
    public String logInvite(String paramsJson, String seqID) {
        final INTLExtendResult result = new INTLExtendResult(1301, 0, "AppsFlyer", "logInvite");
        result.ret_msg_ = paramsJson;

        INTLLog.i("[ " + seqID + "] AppsFlyerExtend logInvite paramsJson : " + paramsJson);

        String channel = "";
        String referrerId = "";
        try {
            final JSONObject params = new JSONObject(paramsJson);

            channel = params.optString("channel");
            referrerId = params.optString("referrerId");

        } catch (JSONException e) {
            INTLLog.i("generateInviteUrl JSONException : " + e);
        }

        // Only referrerId goes in the map; channel is passed to logInvite as a separate argument.
        HashMap<String, String> map = new HashMap<>();
        map.put("referrerId", referrerId);
        Activity activity = INTLSDK.getActivity();
        if (null == activity) {
            INTLLog.e("logInvite error, INTLSDK.getActivity() is null");
            result.ret_code_ = 9999;
        } else {
            Context context = activity.getApplicationContext();
            ShareInviteHelper.logInvite(context, channel, map);
        }

        IT.onPluginRetCallback(1301, result, seqID);

        return null;
    }
}
