/*
 * Handles navigation, resource loading, page lifecycle and load errors for a web view, keeping
 * per-page state in the view's value store. Each main-frame request resets the offline counters,
 * and every http resource request then increments them and may be served from the offline package.
 * onPageStarted sets is_first_page to false and need_report_performance to true on the first
 * non-blank page; onPageFinished reads and removes that flag, so performance timing, white-screen
 * detection and the load_url event happen once per view. Errors blank the page, notify
 * WebViewEvent listeners and report load_error to the monitor service.
 */
package com.tencent.weg.web.base.webview.impl;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.component.interceptor.DefaultInterceptorResolver;
import com.tencent.weg.web.api.component.interceptor.IWebInterceptorResolver;
import com.tencent.weg.web.api.component.interceptor.WebInterceptorManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.event.WebViewEvent;
import com.tencent.weg.web.api.interceptor.WebResourceLoadInterceptor;
import com.tencent.weg.web.api.interceptor.WebSchemePermissionInterceptor;
import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.service.WebConsoleLogService;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.util.MonitorUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IHttpAuthHandler;
import com.tencent.weg.web.api.webview.IRenderProcessGoneDetail;
import com.tencent.weg.web.api.webview.ISslError;
import com.tencent.weg.web.api.webview.ISslErrorHandler;
import com.tencent.weg.web.api.webview.IWebResourceRequest;
import com.tencent.weg.web.api.webview.IWebResourceResponse;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.api.webview.IWebViewClient;
import com.tencent.weg.web.base.bridge.InnerWebBridgeLoader;
import com.tencent.weg.web.base.monitor.PerformanceDetector;
import com.tencent.weg.web.base.monitor.PerformanceMonitor;
import com.tencent.weg.web.base.monitor.WhiteScreenDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebViewClientImpl implements IWebViewClient {

    private static final String TAG = "WebViewClientImpl";

    /**
     * One detector instance per client, reused for every page this client loads.
     */
    private final WhiteScreenDetector mWhiteScreenDetector = new WhiteScreenDetector();

    private final PerformanceDetector mPerformanceDetector = new PerformanceDetector();

    /**
     * Guards read-then-write updates of the offline and resource counters so two requests on this
     * client cannot lose an increment between a get and its put.
     */
    private final Object mValueStoreLock = new Object();

    /**
     * Empty URLs and those starting with "http", "file" or "ftp", plus about:blank, stay in the
     * web view (false). Any other scheme, such as "tel:", goes to the scheme permission
     * interceptor; if it does not handle it, scheme_permission_denied is reported and false
     * returned.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final IWebView view, final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("http") || url.startsWith("file") || url.startsWith("ftp") || url.equals("about:blank")) {
            return false;
        }
        if (url.startsWith("file:///android_asset")) {
            return false;
        }
        WebSchemePermissionInterceptor interceptor = WebInterceptorManager.getWithInterceptor(WebSchemePermissionInterceptor.class,
                DefaultInterceptorResolver.boolResolver);
        boolean isHandled = interceptor.handleScheme(view, url);
        if (!isHandled) {
            Map<String, Object> param = MonitorUtil.buildCommonParams(view);
            param.put("scheme", url);
            WebServiceManager.get(WebMonitorService.class).error(view, "scheme_permission_denied", param);
        }
        return isHandled;
    }

    /**
     * GET requests, matched case-insensitively under Locale.ROOT, increment resource_request. A
     * main-frame request first resets the per-page offline stats and resource_count, so after the
     * main document passes through the overload below resource_count is 1.
     */
    @Override
    public IWebResourceResponse shouldInterceptRequest(final IWebView view, IWebResourceRequest request) {
        if (request.getMethod().toLowerCase(Locale.ROOT).equals("get")) {
            int resRequestCount = view.getValueStore().get("resource_request", Integer.class, 0);
            view.getValueStore().put("resource_request", resRequestCount + 1);
        }
        if (request.isForMainFrame()) {
            synchronized (mValueStoreLock) {
                view.getValueStore().put("offline_use_count", 0);
                view.getValueStore().put("resource_count", 0);
                view.getValueStore().put("is_use_offline_res", false);
                view.getValueStore().put("offline_resource_url_list", new ArrayList<String>());
            }
        }
        String url = request.getUrl().toString();
        return shouldInterceptRequest(view, url);
    }

    /**
     * Only non-blank URLs starting with "http" are counted or intercepted, and only when the view
     * has start params; everything else returns null and loads normally.
     */
    @Override
    public IWebResourceResponse shouldInterceptRequest(final IWebView view, String url) {
        if (url != null && !url.equals("about:blank") && url.startsWith("http")) {
            if (view == null || view.getStartParams() == null) {
                return null;
            }
            synchronized (mValueStoreLock) {
                int resCount = view.getValueStore().get("resource_count", Integer.class, 0);
                view.getValueStore().put("resource_count", resCount + 1);
            }
            // Offline matching runs only when the start params ask for offline resources; the
            // resolver lambda counts any non-null result as a match.
            if (view.getStartParams().useOfflineResource()) {
                // 执行拦截规则进行离线包匹配
                WebResourceLoadInterceptor interceptor = WebInterceptorManager.getWithInterceptor(WebResourceLoadInterceptor.class,
                        (IWebInterceptorResolver<IWebResourceResponse>) currentInterceptor -> {
                    return currentInterceptor != null;
                });
                IWebResourceResponse response = interceptor.onLoad(view, url);
                // A non-null response means the resource came from the offline package: the page
                // is flagged, the hit is counted and its URL is appended, the list being recreated
                // if it is absent or not a List.
                if (response != null) {
                    synchronized (mValueStoreLock) {
                        view.getValueStore().put("is_use_offline_res", true);
                        int count = view.getValueStore().get("offline_use_count", Integer.class, 0);
                        view.getValueStore().put("offline_use_count", count + 1);
                        List<String> list = view.getValueStore().get("offline_resource_url_list", List.class);
                        if (list == null) {
                            list = new ArrayList<>();
                            view.getValueStore().put("offline_resource_url_list", list);
                        }
                        list.add(url);
                    }
                }
                // A null response here lets the request go to the network.
                return response;
            }
        }
        return null;
    }

    @Override
    public void onLoadResource(final IWebView view, String url) {

    }

    /**
     * about:blank only clears history. Other pages get the bridge injected again and listeners
     * told the load finished; the first reported page also starts white-screen detection, records
     * time_page_finish, sends load_url and clears history.
     */
    @Override
    public void onPageFinished(final IWebView view, String url) {
        if (url.equals("about:blank")) {
            view.clearHistory();
        } else {
            InnerWebBridgeLoader.inject(view);
            boolean isNeedReportPerformance = Boolean.TRUE.equals(view.getValueStore().get("need_report_performance", Boolean.class));
            if (isNeedReportPerformance) {
                // 开始白屏检测
                mWhiteScreenDetector.detector(view, url);
                // 记录页面加载结束
                PerformanceMonitor.recordTime(view, "time_page_finish");
                // Removing the flag before later pages finish stops the performance report from
                // repeating.
                view.getValueStore().remove("need_report_performance");
                Map<String, Object> params = MonitorUtil.buildCommonParams(view);
                WebServiceManager.get(WebMonitorService.class).event(view, "load_url", params);
                // onPageFinished后直接清除当前webView的所有历史栈
                view.clearHistory();
            }
            WebViewEvent webViewEvent = WebEventManager.get(WebViewEvent.class);
            webViewEvent.onLoadFinish(view, url);
        }
    }

    /**
     * Without start params only the log line runs. Console messages are cleared before the
     * about:blank return, so a blank load also drops them.
     */
    @Override
    public void onPageStarted(final IWebView view, String url, Bitmap favicon) {
        WebLog.d(TAG, "onPageStart url=" + url);
        if (view.getStartParams() == null) {
            return;
        }
        WebConsoleLogService logService = WebServiceManager.get(WebConsoleLogService.class);
        logService.cleanMessage(view);
        if (url.equals("about:blank")) {
            return;
        }
        // A missing key reads as true, so the first real page makes the view opaque, applies the
        // start-param background alpha, sets need_report_performance and clears history; later
        // pages skip this block.
        boolean isFirstPage = Boolean.TRUE.equals(
                view.getValueStore().get("is_first_page", Boolean.class, true));
        if (isFirstPage) {
            view.getView().setAlpha(1);
            view.setWebBackgroundAlpha(view.getStartParams().getBackgroundAlpha());
            view.getValueStore().put("is_first_page", false);
            view.getValueStore().put("need_report_performance", true);
            view.clearHistory();
        }
        // bridge_ready stays false until onConsoleMessage sees the ready text after the bridge is
        // injected.
        view.getValueStore().put("bridge_ready", false);
        InnerWebBridgeLoader.inject(view);
        // Start time and performance detection run only while need_report_performance is set, that
        // is between the first page's start and its finish.
        boolean isNeedReportPerformance = Boolean.TRUE.equals(view.getValueStore().get("need_report_performance", Boolean.class));
        if (isNeedReportPerformance) {
            PerformanceMonitor.recordTime(view, "time_page_start");
            mPerformanceDetector.detector(view, url);
        }
        WebViewEvent webViewEvent = WebEventManager.get(WebViewEvent.class);
        webViewEvent.onLoadStart(view, url);
    }

    /**
     * Main-frame failures stop loading, blank the body and notify listeners; every failure,
     * sub-resources included, is reported as load_error with its is_main_frame flag.
     */
    @Override
    public void onReceivedError(final IWebView view, boolean isFromMainFrame, int errorCode, String description, String failingUrl) {
        WebLog.e(TAG, "receive error " + "isFromMainFrame=" + isFromMainFrame + " url=" + failingUrl + " errorCode=" + errorCode + " description=" + description);
        if (isFromMainFrame) {
            view.stopLoading();
            view.evaluateJavascript("document.body.innerHTML = '';", null);
            // 派发onError事件
            WebViewEvent webViewEvent = WebEventManager.get(WebViewEvent.class);
            webViewEvent.onReceivedError(view, errorCode, description);
        }
        Map<String, Object> param = MonitorUtil.buildCommonParams(view);
        param.put("url", failingUrl);
        param.put("is_main_frame", isFromMainFrame);
        param.put("message", description);
        WebServiceManager.get(WebMonitorService.class).error(view, "load_error", param);
    }

    @Override
    public void onReceivedHttpAuthRequest(final IWebView view, IHttpAuthHandler handler, String host, String realm) {

    }

    @Override
    public void onReceivedHttpError(final IWebView view, boolean isFromMainFrame, int statusCode, String url) {
        WebLog.e(TAG, "resource error: " + statusCode + " isFromMainFrame=" + isFromMainFrame + " for " + url);
        // Status 567 clears the cache with true before the usual error handling.
        if (statusCode == 567) {
            view.clearCache(true); // 清空WebView缓存
        }
        // Listeners get the HTTP status as the error code and the fixed text
        // "onReceivedHttpError".
        if (isFromMainFrame) {
            // 仅主动资源加载需要派发onError
            WebViewEvent event = WebEventManager.get(WebViewEvent.class);
            event.onReceivedError(view, statusCode, "onReceivedHttpError");
        }
        Map<String, Object> param = MonitorUtil.buildCommonParams(view);
        param.put("url", url);
        param.put("is_main_frame", isFromMainFrame);
        param.put("message", "onReceivedHttpError statusCode=" + statusCode);
        WebServiceManager.get(WebMonitorService.class).error(view, "load_error", param);
    }

    @Override
    public void onReceivedLoginRequest(final IWebView view, String realm, String account, String args) {

    }

    /**
     * Every SSL error is logged and the request cancelled; none is allowed to proceed.
     */
    @Override
    public void onReceivedSslError(final IWebView view, ISslErrorHandler handler, ISslError error) {
        WebLog.e(TAG, "onReceivedSslError url=" + error.getUrl());
        handler.cancel();
    }

    /**
     * The renderer loss is reported as render_process_gone; the page is closed through the
     * presenter and true returned, or false when no presenter exists.
     */
    @Override
    public boolean onRenderProcessGone(final IWebView view, IRenderProcessGoneDetail detail) {
        if (detail.didCrash()) {
            WebLog.e(TAG, "onRenderProcessGone did crash");
        }
        Map<String, Object> params = MonitorUtil.buildCommonParams(view);
        WebServiceManager.get(WebMonitorService.class).error(view, "render_process_gone", params);
        IWebUIPresenter uiPresenter = view.getUIPresenter();
        if (uiPresenter != null) {
            uiPresenter.close();
            return true;
        }
        return false;
    }

    @Override
    public void onScaleChanged(final IWebView view, float oldScale, float newScale) {

    }

}
