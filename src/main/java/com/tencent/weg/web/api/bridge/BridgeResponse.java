/*
 * Error result holder: error() builds one with the given code and message, while data stays null
 * because nothing in the class assigns it. A fresh instance reports code 0 and an empty message.
 */
package com.tencent.weg.web.api.bridge;

import org.json.JSONObject;

public class BridgeResponse {
    private int errorCode = 0;
    private String errorMessage = "";
    private JSONObject data = null;

    public static BridgeResponse error(int errorCode, String errorMessage) {
        BridgeResponse result = new BridgeResponse();
        result.errorCode = errorCode;
        result.errorMessage = errorMessage;
        return result;
    }

    public JSONObject getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
