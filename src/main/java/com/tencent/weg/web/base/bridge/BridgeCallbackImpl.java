/*
 * Sends a bridge call's outcome back to the page. Each public method wraps the result in a JSON
 * envelope with callbackId, message, data and succeed, and sendMessageToWeb evaluates a script
 * that passes it to window.wegWeb.handleNativeCallback. The callback ID given at construction lets
 * the page match the reply to its request.
 */
package com.tencent.weg.web.base.bridge;

import androidx.annotation.NonNull;

import com.tencent.weg.web.api.bridge.BridgeCallback;
import com.tencent.weg.web.api.bridge.BridgeResponse;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeCallbackImpl implements BridgeCallback {

    private static final String TAG = "BridgeCallbackImpl";

    @NonNull
    private final IWebView mWebView;

    @NonNull
    private final String mCallbackId;

    public BridgeCallbackImpl(@NonNull IWebView webView, @NonNull String callbackId) {
        mWebView = webView;
        mCallbackId = callbackId;
    }

    private void sendMessageToWeb(@NonNull JSONObject message) {
        // The envelope's toString output is a JSON literal used directly as the call argument; the
        // window.wegWeb&& guard makes the script do nothing when the page has no such object.
        final String jsFunc = "javascript:window.wegWeb&&window.wegWeb.handleNativeCallback(" + message.toString() + ");";
        mWebView.evaluateJavascript(jsFunc, null);
    }

    @Override
    public void error(String errorMessage) {
        try {
            final JSONObject callbackMessage = new JSONObject();

            callbackMessage.put("callbackId", mCallbackId);
            callbackMessage.put("message", errorMessage);
            // JSONObject.put with a null value removes the key, so error envelopes carry no data
            // field at all; a null errorMessage likewise leaves out message.
            callbackMessage.put("data", null);
            callbackMessage.put("succeed", false);

            sendMessageToWeb(callbackMessage);
        } catch (JSONException e) {
            WebLog.e(TAG, "create error callback failed", e);
        }
    }

    @Override
    public void success() {
        // Sends an empty object as data, so the page sees {} rather than a missing field.
        success(new JSONObject());
    }

    @Override
    public void success(JSONObject result) {
        try {
            final JSONObject callbackMessage = new JSONObject();

            callbackMessage.put("callbackId", mCallbackId);
            callbackMessage.put("message", "");
            callbackMessage.put("data", result);
            callbackMessage.put("succeed", true);

            sendMessageToWeb(callbackMessage);
        } catch (JSONException e) {
            WebLog.e(TAG, "create success callback failed", e);
        }
    }

    @Override
    public void error(BridgeResponse response) {
        try {
            final JSONObject callbackMessage = new JSONObject();

            callbackMessage.put("callbackId", mCallbackId);
            // Only the response's error message is forwarded; nothing else from BridgeResponse
            // goes into the envelope.
            callbackMessage.put("message", response.getErrorMessage());
            callbackMessage.put("data", null);
            callbackMessage.put("succeed", false);

            sendMessageToWeb(callbackMessage);
        } catch (JSONException e) {
            WebLog.e(TAG, "create error callback failed", e);
        }
    }

}
