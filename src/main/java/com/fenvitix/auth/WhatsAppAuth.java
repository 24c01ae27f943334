/*
 * Runs the WhatsApp login channel as two steps driven by the extra JSON passed to login. If it
 * lacks whatsapp_msg or whatsapp_code, a signature request is sent through INTLAuth. Once both are
 * present, a wa.me message URL is built from the configured service id and opened. The reply comes
 * back through WhatsAppDeeplinkActivity, which calls finishWhatsAppLogin to merge the saved code
 * and raw deep link data into the decrypted JSON and report success. Static fields carry the
 * request's params, the code and an in-progress flag across these steps. Login must run first, and
 * each reported result clears the flag, so later replies are ignored.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WhatsAppAuth implements AuthInterface {
    /**
     * Attached, together with the channel name, to every result this class reports.
     */
    private static final int WhatsAppChannelID     = 42;
    private static final String WhatsAppChannelName = "WhatsApp";

    /**
     * Takes the URL-encoded service id and the URL-encoded message; URLEncoder uses form encoding,
     * so a message "hi there" becomes "hi+there".
     */
    private static final String WHATSAPP_SEND_MSG_URL = "https://wa.me/%s/?text=%s";
    private static final String INTL_CONFIG_WHATSAPP_SERVICE_ID = "WHATSAPP_SERVICE_ID";

    private static final String PARAM_WHATSAPP_MSG  = "whatsapp_msg";
    private static final String PARAM_WHATSAPP_CODE = "whatsapp_code";
    public  static final String PARAM_WHATSAPP_DEEPLINK_INFO = "info";
    private static final String PARAM_CODE     = "code";

    /**
     * Static so the deep link callback, arriving in another activity, can reach the params saved
     * by login; the default instance lets the log lines read seq_id_ before any login.
     */
    private static INTLBaseParams savedBaseParams = new INTLBaseParams();
    private static String savedWhatsAppCode = "";
    /**
     * Set by login and cleared by both notify methods; finishWhatsAppLogin drops replies while it
     * is false.
     */
    private static boolean isInLoginProcess = false;

    public WhatsAppAuth(String seq_id) {
        INTLLog.i("[ " + seq_id + "] whatsapp Login initialize start");
    }

    /**
     * infoData is the raw deep link query value and infoJson its decrypted JSON; a reply outside a
     * login is only logged.
     */
    public static void finishWhatsAppLogin(String infoData, String infoJson) {
        INTLLog.i("[ " + savedBaseParams.seq_id_ + " ] WhatsApp login received infoJson : " + infoJson);
        if(!isInLoginProcess) {
            INTLLog.e("[ " + savedBaseParams.seq_id_ + " ] WhatsApp login received infoJson but not in login process");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(infoJson);
            // Overwrites any "code" key already in infoJson with the code saved when WhatsApp was
            // opened.
            jsonObject.put(PARAM_CODE, savedWhatsAppCode);
            jsonObject.put(PARAM_WHATSAPP_DEEPLINK_INFO, infoData);
            notifyLoginSuccessWithPluginData(jsonObject.toString());
        } catch (JSONException e) {
            // Unparseable infoJson is reported as error 1018, which also ends the login.
            notifyLoginError(1018, 1018, "Failed to parse login info json");
        }
    }

    public static void notifyLoginError(int code, int error, String errorInfo) {
        // Cleared first so a reply arriving after the error is rejected.
        isInLoginProcess = false;
        INTLLog.e("[ " + savedBaseParams.seq_id_ + " ] WhatsApp login error, code : " + code + ", thirdCode : " + error + ", thirdMsg : " + errorInfo);
        // The result carries the method id and seq id saved by the last login.
        INTLAuthResult result = new INTLAuthResult(savedBaseParams.method_id_, code, error, errorInfo);
        result.channel_ = WhatsAppChannelName;
        result.channelid_ = WhatsAppChannelID;
        IT.onPluginRetCallback(101, result, savedBaseParams.seq_id_);
    }

    public static void notifyLoginSuccessWithPluginData(String plugin_data_) {
        // Cleared before reporting, so a repeated deep link for the same login is ignored.
        isInLoginProcess = false;
        INTLLog.i("[ " + savedBaseParams.seq_id_ + " ] WhatsApp login success, pluginData : " + plugin_data_);
        INTLAuthPluginResult result = new INTLAuthPluginResult(savedBaseParams.method_id_);
        result.channel_ = WhatsAppChannelName;
        result.channelid_ = WhatsAppChannelID;
        // A zero ret_code_ marks success; the merged JSON is handed on as plugin_data_.
        result.ret_code_ = 0;
        result.plugin_data_ = plugin_data_;
        IT.onPluginRetCallback(106, result, savedBaseParams.seq_id_);
    }

    private void openWhatsAppToSendMsg(String message, String whatsappCode) {
        String url = "";
        // Checks run in order: a missing service id reports 13, a failed URL build reports 11, and
        // a missing activity reports 17, each ending the login.
        String serviceId = INTLConfig.getConfig(INTL_CONFIG_WHATSAPP_SERVICE_ID, "");
        if (EmptyUtils.isEmpty(serviceId)) {
            notifyLoginError(13, 13, "WHATSAPP_SERVICE_ID not configured");
            return;
        }
        try{
            url = String.format(
                    WHATSAPP_SEND_MSG_URL,
                    URLEncoder.encode(serviceId, "UTF-8"),
                    URLEncoder.encode(message, "UTF-8"));
        } catch (Exception e){
            notifyLoginError(11, 11, "Generate whatsapp send message url error");
            return;
        }
        // Saved only after the URL is built, so finishWhatsAppLogin can attach it to the reply
        // data.
        savedWhatsAppCode = whatsappCode;

        INTLLog.i("[ " + savedBaseParams.seq_id_ + " ] try open whatsapp send message url : " + url);
        Activity act = INTLSDK.getActivity();
        if(act != null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            act.startActivity(intent);
        } else{
            notifyLoginError(17, 17, "activity is null");
        }
    }

    /**
     * AuthInterface login
     *
     * @param params INTLBaseParams
     * @param permissions permission string
     */
    @Override
    public void login(INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ +
                ", login with permissions : " + permissions +
                ", extra : " + params.extra_json_);
        // Set before anything can fail, so any error reported below finds the flag set and clears
        // it.
        isInLoginProcess = true;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(params.extra_json_);
        } catch (JSONException e) {
            // Malformed extra JSON becomes an empty object, so both optString calls return "" and
            // the signature request branch is taken.
            jsonObject = new JSONObject();
        }
        String msg = jsonObject.optString(PARAM_WHATSAPP_MSG);
        String whatsappCode = jsonObject.optString(PARAM_WHATSAPP_CODE);
        // Saved before either branch because both notify methods and finishWhatsAppLogin read
        // these params.
        savedBaseParams = params;
        if (EmptyUtils.isEmpty(msg) || EmptyUtils.isEmpty(whatsappCode)) {
            // 1. Request whatsapp signature
            INTLAuth.RequestWhatsAppSignature(params.extra_json_);
        } else {
            // 2. Open deeplink to whatsapp with message
            openWhatsAppToSendMsg(msg, whatsappCode);
        }
    }

    /**
     * AuthInterface logout
     *
     * @param params INTLBaseParams
     */
    @Override
    public void logout(INTLBaseParams params) {
        INTLLog.i("whatsapp logout");
        // Nothing is kept for a logged-in WhatsApp session, so logout replies at once with a fixed
        // result.
        IT.onPluginRetCallback(105, new INTLResult(107, 0), params.seq_id_);
    }

    /**
     * AuthInterface getAuthOverTime
     */
    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel whatsapp");
        // Looks up the over-time value for the "com.whatsapp" package, with 300 used as the
        // default.
        return INTLAuth.getPluginAuthOverTime("com.whatsapp",300);
    }
}
