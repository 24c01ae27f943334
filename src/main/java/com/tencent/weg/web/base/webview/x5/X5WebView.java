/*
 * Wraps an X5 SDK WebView behind the SDK-neutral IWebView interface, and most calls forward
 * straight to the inner view. The constructor picks a nested-scroll subclass or a plain
 * WebViewWrapper, installs an input connection wrapper, and builds the user agent from the SDK
 * default plus config and ability service contributions. Runnables posted to the main thread from
 * other threads are tracked in a list so detach can cancel the ones still pending. The value store
 * holds per-page state such as the bridge-ready flag that sendEventToH5 reads. destroy first drops
 * the view's context from the SDK's internal map by reflection, then tears the inner view down in
 * a fixed order.
 */
package com.tencent.weg.web.base.webview.x5;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.smtt.export.external.DexLoader;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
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

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class X5WebView implements IWebView {
    private static final String TAG = "X5WebView";
    private IWebUIPresenter mUIPresenter;
    private AbsStartupParams mStartParams;
    private final X5WebSettings mWebSettings;
    /**
     * Replaced by a fresh store on detach and cleared on destroy; sendEventToH5 reads the
     * "bridge_ready" Boolean from it.
     */
    private IValueStore mValueStore = new WebValueStoreImpl();

    /**
     * Once disableCanGoBack sets this to false, canGoBack answers false whatever the history
     * holds; nothing in this class sets it back to true.
     */
    private boolean mCanGoBack = true;

    /**
     * Read once in the constructor, before any change is made, so every updateUserAgent call
     * rebuilds from the SDK default rather than appending to an already extended string.
     */
    private final String mOriginUserAgent;

    /**
     * Holds the value last passed to setWebContentsDebuggingEnabled, because the getter answers
     * from this field instead of querying the SDK.
     */
    private boolean mIsDebuggable = false;

    /**
     * Filled lazily by getVersion; null means it has not been computed yet or no match was found.
     */
    private String mWebViewVersion = null;

    /**
     * Runnables handed to mHandler that have not run yet. A copy-on-write list lets background
     * threads add entries while detach iterates and clears it.
     */
    private final List<Runnable> mRunnableList = new CopyOnWriteArrayList<>();

    /**
     * Main-looper handler. After running a posted runnable it removes it from mRunnableList, so
     * the list keeps only pending work; messages without a callback leave the list alone.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            if (msg.getCallback() != null) {
                mRunnableList.remove(msg.getCallback());
            }
        }
    };

    // Removes this WebView's context from the TBS core's internal context map via reflection.
    private void fixTBSMemoryLeak() {
        // Every step below depends on the SDK's internal layout; any failure lands in the catch,
        // so destroy carries on either way.
        try {
            Class<?> tClazz = Class.forName("com.tencent.smtt.sdk.t");
            Object tInstance = tClazz.getMethod("a").invoke(null);
            Object tbsCoreInstance = tClazz.getMethod("c").invoke(tInstance);
            Class<?> uClazz = Class.forName("com.tencent.smtt.sdk.u");
            Object uBInstance = uClazz.getMethod("b").invoke(tbsCoreInstance);
            Class dexLoaderClazz = null;
            // Goes on only when the reflective lookup yields a DexLoader; otherwise the method
            // does nothing.
            if (uBInstance instanceof DexLoader) {
                dexLoaderClazz = ((DexLoader) uBInstance).loadClass("com.tencent.tbs.tbsshell.Hercules.HerculesLoader");
                Object hercules = dexLoaderClazz.getMethod("getInstance").invoke(null);
                Field field = dexLoaderClazz.getDeclaredField("b");
                field.setAccessible(true);
                Object obj = field.get(hercules);
                // The private field read from the loader singleton must be a ClassLoader, which is
                // then used to load the class that holds a static component and its context map.
                if (obj instanceof ClassLoader) {
                    Class<?> jClazz = ((ClassLoader) obj).loadClass("com.tencent.tbs.hercules.core.g.a");
                    Field field1 = jClazz.getDeclaredField("c");
                    field1.setAccessible(true);
                    Object hComp = field1.get(null);
                    Field field2 = ((ClassLoader) obj).loadClass("com.tencent.tbs.hercules.core.g.a").getDeclaredField("x");
                    field2.setAccessible(true);
                    Object sContextTaskMap = field2.get(hComp);
                    // Only a HashMap is handled; any other type leaves the SDK state untouched.
                    if (!(sContextTaskMap instanceof HashMap)) {
                        return;
                    }
                    String needRemove = "";
                    HashMap map = (HashMap) sContextTaskMap;
                    // Values are compared by identity, so only this view's exact Context object
                    // matches; if several keys match, the last one visited is the one removed.
                    for (Object entry : map.entrySet()) {
                        Map.Entry<String, Object> temp = (Map.Entry<String, Object>) entry;
                        if (temp.getValue() == mWebView.getContext()) {
                            needRemove = temp.getKey();
                        }
                    }
                    // An empty key means no entry matched, and at most one entry is removed per
                    // call.
                    if (needRemove != null && !needRemove.isEmpty()) {
                        WebLog.d(TAG, "webview remove key: " + needRemove + " value: " + mWebView.getContext());
                        map.remove(needRemove);
                    }
                }
            }
        } catch (Throwable ignored) {
            // best-effort cleanup, failures are ignored
        }
    }

    /**
     * Typed as WebViewWrapper so the scroll, input and background hooks below are reachable; the
     * constructor may assign the nested-scroll subclass instead. It is assigned only in the
     * constructor.
     */
    private WebViewWrapper mWebView;

    /**
     * X5 WebView subclass that adds input connection wrapping, background colour tracking, scroll
     * and over-scroll listeners, and page offsets read through JavaScript.
     */
    public static class WebViewWrapper extends com.tencent.smtt.sdk.WebView {
        private WebInputConnectionWrapper webInputConnectionWrapper;
        private OverScrollListener overScrollListener;
        private ScrollListener scrollListener;

        /**
         * Cached page offsets, refreshed asynchronously after each scroll change. getWebScrollX
         * and getWebScrollY return these cached values, so they lag behind until the JavaScript
         * callbacks arrive.
         */
        private int mWebScrollX = 0;
        private int mWebScrollY = 0;

        /**
         * Remembers the last colour set so setWebBackgroundAlpha can read it back; starting as
         * transparent means an alpha change on an untouched view keeps RGB at 0.
         */
        private int backgroundColor = Color.TRANSPARENT;

        public int getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public void setBackgroundColor(int color) {
            super.setBackgroundColor(color);
            backgroundColor = color;
        }

        @Override
        public int getWebScrollX() {
            return mWebScrollX;
        }

        @Override
        public int getWebScrollY() {
            return mWebScrollY;
        }

        public void setScrollListener(ScrollListener scrollListener) {
            this.scrollListener = scrollListener;
        }

        public WebViewWrapper(Context context) {
            super(context);
        }

        public WebViewWrapper(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        public WebViewWrapper(Context context, AttributeSet attributeSet, int defStyleAttr) {
            super(context, attributeSet, defStyleAttr);

        }

        /**
         * Each time an editor connection is created, the wrapper is retargeted at the new SDK
         * connection and returned. The SDK connection is returned unchanged when no wrapper is set
         * or super returns null.
         */
        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
            if (webInputConnectionWrapper != null && inputConnection != null) {
                webInputConnectionWrapper.setTarget(inputConnection);
                return webInputConnectionWrapper;
            } else {
                return inputConnection;
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // On touch down, asks the parent not to intercept so the web view receives the
            // gesture; onOverScrolled gives it back when horizontal scrolling hits an edge.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return super.onInterceptTouchEvent(event);
        }

        public void setInputConnectionWrapper(WebInputConnectionWrapper webInputConnectionWrapper) {
            this.webInputConnectionWrapper = webInputConnectionWrapper;
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            // clampedX is true when horizontal scrolling reached its limit, so the parent is
            // allowed to intercept again.
            if (clampedX) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            WebLog.d(TAG, "clampedX: " + clampedX);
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
            // Offsets are fetched even when no listener is set. Parsing as float and then casting
            // truncates, so "12.75" becomes 12.
            evaluateJavascript("(function() { return window.pageXOffset; })();", value -> mWebScrollX = (int) Float.parseFloat(value));
            evaluateJavascript("(function() { return window.pageYOffset; })();", value -> mWebScrollY = (int) Float.parseFloat(value));
        }

        public void setOverScrollListener(OverScrollListener overScrollListener) {
            this.overScrollListener = overScrollListener;
        }
    }

    public X5WebView(Context context, AbsStartupParams startupParams) {
        // The nested-scroll class is assigned to a WebViewWrapper field, so it is a subclass and
        // the wrapper hooks apply to both choices.
        mWebView = startupParams.isSupportNestedScroll() ? new X5AndroidNestedScrollWebView(context) : new WebViewWrapper(context);
        mWebSettings = new X5WebSettings(mWebView.getSettings());
        // Read before updateUserAgent changes anything, so it captures the SDK default.
        mOriginUserAgent = mWebSettings.getUserAgentString();
        mStartParams = startupParams;
        // Installed at construction so the very first onCreateInputConnection already returns the
        // wrapper.
        mWebView.setInputConnectionWrapper(new WebInputConnectionWrapper(this, null, true));
        // Must follow the mStartParams assignment, because updateUserAgent reads getStartParams.
        updateUserAgent();
    }

    @Nullable
    public IX5WebViewExtension getX5WebViewExtension() {
        return mWebView.getX5WebViewExtension();
    }

    private void updateUserAgent() {
        // With default "UA" and SDK version "1.2", the base becomes "UA WegBrowser/1.2" followed
        // by the Android suffix. A non-empty start-params user agent is appended directly with no
        // separator, and WebAbilityService then returns the string that is actually applied.
        String baseUserAgent = mOriginUserAgent + " WegBrowser/" + WebServiceManager.get(WebConfigService.class).getSdkVersionName() + "（Android)";
        baseUserAgent = !TextUtils.isEmpty(getStartParams().getUserAgent()) ? baseUserAgent + getStartParams().getUserAgent() : baseUserAgent;
        String customUA = WebServiceManager.get(WebAbilityService.class).getCustomUA(baseUserAgent);
        mWebSettings.setUserAgentString(customUA);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    @Override
    public void attach(IWebUIPresenter presenter, AbsStartupParams params) {
        mUIPresenter = presenter;
        mStartParams = params;
    }

    @Override
    public boolean canGoBack() {
        // Both this instance's flag and the real history must allow it.
        return mCanGoBack && mWebView.canGoBack();
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        return mWebView.canGoBackOrForward(steps);
    }

    @Override
    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        mWebView.clearCache(includeDiskFiles);
    }

    @Override
    public void clearFormData() {
        mWebView.clearFormData();
    }

    @Override
    public void clearHistory() {
        mWebView.clearHistory();
    }

    @Override
    public void clearSessionData() {
        // Runs in the current page, so it clears sessionStorage for that page's origin only; no
        // result is reported back.
        evaluateJavascript("sessionStorage.clear();", null);
    }

    @Override
    public void clearSslPreferences() {
        mWebView.clearSslPreferences();
    }

    @Override
    public @Nullable IWebBackForwardList copyBackForwardList() {
        // Builds a new wrapper object on every call around the SDK list.
        com.tencent.smtt.sdk.WebBackForwardList list = mWebView.copyBackForwardList();
        return new X5WebBackForwardList(list);
    }

    @Override
    public void destroy() {
        // Teardown order: the context is removed from the SDK map while the view is still alive,
        // loading about:blank replaces the page, JavaScript and clients are switched off so no
        // further callbacks reach this object, and destroy runs last before the value store is
        // cleared. Pending runnables are not cancelled here; detach does that.
        if (mWebView != null) {
            fixTBSMemoryLeak();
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
            getValueStore().clear();
        }
    }

    @Override
    public void detach() {
        mUIPresenter = null;
        mStartParams = null;
        // Cancels each pending runnable. Runnables that ran synchronously via runOnUIThread never
        // entered the list.
        for (Runnable runnable : mRunnableList) {
            mHandler.removeCallbacks(runnable);
        }
        mRunnableList.clear();
        // The store is replaced, not cleared, so code still holding the old store keeps its
        // contents.
        mValueStore = new WebValueStoreImpl();
    }

    @Override
    public void disableCanGoBack() {
        mCanGoBack = false;
    }

    @Override
    public boolean dispatchKeyEvent(@Nullable KeyEvent event) {
        return mWebView.dispatchKeyEvent(event);
    }

    @Override
    public void evaluateJavascript(String script, @Nullable IValueCallback<String> callback) {
        // A null callback is allowed; the SDK always receives a non-null lambda that simply
        // ignores the result.
        mWebView.evaluateJavascript(script, value -> {
            if (callback != null) {
                callback.onReceiveValue(value);
            }
        });
    }

    @Override
    public void flingScroll(int vx, int vy) {
        mWebView.flingScroll(vx, vy);
    }

    @Override
    public @Nullable SslCertificate getCertificate() {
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
    public IHitTestResult getHitTestResult() {
        // Each getter queries the SDK again, so values reflect the hit-test state when they are
        // read, not when this object was created.
        return new IHitTestResult() {
            @Override
            public @Nullable String getExtra() {
                return mWebView.getHitTestResult().getExtra();
            }

            @Override
            public int getType() {
                return mWebView.getHitTestResult().getType();
            }
        };
    }

    @Override
    public @Nullable String getOriginalUrl() {
        return mWebView.getOriginalUrl();
    }

    @Override
    public int getProgress() {
        return mWebView.getProgress();
    }

    @Override
    public Bitmap getScreenShot() {
        // Renders the inner view into a bitmap via UIUtil.
        return UIUtil.viewToBitmap(mWebView);
    }

    @Override
    public IWebSettings getSettings() {
        return mWebSettings;
    }

    @Override
    public @NonNull AbsStartupParams getStartParams() {
        return mStartParams;
    }

    @Override
    public @Nullable String getTitle() {
        return mWebView.getTitle();
    }

    @Override
    public WebViewType getType() {
        return WebViewType.X5;
    }

    @Override
    public IWebUIPresenter getUIPresenter() {
        return mUIPresenter;
    }

    @Override
    public @Nullable String getUrl() {
        return mWebView.getUrl();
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

    @Nullable
    @Override
    public String getVersion() {
        // Looks for a token of "Chrome/" followed by four dot-separated numbers in the current
        // user agent, and the result includes the "Chrome/" prefix. With no match it stays null
        // and is retried on the next call, and only an exception pins it to "1.0". Once set, later
        // user agent changes do not update it.
        if (mWebViewVersion == null) {
            String userAgentString = mWebSettings.getUserAgentString();
            try {
                Pattern pattern = Pattern.compile("Chrome/\\d+\\.\\d+\\.\\d+\\.\\d+");
                Matcher matcher = pattern.matcher(userAgentString);
                if (matcher.find()) {
                    mWebViewVersion = matcher.group(0);
                }
            } catch (Throwable e) {
                mWebViewVersion = "1.0";
            }
        }
        return mWebViewVersion;
    }

    @Override
    public View getView() {
        return mWebView;
    }

    @Override
    public boolean getWebContentsDebuggingEnabled() {
        return mIsDebuggable;
    }

    @Override
    public int getWebScrollX() {
        // Returns the JavaScript-derived cached offset from the wrapper, not the view's own scroll
        // position.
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

    @Override
    public void goBackOrForward(int steps) {
        mWebView.goBackOrForward(steps);
    }

    @Override
    public void goForward() {
        mWebView.goForward();
    }

    @Override
    public void invokeZoomPicker() {
        mWebView.invokeZoomPicker();
    }

    @Override
    public void loadData(String data, @Nullable String mimeType, @Nullable String encoding) {
        mWebView.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(@Nullable String baseUrl, String data, @Nullable String mimeType, @Nullable String encoding, @Nullable String historyUrl) {
        mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void onPause() {
        mWebView.onPause();
    }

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

    @Nullable
    @Override
    public IWebBackForwardList restoreState(Bundle inState) {
        com.tencent.smtt.sdk.WebBackForwardList list = mWebView.restoreState(inState);
        return new X5WebBackForwardList(list);
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously and is not tracked. From any other
        // thread it is recorded and posted so detach can cancel it.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mRunnableList.add(runnable);
            mHandler.post(runnable);
        }
    }

    @Override
    public void runOnUIThreadDelayed(Runnable runnable, long delayTimeMillis) {
        // Always posts and tracks the runnable, even when called on the main thread.
        mRunnableList.add(runnable);
        mHandler.postDelayed(runnable, delayTimeMillis);
    }

    @Nullable
    @Override
    public IWebBackForwardList saveState(Bundle outState) {
        com.tencent.smtt.sdk.WebBackForwardList list = mWebView.saveState(outState);
        return new X5WebBackForwardList(list);
    }

    // Sends the event right away once the bridge is ready, otherwise after the page finishes loading.
    @Override
    public void sendEventToH5(String eventName, JSONObject params) {
        // The script is built by concatenation: eventName goes inside single quotes and params is
        // added via its toString. For example "resume" with {"a":1} gives
        // handleNativeEvent('resume',{"a":1}). The window.wegWeb guard makes the call a no-op when
        // the page has no such object.
        if (Boolean.TRUE.equals(getValueStore().get("bridge_ready", Boolean.class))) {
            String event = "window.wegWeb&&window.wegWeb.handleNativeEvent('" + eventName + "'," + params + ")";
            mWebView.evaluateJavascript(event, null);
        } else {
            // Registers a one-shot listener for this view that sends the event on the next
            // onLoadFinish and then unregisters itself. Each call made before the bridge is ready
            // adds its own listener.
            WebEventManager.registerEvent(this, WebViewEvent.class, new DefaultWebViewEvent() {
                @Override
                public void onLoadFinish(IWebView webView, String url) {
                    String event = "window.wegWeb&&window.wegWeb.handleNativeEvent('" + eventName + "'," + params + ")";
                    mWebView.evaluateJavascript(event, null);
                    WebEventManager.unregisterEvent(WebViewEvent.class, this);
                }
            });
        }
    }

    @Override
    public void setCookie(String url, String cookie) {
        try {
            // The cookie is scoped to the current page URL; the first parameter becomes the cookie
            // name and the second its value. Failures are logged and not rethrown.
            CookieManager.getInstance().setCookie(getUrl(), url + "=" + cookie);
        } catch (Throwable e) {
            WebLog.e(TAG, "set cookie failed", e);
        }
    }

    @Override
    public void setDownloadListener(@Nullable IWebViewDownloadListener listener) {
        // A handler is always installed, and with a null listener it does nothing.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (listener != null) {
                listener.onDownloadStart(X5WebView.this, url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean value) {
        mWebView.setHorizontalScrollBarEnabled(value);
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean overlay) {
        mWebView.setHorizontalScrollbarOverlay(overlay);
    }

    @Override
    public void setInitialScale(int scale) {
        mWebView.setInitialScale(scale);
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        mWebView.setNetworkAvailable(networkUp);
    }

    @Override
    public void setOverScrollListener(OverScrollListener listener) {
        mWebView.setOverScrollListener(listener);
    }

    @Override
    public void setScale(float scale) {
    }

    @Override
    public void setScrollListener(ScrollListener listener) {
        mWebView.setScrollListener(listener);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean value) {
        mWebView.setVerticalScrollBarEnabled(value);
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
        mWebView.setVerticalScrollbarOverlay(overlay);
    }


    @Override
    public void setWebBackgroundAlpha(float alpha) {
        try {
            // Reapplies the tracked RGB with the new alpha; the previous alpha is discarded
            // because only the full colour value is kept and its alpha channel is ignored below.
            setWebBackgroundColor(mWebView.getBackgroundColor(), alpha);
        } catch (Exception e) {
            WebLog.e(TAG, "setBackgroundAlpha error", e);
        }
    }

    @Override
    public void setWebBackgroundColor(int color, float alpha) {
        try {
            // alpha is expected in 0..1 and is scaled and truncated: 0.5 gives (int)127.5 = 127.
            // The colour's own alpha channel is dropped and is not clamped here.
            int backgroundColor = Color.argb((int) (255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
            mWebView.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
            WebLog.e(TAG, "setBackgroundColor error", e);
        }
    }

    @Override
    public void setWebChromeClient(IWebChromeClient client) {
        // Each call replaces the previous client with an adapter that reports this IWebView to the
        // caller's client.
        mWebView.setWebChromeClient(new X5WebChromeClient(this, client));
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean isDebuggable) {
        mIsDebuggable = isDebuggable;
        // The instance flag is stored before the static SDK setter is applied.
        WebView.setWebContentsDebuggingEnabled(isDebuggable);
    }

    @Override
    public void setWebViewClient(IWebViewClient client) {
        mWebView.setWebViewClient(new X5WebViewClient(this, client));
    }

    @Override
    public void stopLoading() {
        mWebView.stopLoading();
    }

    @Override
    public void syncCookie() {
        // Flushes cookies on a background thread via UIUtil; failures are only logged.
        UIUtil.runOnAsyncThread(() -> {
            try {
                CookieManager.getInstance().flush();
            } catch (Throwable e) {
                WebLog.e(TAG, "sync cookie failed", e);
            }
        });
    }

    @Override
    public void updateStartParams(AbsStartupParams params) {
        // Rebuilds the user agent from mOriginUserAgent, so repeated calls do not pile up
        // suffixes.
        mStartParams = params;
        updateUserAgent();
    }

    @Override
    public boolean zoomIn() {
        return mWebView.zoomIn();
    }

    @Override
    public boolean zoomOut() {
        return mWebView.zoomOut();
    }
}
