/*
 * Turns messages posted from a web page into result objects and sends them to native plugin
 * callbacks. handleMsg reads the observer, method and sequence ids from the extra JSON, then
 * switches on the message type to build an INTLWebViewRet or INTLResult for pluginRetCallback.
 * Some message types first check the page URL with IT.isWhitelistedUrl, and either drop the
 * message or report error code 19. Share messages go through processWebViewShare, which loads a
 * friend channel plugin by class name and falls back to onJniNotify when that fails.
 */
package com.fenvitix.webview;

import android.app.Activity;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.webview.INTLWebViewRet;
import com.fenvitix.common.WebViewUtil;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.INTLModules;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewMsgUtils {

    /**
     * The id values are read once and shared by all cases; a methodId of -1 is replaced by a
     * default method id (301 or 303) in the close and js-send cases.
     */
    public static void handleMsg(int msg_type_, String msg_json_data_, String url, String extra_json_) {
        INTLLog.i("msgType=" + msg_type_ + ", jsonMsg=" + msg_json_data_ + ", url=" + url + ", extraJson=" + extra_json_);
        int observerId = IT.getJsonInt(extra_json_, "INTL_KEY_OBSERVER_ID");
        int methodId = IT.getJsonInt(extra_json_, "INTL_KEY_METHOD_ID");
        String seqId = IT.getJsonString(extra_json_, "INTL_KEY_SEQ_ID");
        switch (msg_type_) {
            case 21: {
                INTLLog.i("android closewebview seqId=" + seqId);
                // Observer 906 gets a plain INTLResult with code 2 and a cancel message rather
                // than the webview close result that every other observer receives.
                if (observerId == 906) {
                    INTLResult result = new INTLResult(2);
                    result.ret_msg_ = "cancel by the user";
                    pluginRetCallback(906, result, seqId);
                } else {
                    INTLWebViewRet ret = new INTLWebViewRet();
                    ret.msg_type_ = 100;
                    ret.ret_code_ = 0;
                    ret.ret_msg_ = "close webview";
                    ret.method_id_ = methodId == -1 ? 301 : methodId;
                    ret.extra_json_ = extra_json_;
                    pluginRetCallback(observerId, ret, seqId);
                }
                // Types 21, 24 and 114 stop the keep-alive service after sending their callback;
                // no other type does.
                WebViewUtil.stopKeepAliveService();
                break;
            }
            case 24: {
                INTLWebViewRet ret = new INTLWebViewRet();
                ret.msg_type_ = 109;
                ret.ret_code_ = 1501;
                ret.ret_msg_ = msg_json_data_;
                ret.method_id_ = 301;
                pluginRetCallback(observerId, ret, seqId);
                WebViewUtil.stopKeepAliveService();
                break;
            }
            case 114: {
                // The installed check runs on msg_json_data_ as given, and its answer travels as
                // the text "true" or "false" in ret_msg_, not as a code.
                boolean installed = IT.isAppInstalledNative(msg_json_data_);
                INTLWebViewRet ret = new INTLWebViewRet();
                ret.msg_type_ = 114;
                ret.msg_json_data_ = msg_json_data_;
                ret.ret_code_ = 0;
                ret.ret_msg_ = String.valueOf(installed);
                ret.method_id_ = 306;
                pluginRetCallback(observerId, ret, seqId);
                WebViewUtil.stopKeepAliveService();
                break;
            }
            case 108: {
                INTLLog.i("CREDITCARD_CHECKOUT notify:" + msg_json_data_);
                // A page whose URL is not whitelisted gets no callback at all here, only an error
                // log.
                if (!IT.isWhitelistedUrl(url)) {
                    INTLLog.e("url not permitted to access INTL: " + url);
                    break;
                }
                try {
                    JSONObject json = new JSONObject(msg_json_data_);
                    // getBoolean throws if "Status" is missing or not a boolean, and then no
                    // callback is sent; for example {"Status":true} gives INTLResult(909, 0) to
                    // method 902, and false gives -1.
                    boolean status = json.getBoolean("Status");
                    INTLResult result = new INTLResult(909, status ? 0 : -1);
                    pluginRetCallback(902, result, seqId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 102:
            case 103: {
                processWebViewShare(seqId, msg_type_, msg_json_data_);
                break;
            }
            case 106: {
                INTLLog.i("RealName notify:" + msg_json_data_);
                if (!IT.isWhitelistedUrl(url)) {
                    INTLLog.e("url not permitted to access INTL: " + url);
                    break;
                }
                INTLResult result = fromH5AuthResult(msg_json_data_);
                pluginRetCallback(103, result, seqId);
                break;
            }
            case 111:
            case 113: {
                INTLWebViewRet ret = new INTLWebViewRet();
                ret.msg_type_ = msg_type_;
                ret.msg_json_data_ = msg_json_data_;
                ret.method_id_ = methodId == -1 ? 303 : methodId;
                ret.extra_json_ = extra_json_;
                // Unlike the other URL checks, 111 and 113 still deliver a callback, carrying
                // ret_code_ 19 instead of 0 when the URL is not whitelisted.
                if (!IT.isWhitelistedUrl(url)) {
                    ret.ret_code_ = 19;
                    ret.ret_msg_ = "url not permitted to access INTL";
                } else {
                    ret.ret_code_ = 0;
                    ret.ret_msg_ = "js send result";
                }
                pluginRetCallback(observerId, ret, seqId);
                break;
            }
            case 101: {
                INTLWebViewRet ret = new INTLWebViewRet();
                ret.msg_type_ = 101;
                ret.msg_json_data_ = msg_json_data_;
                ret.ret_code_ = 0;
                ret.ret_msg_ = "js call webview nativie";
                ret.method_id_ = 303;
                pluginRetCallback(observerId, ret, seqId);
                break;
            }
            case 116: {
                INTLLog.i("real name verify notify:" + msg_json_data_);
                if (!IT.isWhitelistedUrl(url)) {
                    INTLLog.e("url not permitted to access INTL: " + url);
                    break;
                }
                try {
                    JSONObject json = new JSONObject(msg_json_data_);
                    // This key is lowercase "status", unlike "Status" in type 108. The birthday is
                    // read only on success, and a missing birthday throws, so the 903 callback is
                    // skipped. A fresh sequence id is used here, while the caller's seqId goes to
                    // the 906 callback that follows.
                    boolean status = json.getBoolean("status");
                    INTLResult result = new INTLResult(916, status ? 0 : -1);
                    if (status) {
                        result.ret_msg_ = json.getString("birthday");
                    }
                    pluginRetCallback(903, result, IT.createSequenceId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // falls through: the adult verify notification is sent as well
            }
            // Type 116 also arrives here by falling through, so its URL check runs a second time
            // and the raw message JSON is passed whole as ret_msg_ to observer 906.
            case 117: {
                INTLLog.i("adult verify notify:" + msg_json_data_);
                if (!IT.isWhitelistedUrl(url)) {
                    INTLLog.e("url not permitted to access INTL: " + url);
                    break;
                }
                INTLResult result = new INTLResult(925, 0);
                result.ret_msg_ = msg_json_data_;
                pluginRetCallback(906, result, seqId);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only failure results reach this method: with isToastShow a toast shows the ret code, and
     * without it the result goes to callback 301 with method id 304.
     */
    private static void onJniNotify(String seqId, boolean isToastShow, final INTLWebViewRet webViewRet) {
        if (isToastShow) {
            final Activity activity = INTLSDK.getActivity();
            if (activity != null) {
                // Toasts must be shown on the UI thread, and handleMsg gives no promise of which
                // thread it runs on, so the call is posted through the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ShareManager.showToast(activity.getApplicationContext(), webViewRet.ret_code_);
                    }
                });
            } else {
                INTLLog.e("INTLSDK.getActivity() return null");
            }
        } else {
            INTLLog.i("WebViewIPCActivity onJniResult:" + webViewRet.toString());
            webViewRet.method_id_ = 304;
            pluginRetCallback(301, webViewRet, seqId);
        }
    }

    private static void processWebViewShare(String seqId, int msgType, String jsonMsg) {

        // All four fields come from the same share message; from_key is passed on as fromType and
        // desc as description.
        String channel = IT.getJsonString(jsonMsg, "channel");
        boolean isToastShow = IT.getJsonBoolean(jsonMsg, "isToastShow");
        int fromKey = IT.getJsonInt(jsonMsg, "from_key");
        String desc = IT.getJsonString(jsonMsg, "desc");

        // The channel is inserted verbatim, so its case must match the class name, e.g. "Facebook"
        // gives com.fenvitix.friend.FacebookFriend.
        String pluginName = String.format("com.fenvitix.friend.%sFriend", channel);
        INTLLog.i("packageName:" + pluginName);

        FriendInterface friend = (FriendInterface) INTLModules.getInstance().getChannelInstance(FriendInterface.class, pluginName, seqId, false);
        if (friend == null) {
            INTLLog.e("no plugin (" + pluginName + ") include!");
            onJniNotify(seqId, isToastShow, new INTLWebViewRet(15));
            return;
        }
        // The plugin is only looked up to confirm that the channel exists; nothing is called on
        // it, and the request is handed to callback 305 instead.
        try {
            // The message is parsed into a request and written back out, so that only the fields
            // the request keeps survive; channel, fromType, shareType (102 or 103) and description
            // are then added on top.
            INTLFriendReqInfo req = new INTLFriendReqInfo(jsonMsg);
            String json = req.toJSONString();
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("channel", channel);
            jsonObject.put("fromType", fromKey);
            jsonObject.put("shareType", msgType);
            jsonObject.put("description", desc);
            INTLWebViewRet result = new INTLWebViewRet();
            result.extra_json_ = jsonObject.toString();
            pluginRetCallback(305, result, seqId);
        } catch (JSONException e) {
            INTLLog.e("parse INTLFriendReqInfo with json(" + jsonMsg + ") error!");
            // A parse failure reports code 11 through the same toast-or-callback path as a missing
            // plugin.
            onJniNotify(seqId, isToastShow, new INTLWebViewRet(11));
        }
    }

    private static INTLResult fromH5AuthResult(String json) {
        // A flag of 0 means success; any other flag becomes INTLResult(20, flag, desc). For
        // example {"flag":3,"desc":"x"} gives code 20, third value 3, message "x".
        int status = IT.getJsonInt(json, "flag");
        if (status == 0) {
            return new INTLResult(0);
        } else {
            return new INTLResult(20, status, IT.getJsonString(json, "desc"));
        }
    }

    /**
     * Every callback goes through here, and any Throwable from it is caught, so a failing listener
     * cannot stop handleMsg before it finishes, for example before the keep-alive service is
     * stopped.
     */
    private static void pluginRetCallback(int methodID, INTLResult result, String seqId) {
        try {
            IT.onPluginRetCallback(methodID, result, seqId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
