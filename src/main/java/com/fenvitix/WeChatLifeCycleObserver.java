/*
 * Turns a WeChat wake-up intent into an auth plugin result and reports it through
 * IT.onPluginRetCallback with id 104. Only notifyReceiveIntent does any work; every ILifeCycle
 * callback is empty. The string constants are the extra keys that WeChatAgentActivity writes into
 * its wake-up intents, so changing a key on one side breaks the other.
 */
package com.fenvitix;

import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.core.interfaces.ILifeCycle;
import com.fenvitix.core.interfaces.IWakeup;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLifeCycleObserver implements ILifeCycle, IWakeup {


    /**
     * Keys shared with WeChatAgentActivity: platform, pluginData and openid are written by onResp
     * and getWakeupIntent and read below; params and game_data name fields of the extra JSON built
     * here.
     */
    public static final String PARAMS = "params";
    public static final String INTL_WAKEUP_GAME_DATA = "game_data";
    public static final String INTL_WAKEUP_PLATFORM = "platform";
    public static final String INTL_WAKEUP_PLUGIN_DATA = "pluginData";
    public static final String INTL_WAKEUP_OPENID = "openid";


    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Serialises all intent extras to JSON through IT.bundleToJson and acts only when the platform
     * extra equals "WeChat". If that extra is missing, jsonObject.get throws JSONException, which
     * is caught and logged, so such intents produce no callback.
     */
    @Override
    public void notifyReceiveIntent(Intent intent) {
        INTLLog.i("wechat LifeCycle notifyReceiveIntent start");
        try {
            String paramsJson = IT.bundleToJson(intent.getExtras());
            JSONObject jsonObject = new JSONObject(paramsJson);
            if (jsonObject.get(INTL_WAKEUP_PLATFORM).equals("WeChat")) {
                // The result always reports the channel as "WeChat" with channel id 1, and each
                // wake-up gets a new sequence id.
                int channelId = 1;
                String seqId = IT.createSequenceId();
                INTLAuthPluginResult wakeUpResult = new INTLAuthPluginResult();
                wakeUpResult.seq_id_ = seqId;
                wakeUpResult.channel_ = "WeChat";
                wakeUpResult.channelid_ = channelId;
                // optString yields "" for a missing key: an intent built by getWakeupIntent has
                // openid but no pluginData, so plugin_data_ is "" there.
                wakeUpResult.plugin_data_ = jsonObject.optString(INTL_WAKEUP_PLUGIN_DATA);
                wakeUpResult.channel_openid_ = jsonObject.optString(INTL_WAKEUP_OPENID);

                JSONObject extraObject = new JSONObject();
                // The full extras JSON is stored as a string under params. game_data takes the raw
                // _wxobject_message_ext value when present and "" otherwise, so the key always
                // exists.
                extraObject.put(PARAMS, paramsJson);
                if (jsonObject.has("_wxobject_message_ext")) {
                    Object object = jsonObject.get("_wxobject_message_ext");
                    extraObject.put(INTL_WAKEUP_GAME_DATA, object);
                } else {
                    extraObject.put(INTL_WAKEUP_GAME_DATA, "");
                }

                // The extra JSON is passed on as a string, e.g. {"params":"{...}","game_data":""}.
                wakeUpResult.extra_json_ = extraObject.toString();

                // 104: wake-up callback
                IT.onPluginRetCallback(104, wakeUpResult, wakeUpResult.seq_id_);
            }

        } catch (JSONException e) {
            INTLLog.e(e.getMessage());
        }
    }
}
