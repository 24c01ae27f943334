/*
 * Receives JSON command strings sent from the page inside the embedded ToolBarWebView and checks
 * their size. It picks a command name from each one and routes it to the view it was built with or
 * to the EmbedWebViewManager singleton. Replies and lifecycle notifications go the other way
 * through sendToJs, which loads a javascript: URL on the same view. The manager builds one
 * processor per view and passes it prompt text from its toolbar listener.
 */
package com.tencent.msdk.pixui.webview.embedwebview;

import android.text.TextUtils;

import com.tencent.msdk.pixui.webview.common.IT;
import com.tencent.msdk.pixui.webview.common.MSDKLog;
import com.tencent.msdk.pixui.webview.common.MSDKPlatform;
import com.tencent.msdk.pixui.webview.view.ToolBarWebView;

public class EmbedJsProcessor {
    /**
     * Compared against String.length(), so the limit counts UTF-16 chars, not bytes: 3 * 1024 *
     * 1024 = 3,145,728 chars.
     */
    private static final int MAX_JS_MSG_SIZE = 3 * 1024 * 1024;
    /**
     * Page function called by the one-argument sendToJs.
     */
    private static final String JS_FUNCNAME = "msdkCall";
    private static final String JS_PARAMKEY = "ParamKey";
    private static final String JS_CALLBACK = "Callback";

    private static final String TAG_JS_METHOD = "ITOPMethod";
    private static final String TAG_JS_METHOD_MSDK = "MsdkMethod";

    private static final String JS_METHOD_WEBVIEW_CLOSE = "closeWebView";
    private static final String JS_METHOD_WEBVIEW_SHARE = "shareWebView";
    private static final String JS_METHOD_WEBVIEW_SEND = "sendMsgWebView";
    private static final String JS_METHOD_WEBVIEW_NATIVE = "jsCallNative";
    private static final String JS_METHOD_WEBVIEW_SCREEN = "setFullScreen";
    private static final String JS_METHOD_WEBVIEW_MSDK_BROWSER = "OpenUrlInMSDKBrowser";
    private static final String JS_METHOD_WEBVIEW_MSDK_NAME_AUTH = "OnWebRealNameAuthNotify";
    private static final String JS_METHOD_WEBVIEW_SCREEN_ORIENTATION = "setScreenOrientation";
    private static final String JS_METHOD_WEBVIEW_GOBACK = "goBack";
    private static final String JS_METHOD_WEBVIEW_GOFORWARD = "goForward";
    private static final String JS_METHOD_WEBVIEW_GETNETWORKTYPE = "getNetworkType";
    private static final String JS_METHOD_WEBVIEW_SETPOSITION = "setPosition";

    /**
     * Operation codes for bridge commands; share and send pass theirs to processWebViewShare to
     * tell the two commands apart.
     */
    protected static final int MSG_JS_OPT_WEBVIEW_CLOSE = 100;
    protected static final int MSG_JS_OPT_WEBVIEW_NATIVE = 101;
    protected static final int MSG_JS_OPT_WEBVIEW_SHARE = 102;
    protected static final int MSG_JS_OPT_WEBVIEW_SEND = 103;
    protected static final int MSG_JS_OPT_WEBVIEW_FULLSCREEN = 104;
    protected static final int MSG_JS_OPT_WEBVIEW_BROWSER = 105;
    protected static final int MSG_JS_OPT_WEBVIEW_REAL_NAME_NOTIFY = 106;
    protected static final int MSG_JS_OPT_WEBVIEW_SCREEN_ORIENTATION = 107;
    protected static final int MSG_JS_OPT_WEBVIEW_GOBACK = 108;
    protected static final int MSG_JS_OPT_WEBVIEW_GOFORWARD = 109;
    protected static final int MSG_JS_OPT_WEBVIEW_GETNETWORKTYPE = 110;
    protected static final int MSG_JS_OPT_EMBED_WEBVIEW_PROGRESS = 111;
    private ToolBarWebView mToolBarWebView;

    public EmbedJsProcessor(ToolBarWebView webView) {
        mToolBarWebView = webView;
    }

    /**
     * Concatenating with "" turns whatever getNetworkType returns into text, which becomes the
     * callback's single argument; key is not used, and an empty callback makes sendToJs drop the
     * reply.
     */
    private void GetNetworkType(String key, String callback) {
        String message = "" + EmbedWebViewNetwork.getNetworkType(MSDKPlatform.getActivity());
        sendToJs(callback, message);
    }

    /**
     * The page callback is issued before the manager is asked to close, and the manager only posts
     * the close to the UI thread.
     */
    private void closeWebview(String key, String callback) {
        MSDKLog.d("Close embed WebView from js");
        sendToJs(callback, "");
        EmbedWebViewManager.getInstance().close("");
    }

    private void processWebViewShare(int msgType, String parasJsonString) {
    }

    private String getJsImgDataPath(String path) {
        return "";
    }

    /**
     * Forwarded from the manager's lifecycle calls; these call page-global functions with an empty
     * argument.
     */
    public void onResume() {
        sendToJs("OnEnterForeground", "");
    }

    public void onStop() {
        sendToJs("OnEnterBackground", "");
    }

    /**
     * 解析js传过来的消息
     *
     * @param jsonMessage json格式消息
     */
    public boolean processJsMessage(String jsonMessage) {
        // A false return tells the prompt handler the message was not consumed: empty, oversized,
        // or without a method name.
        if (IT.isEmpty(jsonMessage)) {
            MSDKLog.d("jsonMessage is empty");
            return false;
        }
        if (jsonMessage.length() > MAX_JS_MSG_SIZE) {
            MSDKLog.d("js content size should < 3M");
            return false;
        }
        MSDKLog.d("jsonMessage = " + jsonMessage);
        // ITOPMethod is tried first and MsdkMethod only when that comes back empty, so a message
        // carrying both is routed by ITOPMethod.
        String method = IT.getJsonString(jsonMessage, TAG_JS_METHOD, "");
        if (IT.isEmpty(method)) {
            method = IT.getJsonString(jsonMessage, TAG_JS_METHOD_MSDK, "");
        }
        if (IT.isEmpty(method)) {
            return false;
        }
        String key = IT.getJsonString(jsonMessage, JS_PARAMKEY, "");
        String callback = IT.getJsonString(jsonMessage, JS_CALLBACK, "");

        // Names match case-insensitively, so "CLOSEWEBVIEW" also closes the view.
        if (JS_METHOD_WEBVIEW_CLOSE.equalsIgnoreCase(method)) {
            closeWebview(key, callback);
        } else if (JS_METHOD_WEBVIEW_SHARE.equalsIgnoreCase(method)) {
            processWebViewShare(MSG_JS_OPT_WEBVIEW_SHARE, jsonMessage);
        } else if (JS_METHOD_WEBVIEW_SEND.equalsIgnoreCase(method)) {
            processWebViewShare(MSG_JS_OPT_WEBVIEW_SEND, jsonMessage);
        } else if (JS_METHOD_WEBVIEW_NATIVE.equalsIgnoreCase(method)) {
            // The whole JSON message goes on unchanged rather than just its parameters.
            EmbedWebViewManager.getInstance().sendJsToGame(jsonMessage);
        } else if (JS_METHOD_WEBVIEW_GOBACK.equalsIgnoreCase(method)) {
            mToolBarWebView.goBack();
        } else if (JS_METHOD_WEBVIEW_GOFORWARD.equalsIgnoreCase(method)) {
            mToolBarWebView.goForward();
        } else if (JS_METHOD_WEBVIEW_GETNETWORKTYPE.equalsIgnoreCase(method)) {
            GetNetworkType(key, callback);
        } else if (JS_METHOD_WEBVIEW_SCREEN.equalsIgnoreCase(method)) {
            // The toolbar is inverted from the flag: {"isFullScreen":true} hides it, and false or
            // a missing field shows it.
            mToolBarWebView.setToolBarEnable(!IT.getJsonBoolean(jsonMessage, "isFullScreen", false));
        } else if (JS_METHOD_WEBVIEW_SETPOSITION.equalsIgnoreCase(method)) {
            // The raw JSON goes on; the manager reads x, y, width and height from it.
            EmbedWebViewManager.getInstance().setPosition(jsonMessage);
        } else {
            MSDKLog.e("can not find cmd");
        }
        // Reached for unknown names too, so an unmatched command is logged but still counts as
        // handled.
        return true;
    }

    public void sendToJs(String message) {
        sendToJs(JS_FUNCNAME, message);
    }

    /**
     * Builds "javascript:fn('msg')", e.g. funcName "cb" and message "wifi" give
     * javascript:cb('wifi'); nothing is sent when the view is null or funcName is empty.
     */
    public void sendToJs(String funcName, String message) {
        if (mToolBarWebView == null) {
            return;
        }
        if (TextUtils.isEmpty(funcName)) {
            MSDKLog.d("sendToJs funcName is empty");
            return;
        }
        final String jsCmd = String.format("javascript:%s('%s')", funcName, message);
        MSDKLog.d(jsCmd);
        mToolBarWebView.loadUrl(jsCmd);
    }
}
