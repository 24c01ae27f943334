package com.tencent.tv.core.web

import android.webkit.JavascriptInterface
import org.json.JSONObject

/**
 * The page's bridge objects "TGAJSReceiver" and "GameTv": a page sends data to the game
 * ("JsToUnity") or closes its web view ("WebClosed"), and each answer carries the Unity target
 * and tag the web view was opened with.
 */
class TVJSReceiver(private val webView: TVWebView) {
    /**
     * The OpenWeb params of the web view; "{}" until it is opened.
     */
    private var params: String = "{}"
    val unityParams: String get() = params

    fun setUnityParams(params: String) {
        this.params = params
    }

    @JavascriptInterface
    fun jsToUnity(data: String?) {
        val json = runCatching { JSONObject(data ?: "") }.getOrElse { JSONObject().put("data", data) }
        TVJSUtils.sendToUnity(unityParams, TVJSUtils.KEY_EVENT_JS_BRIDGE, json)
    }

    @JavascriptInterface
    fun closeWeb() {
        webView.post { webView.mCloseView.performClick() }
    }
}
