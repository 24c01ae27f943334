/*
 * Keeps a process-wide supply of WebViews so that pages can open without waiting for a WebView to
 * be built. prepare fills a pool with views that load a preload URL, and preCreate builds a view
 * ahead of time for a known page id. offerWebView hands out the pre-created view for that id, else
 * a pooled one, else a new one, then binds it to the caller's Context and tracks it as attached.
 * Taking a pooled view schedules a replacement, so the pool refills itself. All state is static
 * and shared by every instance; reset destroys pooled and pre-created views and clears the flags
 * so prepare can run again.
 */
package com.tencent.weg.web.base.service;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.event.WebViewLifecycleEvent;
import com.tencent.weg.web.api.service.WebStorageService;
import com.tencent.weg.web.api.service.WebViewPoolService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.FloatStartupParams;
import com.tencent.weg.web.api.startup.StartupParamDocUtil;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.base.monitor.PerformanceMonitor;
import com.tencent.weg.web.base.webview.WebViewFactory;
import com.tencent.weg.web.base.webview.impl.WEGWebView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultWebViewPoolService implements WebViewPoolService {

    private static final String TAG = "WebViewPool";

    // 池里的缓存
    private static ArrayList<BaseWEGWebView> mWebViewPool = new ArrayList<>(2);
    // 正在使用的缓存
    private static final Set<BaseWEGWebView> mWebViewCache = new CopyOnWriteArraySet<>();

    // 预创建活动的webView
    private static final Map<Integer, BaseWEGWebView> mPreCreateWebViewMap = new ConcurrentHashMap<>();

    /**
     * Set once by prepare, so repeat calls do nothing until reset.
     */
    private static final AtomicBoolean mIsPrepared = new AtomicBoolean(false);
    /**
     * While true, findUsableWebView ignores the pool and builds a new view.
     */
    private static final AtomicBoolean mIsPreparing = new AtomicBoolean(false);

    /**
     * URL that each replacement view loads after a pooled view is taken; set by prepare.
     */
    private static String mPreloadUrl = "about:blank";

    // 新建的webView，加入可以用的池中
    private static void createWebView(String preloadUrl) {
        // Builds a view from parameters that carry only the URL; the page's real start parameters
        // are applied by updateStartParams when the view leaves the pool.
        final FloatStartupParams startupParams = (FloatStartupParams) new FloatStartupParams.Builder()
                .setUrl(preloadUrl)
                .build();
        final IWebView webView = WebViewFactory.createWebView(startupParams);
        // New views are inserted at the front of the list while findUsableWebView takes from the
        // end, so the oldest view, which has had the longest time to load, is handed out first.
        if (!TextUtils.isEmpty(preloadUrl)) {// 保险起见，加判断
            webView.loadUrl(preloadUrl);
        } else {
            webView.loadUrl("about:blank");
        }
        ((ArrayList) mWebViewPool).add(0, webView);
        WebLog.i(TAG, "createWebView id:" + webView.hashCode() + " url:" + preloadUrl);
    }

    /**
     * 从池中取一个没有父View的webview并更新配置，取不到就新建
     */
    private static BaseWEGWebView findUsableWebView(AbsStartupParams webParams) {
        // The view is removed from the list before the parent check. A view that already has a
        // parent is therefore dropped from the pool, and a new view is built below.
        if (!mIsPreparing.get() && !mWebViewPool.isEmpty()) {
            BaseWEGWebView employWebView = mWebViewPool.remove(mWebViewPool.size() - 1);
            // 并不是所有空闲webView都适合被启用
            if (employWebView.getParent() == null) {
                ((MutableContextWrapper)(employWebView.getView().getContext())).setBaseContext(UIUtil.getGlobalContext());
                // Applies the page's parameters to the pooled view and marks it as preloaded. It
                // starts fully transparent.
                employWebView.updateStartParams(webParams);
                employWebView.getValueStore().put("is_preload_web_view", true);
                // 默认透明
                employWebView.getView().setAlpha(0);
                // The true flag tells lifecycle listeners that the view came from the pool; the
                // new-view path below passes false.
                WebEventManager.get(WebViewLifecycleEvent.class).onCreate(employWebView, webParams, true);
                // Refills the slot just emptied. On API 23 and above the new view is built when
                // the main thread is idle; below that it is built now, during this call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    UIUtil.runOnIdleHandler(() -> createWebView(mPreloadUrl));
                } else {
                    createWebView(mPreloadUrl);
                }
                return employWebView;
            }
        }
        // Fallback used when the pool is empty, is being prepared, or its last view has a parent.
        final WEGWebView wegWebView = WebViewFactory.createWebView(UIUtil.getGlobalContext(), webParams);
        WebEventManager.get(WebViewLifecycleEvent.class).onCreate(wegWebView, webParams, false);
        return wegWebView;
    }

    @Override
    public Set<BaseWEGWebView> getAllAttachedWebView() {
        return mWebViewCache;
    }

    @Override
    public ArrayList<BaseWEGWebView> getAllPoolWebView() {
        return mWebViewPool;
    }

    @Override
    public BaseWEGWebView getWebView(int webWebViewId) {
        // Scans the attached views one by one for a matching start-parameter id and returns null
        // if none match. Views from offerWebView with ignoreViewPool true are never in this set.
        Set<BaseWEGWebView> activeWebViews = getAllAttachedWebView();
        for (BaseWEGWebView webView : activeWebViews) {
            final AbsStartupParams startupParams = webView.getStartParams();
            if (startupParams.getId() == webWebViewId) {
                return webView;
            }
        }
        return null;
    }

    @Override
    public BaseWEGWebView offerWebView(Context context, AbsStartupParams webParams) {
        try {
            long start = System.currentTimeMillis();
            WebLog.d(TAG, "offerWebView WebView startupParams：\n" + StartupParamDocUtil.startupParamsToJson(webParams.getStartupParamsInfo()));
            boolean isPreCreate = false;

            BaseWEGWebView webView;
            final WebStorageService webStorageService = WebServiceManager.get(WebStorageService.class);
            // 是否全局使用WebView预加载
            boolean globalPreload = webStorageService.getBooleanOrDefault("global_use_preload", true);
            // Both the stored "global_use_preload" flag (true by default) and the page's own
            // parameters must allow preloading; otherwise a new view is built directly on the
            // caller's Context. A pre-created view for this id is tried first and is removed from
            // the map, so it is handed out only once.
            if (globalPreload && webParams.usePreloadWebView()) {
                isPreCreate = (webView = mPreCreateWebViewMap.remove(webParams.getId())) != null;
                WebLog.d(TAG, "是否使用预创建的WebView：" + (webView != null));
                if (webView == null) {
                    webView = findUsableWebView(webParams);
                }
                // Pooled and pre-created views are resumed before use.
                webView.onResume();
            } else {
                webView = WebViewFactory.createWebView(context, webParams);
            }
            // Rebinds the view to the caller's Context; the cast requires the view's Context to be
            // a MutableContextWrapper.
            final Context webViewContext = webView.getContext();
            ((MutableContextWrapper) webViewContext).setBaseContext(context);
            // These page flags are reset on every hand-out, whichever source supplied the view.
            webView.getValueStore().put("is_first_page", true);
            webView.getValueStore().put("performance_ready", false);
            // Only views added here are returned by getAllAttachedWebView and found by getWebView.
            mWebViewCache.add(webView);
            // 预创建的WebView在预创建阶段已经记录过创建时间
            if (!isPreCreate) {
                // Pre-created views keep the times recorded in preCreate, so these are recorded
                // only for pooled or new views.
                PerformanceMonitor.recordTime(webView, "time_create_web_view_start", start);
                PerformanceMonitor.recordTime(webView, "time_create_web_view_finish");
            }
            return webView;
        } catch (Throwable e) {
            // Any failure, including a failed cast above, is logged and returns null, so callers
            // must handle null.
            WebLog.e(TAG, "offer web view pool failed", e);
            return null;
        }
    }

    @Override
    public BaseWEGWebView offerWebView(Context context, AbsStartupParams webParams, boolean ignoreViewPool) {
        // Skips pre-created and pooled views entirely. The view is not added to the attached set
        // and no creation times are recorded.
        if (ignoreViewPool) {
            WEGWebView webView = WebViewFactory.createWebView(context, webParams);
            webView.getValueStore().put("is_first_page", true);
            webView.getValueStore().put("performance_ready", false);
            return webView;
        }
        return offerWebView(context, webParams);
    }

    @Override
    public void preCreate(AbsStartupParams webParams) {
        final WebStorageService webStorageService = WebServiceManager.get(WebStorageService.class);
        // Does nothing when the stored flag "global_use_pre_create" is false; the flag defaults to
        // true.
        if (!webStorageService.getBooleanOrDefault("global_use_pre_create", true)) {
            return;
        }

        WebLog.d(TAG, "preCreate WebView startupParams：\n" + StartupParamDocUtil.startupParamsToJson(webParams.getStartupParamsInfo()));

        long start = System.currentTimeMillis();
        // Takes a pooled view when one is available, otherwise builds one. The lifecycle onCreate
        // event fires here rather than when the view is handed out.
        IWebView preCreateWebView = findUsableWebView(webParams);
        PerformanceMonitor.recordTime(preCreateWebView, "time_create_web_view_start", start);
        PerformanceMonitor.recordTime(preCreateWebView, "time_create_web_view_finish");
        // The view is stored under the page id for offerWebView to claim. A second preCreate with
        // the same id replaces the stored entry.
        preCreateWebView.getValueStore().put("is_pre_create_web_view", true);
        ((Map) mPreCreateWebViewMap).put(webParams.getId(), preCreateWebView);
    }

    @Override
    public void prepare(int cacheSize, String preloadUrl) {
        // 重复调用，没有效果
        if (!mIsPrepared.getAndSet(true)) {
            try {
                mIsPreparing.getAndSet(true);
                WebLog.d(TAG, "容器开始预热");
                // Replaces the pool list with a new list sized for cacheSize.
                mWebViewPool = new ArrayList<>(cacheSize);
                mPreloadUrl = preloadUrl;
                final WebStorageService webStorageService = WebServiceManager.get(WebStorageService.class);
                // 是否全局使用WebView预加载
                boolean globalPreload = webStorageService.getBooleanOrDefault("global_use_preload", true);
                if (!globalPreload) {
                    // This return skips clearing mIsPreparing below. The flag stays true, so
                    // findUsableWebView builds new views until reset.
                    return;
                }
                // Builds cacheSize views one after another, each loading preloadUrl. For example,
                // cacheSize 2 leaves two views in the pool.
                Runnable preLoadRunnable = () -> {
                // 朴实无华且枯燥的预热
                    for (int i = 0; i < cacheSize; i++) {
                        createWebView(preloadUrl);
                    }

                    WebLog.i(TAG, "容器预热完成，" + "预热数量：" + cacheSize + " 预热url：" + preloadUrl);
                };
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Looper.getQueue requires API 23. Returning false removes the idle handler
                    // after one run, so the pool is filled once, the next time the main thread is
                    // idle.
                    Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                        WebLog.d(TAG, "使用IdleHandler预热容器");
                        preLoadRunnable.run();
                        return false;
                    });
                } else {
                    // Below API 23 the views are built immediately on the calling thread.
                    preLoadRunnable.run();
                }

                // On API 23 and above this runs before the idle handler fires. A request made in
                // between finds the pool empty and gets a new view.
                mIsPreparing.getAndSet(false);
            } catch (Throwable e) {
                WebLog.e(TAG, "init web view pool failed", e);
            }
        }
    }

    @Override
    public void release(BaseWEGWebView webView) {
        // Removes the view from the pool and the attached set before destroying it; pre-created
        // entries are left as they are.
        mWebViewPool.remove(webView);
        mWebViewCache.remove(webView);
        webView.destroy();
    }

    @Override
    public void reset() {
        // Attached views are only forgotten, not destroyed. Pooled and pre-created views are
        // destroyed.
        mWebViewCache.clear();
        for (BaseWEGWebView webView : mWebViewPool) {
            webView.destroy();
        }
        mWebViewPool.clear();
        for (BaseWEGWebView webView : mPreCreateWebViewMap.values()) {
            webView.destroy();
        }
        mPreCreateWebViewMap.clear();
        // Clearing both flags lets prepare run again.
        mIsPrepared.set(false);
        mIsPreparing.set(false);
        mPreloadUrl = "about:blank";
    }
}
