/*
 * Wraps one web engine, either the X5 engine or the system WebView, picked once from
 * WebConfigService. It presents that engine as a single view container and forwards nearly every
 * IWebView call to it. Calls that change state are queued through the engine's runOnUIThread,
 * while most read-only queries call the engine directly. loadUrl first rewrites the address
 * through a pre-handle interceptor, then loads it only if a permission interceptor allows it. In
 * debug builds it also hosts a floating debug ball. A detach-from-window listener tears down the
 * engine, returns this view to WebViewPoolService and removes it from its parent, and the
 * isDetaching flag stops detach() from acting while that teardown runs.
 */
package com.tencent.weg.web.base.webview.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.component.interceptor.DefaultInterceptorResolver;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.constant.WebViewConstant;
import com.tencent.weg.web.api.event.WebViewEvent;
import com.tencent.weg.web.api.event.WebViewLifecycleEvent;
import com.tencent.weg.web.api.interceptor.WebUrlLoadPermissionInterceptor;
import com.tencent.weg.web.api.interceptor.WebUrlPreHandleWebInterceptor;
import com.tencent.weg.web.api.page.IValueStore;
import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.service.WebConsoleLogService;
import com.tencent.weg.web.api.service.WebDebugService;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.service.WebViewPoolService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.ui.IErrorView;
import com.tencent.weg.web.api.util.MonitorUtil;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.api.webview.IValueCallback;
import com.tencent.weg.web.api.webview.IWebBackForwardList;
import com.tencent.weg.web.api.webview.IWebChromeClient;
import com.tencent.weg.web.api.webview.IWebSettings;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.api.webview.IWebViewClient;
import com.tencent.weg.web.api.webview.IWebViewDownloadListener;
import com.tencent.weg.web.api.webview.WebViewType;
import com.tencent.weg.web.base.monitor.PerformanceMonitor;
import com.tencent.weg.web.base.webview.system.AndroidWebView;
import com.tencent.weg.web.base.webview.x5.X5WebView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Container view that owns the engine view and the optional debug ball as its children.
 */
public class WEGWebView extends BaseWEGWebView {

    private static final String TAG = "WEGWebView";
    /**
     * The engine is set only in the public constructor, and every delegating method below
     * dereferences it without a null check.
     */
    private IWebView mWebView;
    /**
     * True only while the detach listener body runs; detach() checks it so it does not remove the
     * view again, and isDetaching() exposes it to callers.
     */
    private boolean isDetaching = false;
    /**
     * Created only when the config is in debug mode and WebDebugService returns a view, so it is
     * null in every other case and each use checks for null.
     */
    @Nullable
    private View mDebugView;
    /**
     * Holds the last choice passed to toggleDebugEntryVisible, so onAttachedToWindow shows the
     * ball again only if it was not hidden; every detach resets it to true.
     */
    private boolean isDebugViewVisible = true;

    /**
     * Calls only the base constructor; the public constructor runs it first and then creates the
     * engine.
     */
    private WEGWebView(@NonNull Context context) {
        super(context);
    }

    public WEGWebView(Context context, AbsStartupParams startParams) {
        this(context);
        setDrawingCacheEnabled(true);
        // The engine choice is fixed for the life of this instance; a later change to useX5() has
        // no effect on it.
        if (WebServiceManager.get(WebConfigService.class).useX5()) {
            mWebView = new X5WebView(context, startParams);
        } else {
            mWebView = new AndroidWebView(context, startParams);
        }
        // The engine view fills this container in both directions, so the container's size decides
        // the page size.
        mWebView.getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mWebView.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The debug ball gets the fixed id DEBUG_VIEW_ID and starts in the top start corner, drawn
        // above the engine view because it is added after it.
        if (WebServiceManager.get(WebConfigService.class).isDebug()) {
            mDebugView = WebServiceManager.get(WebDebugService.class).getDebugFloatBallView(context, mWebView, true);
            if (mDebugView != null) {
                mDebugView.setId(WebViewConstant.DEBUG_VIEW_ID);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                addView(mDebugView, params);
            }
        }
        // Full teardown is tied to leaving the window, so any removal from the parent triggers it,
        // including detach() and external removeView calls.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // If teardown is already in progress, the call returns at once; the flag is
                // cleared at the end of the body.
                if (isDetaching) {
                    return;
                }
                isDetaching = true;
                // Resetting the flag means the next attach shows the debug ball again, even if it
                // was hidden while attached.
                isDebugViewVisible = true;
                // Order: lifecycle observers are told first, then the engine detaches, this view's
                // console messages are cleared, and the view is released to the pool.
                WebEventManager.get(WebViewLifecycleEvent.class).onDetach(WEGWebView.this);
                mWebView.detach();
                WebServiceManager.get(WebConsoleLogService.class).cleanMessage(WEGWebView.this);
                WebServiceManager.get(WebViewPoolService.class).release(WEGWebView.this);
                // A View can have only one parent, so it must leave its current parent before the
                // pool can add it somewhere else.
                ViewParent parent = getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(WEGWebView.this);
                }
                // The debug ball moves to the bottom end corner, 16 px from each edge. For
                // example, a 1080x1920 container with a 120x120 ball gives a left margin of
                // 1080-120-16=944 and a top margin of 1920-120-16=1784. The cast works because the
                // ball was added with RelativeLayout.LayoutParams.
                if (mDebugView != null) {
                    MarginLayoutParams layoutParams = (MarginLayoutParams) mDebugView.getLayoutParams();
                    layoutParams.setMargins(getMeasuredWidth() - mDebugView.getMeasuredWidth() - 16,
                            getMeasuredHeight() - mDebugView.getMeasuredHeight() - 16,
                            0, 0);
                    mDebugView.setLayoutParams(layoutParams);
                }
                isDetaching = false;
            }
        });
        // Applies the background colour and alpha from the start parameters the engine was built
        // with.
        updateStyle();
    }

    /**
     * Reads the colour and alpha from the engine's current start parameters. setBackgroundColor is
     * overridden below to colour the engine view, so the colour lands on the engine view and not
     * on this container.
     */
    private void updateStyle() {
        AbsStartupParams params = mWebView.getStartParams();
        setBackgroundColor(UIUtil.parseColor(params.getBackgroundColor()));
        mWebView.setWebBackgroundAlpha(params.getBackgroundAlpha());
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Queued through the engine's UI-thread runner, as are all the other calls below that
        // change state.
        runOnUIThread(() -> mWebView.addJavascriptInterface(object, name));
    }

    @Override
    public void attach(IWebUIPresenter webUIPresenter, AbsStartupParams startupParams) {
        // Unlike most other calls that change state, this one goes to the engine directly without
        // being queued.
        mWebView.attach(webUIPresenter, startupParams);
    }

    @Override
    public boolean canGoBack() {
        // Read-only queries like this one return the engine's answer directly and are not queued
        // to the UI thread.
        return mWebView.canGoBack();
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
    public void clearCache(boolean clearDiskFiles) {
        runOnUIThread(() -> mWebView.clearCache(clearDiskFiles));
    }

    @Override
    public void clearFormData() {
        runOnUIThread(() -> mWebView.clearFormData());
    }

    @Override
    public void clearHistory() {
        runOnUIThread(() -> mWebView.clearHistory());
    }

    @Override
    public void clearSessionData() {
        runOnUIThread(() -> mWebView.clearSessionData());
    }

    @Override
    public void clearSslPreferences() {
        runOnUIThread(() -> mWebView.clearSslPreferences());
    }

    @Override
    @Nullable
    public IWebBackForwardList copyBackForwardList() {
        return mWebView.copyBackForwardList();
    }

    @Override
    public void destroy() {
        // Observers get onDestroy before the engine is destroyed, so they can still reach it; both
        // steps run in one queued task.
        runOnUIThread(() -> {
            WebEventManager.get(WebViewLifecycleEvent.class).onDestroy(this);
            mWebView.destroy();
        });
    }

    @Override
    public void detach() {
        // Cookie sync is queued ahead of the removal, so it runs first.
        syncCookie();
        runOnUIThread(() -> {
            // While the listener's teardown is running, the view is already being removed, so this
            // call does nothing. Otherwise, removing the view from an attached parent fires
            // onViewDetachedFromWindow, which does the full teardown.
            if (isDetaching) {
                return;
            }
            ViewParent parent = getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this);
            }
        });
    }

    @Override
    public void disableCanGoBack() {
        runOnUIThread(() -> mWebView.disableCanGoBack());
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        // Besides identity through super.equals, it reports equality when obj's hash code matches
        // the engine's hash code, so comparing with the wrapped engine object can return true.
        return super.equals(obj) || mWebView.hashCode() == obj.hashCode();
    }

    @Override
    public void evaluateJavascript(String script, @Nullable IValueCallback<String> resultCallback) {
        runOnUIThread(() -> {
            mWebView.evaluateJavascript(script, resultCallback);
        });
    }

    @Override
    public void flingScroll(int vx, int vy) {
        runOnUIThread(() -> mWebView.flingScroll(vx, vy));
    }

    @Nullable
    @Override
    public SslCertificate getCertificate() {
        return mWebView.getCertificate();
    }

    @Nullable
    @Override
    public Bitmap getFavIcon() {
        return mWebView.getFavIcon();
    }

    @Override
    public IWebView.IHitTestResult getHitTestResult() {
        return mWebView.getHitTestResult();
    }

    @Nullable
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
        // Creating the bitmap throws IllegalArgumentException if this view has zero width or
        // height, for example before its first layout.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Bitmap webBitmap = mWebView.getScreenShot();
        Bitmap viewBitmap = UIUtil.viewToBitmap(this);

        Paint paint = new Paint();
        // With DST_OVER, each new draw goes behind the pixels already there. The container
        // snapshot is drawn first, then the engine bitmap is slid underneath it, so the engine
        // content shows only where the snapshot is transparent. A null bitmap is simply skipped.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        if (viewBitmap != null) {
            canvas.drawBitmap(viewBitmap, 0, 0, paint);
        }
        if (webBitmap != null) {
            canvas.drawBitmap(webBitmap, 0, 0, paint);
        }

        return bitmap;
    }

    @Override
    public IWebSettings getSettings() {
        return mWebView.getSettings();
    }

    @NonNull
    @Override
    public AbsStartupParams getStartParams() {
        return mWebView.getStartParams();
    }

    @Nullable
    @Override
    public String getTitle() {
        return mWebView.getTitle();
    }

    @Override
    public WebViewType getType() {
        return mWebView.getType();
    }

    @Override
    public IWebUIPresenter getUIPresenter() {
        return mWebView.getUIPresenter();
    }

    @Nullable
    @Override
    public String getUrl() {
        return mWebView.getUrl();
    }

    @Override
    public String getUserAgent() {
        return mWebView.getUserAgent();
    }

    @NonNull
    @Override
    public IValueStore getValueStore() {
        return mWebView.getValueStore();
    }

    @Nullable
    @Override
    public String getVersion() {
        return mWebView.getVersion();
    }

    @Override
    public View getView() {
        return mWebView.getView();
    }

    @Override
    public boolean getWebContentsDebuggingEnabled() {
        return mWebView.getWebContentsDebuggingEnabled();
    }

    @Override
    public int getWebScrollX() {
        return mWebView.getWebScrollX();
    }

    @Override
    public int getWebScrollY() {
        return mWebView.getWebScrollY();
    }

    @Override
    public IWebView getWebView() {
        // Returns the engine itself, not a wrapper, so callers that use it directly skip the
        // queuing done here.
        return mWebView;
    }

    @Override
    public void goBack() {
        runOnUIThread(() -> {
            // The onBack event fires before navigating, while goForward fires onForward after
            // navigating.
            WebEventManager.get(WebViewEvent.class).onBack(this);
            mWebView.goBack();
        });
    }

    @Override
    public void goBackOrForward(int steps) {
        runOnUIThread(() -> mWebView.goBackOrForward(steps));
    }

    @Override
    public void goForward() {
        runOnUIThread(() -> {
            mWebView.goForward();
            WebEventManager.get(WebViewEvent.class).onForward(this);
        });
    }

    @Override
    public void invokeZoomPicker() {
        runOnUIThread(() -> mWebView.invokeZoomPicker());
    }

    @Override
    public boolean isDebugEntryVisible() {
        // Returns false whenever debug mode is off, whatever state the view is in.
        if (!WebServiceManager.get(WebConfigService.class).isDebug()) {
            return false;
        }
        return mDebugView != null && mDebugView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isDetaching() {
        return isDetaching;
    }

    @Override
    public void loadData(String data, @Nullable String mimeType, @Nullable String encoding) {
        runOnUIThread(() -> mWebView.loadData(data, mimeType, encoding));
    }

    @Override
    public void loadDataWithBaseURL(@Nullable String baseUrl, String data, @Nullable String mimeType,
                                    @Nullable String encoding, @Nullable String historyUrl) {
        runOnUIThread(() -> mWebView.loadDataWithBaseURL(baseUrl, data, mimeType,
                encoding, historyUrl));
    }

    @Override
    public void loadUrl(String originUrl) {
        runOnUIThread(() -> {
            // A null address logs a warning and loads nothing.
            if (originUrl == null) {
                WebLog.w(TAG, "load url is null");
                return;
            }
            // The pre-handle interceptor is chosen by the original address. If none intercepts,
            // notInterceptResolver applies, and an empty result falls back to the original
            // address. For example, if preHandle returns "", realUrl equals originUrl.
            String realUrl = WebInterceptorManager.get(WebUrlPreHandleWebInterceptor.class,
                    originUrl, DefaultInterceptorResolver.notInterceptResolver).preHandle(originUrl);
            if (TextUtils.isEmpty(realUrl)) {
                realUrl = originUrl;
            }
            boolean debug = WebServiceManager.get(WebConfigService.class).isDebug();
            boolean isDebugUrl = debug && (realUrl.equals("wegdebug://index.html")
                    || realUrl.startsWith("file:///android_asset"));
            // about:blank is always allowed. Any other address loads only if the permission
            // interceptor returns false from intercept; when no interceptor applies, boolResolver
            // yields the FALSE default, so the address loads.
            boolean shouldLoad = realUrl.equals("about:blank") || isDebugUrl ||
                    !WebInterceptorManager.get(WebUrlLoadPermissionInterceptor.class,
                                            Boolean.FALSE, DefaultInterceptorResolver.boolResolver)
                            .intercept(this, realUrl);
            WebLog.i(TAG, "load url: originUrl=" + originUrl + " realUrl=" + realUrl + " shouldLoad=" + shouldLoad);
            if (shouldLoad) {
                PerformanceMonitor.recordTime(this, "time_load_url_start");
                WebEventManager.get(WebViewEvent.class).onLoadUrl(this, realUrl);
                // Stores the address after pre-handling, not the caller's original, under the
                // original_url key.
                getValueStore().put("original_url", realUrl);
                mWebView.loadUrl(realUrl);
            } else {
                // On denial, a url_permission_denied error is reported along with the blocked
                // address. The error view is shown and onLoadFinish fires only when both a
                // presenter and its error view exist; otherwise nothing is shown.
                Map params = MonitorUtil.buildCommonParams(this);
                params.put("denied_url", realUrl);
                WebServiceManager.get(WebMonitorService.class).error(this,
                        "url_permission_denied", params);
                IWebUIPresenter uiPresenter = getUIPresenter();
                if (uiPresenter != null) {
                    IErrorView errorView = uiPresenter.getErrorView();
                    if (errorView != null) {
                        errorView.show();
                        WebEventManager.get(WebViewEvent.class).onLoadFinish(this, realUrl);
                    }
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        // Observers get onAttach before super runs, and the method ends with onResume, so every
        // attach also resumes the engine.
        WebEventManager.get(WebViewLifecycleEvent.class).onAttach(this);
        if (WebServiceManager.get(WebConfigService.class).isDebug()) {
            // The ball is shown only if the last toggle left it visible; isDebugViewVisible is
            // reset to true by detach.
            if (mDebugView != null && isDebugViewVisible) {
                mDebugView.setVisibility(View.VISIBLE);
                mDebugView.requestLayout();
            }
        }
        super.onAttachedToWindow();
        onResume();
    }

    @Override
    public void onPause() {
        runOnUIThread(() -> {
            // The engine pauses before observers get onPause; onResume below follows the same
            // order, engine first and then the event.
            mWebView.onPause();
            WebEventManager.get(WebViewLifecycleEvent.class).onPause(this);
        });
    }

    @Override
    public void onResume() {
        runOnUIThread(() -> {
            mWebView.onResume();
            WebEventManager.get(WebViewLifecycleEvent.class).onResume(this);
        });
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
        runOnUIThread(() -> mWebView.postUrl(url, postData));
    }

    @Override
    public void reload() {
        runOnUIThread(() -> {
            // The reload is skipped while the value store's is_loading entry is true; a missing
            // entry counts as false.
            if (!mWebView.getValueStore().get("is_loading", Boolean.class, false)) {
                mWebView.reload();
            }
        });
    }

    @Override
    public void removeJavascriptInterface(String name) {
        runOnUIThread(() -> mWebView.removeJavascriptInterface(name));
    }

    @Nullable
    @Override
    public IWebBackForwardList restoreState(Bundle inState) {
        return mWebView.restoreState(inState);
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        // Every queued method in this class goes through this call, so the engine's runner decides
        // when those tasks run.
        mWebView.runOnUIThread(runnable);
    }

    @Override
    public void runOnUIThreadDelayed(Runnable runnable, long delay) {
        mWebView.runOnUIThreadDelayed(runnable, delay);
    }

    @Nullable
    @Override
    public IWebBackForwardList saveState(Bundle outState) {
        return mWebView.saveState(outState);
    }

    @Override
    public void sendEventToH5(String eventName, JSONObject data) {
        // Passed to the engine directly without being queued.
        mWebView.sendEventToH5(eventName, data);
    }

    @Override
    public void setAlpha(float alpha) {
        runOnUIThread(() -> {
            // Sets the alpha on both the container and the engine view, so the two stay the same.
            super.setAlpha(alpha);
            mWebView.getView().setAlpha(alpha);
        });
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colours only the engine view; the container's own background is left unchanged.
        runOnUIThread(() -> mWebView.getView().setBackgroundColor(color));
    }

    @Override
    public void setCookie(String url, String value) {
        runOnUIThread(() -> {
            mWebView.setCookie(url, value);
        });
    }

    @Override
    public void setDownloadListener(@Nullable IWebViewDownloadListener listener) {
        runOnUIThread(() -> mWebView.setDownloadListener(listener));
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean horizontalScrollBarEnabled) {
        // Applied directly, unlike the overlay setters, which are queued.
        mWebView.setHorizontalScrollBarEnabled(horizontalScrollBarEnabled);
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean overlay) {
        runOnUIThread(() -> mWebView.setHorizontalScrollbarOverlay(overlay));
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        runOnUIThread(() -> mWebView.setInitialScale(scaleInPercent));
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        runOnUIThread(() -> mWebView.setNetworkAvailable(networkUp));
    }

    @Override
    public void setOverScrollListener(IWebView.OverScrollListener listener) {
        runOnUIThread(() -> mWebView.setOverScrollListener(listener));
    }

    @Override
    public void setScale(float scale) {
        runOnUIThread(() -> mWebView.setScale(scale));
    }

    @Override
    public void setScrollListener(IWebView.ScrollListener listener) {
        runOnUIThread(() -> mWebView.setScrollListener(listener));
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        mWebView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
        runOnUIThread(() -> mWebView.setVerticalScrollbarOverlay(overlay));
    }

    @Override
    public void setWebBackgroundAlpha(float alpha) {
        runOnUIThread(() -> mWebView.setWebBackgroundAlpha(alpha));
    }

    @Override
    public void setWebBackgroundColor(int color, float alpha) {
        runOnUIThread(() -> mWebView.setWebBackgroundColor(color, alpha));
    }

    @Override
    public void setWebChromeClient(IWebChromeClient client) {
        runOnUIThread(() -> mWebView.setWebChromeClient(client));
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean enabled) {
        runOnUIThread(() -> mWebView.setWebContentsDebuggingEnabled(enabled));
    }

    @Override
    public void setWebViewClient(IWebViewClient client) {
        runOnUIThread(() -> mWebView.setWebViewClient(client));
    }

    @Override
    public void stopLoading() {
        runOnUIThread(() -> mWebView.stopLoading());
    }

    @Override
    public void syncCookie() {
        runOnUIThread(() -> mWebView.syncCookie());
    }

    @Override
    public void toggleDebugEntryVisible(boolean visible) {
        // Does nothing outside debug mode; in debug mode it also records the choice, so the next
        // attach respects it.
        if (!WebServiceManager.get(WebConfigService.class).isDebug()) {
            return;
        }
        runOnUIThread(() -> {
            if (mDebugView != null) {
                mDebugView.setVisibility(visible ? View.VISIBLE : View.GONE);
                isDebugViewVisible = visible;
            }
        });
    }

    @Override
    public void updateStartParams(AbsStartupParams params) {
        runOnUIThread(() -> {
            // The engine gets the new parameters first, because updateStyle reads them back from
            // mWebView.getStartParams().
            mWebView.updateStartParams(params);
            updateStyle();
        });
    }

    @Override
    public boolean zoomIn() {
        // Runs on the caller's thread and returns the engine's result directly.
        return mWebView.zoomIn();
    }

    @Override
    public boolean zoomOut() {
        return mWebView.zoomOut();
    }
}
