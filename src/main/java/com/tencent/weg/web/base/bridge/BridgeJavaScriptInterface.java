/*
 * Receives messages from page script as JSON text, parses them on the calling thread, then moves
 * to the WebView's UI thread to route them. A call_type of "call" goes to
 * BridgeDispatcher.dispatchCall with a callbackId for the reply, and "event" goes to
 * dispatchEvent.
 */
package com.tencent.weg.web.base.bridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.BaseWEGWebView;

import org.json.JSONObject;

public class BridgeJavaScriptInterface {

    private static final String TAG = "BridgeJavaScriptInterface";

    public static final String bridgeName = "WEGWebJSBridgeObject";

    @NonNull
    private final BaseWEGWebView mWebView;

    public BridgeJavaScriptInterface(@NonNull final BaseWEGWebView webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    public void invoke(@NonNull final String message) {
        final JSONObject json;

        try {
            json = new JSONObject(message);
        } catch (Throwable e) {
            WebLog.e(TAG, "parse invoke param failed, param=" + message, e);
            return;
        }

        // Android calls @JavascriptInterface methods on a WebView background thread, so routing
        // and the checks in dispatchCall happen after this hop to the UI thread.
        mWebView.runOnUIThread(() -> {
            // 调用方法名为空时不处理
            final String func = json.optString("call_func");

            if (TextUtils.isEmpty(func)) {
                WebLog.e(TAG, "invoke func is empty, param=" + message);
                return;
            }

            // A missing or non-object call_params becomes an empty object, and optString turns a
            // missing callbackId into an empty string.
            JSONObject param = json.optJSONObject("call_params");

            if (param == null) {
                param = new JSONObject();
            }

            final String callType = json.optString("call_type");
            final String callbackId = json.optString("callbackId");

            if (callType.equals("call")) {
                BridgeDispatcher.dispatchCall(mWebView, func, param, callbackId);
            } else if (callType.equals("event")) {
                BridgeDispatcher.dispatchEvent(mWebView, func, param);
            } else {
                WebLog.e(TAG, "illegal invoke type, type=" + callType);
            }
        });

    }

}
