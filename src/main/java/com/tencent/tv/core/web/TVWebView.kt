/*
 * Hosts the Tencent browser SDK's WebView full-size inside a FrameLayout, with a close button laid
 * over its top edge, for pages shown inside a Unity game. The init block adds both views, attaches
 * the chrome and view clients, and applies settings plus the JavaScript bridge. Page titles go
 * from the chrome client to the optional listener. Navigation is split: app-scheme links go to an
 * external activity, and every other URL is loaded in this same view. The close button's
 * visibility is shared between the load-error handler and showCloseView, and a tap on it sends a
 * "WebClosed" message to Unity.
 */
package com.tencent.tv.core.web

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.tv.core.R
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.DeviceUtils
import com.unity3d.player.UnityPlayer
import org.json.JSONObject

class TVWebView constructor(context: Context, att: AttributeSet? = null) : FrameLayout(context, att) {
    companion object {
        private const val TAG = "TVWebView"
    }

    private val mWebView: WebView = WebView(context)

    internal val mCloseView: ImageView = ImageView(context)

    /**
     * The same receiver is exposed to page scripts under two names, and its unityParams are used
     * to address the close message.
     */
    val jsReceiver: TVJSReceiver = TVJSReceiver(this)

    /**
     * Receives page titles; while it is null, titles are dropped.
     */
    var listener: WebListener? = null

    /**
     * The activity is read from UnityPlayer once, when this view is built.
     */
    private val chromeClient = object : FileChooserWebChromeClient(UnityPlayer.currentActivity) {
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult): Boolean {
            return super.onJsAlert(view, url, message, result)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // A null title is passed on as an empty string, so the listener never gets null.
            listener?.setTitle(title ?: "")
        }
    }

    private val viewClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // App schemes (and a missing url) are handed to an external activity
            if (url == null || url.startsWith("weixin") || url.startsWith("mqqapi")) {
                runCatching {
                    // If parsing or launching throws, runCatching swallows it, and the method
                    // still returns true, so the WebView never navigates to the app-scheme URL
                    // itself.
                    val intent: Intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    intent.addCategory("android.intent.category.BROWSABLE")
                    // Clearing the component and selector leaves the intent to resolve only
                    // through its data and the BROWSABLE category, so a page cannot target one
                    // named component.
                    intent.component = null
                    intent.selector = null
                    UnityPlayer.currentActivity?.startActivity(intent)
                }
                return true
            }

            if (url.contains("open_in_current_page=true")) {
                return false
            }
            view?.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String?) {
            TVLog.d(TAG, "onPageFinished::" + view.title + "  url is " + url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            TVLog.d(TAG, "onPageStarted::" + view.title + "  url is " + url)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Posting defers the check until after the callback. The close button appears only
            // when this view fills its parent in both dimensions, giving a full-screen failed page
            // a way out.
            post {
                runCatching {
                    if ((layoutParams?.width == ViewGroup.LayoutParams.MATCH_PARENT) && (layoutParams?.height == ViewGroup.LayoutParams.MATCH_PARENT)) {
                        if (mCloseView.visibility != View.VISIBLE) {
                            mCloseView.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    init {
        // The WebView is added first, so the close button added later draws above it.
        addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        mCloseView.scaleType = ImageView.ScaleType.CENTER_CROP
        mCloseView.setImageResource(R.drawable.tv_transparent_web_close)
        // The button is 57×28 dp, converted to pixels, and sits 8 dp below the top.
        val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(DeviceUtils.dip2px(context, 57f), DeviceUtils.dip2px(context, 28))
        params.topMargin = DeviceUtils.dip2px(context, 8)

        addView(mCloseView, params)
        mCloseView.visibility = View.GONE

        mCloseView.setOnClickListener { v: View ->
            val jsObjects = JSONObject()
            // The payload is an empty object; the event name alone carries the meaning.
            TVJSUtils.sendToUnity(jsReceiver.unityParams, "WebClosed", jsObjects)
        }

        // A transparent background lets the game show through blank parts of the page.
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mWebView.webChromeClient = chromeClient
        mWebView.webViewClient = viewClient

        initSettings(mWebView)
    }

    private fun initSettings(webView: WebView) {
        webView.addJavascriptInterface(jsReceiver, "TGAJSReceiver")
        webView.addJavascriptInterface(jsReceiver, "GameTv")

        // A fixed 100% zoom keeps page text independent of the system font scale.
        webView.settings.textZoom = 100
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true

        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        // 设置可以支持缩放
        webView.settings.builtInZoomControls = true
        //扩大比例的缩放
        webView.settings.useWideViewPort = true
        //设置是否支持多窗口
        webView.settings.setSupportMultipleWindows(false)
        // 隐藏缩放按钮
        webView.settings.displayZoomControls = false
        // 自适应屏幕
        webView.settings.loadWithOverviewMode = true
        webView.settings.setAppCacheEnabled(true)
        webView.settings.databaseEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.setGeolocationEnabled(true)
        // 数据库路径
        webView.settings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        // getDir with mode 0 (private) creates each directory if it is missing.
        webView.settings.setAppCachePath(context.getDir("appcache", 0).path)
        webView.settings.databasePath = context.getDir("databases", 0).path
        webView.settings.setGeolocationDatabasePath(context.getDir("geolocation", 0).path)

        webView.settings.pluginState = WebSettings.PluginState.ON_DEMAND
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)

        // Appends the value from TVJSUtils to the default agent, so pages can detect this host.
        webView.settings.userAgentString = webView.settings.userAgentString + TVJSUtils.getUserAgent()

        // createInstance must run before getInstance is used.
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()
        // A non-null extension means the SDK's own core loaded. Otherwise the system WebView is in
        // use. The result is only logged.
        if (webView.x5WebViewExtension != null) {
            TVLog.d(TAG, "Using Tbs webview core")
            TVLog.d(TAG, "Tbs core version : " + WebView.getTbsCoreVersion(context))
            TVLog.d(TAG, "Tbs sdk version : " + WebView.getTbsSDKVersion(context))
        } else {
            TVLog.d(TAG, "Using System webview core")
        }
        TVLog.d(TAG, "Tbs useragent : " + webView.settings.userAgentString)
    }

    private fun resetWebView(webView: WebView) {
        // Destroys the WebView and puts a new one at index 0 of its parent. Any exception,
        // including a parent that is not a ViewGroup, is swallowed.
        runCatching {
            (webView.parent as ViewGroup).let {
                val params: ViewGroup.LayoutParams = it.layoutParams
                webView.destroy()
                it.removeView(webView)
                it.addView(WebView(context), 0, params)
            }
        }
    }

    /**
     * @param url loadUrl()加载的地址
     */
    fun loadUrl(url: String?) {
        TVLog.d(TAG, "loadUrl url == $url")
        mWebView.loadUrl(url)
    }

    /**
     * 刷新当前页
     */
    fun reload() {
        mWebView.reload()
    }

    fun showCloseView(show: Boolean) {
        // Can hide the button even after a load error has shown it.
        mCloseView.visibility = if (show) View.VISIBLE else View.GONE
    }


    interface WebListener {
        fun setTitle(title: String)
    }
}
