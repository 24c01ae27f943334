/*
 * Turns a message JSON object into a localized string by passing its "format" text and its
 * "params" array, written as JSON text, to api.i18n_format.
 */
package com.tornenor.module_umi.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import umi.api;

public class MessageParser {

    public static String getFormattedMessage(JSONObject messageObject) {
        if (messageObject == null) {
            return null;
        }
        
        // 获取格式字符串
        String formatString = messageObject.optString("format", "");
        
        // 获取参数数组
        JSONArray paramsArray = messageObject.optJSONArray("params");
        
        // An absent format becomes an empty string, and absent or non-array params send an empty
        // string instead of array text.
        if (paramsArray != null) {
            // 有参数时，将参数数组转换为字符串
            String paramsStr = paramsArray.toString();
            // 使用 api.i18n_format 格式化消息
            return api.i18n_format(formatString, paramsStr);
        } else {
            // 没有参数时，直接格式化
            return api.i18n_format(formatString, "");
        }
    }
}
