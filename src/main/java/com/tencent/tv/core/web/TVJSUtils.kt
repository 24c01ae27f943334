/*
 * Routes web-view commands from Unity to Android: tvWebHelper dispatches each method name to a
 * handler that parses a JSON params string and acts on a TVWebView. Views are attached to the
 * current Unity activity's window and found again by a tag built from the params' tag field, so
 * every handler after openWeb depends on that tag. Closed views can be parked in a
 * TVWebCacheManager under the raw tag and reused by openWeb, reload and sendToJs, but only once
 * setCacheLimit has created the manager.
 */
package com.tencent.tv.core.web

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tencent.tv.core.TVSDK
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.getSoftValue
import com.unity3d.player.UnityPlayer
import org.json.JSONObject

object TVJSUtils {
    const val KEY_EVENT_JS_BRIDGE = "JsToUnity"
    const val KEY_EVENT_CLOSE = "WebClosed"

    /**
     * web回调的常用参数
     */
    private const val KEY_URL = "url"
    private const val KEY_HEIGHT = "height"
    private const val KEY_WIDTH = "width"
    private const val KEY_LEFT = "left"
    private const val KEY_TOP = "top"
    private const val KEY_IS_RELOAD = "isReload"
    private const val KEY_SHOW_CLOSE = "showClose"
    private const val KEY_BACKGROUND_COLOR = "backgroundColor"
    private const val KEY_TO_JS_METHOD = "toJsMethod"
    private const val KEY_TO_JS_PARAMS = "toJsParams"
    private const val KEY_TAG = "tag"
    private const val KEY_INDEX = "index"

    /**
     * closeWeb parks the removed view in the cache only when this field equals 1; any other value
     * or its absence just detaches the view.
     */
    private const val KEY_NEED_ADD_CACHE = "needAddCache"

    /**
     * web操作类型
     */
    private const val KEY_OPEN_WEB = "OpenWeb"
    private const val KEY_CLOSE_WEB = "CloseWeb"
    private const val KEY_SHOW_WEB = "ShowWeb"
    private const val KEY_HIDE_WEB = "HideWeb"
    private const val KEY_RELOAD_WEB = "ReloadWeb"
    private const val KEY_UPDATE_FRAME = "UpdateFrame"
    private const val KEY_SEND_TO_JS = "SendToJs"
    private const val KEY_CLOSE_ALL_WEB = "CloseAllWeb"
    private const val KEY_REMOVE_CACHE = "RemoveCache"

    private const val TAG = "TVJSUtils"

    /**
     * Stays null until setCacheLimit runs; every use goes through a safe call, so before that
     * closing never caches and cache lookups yield null.
     */
    private var tvWebCacheManager: TVWebCacheManager? = null

    /**
     * WebView关闭
     */
    private fun closeWeb(params: String?) {
        val json = runCatching {
            JSONObject(params ?: "")
        }.getOrNull()
        val webView = findWebView(params)
        webView?.let {
            TVLog.d(TAG, "closeWeb webView is ${webView.tag}")
            (it.parent as? ViewGroup)?.removeView(it)
            // The cache key is the raw tag, not the TvWeb_ form, which matches the key that
            // openWeb, reload and sendToJs look up.
            if (json?.optInt(KEY_NEED_ADD_CACHE) == 1) {
                //仅仅移除则缓存起来
                tvWebCacheManager?.addCache(json?.optString(KEY_TAG).getSoftValue(), it)
            }
        } ?: TVLog.w(TAG, "closeWeb webView is null")
    }

    /**
     * 依据[params]中的[KEY_TAG]去找到对应的[TVWebView]
     */
    private fun findWebView(params: String?): TVWebView? {
        // Returns null when params are not a JSON object, when there is no current activity or
        // when the tag is empty; otherwise findViewWithTag searches the whole decor view tree,
        // e.g. tag "main" matches a view tagged "TvWeb_main".
        runCatching {
            JSONObject(params ?: "")
        }.onFailure {
            TVLog.e(TAG, "findWebView exception", it)
        }.getOrNull()?.run {
            (UnityPlayer.currentActivity?.window?.decorView as? ViewGroup)?.run group@{
                optString(KEY_TAG).takeIf { it.isNotEmpty() }?.run {
                    return this@group.findViewWithTag(formatTag(this))
                }
            }
        }
        return null
    }

    /**
     * 格式化web的[tag]
     */
    private fun formatTag(tag: String) = "TvWeb_$tag"

    /**
     * GONE keeps the view attached with its loaded page but takes it out of layout; showWeb or
     * updateFrame makes it visible again.
     */
    private fun hideWeb(params: String?) {
        findWebView(params)?.run {
            visibility = View.GONE
        } ?: TVLog.d(TAG, "hideWeb webView is null")

    }

    /**
     * WebView初始化后进行URL拉取
     */
    private fun openWeb(params: String?) {
        runCatching {
            JSONObject(params ?: "")
        }.onFailure {
            TVLog.e(TAG, "openWeb exception", it)
        }.getOrNull()?.run {
            (UnityPlayer.currentActivity?.window?.decorView?.rootView as? ViewGroup)?.run group@{
                optString(KEY_TAG).takeIf { it.isNotEmpty() }?.run {
                    val index = optInt(KEY_INDEX, 0)
                    var needLoad = false
                    // getCache with remove set takes the view out of the cache, so a reopened view
                    // is never both attached and cached; cached views keep the formatted tag given
                    // when they were created.
                    var tvWebView = findWebView(params) ?: tvWebCacheManager?.getCache(this, true)
                    if (tvWebView != null) {
                        // index counts down from the top of the stack. With 3 children, index 0
                        // inserts at 3 (topmost) and index 1 inserts at 2 (just below the last
                        // child). A view that is still attached is shown where it is.
                        if (tvWebView.parent == null) this@group.addView(tvWebView, childCount - index, FrameLayout.LayoutParams(-1, -1))
                    } else {
                        tvWebView = TVWebView(context)
                        tvWebView.tag = formatTag(this)
                        this@group.addView(tvWebView, childCount - index, FrameLayout.LayoutParams(-1, -1))
                        // Only a newly built view loads the url; a reused view keeps whatever page
                        // it already shows.
                        needLoad = true
                    }
                    tvWebView.jsReceiver.setUnityParams(params.getSoftValue())
                    // Must follow addView: showWeb finds the view again through findWebView, which
                    // only sees attached views.
                    showWeb(params)
                    if (needLoad) {
                        tvWebView.loadUrl(optString(KEY_URL))
                    }
                }
            }
        }
    }


    /**
     * Loads the url from params into the attached view, or into the cached one without taking it
     * out of the cache; if neither exists nothing happens, and parse errors are only logged.
     */
    private fun reload(params: String?) {
        runCatching {
            val json = JSONObject(params.getSoftValue())
            val url = json.optString(KEY_URL)
            val tag = json.optString(KEY_TAG)
            (findWebView(params) ?: tvWebCacheManager?.getCache(tag)).apply {
                this?.loadUrl(url)
            }
        }.onFailure {
            TVLog.e(TAG, "reload exception", it)
        }
    }

    /**
     * Clears the cache first, then detaches each TVWebView that is a direct child of the decor
     * view; nested ones are not visited.
     */
    fun releaseAllWeb() {
        tvWebCacheManager?.release()
        val viewGroup = UnityPlayer.currentActivity?.window?.decorView as? ViewGroup
        viewGroup?.run {
            // Children are collected before removal because removing inside the index loop would
            // shift later children down and skip some.
            val removeList = ArrayList<View>()
            val childCount = viewGroup.childCount
            for (i in 0 until childCount) {
                val view = viewGroup.getChildAt(i)
                if (view is TVWebView) {
                    removeList.add(view)
                }
            }
            removeList.forEach {
                viewGroup.removeView(it as TVWebView)
            }
        }
    }

    private fun removeCache(params: String?) {
        runCatching {
            // getCache with remove set drops the entry, and the log only reports whether a live
            // view was still referenced; parse errors are swallowed without logging.
            JSONObject(params.getSoftValue()).optString(KEY_TAG).run {
                if (tvWebCacheManager?.getCache(this, true) != null) {
                    TVLog.d(TAG, "web $this  cache remove")
                } else {
                    TVLog.d(TAG, "web $this  no cache")
                }
            }
        }
    }

    private fun sendToJs(params: String?) {
        if (params.isNullOrEmpty()) {
            return
        }
        runCatching {
            JSONObject(params)
        }.getOrNull()?.run {
            val toJsMethod = optString(KEY_TO_JS_METHOD)
            if (toJsMethod.isEmpty()) {
                return
            }
            val toJsParams = runCatching {
                JSONObject(optString(KEY_TO_JS_PARAMS))
            }.getOrNull()
            val sb = StringBuilder()
            sb.append("javascript:")
                    .append(toJsMethod)
                    .append("(")
            var index = 0
            // Arguments come from keys "0", "1", … in order and stop at the first missing key:
            // method f with toJsParams {"0":3,"1":5,"3":9} yields javascript:f(3,5). A missing or
            // unparsable toJsParams yields f().
            while (null != toJsParams && toJsParams.has("$index")) {
                if (index > 0) {
                    sb.append(",")
                }
                sb.append(toJsParams.get("$index"))
                index++
            }
            sb.append(")")
            val tag = optString(KEY_TAG)
            // Same lookup as reload: attached view first, then the cache without removal, so a
            // parked view can still receive calls.
            val tvWebView = findWebView(params) ?: tvWebCacheManager?.getCache(tag)
            if (tvWebView != null) {
                tvWebView.loadUrl(sb.toString())
            } else {
                TVLog.d(TAG, "sendToJs webView is null")
            }
        }
    }

    /**
     * WebView可见
     */
    private fun showWeb(params: String?) {
        runCatching {
            JSONObject(params ?: "")
        }.onFailure {
            TVLog.e(TAG, "showWeb exception", it)
        }.getOrNull()?.run {
            findWebView(params)?.run {
                val width = optInt(KEY_WIDTH)
                val height = optInt(KEY_HEIGHT)
                val left = optInt(KEY_LEFT)
                val top = optInt(KEY_TOP)
                showCloseView(optInt(KEY_SHOW_CLOSE) == 1)
                val backgroundColor = runCatching {
                    Color.parseColor(optString(KEY_BACKGROUND_COLOR))
                }.getOrDefault(0xFF1E3957.toInt())
                setBackgroundColor(backgroundColor)
                // Layout is replaced only for a positive width, so width 0 keeps the current size
                // and position; otherwise width 800, height 450, left 100, top 50 gives an 800x450
                // view offset 100 and 50 pixels.
                if (width > 0) {
                    this@run.layoutParams = FrameLayout.LayoutParams(width, height).apply {
                        leftMargin = left
                        topMargin = top
                    }
                }
                this@run.visibility = View.VISIBLE
            } ?: TVLog.d(TAG, "showWeb webView is null")

        }
    }

    /**
     * UnityPlayer  更新web大小，展示收起按钮，更改背景色
     */
    private fun updateFrame(params: String?) {
        runCatching {
            JSONObject(params ?: "")
        }.onFailure {
            TVLog.e(TAG, "updateFrame exception", it)
        }.getOrNull()?.run {
            // Applies the same frame, close-button, colour and visibility rules as showWeb, plus
            // an optional reload.
            findWebView(params)?.run {
                val width = optInt(KEY_WIDTH)
                val height = optInt(KEY_HEIGHT)
                val left = optInt(KEY_LEFT)
                val top = optInt(KEY_TOP)
                showCloseView(optInt(KEY_SHOW_CLOSE) == 1)
                val backgroundColor = runCatching {
                    Color.parseColor(optString(KEY_BACKGROUND_COLOR))
                }.getOrDefault(0xFF1E3957.toInt())
                setBackgroundColor(backgroundColor)
                if (width > 0) {
                    this@run.layoutParams = FrameLayout.LayoutParams(width, height).apply {
                        leftMargin = left
                        topMargin = top
                    }
                }
                this@run.visibility = View.VISIBLE
                // isReload 1 calls WebView.reload on the current page, unlike the reload command,
                // which loads the url given in params.
                val isReload = optInt(KEY_IS_RELOAD) == 1
                if (isReload) {
                    this@run.reload()
                }
            } ?: TVLog.d(TAG, "showWeb webView is null")

        }
    }

    fun getUserAgent(): String = " MSDK/ WZRY_TV"

    /**
     * unity 层的回调方法
     */
    fun sendToUnity(params: String, method: String, param: JSONObject) {
        TVLog.d(TAG, "params == $params\nmethod == $method\nparam == $param")
        runCatching {
            JSONObject(params).run {
                val gameCallObjName = optString("gameCallObjName")
                val gameCallObjMethod = optString("gameCallObjMethod")
                // Copies tag from params into param, modifying the caller's object, so the payload
                // sent to Unity names the web view; params must also hold the gameCallObjName and
                // gameCallObjMethod fields that route the call.
                param.put(KEY_TAG, optString(KEY_TAG))
                TVSDK.sendToUnity(gameCallObjName, gameCallObjMethod, "tvWebHelper", method, param)
            }
        }.onFailure {
            TVLog.e(TAG, "sendToUnity exception", it)
        }
    }

    /**
     * 设置web缓存上线
     */
    fun setCacheLimit(limit: Int) {
        // Each call replaces the manager, so views cached under the previous limit are dropped.
        tvWebCacheManager = TVWebCacheManager(limit)
    }

    /**
     * unity 调用的入口方法
     */
    fun tvWebHelper(method: String?, params: String?) {
        TVLog.d(TAG, "method == $method\nparams == $params")
        // Unknown or null method names have no effect beyond the log line.
        when (method) {
            KEY_OPEN_WEB -> openWeb(params)
            KEY_SHOW_WEB -> showWeb(params)
            KEY_RELOAD_WEB -> reload(params)
            KEY_CLOSE_WEB -> closeWeb(params)
            KEY_HIDE_WEB -> hideWeb(params)
            KEY_UPDATE_FRAME -> updateFrame(params)
            KEY_SEND_TO_JS -> sendToJs(params)
            KEY_REMOVE_CACHE -> removeCache(params)
            KEY_CLOSE_ALL_WEB -> releaseAllWeb()
        }
    }
}
