/*
 * Static entry point for an Android web-container SDK that starts the SDK, forwards every page and
 * WebView operation to the registered WebActionService, and shuts it down again. init wraps the
 * start-up work in a runnable and posts it to the UI thread. That work runs doInit, which
 * registers IWebInitializer components found through ServiceLoader, initialises the action and
 * config services, cleans the cache, optionally preloads WebViews and hooks memory callbacks.
 * Public operations first check mIsInited and then mostly post their work to the UI thread. The
 * four atomic flags and mInitRunnable, guarded by the WEGWebSDK.class lock, let an init that is
 * requested while release is running wait and then run once release finishes.
 */
package com.tencent.weg.web.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tencent.smtt.sdk.WebView;
import com.tencent.weg.web.api.component.IWebInitializer;
import com.tencent.weg.web.api.component.bridge.IWebBridge;
import com.tencent.weg.web.api.component.bridge.WebBridgeManager;
import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.component.event.WebEventManifest;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManager;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManifest;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.component.service.WebServiceManifest;
import com.tencent.weg.web.api.service.WebActionService;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.service.WebViewPoolService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.InitParams;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.startup.StartupParamDocUtil;
import com.tencent.weg.web.api.startup.ViewStartupParams;
import com.tencent.weg.web.api.util.AppUtil;
import com.tencent.weg.web.api.util.FileUtil;
import com.tencent.weg.web.api.util.MonitorUtil;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IJSCallback;
import com.tencent.weg.web.api.webview.IWebView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class WEGWebSDK {
    private static final String TAG = "WEGWebSDK";
    /**
     * Claimed by compareAndSet at the start of the init runnable so that only one init body runs
     * at a time; every exit path of that runnable and of release clears it.
     */
    private static final AtomicBoolean mIsInitialing = new AtomicBoolean(false);
    /**
     * Claimed by compareAndSet in release; while it is true, init stores its runnable in
     * mInitRunnable instead of posting it.
     */
    private static final AtomicBoolean mIsUnInitialing = new AtomicBoolean(false);
    /**
     * Gate checked by every public operation except getSDKVersion, release and
     * setWebPositionAndSize. It becomes true only as the last step of doInit and false again after
     * a full release or a failed init.
     */
    private static final AtomicBoolean mIsInited = new AtomicBoolean(false);
    /**
     * Set after a completed release; release skips its teardown while it is true, and any init
     * attempt resets it to false.
     */
    private static final AtomicBoolean mIsUnInited = new AtomicBoolean(false);
    // 等待处理的其他初始化操作
    private static Runnable mInitRunnable = null;
    /**
     * Registered on the global context by initPerformanceHook and unregistered by release; of its
     * three callbacks, only onTrimMemory does any work.
     */
    private static final ComponentCallbacks2 mMemoryHookObserver = new ComponentCallbacks2() {

        @SuppressLint("DefaultLocale")
        private String formatBytes(long bytes) {
            if (bytes < 1024) {
                return bytes + " B";
            } else if (bytes < 1024 * 1024) {
                return String.format("%.1f KB", (double) bytes / 1024);
            } else if (bytes < 1024 * 1024 * 1024) {
                return String.format("%.1f MB", (double) bytes / (1024 * 1024));
            } else {
                return String.format("%.1f GB", (double) bytes / (1024 * 1024 * 1024));
            }
        }

        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig) {
            // 该方法由系统调用，当Activity配置发生变化时会触发
        }

        @Override
        public void onLowMemory() {
            // 该方法由系统调用，当系统内存不足时会触发
        }

        @Override
        public void onTrimMemory(int level) {
            // 该方法由系统调用，当系统内存发生变化时会触发
            if (!AppUtil.isInMainProcess()) {
                return;
            }
            // Only the two most severe trim levels match a case; every other level leaves the
            // switch without doing anything.
            switch (level) {
                case TRIM_MEMORY_RUNNING_CRITICAL:
                case TRIM_MEMORY_COMPLETE:
                    int preparePoolWebViewCount =
                            WebServiceManager.get(WebViewPoolService.class).getAllPoolWebView().size();
                    int attachedWebViewCount =
                            WebServiceManager.get(WebViewPoolService.class).getAllAttachedWebView().size();
                    // Reports and clears only when at least one pooled or attached WebView exists,
                    // so repeated trim callbacks with empty pools log nothing.
                    if (preparePoolWebViewCount > 0 || attachedWebViewCount > 0) {
                        WebLog.w(TAG, "内存严重不足，释放WebView");
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("pool_web_view_count", preparePoolWebViewCount);
                        params.put("attached_web_view_count", attachedWebViewCount);
                        params.put("available_memory", formatBytes(MonitorUtil.getAvailableMemory()));
                        params.put("total_memory", formatBytes(MonitorUtil.getTotalMemory()));
                        params.put("device_api_level", Build.VERSION.SDK_INT);
                        params.put("device_brand", Build.BRAND);
                        params.put("is_in_sub_process", !AppUtil.isInMainProcess());
                        // Sends a "low_memory" performance event carrying the view counts, the
                        // formatted memory figures and device data; the first argument is null.
                        WebServiceManager.get(WebMonitorService.class).performance(null, "low_memory", params);
                        // 内存严重不足，释放WebView
                        WEGWebSDK.clearPreparedWebView();
                    }
                    break;
            }
        }
    };

    /**
     * 清理预加载的 WebView
     */
    public static void clearPreparedWebView() {
        // Before doInit has set the flag, this gate logs through android.util.Log and returns. It
        // avoids WebLog, which is initialised only in doInit and reset by release; the other
        // operations use the same gate.
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call clearPreparedWebView");
        // The clearing is posted to the UI thread, so this method returns before any WebView has
        // been freed.
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).clearPreparedWebView();
        });
    }

    /**
     * 关闭指定页面
     *
     * @param pageId 页面标识
     */
    public static void closePage(int pageId) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call closePage, pageId=" + pageId);
        // Posted like the other void operations; whether the page id exists is decided by
        // WebActionService, not here.
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).closePage(pageId);
        });
    }

    /**
     * 关闭并移除指定 webId 的 WebView
     *
     * @param webId 目标 WebView ID
     */
    public static void closeWeb(int webId) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call closeWeb, webId=" + webId);
        // A close maps to WebActionService.remove, so the WebView is removed as well as closed.
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).remove(webId);
        });
    }

    /**
     * Creates the file only when the caller's delete succeeded and the path is now free; any
     * exception is logged and swallowed so that lock handling never stops start-up.
     */
    private static void createFile(File file, boolean deletingSuccess) {
        try {
            if (deletingSuccess && !file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            WebLog.e(TAG, "createFile failed, e=" + e, e);
        }
    }

    /**
     * 创建 WebView
     *
     * @param context 上下文
     * @param params  初始化参数
     * @return IWebView 实例，失败时返回 null
     */
    @Nullable
    public static IWebView createWebView(Context context, ViewStartupParams params) {
        // Unlike the void operations, this runs on the calling thread and returns the service's
        // result directly, or null before init.
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return null;
        }
        WebLog.i(TAG, "call createWebView, url=" + params.getUrl());
        return WebServiceManager.get(WebActionService.class).createWebView(context, params);
    }

    /**
     * 创建包含 WebView 的 Fragment
     *
     * @param params 页面启动参数
     * @return Fragment 实例，失败时返回 null
     */
    public static Fragment createWebViewFragment(PageStartupParams params) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return null;
        }
        WebLog.i(TAG, "call createWebViewFragment, url=" + params.getUrl());
        // Each fragment gets its own new, empty Bundle alongside the page parameters.
        return WebServiceManager.get(WebActionService.class).createFragment(params, new Bundle());
    }

    /**
     * 执行初始化
     *
     * @param params 初始化参数
     */
    public static void doInit(InitParams params) {
        // 开启多进程
        if (params.isUseMultiProcess()) {
            // Runs first, before any service or WebView work, so that the per-process data
            // directory suffix is set before this process creates a WebView.
            setupMultiProcess(params.isUseX5());
        }

        // 注册服务实现
        if (!parseInitializers()) {
            // Only a debuggable build stops here when no initializer was found. Because this
            // return comes before the flags are set, mIsInited stays false and the caller's
            // finally block clears the other flags. Non-debuggable builds carry on.
            if (params.isDebuggable()) {
                Log.e(TAG, "服务注入失败");
                return;
            }
        }

        // 初始化日志
        WebLog.init();

        // 初始化服务
        WebServiceManager.get(WebActionService.class).init(params);
        // 初始化配置
        WebServiceManager.get(WebConfigService.class).init(params);
        // By this point parseInitializers has registered the implementations, which the two
        // WebServiceManager.get lookups above depend on.
        if (params.isDebuggable()) {
            WebLog.d(TAG, "配置初始化完成");
        }

        // 清理缓存
        UIUtil.runOnAsyncThread(FileUtil::cleanCache);

        // 预加载WebView
        initWebView(params);

        // 全局注册WebView内存回调，进行释放
        initPerformanceHook();

        // The flags change only after every step has succeeded; an exception thrown earlier
        // reaches the init runnable's catch block, which leaves mIsInited false.
        mIsInited.set(true);
        mIsUnInited.set(false);
        mIsUnInitialing.set(false);
        mIsInitialing.set(false);
        // Used only to build the completion log line below.
        JSONArray paramsInfo = StartupParamDocUtil.startupParamsToJSONArray(params.getStartupParamsInfo());
        WebLog.i(TAG, "SDK初始化完成");
        WebLog.d(TAG, "init complete params=" + paramsInfo + " mIsInited=" + mIsInited.get() + " mIsInitialing=" + mIsInitialing.get() + " mIsUnInited=" + mIsUnInited.get() + " mIsUnInitialing=" + mIsUnInitialing.get());
    }

    /**
     * 开启/关闭 SDK 内部日志
     *
     * @param enable 是否开启
     */
    public static void enableInnerLog(boolean enable) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call enableInnerLog enable=" + enable);
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).enableInnerLog(enable);
        });
    }

    /**
     * 执行 JavaScript 并获取结果
     *
     * @param webId    目标 WebView ID
     * @param script   JavaScript 脚本
     * @param callback 结果回调
     */
    public static void executeJavaScript(int webId, String script, IJSCallback callback) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call executeJavaScript, webId=" + webId + " script=" + script);
        // The public callback is wrapped in the service-side IJSCallback.Stub, which adds the
        // webId to each result; the callback is called without a null check, so callers must
        // supply one.
        UIUtil.runOnUiThread(() -> {
            // 执行JS
            WebServiceManager.get(WebActionService.class).executeJavaScript(webId, script, new com.tencent.weg.web.api.IJSCallback.Stub() {
                @Override
                public void onCallback(String result) {
                    WebLog.i(TAG, "call executeJavaScript success, webId=" + webId + " result=" + result);
                    // 执行回调
                    callback.onCallback(webId, result);
                }
            });
        });
    }

    /**
     * 获取 SDK版本
     *
     * @return SDK 版本号
     */
    public static String getSDKVersion() {
        // Has no init gate, so the version string is available before init and after release.
        return "2.2.20260812131";
    }

    /**
     * 获取 WebView 截图
     *
     * @param webId 目标 WebView ID
     * @return Bitmap 截图
     */
    @Nullable
    public static Bitmap getScreenshot(int webId) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return null;
        }
        WebLog.i(TAG, "call getScreenshot webId=" + webId);
        // Runs synchronously on the caller's thread and returns the service's bitmap, or null
        // before init.
        return WebServiceManager.get(WebActionService.class).getScreenshot(webId);
    }

    /**
     * 获取 WebView 位置和尺寸信息
     *
     * @param webId 目标 WebView ID
     * @return 位置和尺寸数组
     */
    public static int[] getWebPositionAndSize(int webId) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return null;
        }
        WebLog.i(TAG, "call getScreenshot webId=" + webId);
        // Returns the service's array directly; callers get null when the SDK is not initialised.
        return WebServiceManager.get(WebActionService.class).getWebPositionAndSize(webId);
    }

    /**
     * 隐藏指定 WebView
     *
     * @param webId 目标 WebView ID
     */
    public static void hideWeb(int webId) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call hideWeb, webId=" + webId);
        // Posted to the UI thread; the caller gets no result showing whether the id matched a
        // WebView.
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).hide(webId);
        });
    }

    /**
     * 初始化 SDK（默认参数）
     *
     * @param context 必须为 Application Context
     */
    public static void init(Context context) {
        // Uses the defaults produced by an empty InitParams.Builder.
        init(context, new InitParams.Builder().build());
    }

    private static void initPerformanceHook() {
        // The context is null until init stores it and again after release, in which case the
        // memory observer is not registered.
        Context context = UIUtil.getGlobalContext();
        if (context != null) {
            context.registerComponentCallbacks(mMemoryHookObserver);
        }
    }

    /**
     * 初始化 WebView（按配置预加载或创建）
     *
     * @param params 初始化参数
     */
    private static void initWebView(InitParams params) {
        // 是否提前创建WebView
        if (params.isPrepareWebView()) {
            // Calls the service directly rather than the public prepareWebView, so the mIsInited
            // gate, which is still false at this point in doInit, does not block the preload.
            UIUtil.runOnUiThread(() -> {
                WebServiceManager.get(WebActionService.class).prepareWebView(params.getPrepareWebViewSize(), params.getPrepareWebViewLoadLink());
            });
        }
    }

    /**
     * 注入数据到 JS
     *
     * @param data 待注入数据
     */
    public static void injectData(String data) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call injectData data=" + data);
        // The data string is logged in full before it is handed to the service on the UI thread.
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).injectData(data);
        });
    }

    /**
     * 检查调试入口是否可见
     *
     * @param webId 目标 WebView ID
     * @return true 表示可见
     */
    public static boolean isDebugEntryVisible(int webId) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return false;
        }
        WebLog.i(TAG, "call isDebugEntryVisible");
        // Runs synchronously and returns false both before init and when the service reports that
        // the entry is hidden.
        return WebServiceManager.get(WebActionService.class).isDebugEntryVisible(webId);
    }

    /**
     * 加载 URL
     *
     * @param webId 目标 WebView ID
     * @param url   目标 URL
     */
    public static void loadUrl(int webId, String url) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call loadUrl, webId=" + webId + " url=" + url);
        // Posted to the UI thread; the URL is passed on without any checks here.
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).loadUrl(webId, url);
        });
    }

    /**
     * 移动 WebView 到指定位置
     *
     * @param webId 目标 WebView ID
     * @param x     X 坐标
     * @param y     Y 坐标
     */
    public static void moveWeb(int webId, int x, int y) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call moveWeb, webId=" + webId + " x=" + x + " y=" + y);
        // Only the position changes here; setWebPositionAndSize combines this call with resizeWeb.
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).move(webId, x, y);
        });
    }

    /**
     * 打开页面
     *
     * @param activity 当前 Activity
     * @param params   初始化参数
     * @return 打开的 WebView ID
     */
    public static int open(Activity activity, AbsStartupParams params) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return -1;
        }
        WebLog.i(TAG, "call open, url=" + params.getUrl());
        // Returns the id chosen by the service, or -1 when the SDK is not initialised.
        return WebServiceManager.get(WebActionService.class).open(activity, params);
    }

    /**
     * 解析并注入服务
     *
     * @return 是否注入成功，false 表示失败
     */
    private static boolean parseInitializers() {
        List<IWebInitializer> initializers = new ArrayList<>();
        // ServiceLoader finds every IWebInitializer implementation listed in the META-INF/services
        // entries visible to the SDK's class loader.
        ServiceLoader<IWebInitializer> serviceLoader = ServiceLoader.load(IWebInitializer.class, WEGWebSDK.class.getClassLoader());
        Iterator<IWebInitializer> iterator = serviceLoader.iterator();
        while (iterator.hasNext()) {
            IWebInitializer initializer = iterator.next();
            initializers.add(initializer);
        }
        // With no implementations found, the method reports failure so that doInit can decide
        // whether to continue.
        if (initializers.isEmpty()) {
            return false;
        }
        // Sorts by ascending priority: with priorities 10 and 5, the initializer with 5 registers
        // all its parts and runs doInit before the one with 10.
        Collections.sort(initializers, (o1, o2) -> {
            if (o1 == null) {
                return -1;
            } else if (o2 == null) {
                return -1;
            }
            return Integer.compare(o1.priority() - o2.priority(), 0);
        });
        // For each initializer, its services, global events, interceptors and bridges are all
        // registered before its own doInit is called, so doInit can see its own registrations and
        // those of every lower-priority initializer.
        for (IWebInitializer initializer : initializers) {
            List<? extends WebServiceManifest> webServiceManifests = initializer.getServicesImpl();
            for (WebServiceManifest serviceManifest : webServiceManifests) {
                WebServiceManager.registerService(serviceManifest.getServiceClass(), serviceManifest.getServiceImplClass());
            }
            List<? extends WebEventManifest> webEventManifests = initializer.getEventsImpl();
            for (WebEventManifest webEventManifest : webEventManifests) {
                WebEventManager.registerGlobalEvent(webEventManifest.getEventClass(), webEventManifest.getEvent());
            }
            List<? extends WebInterceptorManifest> webInterceptors = initializer.getInterceptorsImpl();
            for (WebInterceptorManifest webInterceptorManifest : webInterceptors) {
                WebInterceptorManager.addInterceptor(webInterceptorManifest.getInterceptorClass(), webInterceptorManifest.getInterceptor());
            }
            List<IWebBridge> webBridges = initializer.getWebBridgesImpl();
            for (IWebBridge webBridge : webBridges) {
                WebBridgeManager.registerBridge(webBridge);
            }
            initializer.doInit();
        }
        // The list cannot be empty here because of the earlier return, so this always returns
        // true.
        return !initializers.isEmpty();
    }

    /**
     * 预加载 WebView
     *
     * @param count 预加载数量
     */
    public static void prepareWebView(int count) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call prepareWebView, count=" + count);
        // Delegates to the two-argument overload with "about:blank", which checks the gate a
        // second time.
        WEGWebSDK.prepareWebView(count, "about:blank");
    }

    /**
     * 释放 SDK 资源
     */
    public static void release() {
        // All teardown runs inside one UI-thread task; the method itself returns at once.
        UIUtil.runOnUiThread(() -> {
            // A release that arrives while another is running returns here, so overlapping calls
            // collapse into one.
            if (!mIsUnInitialing.compareAndSet(false, true)) {
                return;
            }
            try {
                boolean debug = WebServiceManager.get(WebConfigService.class).isDebug();
                // Skips the teardown when the SDK is already released, still initialising or never
                // initialised. The queued init is still handed over below so that it is not lost.
                if (mIsUnInited.get() || mIsInitialing.get() || !mIsInited.get()) {
                    Runnable pendingInit;
                    // Taking the pending init and clearing mIsUnInitialing under the same lock
                    // that init uses means a racing init either parks its runnable before this
                    // read or sees the flag cleared and posts it itself.
                    synchronized (WEGWebSDK.class) {
                        pendingInit = mInitRunnable;
                        mInitRunnable = null;
                        mIsUnInitialing.set(false);
                    }
                    if (debug) {
                        new StringBuilder().append("跳过反初始化，mIsUnInited=").append(mIsUnInited.get())
                                .append(" mIsInitialing=").append(mIsInitialing.get())
                                .append(" mIsInited=").append(mIsInited.get());
                    }
                    if (pendingInit != null) {
                        pendingInit.run();
                    }
                    return;
                }
                // The teardown order matters: clearPreparedWebView must run while mIsInited is
                // still true, because its gate would skip the work once the flag is cleared.
                WebLog.i(TAG, "SDK开始反初始化");
                // 清理WebView池
                WEGWebSDK.clearPreparedWebView();
                // 释放服务
                WebServiceManager.get(WebActionService.class).release();
                // 清理服务注册
                WebServiceManager.clear();
                // The registries are emptied only after the action service has been released
                // through them; a later init fills them again through parseInitializers.
                WebEventManager.clear();
                WebInterceptorManager.clear();
                WebLog.reset();
                // 取消全局内存回调
                Context context = UIUtil.getGlobalContext();
                if (context != null) {
                    context.unregisterComponentCallbacks(mMemoryHookObserver);
                }
                // With the global context cleared, initPerformanceHook and tryLockOrRecreateFile
                // find no context until the next init stores one.
                UIUtil.setGlobalContext(null);
                mIsInited.set(false);
                mIsUnInited.set(true);
                // 执行初始化
                Runnable pendingInit;
                // Same locked handoff as in the skip path; a queued init then runs synchronously
                // inside this UI task and takes mIsInitialing for itself.
                synchronized (WEGWebSDK.class) {
                    pendingInit = mInitRunnable;
                    mInitRunnable = null;
                    mIsUnInitialing.set(false);
                }
                if (pendingInit != null) {
                    pendingInit.run();
                }
            } catch (Throwable e) {
                // On failure, any queued init is dropped instead of being run.
                Log.e(TAG, "release failed", e);
                mInitRunnable = null;
            } finally {
                // Runs on every path, including the early skip return, so a failed release never
                // leaves the flags blocking a later init or release.
                mIsUnInitialing.set(false);
                mIsInitialing.set(false);
            }
        });
    }

    /**
     * 重新加载指定 WebView
     *
     * @param webId 目标 WebView ID
     */
    public static void reloadWeb(int webId) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call reloadWeb, webId=" + webId);
        // Posted to the UI thread; the reload goes through the service's reload for this webId.
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).reload(webId);
        });
    }

    /**
     * 调整 WebView 尺寸
     *
     * @param webId  目标 WebView ID
     * @param width  宽度
     * @param height 高度
     */
    public static void resizeWeb(int webId, int width, int height) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call resizeWeb, webId=" + webId + " width=" + width + " height=" + height);
        // Posted to the UI thread; width and height are passed on without range checks.
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).resize(webId, width, height);
        });
    }

    /**
     * 发送事件到所有已打开 WebView
     *
     * @param eventName   事件名
     * @param eventParams 事件参数（JSON 字符串）
     */
    public static void sendEventToAllWebView(String eventName, String eventParams) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call sendEventToAllWebView, eventName=" + eventName + " params=" + eventParams);
        // Posted to the UI thread; the service delivers the event to every open WebView.
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).sendEventToAllWebView(eventName, eventParams);
        });
    }

    /**
     * 发送事件到指定 WebView
     *
     * @param webId       目标 WebView ID
     * @param eventName   事件名
     * @param eventParams 事件参数（JSON 字符串）
     */
    public static void sendEventToTargetWebView(int webId, String eventName, String eventParams) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call sendEventToAllWebView, webId=" + webId + " eventName=" + eventName + " params=" + eventParams);
        // Same flow as the broadcast, but the service is given a single target id.
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).sendEventToTargetWebView(webId, eventName, eventParams);
        });
    }

    /**
     * 设置多语言配置
     *
     * @param language 语言包
     */
    public static void setMultiLanguageConfig(HashMap<String, String> language) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call setMultiLanguageConfig multiLanguageConfig=" + language);
        // Posted to the UI thread; the language map is passed to the service as it is when the
        // task runs.
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).setMultiLanguageConfig(language);
        });
    }

    /**
     * 设置 WebView 背景透明度
     *
     * @param webId 目标 WebView ID
     * @param alpha 透明度
     */
    public static void setWebBackgroundAlpha(int webId, float alpha) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call loadUrl, webId=" + webId + " alpha=" + alpha);
        // Posted to the UI thread; the alpha value is passed on without clamping here.
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).setWebBackgroundAlpha(webId, alpha);
        });
    }

    /**
     * 设置 WebView 背景色
     *
     * @param webId 目标 WebView ID
     * @param color 颜色字符串
     */
    public static void setWebBackgroundColor(int webId, String color) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call setWebBackgroundColor, webId=" + webId + " color=" + color);
        // Posted to the UI thread; the colour string is passed on without parsing here.
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).setWebBackgroundColor(webId, color);
        });
    }

    /**
     * 设置 WebView 位置和尺寸
     *
     * @param webId  目标 WebView ID
     * @param x      X 坐标
     * @param y      Y 坐标
     * @param width  宽度
     * @param height 高度
     */
    public static void setWebPositionAndSize(int webId, int x, int y, int width, int height) {
        // Has no gate of its own; moveWeb and resizeWeb each check it and post separate tasks, in
        // that order.
        WebLog.i(TAG, "call setWebPositionAndSize, webId=" + webId + " x=" + x + " y=" + y + " width=" + width + " height=" + height);
        moveWeb(webId, x, y);
        resizeWeb(webId, width, height);
    }

    /**
     * 设置多进程 WebView 数据隔离
     *
     * @param useX5 是否使用 X5 内核
     */
    private static void setupMultiProcess(boolean useX5) {
        try {
            // Acts only on API 28 and above, where setDataDirectorySuffix exists, and only in
            // non-main processes. The main process keeps the default directory, and a sub-process
            // gets a suffix equal to its process name for either the X5 WebView or the system
            // WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !AppUtil.isInMainProcess()) {
                if (useX5) {
                    WebView.setDataDirectorySuffix(AppUtil.getProcessName());
                } else {
                    android.webkit.WebView.setDataDirectorySuffix(AppUtil.getProcessName());
                }
                tryLockOrRecreateFile(AppUtil.getProcessName());
            }
        } catch (Throwable e) {
            // Any failure is logged and swallowed, so init continues without separate data
            // directories.
            Log.e(TAG, "init multi process data director failed" + e);
        }
    }

    /**
     * 显示指定 WebView
     *
     * @param webId 目标 WebView ID
     */
    public static void showWeb(int webId) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call showWeb, webId=" + webId);
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).show(webId);
        });
    }

    /**
     * 切换调试入口可见性
     *
     * @param webId   目标 WebView ID
     * @param visible 是否可见
     */
    public static void toggleDebugEntryVisible(int webId, boolean visible) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call toggleDebugEntryVisible, webId=" + webId + " visible=" + visible);
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).toggleDebugEntryVisible(webId, visible);
        });
    }

    /**
     * 开启/关闭 WebView 远程调试
     *
     * @param debuggable 是否开启调试
     */
    public static void toggleWebViewBrowserDebug(boolean debuggable) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call toggleWebViewBrowserDebug debuggable=" + debuggable);
        UIUtil.runOnUiThread(() -> {
            WebServiceManager.get(WebActionService.class).setWebContentsDebuggingEnabled(debuggable);
        });
    }

    // 此方法仅用于多进程WebView数据隔离，暂未对外公开。请勿擅自调用此方法。
    @RequiresApi(api = Build.VERSION_CODES.P)
    private static void tryLockOrRecreateFile(String processName) {
        Context context = UIUtil.getGlobalContext();
        if (context == null) {
            return;
        }
        // The process name is appended directly after "app_webview": for a process name "p", the
        // path is <dataDir>/app_webviewp/webview_data.lock.
        final String dataPath = context.getDataDir().getAbsolutePath() + "/app_webview" + processName + "/webview_data.lock";

        File file = new File(dataPath);
        // Nothing happens when the lock file does not exist.
        if (file.exists()) {
            try (RandomAccessFile checkFile = new RandomAccessFile(file, "rw")) {
                // tryLock returns null when another process holds the lock. A lock obtained here
                // is released at once, while a held lock leads to deleting and recreating the
                // file.
                FileLock fileLock = checkFile.getChannel().tryLock();
                if (fileLock != null) {
                    // process hold lock
                    fileLock.close();
                } else {
                    // 锁被其他进程占用，删除后重建锁文件
                    boolean deletingSuccess = file.delete();
                    createFile(file, deletingSuccess);
                }
            } catch (Exception e) {
                WebLog.e(TAG, "tryLockOrRecreateFile failed, e=" + e, e);
                // Deletes only if the file is still present, and recreates it only when that
                // deletion succeeded.
                boolean deletingSuccess = file.exists() && file.delete();
                createFile(file, deletingSuccess);
            }
        }
    }

    /**
     * 初始化 SDK（自定义参数）
     *
     * @param context 必须为 Application Context
     * @param params  初始化参数
     */
    public static void init(Context context, InitParams params) {
        try {
            // Diagnostic block for debuggable builds only; it is wrapped in try so that a failure
            // here never stops init.
            if (params.isDebuggable()) {
                JSONArray paramsInfo = StartupParamDocUtil.startupParamsToJSONArray(params.getStartupParamsInfo());
                new StringBuilder().append("init start params=").append(paramsInfo)
                        .append(" mIsInited=").append(mIsInited.get())
                        .append(" mIsInitialing=").append(mIsInitialing.get())
                        .append(" mIsUnInited=").append(mIsUnInited.get())
                        .append(" mIsUnInitialing=").append(mIsUnInitialing.get());
            }
        } catch (Throwable e) {
            if (params.isDebuggable()) {
                Log.e(TAG, "init failed", e);
            }
        }
        Runnable initRunnable = () -> {
            // A second init body that starts while one is running returns here silently.
            if (!mIsInitialing.compareAndSet(false, true)) {
                return;
            }
            try {
                if (params.isDebuggable()) {
                    new StringBuilder().append("SDK开始初始化, 当前进程：").append(AppUtil.getProcessName(context));
                }
                // A second init after success has no effect; it clears its own claim and returns.
                if (mIsInited.get()) {
                    if (params.isDebuggable()) {
                        new StringBuilder().append("跳过初始化，mIsInited=").append(mIsInited.get());
                    }
                    mIsInitialing.set(false);
                    return;
                }
                // An Activity context is rejected before it is stored; the exception goes to the
                // catch block below, which logs only in debuggable builds.
                if (context instanceof Activity) {
                    throw new IllegalArgumentException("context must be Application");
                }
                // 保存全局上下文
                UIUtil.setGlobalContext(context);
                // 执行初始化
                WEGWebSDK.doInit(params);
            } catch (Throwable e) {
                // Any failure in doInit leaves the SDK uninitialised, so every gated operation
                // keeps refusing calls.
                mIsInited.set(false);
                if (params.isDebuggable()) {
                    Log.e(TAG, "初始化失败, 当前进程：" + AppUtil.getProcessName(), e);
                }
            } finally {
                // Runs on every exit path, including the early returns above.
                mIsUnInited.set(false);
                mIsUnInitialing.set(false);
                mIsInitialing.set(false);
            }
        };
        // Works with release's locked handoff: during a release the runnable is parked and run
        // when release ends; otherwise any stale pending init is discarded and this one is posted.
        synchronized (WEGWebSDK.class) {
            if (mIsUnInitialing.get()) {
                // 等待当前的反初始化完成后执行初始化
                mInitRunnable = initRunnable;
            } else {
                // 立即执行初始化
                mInitRunnable = null;
                UIUtil.runOnUiThread(initRunnable);
            }
        }
    }

    /**
     * 预加载 WebView（指定 URL）
     *
     * @param count 预加载数量
     * @param url   预加载 URL
     */
    public static void prepareWebView(int count, String url) {
        if (!mIsInited.get()) {
            Log.e(TAG, "SDK未完成初始化");
            return;
        }
        WebLog.i(TAG, "call prepareWebView, count=" + count + " url=" + url);
        UIUtil.runOnUiThread(() -> {
            // Posted to the UI thread; the count and URL are passed straight to the service's
            // preload.
            WebServiceManager.get(WebActionService.class).prepareWebView(count, url);
        });
    }
}
