/*
 * Singleton entry point for web view requests that sends each one to one of two managers. openUrl
 * adds the caller's sequence id to the request's extra JSON, then reads that JSON's isEmbedWebView
 * flag to pick EmbedWebViewManager or WebViewManager. JS calls go to WebViewManager. close,
 * position and visibility calls go to EmbedWebViewManager. setListener only passes the listener on
 * to WebViewIPCActivity.
 */
package com.tencent.msdk.pixui.webview;

import com.tencent.msdk.pixui.webview.base.MSDKPIXWebViewListener;
import com.tencent.msdk.pixui.webview.base.MSDKWebViewReqInfo;
import com.tencent.msdk.pixui.webview.base.WebViewInterface;
import com.tencent.msdk.pixui.webview.common.IT;
import com.tencent.msdk.pixui.webview.common.MSDKLog;
import com.tencent.msdk.pixui.webview.embedwebview.EmbedWebViewManager;
import com.tencent.msdk.pixui.webview.webview.WebViewIPCActivity;
import com.tencent.msdk.pixui.webview.webview.WebViewManager;

import org.json.JSONObject;

public class MSDKPIXWebView implements WebViewInterface {

    private static MSDKPIXWebView instance;

    private MSDKPIXWebView() {
    }

    /**
     * The instance is created on the first call and reused after that; the constructor is private,
     * so this is the only way to get one.
     */
    public static MSDKPIXWebView getInstance() {
        if (instance == null) {
            instance = new MSDKPIXWebView();
        }
        return instance;
    }

    public static boolean isEmpty(String text) {
        return (text == null) || (text.length() == 0);
    }

    public static void setListener(MSDKPIXWebViewListener listener) {
        WebViewIPCActivity.setListener(listener);
    }

    @Override
    public void callJS(String seqID, String jsonJsPara) {
        MSDKLog.d("WebView jsonJsPara = " + jsonJsPara);
        // Only the JSON parameter is passed on; seqID is not forwarded.
        WebViewManager.getInstance().callJS(jsonJsPara);
    }

    @Override
    public void close(String seqID) {
        MSDKLog.e(seqID + " WebView close");
        EmbedWebViewManager.getInstance().close(seqID);
    }

    @Override
    public void onShareCallback(String jsonJsPara) {
        MSDKLog.d("WebView Share callback:" + jsonJsPara);
    }

    @Override
    public void openUrl(MSDKWebViewReqInfo webViewReqInfo, String from, String channelId) {
        MSDKLog.d("[ " + from + " ] WebView openUrl with url: " + webViewReqInfo.url + " screenType: " + webViewReqInfo.screenType + " isBrowser: " + webViewReqInfo.isBrowser + " isX5Close: " + webViewReqInfo.isX5Close + " isFullScreen: " + webViewReqInfo.isFullScreen +" isUseURLEncode: " + webViewReqInfo.isUseURLEncode + " extraJson: " + webViewReqInfo.extraJson);

        // A null or empty extraJson becomes "{}" so that the parse below starts from an empty
        // object instead of failing.
        if (isEmpty(webViewReqInfo.extraJson)) {
            webViewReqInfo.extraJson = "{}";
        }

        // Writes the from value under MSDK_KEY_SEQ_ID into the request object itself, so the
        // caller's request is changed. If extraJson is not valid JSON, the exception is only
        // logged and extraJson stays as it was. Example: extraJson null and from "7" ends as
        // {"MSDK_KEY_SEQ_ID":"7"}.
        try {
            JSONObject extraJson = new JSONObject(webViewReqInfo.extraJson);
            extraJson.put("MSDK_KEY_SEQ_ID", from);
            webViewReqInfo.extraJson = extraJson.toString();
        } catch (Exception e) {
            MSDKLog.d(e.getMessage());
        }

        // A missing key, a non-boolean value or JSON that does not parse all yield false and take
        // the WebViewManager path; {"isEmbedWebView":true} goes to EmbedWebViewManager. Only the
        // embedded manager also receives from.
        boolean isEmbedWebView = IT.getJsonBoolean(webViewReqInfo.extraJson, "isEmbedWebView", false);
        if (isEmbedWebView) {
            MSDKLog.d("is EmbedWebView");
            EmbedWebViewManager.getInstance().openUrl(webViewReqInfo, from, channelId);
        } else {
            MSDKLog.d("is not EmbedWebView");
            WebViewManager.getInstance().openUrl(webViewReqInfo, channelId);
        }
    }

    /**
     * seqID appears only in the log; the position string goes to EmbedWebViewManager unchanged.
     */
    public void setPosition(String seqID, String position) {
        MSDKLog.d("call setPosition seqID is " + seqID + ", position is " + position);
        EmbedWebViewManager.getInstance().setPosition(position);
    }

    /**
     * As in setPosition, seqID is only logged and the flag is passed straight to
     * EmbedWebViewManager.
     */
    public void setVisibility(String seqID, boolean visibility) {
        MSDKLog.d("call setVisibility seqID is " + seqID + ", visibility is " + visibility);
        EmbedWebViewManager.getInstance().setVisibility(visibility);
    }
}
