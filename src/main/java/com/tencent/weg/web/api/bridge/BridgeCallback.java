package com.tencent.weg.web.api.bridge;

import org.json.JSONObject;

/**
 * Reports the outcome of one JSBridge call, either as success or as an error.
 */
public interface BridgeCallback {

    void success();

    /**
     * JSBridge call success
     *
     * @param ret return value
     */
    void success(JSONObject ret);

    /**
     * JSBridge call failed
     *
     * @param message error message
     */
    void error(String message);

    void error(BridgeResponse response);
}
