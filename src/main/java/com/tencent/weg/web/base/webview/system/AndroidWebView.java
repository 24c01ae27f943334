/*
 * Wraps the platform WebView behind the IWebView interface, mostly delegating straight to a
 * WebViewWrapper or its nested-scroll subclass, chosen once from the constructor's params. The
 * constructor builds the settings adapter, keeps the default user agent with "; wv" removed and
 * computes the final user agent, which updateStartParams recomputes later. attach and detach swap
 * the presenter and params; detach also cancels tracked main-thread tasks and replaces the value
 * store. sendEventToH5 runs script in the page at once when the store marks the bridge ready, or
 * defers it to this instance's next load finish.
 */
package com.tencent.weg.web.base.webview.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.event.WebViewEvent;
import com.tencent.weg.web.api.event.impl.DefaultWebViewEvent;
import com.tencent.weg.web.api.page.IValueStore;
import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.service.WebAbilityService;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IValueCallback;
import com.tencent.weg.web.api.webview.IWebBackForwardList;
import com.tencent.weg.web.api.webview.IWebChromeClient;
import com.tencent.weg.web.api.webview.IWebSettings;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.api.webview.IWebViewClient;
import com.tencent.weg.web.api.webview.IWebViewDownloadListener;
import com.tencent.weg.web.api.webview.WebViewType;
import com.tencent.weg.web.base.webview.impl.WebValueStoreImpl;
import com.tencent.weg.web.base.webview.input.WebInputConnectionWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.WebViewEventDispatcher;

/**
 * mWebView, mWebSettings and mOriginUserAgent are set only in the constructor; mStartParams and
 * mUIPresenter change through attach, detach and updateStartParams, and mValueStore is replaced by
 * a new store on each detach.
 */
public class AndroidWebView implements IWebView {
    /**
     * 日志TAG
     */
    public static final String TAG = "AndroidWebView";
    /**
     * WebView
     */
    private WebViewWrapper mWebView;
    /**
     * WebView 设置
     */
    private final IWebSettings mWebSettings;
    /**
     * UIPresenter
     */
    private IWebUIPresenter mUIPresenter;
    /**
     * 启动参数
     */
    private AbsStartupParams mStartParams;
    /**
     * WebView 数据存储器
     */
    private IValueStore mValueStore = new WebValueStoreImpl();
    /**
     * 是否可以回退
     */
    private boolean mCanGoBack = true;
    /**
     * 记录 WebView 是否已经开启调试
     */
    private boolean mIsDebuggable = false;
    /**
     * WebView 版本
     */
    private String mWebViewVersion = null;
    /**
     * WebView 初始 userAgent
     */
    private final String mOriginUserAgent;

    /**
     * WebView subclass that keeps focus on touch and on window focus, routes the input-method
     * connection through an optional wrapper and shares touch handling with its parent. It reports
     * scrolls to optional listeners and remembers the last background color and page scroll
     * offsets for the outer class to read.
     */
    public static class WebViewWrapper extends WebView {
        /**
         * 滚动监听器
         */
        private ScrollListener scrollListener;
        /**
         * 过滚动监听器
         */
        private OverScrollListener overScrollListener;
        /**
         * InputConnection 包裹器
         */
        private WebInputConnectionWrapper webInputConnectionWrapper;
        /**
         * WebView 内容滚动 X
         */
        private int mWebScrollX = 0;
        /**
         * WebView 内容滚动 Y
         */
        private int mWebScrollY = 0;
        /**
         * WebView 背景色
         */
        private int backgroundColor = Color.WHITE;

        /**
         * 构造 WebViewWrapper
         *
         * @param context 上下文信息
         */
        public WebViewWrapper(Context context) {
            // Each constructor calls init after super, so every creation path ends up focusable in
            // touch mode.
            super(context);
            init();
        }

        /**
         * 构造 WebViewWrapper
         *
         * @param context 上下文信息
         * @param attrs   属性
         */
        public WebViewWrapper(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        /**
         * 构造 WebViewWrapper
         *
         * @param context      上下文信息
         * @param attrs        属性
         * @param defStyleAttr 默认属性
         */
        public WebViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        /**
         * 初始化
         */
        private void init() {
            // 触摸时可获取焦点
            setFocusableInTouchMode(true);
        }

        @Override
        public void dispatchWindowFocusChanged(boolean hasFocus) {
            // Focus is requested before the super call, so the view already holds focus when the
            // window-focus change reaches it and its children.
            if (hasFocus) {
                // 系统 WebView 特殊处理
                requestFocus();
            }
            super.dispatchWindowFocusChanged(hasFocus);
        }

        /**
         * 返回背景色
         *
         * @return 背景色
         */
        public int getBackgroundColor() {
            return backgroundColor;
        }

        /**
         * WebView 内容横坐标
         *
         * @return 横坐标
         */
        public int getWebScrollX() {
            // Returns the horizontal page offset last reported by script in onScrollChanged, not
            // the view's own scroll position; it is 0 until the first scroll and can lag a scroll
            // because the script result arrives asynchronously.
            return mWebScrollX;
        }

        /**
         * WebView 内容纵坐标
         *
         * @return 纵坐标
         */
        public int getWebScrollY() {
            return mWebScrollY;
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
            // The platform connection is wrapped only when both it and a wrapper exist; otherwise
            // the platform result, possibly null, is returned as is. The wrapper's target is reset
            // on each call, so it forwards to the connection created most recently.
            if (webInputConnectionWrapper != null && inputConnection != null) {
                // 设置输入管理实例
                webInputConnectionWrapper.setTarget(inputConnection);
                inputConnection = webInputConnectionWrapper;
            }
            return inputConnection;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // On each new gesture (ACTION_DOWN) the parent is told not to intercept, so the web
            // view receives the whole gesture until onOverScrolled gives it back.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // 系统 WebView 特殊处理
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            // When the horizontal scroll is clamped at an edge, interception is allowed again so a
            // parent can take over the horizontal swipe.
            if (clampedX) {
                // 系统 WebView 特殊处理
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            // The listener is called after the platform handling, with the same four arguments.
            if (overScrollListener != null) {
                overScrollListener.overScrolled(scrollX, scrollY, clampedX, clampedY);
            }
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (scrollListener != null) {
                scrollListener.onScroll(l, t);
            }
            // Both offsets are read back from the page asynchronously; results arrive as numeric
            // strings and are truncated, e.g. "12.75" gives 12. The fields therefore hold the
            // page's own offsets, which can differ from l and t.
            evaluateJavascript("(function() { return window.pageXOffset; })();", value -> mWebScrollX = (int) Float.parseFloat(value));
            evaluateJavascript("(function() { return window.pageYOffset; })();", value -> mWebScrollY = (int) Float.parseFloat(value));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A touch on an unfocused view requests focus first, so inputs in the page can receive
            // key events.
            if (!hasFocus()) {
                // 系统 WebView 特殊处理
                requestFocus();
            }
            return super.onTouchEvent(event);
        }

        @Override
        public void setBackgroundColor(int color) {
            super.setBackgroundColor(color);
            // Recorded after the super call so getBackgroundColor and the outer
            // setWebBackgroundAlpha reuse the last color set, including the alpha it carried.
            backgroundColor = color;
        }

        /**
         * 设置输入管理类
         *
         * @param webInputConnectionWrapper 输入管理类实例
         */
        public void setInputConnectionWrapper(WebInputConnectionWrapper webInputConnectionWrapper) {
            // Affects only input connections created after this call, since
            // onCreateInputConnection wraps at creation time.
            this.webInputConnectionWrapper = webInputConnectionWrapper;
        }

        /**
         * 设置过滚动监听器
         *
         * @param overScrollListener 过滚动监听器实例
         */
        public void setOverScrollListener(OverScrollListener overScrollListener) {
            this.overScrollListener = overScrollListener;
        }

        /**
         * 设置滚动监听器
         *
         * @param scrollListener 滚动监听器实例
         */
        public void setScrollListener(ScrollListener scrollListener) {
            this.scrollListener = scrollListener;
        }
    }

    /**
     * 创建系统 WebView
     *
     * @param context 上下文信息
     * @param params  WebView 启动参数
     */
    public AndroidWebView(Context context, AbsStartupParams params) {
        // The nested-scroll variant is chosen only here; params given later to attach or
        // updateStartParams do not change the view type.
        mWebView = params.isSupportNestedScroll() ? new AndroidNestedScrollWebView(context) : new WebViewWrapper(context);
        this.mWebSettings = new AndroidWebSettings(mWebView.getSettings());
        // Read before updateUserAgent overwrites the setting, with "; wv" removed, e.g. "(Linux;
        // Android 10; wv)" becomes "(Linux; Android 10)". Every later update starts from this
        // stored value, so suffixes are not added twice.
        this.mOriginUserAgent = this.mWebSettings.getUserAgentString().replace("; wv", "");
        // Must be set before updateUserAgent below, which reads getStartParams().
        this.mStartParams = params;
        // 设置默认的输入管理实例
        mWebView.setInputConnectionWrapper(new WebInputConnectionWrapper(this, null, true));
        // 更新 UA
        updateUserAgent();
    }

    /**
     * 更新 UserAgent
     */
    private void updateUserAgent() {
        // 系统默认 UA， 在默认基础上追加
        String defaultUserAgent = mOriginUserAgent + " WegBrowser/" + WebServiceManager.get(WebConfigService.class).getSdkVersionName();
        // The base is the original agent, a space, a fixed token and the SDK version name. The
        // params' agent is appended with no separator, so any leading space must come from the
        // params; the ability service then returns the final string from the combined one.
        if (!TextUtils.isEmpty(getStartParams().getUserAgent())) {
            // 启动参数定义，在原来基础上追加
            defaultUserAgent = defaultUserAgent + getStartParams().getUserAgent();
        }
        String newUserAgent = WebServiceManager.get(WebAbilityService.class).getCustomUA(defaultUserAgent);
        mWebSettings.setUserAgentString(newUserAgent);
    }

    /**
     * 添加 Javascript 的代理类
     *
     * @param object 被注入的对象
     * @param name   H5 获取被注入对象的对象命名
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    @Override
    public void attach(IWebUIPresenter uiPresenter, AbsStartupParams params) {
        // Only the presenter and params are replaced; the user agent is not recomputed here,
        // unlike in updateStartParams.
        this.mUIPresenter = uiPresenter;
        // 动态替换启动参数
        this.mStartParams = params;
    }

    /**
     * Tells whether this WebView can go back.
     *
     * @return {@code true} if going back is enabled and this WebView can go back
     */
    @Override
    public boolean canGoBack() {
        // Both conditions must hold; once disableCanGoBack clears the flag nothing in this class
        // sets it back, so this stays false for the instance even when history exists. goBack
        // itself does not check the flag.
        return mCanGoBack && mWebView.canGoBack();
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        return mWebView.canGoBackOrForward(steps);
    }

    /**
     * Tells whether this WebView can go forward.
     *
     * @return {@code true} if this WebView can go forward by some steps
     */
    @Override
    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        mWebView.clearCache(includeDiskFiles);
    }

    /**
     * Clears any saved form data of this WebView.
     */
    @Override
    public void clearFormData() {
        mWebView.clearFormData();
    }

    @Override
    public void clearHistory() {
        mWebView.clearHistory();
    }

    /**
     * 通过 JS 清除 sessionStorage
     */
    @Override
    public void clearSessionData() {
        // Runs without waiting for a result, so it clears the sessionStorage of whatever page is
        // loaded at that moment.
        evaluateJavascript("sessionStorage.clear();", null);
    }

    /**
     * 清除 SSL 偏好设置
     */
    @Override
    public void clearSslPreferences() {
        mWebView.clearSslPreferences();
    }

    /**
     * Gets a new copy of the back/forward list.
     *
     * @return the copy of the current back/forward list
     */
    @Override
    public IWebBackForwardList copyBackForwardList() {
        // Each call wraps a fresh snapshot from the platform; later navigation does not update the
        // returned list.
        return new AndroidWebBackForwardList(mWebView.copyBackForwardList());
    }

    @Override
    public void destroy() {
        // Loading stops and a blank page replaces the content before listeners, JavaScript and
        // clients are removed; the platform destroy comes after all of these, so each earlier call
        // still reaches a live view.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.loadUrl("about:blank");
            mWebView.setOnFocusChangeListener(null);
            mWebView.setOnKeyListener(null);
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.onPause();

            mWebView.clearHistory();
            mWebView.clearFormData();

            mWebView.removeAllViews();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
            // Clears the current store in place, whereas detach swaps in a new one.
            getValueStore().clear();
        }
    }

    @Override
    public void detach() {
        // After detach, getStartParams and getUIPresenter return null until the next attach or
        // updateStartParams, and getUrl falls back to "" while the view is not attached.
        mUIPresenter = null;
        mStartParams = null;
        // The copy-on-write list can be iterated here while finished tasks remove themselves in
        // the handler; removeCallbacks drops every pending post of each runnable, delayed ones
        // included, but a task already running is not stopped.
        for (Runnable runnable : mRunnableList) {
            mHandler.removeCallbacks(runnable);
        }
        mRunnableList.clear();
        // A new store drops every value, including "bridge_ready", so sendEventToH5 defers events
        // until that flag is stored again.
        this.mValueStore = new WebValueStoreImpl();
    }

    @Override
    public void disableCanGoBack() {
        mCanGoBack = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mWebView.dispatchKeyEvent(event);
    }

    @Override
    public void evaluateJavascript(String script, @Nullable IValueCallback<String> callback) {
        if (mWebView == null) {
            return;
        }
        // The platform callback is always installed and a null callback is checked inside it; the
        // value passed on is the string the platform reports for the script's result.
        mWebView.evaluateJavascript(script, value -> {
            if (callback != null) {
                callback.onReceiveValue(value);
            }
        });
    }

    /**
     * Fling the scroll view
     *
     * @param vx The initial velocity in the X direction in pixels per second.
     * @param vy The initial velocity in the Y direction in pixels per second.
     */
    @Override
    public void flingScroll(int vx, int vy) {
        mWebView.flingScroll(vx, vy);
    }

    /**
     * Gets the SSL certificate for the main top-level page or null if there is no certificate
     * (the site is not secure).
     *
     * @return the SSL certificate for the main top-level page
     */
    @Override
    public SslCertificate getCertificate() {
        return mWebView.getCertificate();
    }

    @Override
    public Context getContext() {
        return mWebView.getContext();
    }

    @Override
    public @Nullable Bitmap getFavIcon() {
        return mWebView.getFavicon();
    }

    @Override
    public IWebView.IHitTestResult getHitTestResult() {
        // The returned object queries the platform hit-test result on every getter call, so extra
        // and type reflect the view when read, not when this method ran, and the two getters may
        // see different results.
        return new IWebView.IHitTestResult() {
            @Override
            public String getExtra() {
                return mWebView.getHitTestResult().getExtra();
            }

            @Override
            public int getType() {
                return mWebView.getHitTestResult().getType();
            }
        };
    }

    @Override
    public String getOriginalUrl() {
        return mWebView.getOriginalUrl();
    }

    @Override
    public int getProgress() {
        return mWebView.getProgress();
    }

    @Override
    public Bitmap getScreenShot() {
        return UIUtil.viewToBitmap(mWebView);
    }

    @Override
    public IWebSettings getSettings() {
        return mWebSettings;
    }

    /**
     * 获取启动参数
     *
     * @return 启动参数
     */
    @NonNull
    @Override
    public AbsStartupParams getStartParams() {
        return mStartParams;
    }

    @Override
    public String getTitle() {
        return mWebView.getTitle();
    }

    @Override
    public WebViewType getType() {
        return WebViewType.SYSTEM;
    }

    @Override
    public IWebUIPresenter getUIPresenter() {
        return mUIPresenter;
    }

    @Override
    public String getUrl() {
        // The live URL is used only while attached to a window; otherwise the start URL, or ""
        // once detach has cleared the params.
        if (mWebView != null && mWebView.isAttachedToWindow()) {
            return mWebView.getUrl();
        }
        return mStartParams != null ? mStartParams.getUrl() : "";
    }

    @Override
    public String getUserAgent() {
        return mWebSettings.getUserAgentString();
    }

    @NonNull
    @Override
    public IValueStore getValueStore() {
        return mValueStore;
    }

    @Override
    public String getVersion() {
        if (mWebViewVersion == null) {
            String userAgentString = mWebSettings.getUserAgentString();
            try {
                //Chrome/5.0.375.126 样式
                Pattern pattern = Pattern.compile("Chrome/\\d+\\.\\d+\\.\\d+\\.\\d+");
                Matcher matcher = pattern.matcher(userAgentString);
                if (matcher.find()) {
                    mWebViewVersion = matcher.group(0);
                }
            } catch (Throwable e) {
                // 异常时默认 1.0
                mWebViewVersion = "1.0";
            }
        }
        return mWebViewVersion;
    }

    /**
     * Gets the underlying WebView.
     *
     * @return the {@link WebView}
     */
    @Override
    public View getView() {
        // The returned view is the wrapper, or its nested-scroll subclass when the constructor's
        // params asked for it.
        return mWebView;
    }

    /**
     * Returns whether the {@link #setWebContentsDebuggingEnabled(boolean)} has enabled.
     */
    @Override
    public boolean getWebContentsDebuggingEnabled() {
        // Reflects only the last value set through this instance; the platform switch is
        // process-wide, so another instance can change it without this flag following.
        return mIsDebuggable;
    }

    @Override
    public int getWebScrollX() {
        // Delegates to the wrapper's script-derived page offset, not to View.getScrollX.
        return mWebView.getWebScrollX();
    }

    @Override
    public int getWebScrollY() {
        return mWebView.getWebScrollY();
    }

    @Override
    public void goBack() {
        mWebView.goBack();
    }

    /**
     * Go to the history state that is the specified number of steps away from the current state.
     * Note that this does not check the canGoBackOrForward(int) method's return value.
     *
     * @param steps the number of steps to go back or forward
     */
    @Override
    public void goBackOrForward(int steps) {
        mWebView.goBackOrForward(steps);
    }

    @Override
    public void goForward() {
        mWebView.goForward();
    }

    /**
     * Display the native zoom picker widget.
     */
    @Override
    public void invokeZoomPicker() {
        mWebView.invokeZoomPicker();
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        mWebView.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Informs this WebView that it is no longer in the foreground.
     */
    @Override
    public void onPause() {
        mWebView.onPause();
    }

    /**
     * Requests this WebView to resume normal operation.
     */
    @Override
    public void onResume() {
        mWebView.onResume();
    }

    @Override
    public boolean overlayHorizontalScrollbar() {
        return mWebView.overlayHorizontalScrollbar();
    }

    @Override
    public boolean overlayVerticalScrollbar() {
        return mWebView.overlayVerticalScrollbar();
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return mWebView.pageDown(bottom);
    }

    @Override
    public boolean pageUp(boolean top) {
        return mWebView.pageUp(top);
    }

    /**
     * Loads the url with postData using "POST" method into this WebView.
     *
     * @param url      the URL of resource which to be fetched.
     * @param postData the data which be posted to url
     */
    @Override
    public void postUrl(String url, byte[] postData) {
        mWebView.postUrl(url, postData);
    }

    @Override
    public void reload() {
        mWebView.reload();
    }

    @Override
    public void removeJavascriptInterface(String name) {
        mWebView.removeJavascriptInterface(name);
    }

    @Override
    public IWebBackForwardList restoreState(Bundle inState) {
        return new AndroidWebBackForwardList(mWebView.restoreState(inState));
    }

    /**
     * 已投递到主线程的任务，解绑时移除
     */
    private final List<Runnable> mRunnableList = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so every posted task runs on the UI thread whichever thread posted
     * it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        /**
         * 消息处理分发器，任务完成，删除集合元素，减少内存占用
         *
         * @param msg 消息实例
         */
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            // The task runs first and is then dropped from the tracking list; only messages with a
            // callback carry a runnable, so others are skipped. If one runnable was posted twice,
            // each completed run removes one entry.
            super.dispatchMessage(msg);
            if (msg.getCallback() != null) {
                mRunnableList.remove(msg.getCallback());
            }
        }
    };

    /**
     * 提供方法方便在主线程使用 WebView
     *
     * @param runnable 任务
     */
    @Override
    public void runOnUIThread(Runnable runnable) {
        // On the main thread the task runs synchronously and is never tracked, so detach cannot
        // cancel it; from other threads it is recorded before posting so detach can remove it.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // 当前线程已经在主线程，立即执行
            runnable.run();
        } else {
            // Added before post, so the entry already exists when the handler runs the task and
            // removes it.
            mRunnableList.add(runnable);
            mHandler.post(runnable);
        }
    }

    /**
     * 提供方法方便在主线程使用 WebView
     *
     * @param runnable    任务
     * @param delayMillis 执行时间间隔
     */
    @Override
    public void runOnUIThreadDelayed(Runnable runnable, long delayMillis) {
        // Unlike runOnUIThread, this always posts, even on the main thread, so the task runs no
        // earlier than delayMillis later and stays cancellable by detach until then.
        mRunnableList.add(runnable);
        mHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public IWebBackForwardList saveState(Bundle outState) {
        return new AndroidWebBackForwardList(mWebView.saveState(outState));
    }

    @Override
    public void sendEventToH5(String eventName, JSONObject eventData) {
        // The whole send runs on the UI thread and is dropped silently when the view is not
        // attached to a window.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null || !mWebView.isAttachedToWindow()) {
                    return;
                }
                // The event name goes inside single quotes and eventData's string form follows,
                // e.g. "pay" with {"a":1} builds handleNativeEvent('pay',{"a":1}); the
                // window.wegWeb guard makes the script do nothing when the page lacks that object.
                // A null eventData becomes the literal null.
                if (Boolean.TRUE.equals(getValueStore().get("bridge_ready", Boolean.class))) {
                    // 桥已就绪，根据事件名称及参数发送事件到 H5
                    mWebView.evaluateJavascript("window.wegWeb&&window.wegWeb.handleNativeEvent('" + eventName + "'," + eventData + ")", null);
                } else {
                    // 桥未就绪，注册一个页面加载完成以后，向 H5 发送事件通知
                    WebEventManager.registerEvent(AndroidWebView.this, WebViewEvent.class, new DefaultWebViewEvent() {
                        // Each deferred event registers its own listener, so events sent before
                        // the bridge is ready each wait for a load finish independently. Callbacks
                        // other than onLoadFinish pass the listener, the web view and their
                        // arguments on to WebViewEventDispatcher.
                        @Override
                        public void onBack(IWebView webView) {
                            WebViewEventDispatcher.onAttach(this, webView);
                        }

                        @Override
                        public void onBridgeReady(IWebView webView) {
                            WebViewEventDispatcher.onDetach(this, webView);
                        }

                        @Override
                        public void onForward(IWebView webView) {
                            WebViewEventDispatcher.onShow(this, webView);
                        }

                        @Override
                        public void onImageLongClick(IWebView webView, String url) {
                            WebViewEventDispatcher.onLoadUrl(this, webView, url);
                        }

                        @Override
                        public void onLoadFinish(IWebView webView, String url) {
                            // Every web view's load finish reaches this listener: only this web
                            // view's own one sends the deferred event, then unregisters so this
                            // listener delivers it only once.
                            if (webView != AndroidWebView.this) {
                                return;
                            }
                            // Uses the eventName and eventData captured when sendEventToH5 was
                            // called; the bridge-ready and attachment checks are not repeated
                            // here.
                            mWebView.evaluateJavascript("window.wegWeb&&window.wegWeb.handleNativeEvent('" + eventName + "'," + eventData + ")", null);
                            WebEventManager.unregisterEvent(WebViewEvent.class, this);
                        }

                        @Override
                        public void onLoadStart(IWebView webView, String url) {
                            WebViewEventDispatcher.onPageFinished(this, webView, url);
                        }

                        @Override
                        public void onLoadUrl(IWebView webView, String url) {
                            WebViewEventDispatcher.onReceivedTitle(this, webView, url);
                        }

                        @Override
                        public void onOverScrolled(IWebView webView, int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                            WebViewEventDispatcher.onScrollChanged(this, webView, scrollX, scrollY, clampedX, clampedY);
                        }

                        @Override
                        public void onProgressChanged(IWebView webView, int newProgress) {
                            WebViewEventDispatcher.onProgressChanged(this, webView, newProgress);
                        }

                        @Override
                        public void onReceiveFavicon(IWebView webView, Bitmap icon) {
                            WebViewEventDispatcher.onFaviconReceived(this, webView, icon);
                        }

                        @Override
                        public void onReceiveTitle(IWebView webView, String title) {
                            WebViewEventDispatcher.onPageUrlChanged(this, webView, title);
                        }

                        @Override
                        public void onReceivedError(IWebView webView, int errorCode, String description) {
                            WebViewEventDispatcher.onReceivedError(this, webView, errorCode, description);
                        }

                        @Override
                        public void onScroll(IWebView webView, int scrollX, int scrollY) {
                            WebViewEventDispatcher.onSizeChanged(this, webView, scrollX, scrollY);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setCookie(String key, String value) {
        // The cookie is stored for the URL getUrl returns at call time, so before the view is
        // attached it goes to the start URL; key and value are joined as "key=value" with no
        // attributes added.
        CookieManager.getInstance().setCookie(getUrl(), key + "=" + value);
    }

    @Override
    public void setDownloadListener(IWebViewDownloadListener downloadListener) {
        // Each call replaces the platform listener; a null downloadListener still installs a
        // listener that ignores downloads. The callback passes this wrapper rather than the
        // platform view.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            if (downloadListener != null) {
                downloadListener.onDownloadStart(this, url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean horizontalScrollBarEnabled) {
        mWebView.setHorizontalScrollBarEnabled(horizontalScrollBarEnabled);
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean overlay) {
        mWebView.setHorizontalScrollbarOverlay(overlay);
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        mWebView.setInitialScale(scaleInPercent);
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        mWebView.setNetworkAvailable(networkUp);
    }

    /**
     * Sets the {@link OverScrollListener} of the WebView.
     *
     * @param listener the interface to be called.
     */
    @Override
    public void setOverScrollListener(OverScrollListener listener) {
        mWebView.setOverScrollListener(listener);
    }

    /**
     * Sets the {@link ScrollListener} of the WebView.
     *
     * @param listener the interface to be called.
     */
    @Override
    public void setScrollListener(ScrollListener listener) {
        mWebView.setScrollListener(listener);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        mWebView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
        mWebView.setVerticalScrollbarOverlay(overlay);
    }

    /**
     * 设置 WebView 透明度
     *
     * @param alpha 透明度
     */
    @Override
    public void setWebBackgroundAlpha(float alpha) {
        try {
            // Reuses the last color set on the view, so only alpha changes; e.g. white with 0.5
            // gives alpha (int) 127.5 = 127 with red, green and blue left at 255.
            setWebBackgroundColor(mWebView.backgroundColor, alpha);
        } catch (Exception e) {
            WebLog.e(TAG, "setBackgroundAlpha error", e);
        }
    }

    /**
     * 设置 WebView 背景色
     *
     * @param color 背景色
     * @param alpha 透明度
     */
    @Override
    public void setWebBackgroundColor(int color, float alpha) {
        try {
            // Any alpha already in color is replaced by alpha * 255 truncated, e.g. 0.5 gives 127
            // and 1.0 gives 255; red, green and blue are kept, and the wrapper records the result
            // for later alpha-only changes.
            color = Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
            mWebView.setBackgroundColor(color);
        } catch (Exception e) {
            WebLog.e(TAG, "setBackgroundColor error", e);
        }
    }

    /**
     * 设置 WebChromeClient
     *
     * @param chromeClient chromeClient
     */
    @Override
    public void setWebChromeClient(IWebChromeClient chromeClient) {
        // A new adapter holding this instance is built on each call and replaces the previous
        // platform client.
        mWebView.setWebChromeClient(new AndroidWebChromeClient(this, chromeClient));
    }

    /**
     * Sets the debuggable status for the embedded web contents of the WebView.
     *
     * @param enable true: enable debug mode.
     */
    @Override
    public void setWebContentsDebuggingEnabled(boolean enable) {
        mIsDebuggable = enable;
        // The platform call is static and applies to every WebView in the process, not just this
        // one.
        WebView.setWebContentsDebuggingEnabled(enable);
    }

    /**
     * 设置 WebViewClient
     *
     * @param webViewClient webViewClient
     */
    @Override
    public void setWebViewClient(IWebViewClient webViewClient) {
        // As with the chrome client, each call builds a new adapter holding this instance.
        mWebView.setWebViewClient(new AndroidWebViewClient(this, webViewClient));
    }

    /**
     * 设置缩放
     *
     * @param scale 缩放值
     */
    @Override
    public void setScale(float scale) {
        // Not implemented
    }

    @Override
    public void stopLoading() {
        mWebView.stopLoading();
    }

    /**
     * 异步将 Cookie 持久化
     */
    @Override
    public void syncCookie() {
        // The flush runs off the calling thread; any error is logged and not rethrown, so callers
        // get no sign of failure.
        UIUtil.runOnAsyncThread(() -> {
            try {
                CookieManager.getInstance().flush();
            } catch (Throwable e) {
                WebLog.e(TAG, "sync cookie failed", e);
            }
        });
    }

    @Override
    public void updateStartParams(AbsStartupParams newParams) {
        this.mStartParams = newParams;
        // Recomputes from the stored original agent, so the previous params' suffix is replaced
        // rather than stacked.
        updateUserAgent();
    }

    /**
     * Performs zoom in in this WebView.
     *
     * @return {@code true} when zoom in in this WebView, {@code false} when WebView isn't support zoom.
     */
    @Override
    public boolean zoomIn() {
        return mWebView.zoomIn();
    }

    /**
     * Performs zoom out in this WebView.
     *
     * @return {@code true} when zoom out in this WebView, {@code false} when WebView isn't support zoom.
     */
    @Override
    public boolean zoomOut() {
        return mWebView.zoomOut();
    }
}
