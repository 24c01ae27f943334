/*
 * Connects the VK Android SDK's login and logout to the plugin's auth interface. The constructor
 * initializes VK through VKUtil. login registers an activity-result handler under key 1 in
 * VKLifeCycleObserver's queue, builds the scope list and starts VK.login on the current SDK
 * activity. When that activity result arrives, it is passed to VK.onActivityResult together with a
 * callback. On success the callback sends the access token and configured app id as JSON under
 * code 106; on failure it reports a cancel or error under code 101. logout clears the VK session
 * and reports success.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.fenvitix.VKLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.VKUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class VKAuth implements AuthInterface {

    /**
     * Tag handed to IT.reportLog after a logout.
     */
    private final String VK_LOGIN_REPORT_TYPE = "VKAuth";

    public VKAuth(String seqID) {
        INTLLog.i("[ " + seqID + "] VK Login initialize start");
        VKUtil.initialize(seqID);
    }

    @Override
    public void login(final INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_
                + ", login with permissions : " + permissions + ", extra : " + params.extra_json_);
        // The callback is built here but is only invoked from the activity-result handler
        // registered below, so both outcomes arrive after VK's login activity returns.
        final VKAuthCallback vkAuthCallback = new VKAuthCallback() {
            @Override
            public void onLogin(@NotNull final VKAccessToken vkAccessToken) {
                INTLLog.i("[ " + params.seq_id_ + " ] onSuccess");
                notifyLoginParams(params.seq_id_, params.method_id_, vkAccessToken);
            }

            @Override
            public void onLoginFailed(final int errorCode) {
                // error code 1 means the user cancelled the login
                if (errorCode == 1) {
                    INTLLog.i("[ " + params.seq_id_ + " ] onCancel");
                    // A cancel is built with the values 2, 2 and "Cancelled". Any other code gets
                    // 9999, -1 and the raw code in the message; for example, errorCode 5 becomes
                    // "unKnown error 5".
                    INTLAuthResult login_result = new INTLAuthResult(params.method_id_, 2, 2, "Cancelled");
                    IT.onPluginRetCallback(101, login_result, params.seq_id_);
                } else {
                    INTLLog.w("[ " + params.seq_id_ + " ] onError,  msg : unKnown error " + errorCode);
                    INTLAuthResult login_result = new INTLAuthResult(params.method_id_, 9999,"vk error occur",-1, "unKnown error "+errorCode);
                    IT.onPluginRetCallback(101, login_result, params.seq_id_);
                }
            }
        };

        // Both callbacks remove key 1, so the handler removes itself after the first result. When
        // onDestroy runs instead, it removes the handler without sending any login result.
        VKLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + params.seq_id_ + " ] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                // The request code is not filtered here; every result reaching this handler is
                // passed to VK together with vkAuthCallback.
                VK.onActivityResult(requestCode, resultCode, data, vkAuthCallback);
                VKLifeCycleObserver.mActivityMessageQueue.delete(1);
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + params.seq_id_ + " ] onDestroy");
                VKLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });

        // Permissions are a comma-separated list of VKScope constant names. A name with no
        // matching constant makes valueOf throw, and that name is logged and skipped. So
        // "OFFLINE,foo" yields only OFFLINE, and "FOO, OFFLINE" yields nothing, because the
        // leading space stops " OFFLINE" from matching.
        List<VKScope> vkScopes = new ArrayList<>();
        if(EmptyUtils.isNonEmpty(permissions)){
            for(String scope : permissions.split(",")){
                try{
                    vkScopes.add(VKScope.valueOf(scope));
                }catch (Exception e){
                    INTLLog.i("[ " + params.seq_id_ + " ] vk permission not exists : " + e.getMessage());
                }
            }
        }else{
            // An empty permissions string falls back to OFFLINE alone.
            vkScopes.add(VKScope.valueOf("OFFLINE"));
        }
        // The result of this login comes back only through the handler registered above, so that
        // registration has to come before this call.
        VK.login(INTLSDK.getActivity(), vkScopes);
    }

    @Override
    public void logout(INTLBaseParams params) {
        // Success is reported right after VK.logout without checking any outcome.
        VK.logout();
        INTLLog.i("[ " + params.seq_id_ + " ] logout success");
        INTLResult logoutResult = new INTLResult(107, 0);
        IT.onPluginRetCallback(105, logoutResult, params.seq_id_);
        IT.reportLog(VK_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel vk");
        // The timeout comes from the shared plugin setting for VK's app package, with 45 used as
        // the fallback value.
        return INTLAuth.getPluginAuthOverTime("com.vkontakte.android", 45);
    }

    /**
     * The success result carries channel "VK", channel id 19, ret 0 and a plugin_data_ JSON of the
     * form {"token": access token, "app_id": VK_APP_ID config or ""}. If building the JSON throws,
     * plugin_data_ stays unset but the result is still sent under code 106.
     */
    private void notifyLoginParams(String seqID, int methodID, VKAccessToken token) {
        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodID);
        pluginResult.channel_ = "VK";
        pluginResult.channelid_ = 19;
        pluginResult.ret_code_ = 0;
        pluginResult.ret_msg_ = "success";
        JSONObject json = new JSONObject();
        try {
            String appId = INTLConfig.getConfig("VK_APP_ID","");
            json.put("token",token.getAccessToken());
            json.put("app_id",appId);
            pluginResult.plugin_data_ = json.toString();
        } catch (JSONException e) {
            INTLLog.w("[ " + seqID + " ] login json op error: "+e.getMessage());
        }

        INTLLog.i("[ " + seqID + " ] methodID : " + methodID + ", pluginResult : " + pluginResult.toString());
        IT.onPluginRetCallback(106, pluginResult, seqID);
    }
}
