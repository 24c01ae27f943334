/*
 * Turns the outcome of a camera scan or a gallery decode into an INTLQRCodeResult and reports it
 * through IT.onPluginRetCallback. The sequence ID and method ID come from the baseParams JSON
 * string. A methodID of -1 is replaced by 2401. The message type decides the result code, the
 * message and whether the decoded text is copied.
 */
package com.fenvitix.util;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.qrcode.INTLQRCodeResult;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeMsgHandler {
    /**
     * resultJson must not be null, because it is used in the log line before any check. A
     * MessageType other than 1, 2 or 3 sends no callback at all.
     */
    public static void handleMsg(int MessageType, JSONObject resultJson, String baseParams) {
        INTLLog.i(" MessageType=" + MessageType + ", resultJson=" + resultJson.toString() + ", baseParams=" + baseParams);
        String seq_id = IT.getJsonString(baseParams, "seqID");
        int method_id = IT.getJsonInt(baseParams, "methodID");
        String params_channel = IT.getJsonString(baseParams, "channel");
        String params_extra_json = IT.getJsonString(baseParams, "extraJson");
        INTLQRCodeResult callback_result = new INTLQRCodeResult();
        try {
            switch (MessageType) {
                // Only this success case also fills extra_json_ and the third-party fields. Case 2
                // leaves them at their object defaults.
                case 1: {
                    //处理扫码的识别结果
                    callback_result.ret_code_ = 0;
                    callback_result.ret_msg_ = "Scan qrcode success.";
                    if (method_id == -1) {
                        callback_result.method_id_ = 2401;
                    } else {
                        callback_result.method_id_ = method_id;
                    }
                    // getString throws JSONException when SCAN_RESULT is missing. Control then
                    // jumps to the catch block, which only logs, and no callback is sent for this
                    // message.
                    callback_result.qr_code_json_ = resultJson.getString("SCAN_RESULT");
                    callback_result.extra_json_ = "";
                    callback_result.third_code_ = 0;
                    callback_result.third_msg_ = "";
                    // The callback is always routed under 2401, even when method_id_ holds the
                    // caller's own ID.
                    pluginRetCallback(2401, callback_result, seq_id);
                    break;
                }
                case 2: {
                    //处理相册解码的识别结果
                    callback_result.ret_code_ = 0;
                    callback_result.ret_msg_ = "Decode qrcode from gallery success.";
                    if (method_id == -1) {
                        callback_result.method_id_ = 2401;
                    } else {
                        callback_result.method_id_ = method_id;
                    }
                    callback_result.qr_code_json_ = resultJson.getString("SCAN_RESULT");
                    pluginRetCallback(2401, callback_result, seq_id);
                    break;
                }
                // Does not read resultJson, so this failure case cannot throw JSONException and
                // always reports ret_code_ -1.
                case 3: //处理相册解码失败的结果
                    callback_result.ret_code_ = -1;
                    callback_result.ret_msg_ = "Decode qrcode from gallery fail. No valid QR code information was identified";
                    if (method_id == -1) {
                        callback_result.method_id_ = 2401;
                    } else {
                        callback_result.method_id_ = method_id;
                    }
                    pluginRetCallback(2401, callback_result, seq_id);
                    break;
            }
        } catch (JSONException e) {
            INTLLog.e("handleMsg fail." + e.getMessage());
        }
    }

    /**
     * Catches Throwable, so an error inside the callback is logged and never reaches handleMsg's
     * caller.
     */
    private static void pluginRetCallback(int method_id, INTLResult callback_result, String seq_id) {
        try {
            IT.onPluginRetCallback(method_id, callback_result, seq_id);
        } catch (Throwable e) {
            INTLLog.e("pluginRetCallback handleMsg fail." + e.getMessage());
        }
    }
}
