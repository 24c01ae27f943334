/*
 * Builds a debug panel view for one inspected web container. A row of menu buttons swaps the
 * content of the page_detail container among pages for base info, performance timings, toggles,
 * offline packages, console logs and bridge API docs. Several pages are HTML pages loaded into
 * extra web views taken from the pool service. The panel fills each of them by evaluating
 * JavaScript or sending an event once a one-shot listener fires. Data about the inspected view is
 * assembled as JSON tables of titled rows, and only one page is shown at a time, tracked by the
 * current menu id.
 */
package com.tencent.weg.web.debug.panel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.tencent.weg.web.api.component.bridge.WebBridgeManager;
import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.event.WebPerformanceDataReadyEvent;
import com.tencent.weg.web.api.event.WebViewEvent;
import com.tencent.weg.web.api.event.impl.DefaultWebViewEvent;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.service.WebViewPoolService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.StartupParamDocUtil;
import com.tencent.weg.web.api.startup.ViewStartupParams;
import com.tencent.weg.web.api.util.AppUtil;
import com.tencent.weg.web.api.util.InnerLog;
import com.tencent.weg.web.api.util.MonitorUtil;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.debug.BuildConfig;
import com.tencent.weg.web.debug.console.WebConsoleLogPage;
import com.tencent.weg.web.debug.toggle.WebTogglePage;
import com.tencent.weg.web.game.bridge.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FrameLayout that hosts the panel layout. The inspected view given to the public constructor is
 * read by the page builders, and it is a different object from the pooled views that render the
 * HTML pages.
 */
public class DebugPanel extends FrameLayout {
    private static final String TAG = "DebugFloatPanel";

    private static final long ANIM_DURATION = 200;

    /**
     * Inflating with this view as parent attaches the layout to the panel. Field initializers run
     * after super(context) but before the constructor body, so findViewById in the constructor
     * already finds the buttons.
     */
    private final View root = LayoutInflater.from(getContext()).inflate(R.layout.weg_web_layout_debug_panel, this);
    /**
     * Ids of the buttons that act as menu entries, in the order initMenu adds them. They are used
     * both to attach click listeners and to update the selected state.
     */
    private final List<Integer> mMenuList = new ArrayList<>();
    /**
     * Starts at -1 (View.NO_ID), so the first onMenuClick call goes through. After that it stops
     * the page already shown from being rebuilt.
     */
    private int mCurrentMenuId = -1;

    /**
     * The inspected container whose state, start params and value store the pages report on.
     */
    private BaseWEGWebView mWebView;

    private DebugPanel(@NonNull Context context) {
        super(context);
    }

    /**
     * The close button is wired before the menu is built. initMenu ends by opening the base info
     * page, so the panel shows content as soon as it is constructed.
     */
    public DebugPanel(@NonNull Context context, BaseWEGWebView webView) {
        super(context);
        mWebView = webView;
        findViewById(R.id.btn_close).setOnClickListener(v -> close());
        initMenu();
    }

    /**
     * Closing finishes the hosting activity found from the context rather than removing the view.
     * If no activity is found, nothing happens.
     */
    private void close() {
        Activity activity = UIUtil.getActivityFromContext(getContext());
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Builds the base info table: a title, a two-column key/value header, and data as an array of
     * [label, value] rows read from the inspected view, the process, the app and the SDK config.
     * Any exception while building discards the whole table by returning null, and getInfo then
     * leaves it out.
     */
    private JSONObject getBaseInfo() {
        try {
            JSONObject baseInfo = new JSONObject();
            baseInfo.put("title", "容器基础信息");
            baseInfo.put("header", new JSONArray("['key','value']"));

            JSONArray data = new JSONArray();

            //容器id
            JSONArray webIdInfo = new JSONArray();
            webIdInfo.put("容器id");
            // The view's hashCode serves as the displayed container id.
            webIdInfo.put(mWebView.hashCode());
            data.put(webIdInfo);

            //当前进程
            JSONArray currentProcess = new JSONArray();
            String processName = AppUtil.getProcessName();
            String pkgName = getContext().getPackageName();
            currentProcess.put("当前所在进程");
            // The process label compares the current process name with the package name: equal
            // means the main process, otherwise the web process.
            currentProcess.put(processName.equals(pkgName) ? "主进程" : "Web进程");
            data.put(currentProcess);

            //App版本
            JSONArray appVersion = new JSONArray();
            appVersion.put("当前App版本");
            appVersion.put(AppUtil.getAppVersion());
            data.put(appVersion);

            //SDK版本
            JSONArray sdkVersion = new JSONArray();
            sdkVersion.put("SDK版本");
            sdkVersion.put(WebServiceManager.get(WebConfigService.class).getSdkVersionName() + "(" + WebServiceManager.get(WebConfigService.class).getSdkVersionCode() + ")");
            data.put(sdkVersion);

            //是否为预热容器
            JSONArray preLoadWebView = new JSONArray();
            preLoadWebView.put("是否是预热容器");
            // Value store lookups take a default, so a flag that was never set shows as false.
            preLoadWebView.put(Boolean.toString(mWebView.getValueStore().get("is_preload_web_view", Boolean.class, false)));
            data.put(preLoadWebView);

            //是否为预创建的WebView
            JSONArray preCreateWebView = new JSONArray();
            preCreateWebView.put("是否是预创建的WebView");
            preCreateWebView.put(Boolean.toString(mWebView.getValueStore().get("is_pre_create_web_view", Boolean.class, false)));
            data.put(preCreateWebView);

            //当前WebView类型
            JSONArray currentType = new JSONArray();
            currentType.put("当前使用WebView类型");
            currentType.put(mWebView.getType().name());
            data.put(currentType);

            //是否开启硬件加速
            JSONArray hardwareAccelerated = new JSONArray();
            hardwareAccelerated.put("是否开启了硬件加速");
            hardwareAccelerated.put(Boolean.toString(mWebView.isHardwareAccelerated()));
            data.put(hardwareAccelerated);

            baseInfo.put("data", data);
            return baseInfo;
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Collects the tables in a fixed order: base info, container startup params, page startup
     * params, page info. Each builder returns null on failure and is then left out, so the result
     * may hold fewer than four tables.
     */
    private JSONObject getInfo() {
        JSONObject baseInfo = new JSONObject();
        JSONArray tables = new JSONArray();
        try {
            //容器基础信息
            JSONObject object = getBaseInfo();
            if (object != null) {
                tables.put(object);
            }

            //容器启动参数
            JSONObject startupParams = getInitInfo();
            if (startupParams != null) {
                tables.put(startupParams);
            }

            //页面启动参数
            JSONObject pageStartupParams = getPageStartupInfo();
            if (pageStartupParams != null) {
                tables.put(pageStartupParams);
            }
            JSONObject pageInfo = getPageInfo();
            if (pageInfo != null) {
                tables.put(pageInfo);
            }
            baseInfo.put("tables", tables);
        } catch (JSONException ignored) {

        }
        return baseInfo;
    }


    /**
     * Startup params come from the global config's init params, not from the inspected view. Each
     * row has name, description and value columns, matching the header.
     */
    private JSONObject getInitInfo() {
        try {
            JSONObject baseInfo = new JSONObject();
            baseInfo.put("title", "容器启动参数");
            baseInfo.put("header", new JSONArray("['参数名','描述','参数值']"));

            JSONArray data = StartupParamDocUtil.startupParamsToJSONArray(
                    WebServiceManager.get(WebConfigService.class).getInitParams().getStartupParamsInfo());

            baseInfo.put("data", data);
            return baseInfo;
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Uses the same key/value shape as the base table. The two resource counts default to 0 when
     * the value store has no entry.
     */
    private JSONObject getPageInfo() {
        try {
            JSONObject baseInfo = new JSONObject();
            baseInfo.put("title", "页面信息");
            baseInfo.put("header", new JSONArray("['key','value']"));

            JSONArray data = new JSONArray();
            //当前页面标题
            JSONArray webViewTitle = new JSONArray();
            webViewTitle.put("当前页面标题");
            webViewTitle.put(mWebView.getTitle());
            data.put(webViewTitle);

            //页面Url
            JSONArray url = new JSONArray();
            url.put("当前页面Url");
            url.put(mWebView.getUrl());
            data.put(url);

            //当前页面是否使用离线包
            JSONArray offlineMode = new JSONArray();
            offlineMode.put("当前页面是否使用离线包");
            offlineMode.put(Boolean.toString(mWebView.getValueStore().get("is_use_offline_res", Boolean.class, false)));
            data.put(offlineMode);

            //当前页面资源数量
            JSONArray offlinePkgCount = new JSONArray();
            offlinePkgCount.put("当前页面资源数量");
            offlinePkgCount.put(mWebView.getValueStore().get("resource_count", Integer.class, 0));
            data.put(offlinePkgCount);

            //当前页面使用离线包资源数量
            JSONArray offlineResCount = new JSONArray();
            offlineResCount.put("当前页面资源使用离线包数量");
            offlineResCount.put(mWebView.getValueStore().get("offline_use_count", Integer.class, 0));
            data.put(offlineResCount);


            JSONArray offlineDomain = new JSONArray();
            offlineDomain.put("当前页面User-Agent");
            offlineDomain.put(mWebView.getUserAgent());
            data.put(offlineDomain);


            baseInfo.put("data", data);
            return baseInfo;
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Same three-column layout as getInitInfo, but it reads the inspected view's own start params.
     */
    private JSONObject getPageStartupInfo() {
        try {
            JSONObject baseInfo = new JSONObject();

            baseInfo.put("title", "页面启动参数");

            baseInfo.put("header", new JSONArray("['参数名','描述','参数值']"));

            JSONArray data = StartupParamDocUtil.startupParamsToJSONArray(

                    mWebView.getStartParams().getStartupParamsInfo()

            );

            baseInfo.put("data", data);
            return baseInfo;
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Menu ids are registered in display order. The export log button joins only when inner
     * logging is enabled; otherwise it is hidden and gets no listener.
     */
    private void initMenu() {
        //基础信息，默认显示
        mMenuList.add(R.id.btn_base_info);

        mMenuList.add(R.id.btn_performance);
        //网络请求抓取
        mMenuList.add(R.id.btn_network_capture);
        //开关管理
        mMenuList.add(R.id.btn_toggle);
        //离线包管理
        mMenuList.add(R.id.btn_offline_package);
        //Web控制台日志
        mMenuList.add(R.id.btn_web_console_log);
        mMenuList.add(R.id.btn_jsapi);

        if (!WebServiceManager.get(WebConfigService.class).isEnableInnerLog()) {
            findViewById(R.id.btn_export_log).setVisibility(GONE);
        } else {
            mMenuList.add(R.id.btn_export_log);
        }

        // Ids whose view is absent from the layout are skipped rather than failing.
        for (int id : mMenuList) {
            View menu = findViewById(id);
            if (menu != null) {
                menu.setOnClickListener((view) -> onMenuClick(id));
            }
        }
        onMenuClick(R.id.btn_base_info);
    }

    /**
     * Shows the base info HTML page in a pooled web view and injects the info tables once that
     * page's bridge is ready.
     */
    private void onBaseInfoClick() {

        AbsStartupParams startupParams =
                (ViewStartupParams) new ViewStartupParams.Builder()
                        .setUrl(BuildConfig.useLocalDebugHtml ? "file:///android_asset/debug_info.html"
                                : "https://debug-assets.example/test/weg-debug/assets/debug_info.html").build();

        // The pooled view is created for these params. Its debug entry is switched off before it
        // is added to the page area.
        BaseWEGWebView webView = WebServiceManager.get(WebViewPoolService.class).offerWebView(getContext(), startupParams, true);

        webView.toggleDebugEntryVisible(false);
        ViewGroup oldParent = (ViewGroup) findViewById(R.id.page_detail);
        oldParent.addView(webView);

        webView.loadUrl(startupParams.getUrl());

        // The tables are built inside the callback, so they reflect the inspected view's state at
        // the moment the info page's bridge becomes ready.
        WebEventManager.registerEvent(webView, WebViewEvent.class, new DefaultWebViewEvent() {
            @Override
            public void onBridgeReady(IWebView webView) {
                // Every web view's bridge-ready reaches this listener: only the info page's counts.
                if (webView.getStartParams().getId() != startupParams.getId()) {
                    return;
                }
                String dataStr = getInfo().toString();

                // pass the JSON text as an escaped JS string literal
                webView.evaluateJavascript("generateTables(" + JSONObject.quote(dataStr) + ")", null);
                // Unregistering after the first matching call makes the injection happen once.
                // Without it, each later bridge-ready event from this page would render the tables
                // again.
                WebEventManager.unregisterEvent(WebViewEvent.class, this);
            }
        });
    }

    /**
     * Loads the API doc page. Unlike the base info page, the listener is attached before loadUrl,
     * and the data is pushed on page progress rather than on bridge readiness.
     */
    private void onJSAPIClick() {
        AbsStartupParams startupParams =
                (ViewStartupParams) new ViewStartupParams.Builder()
                        .setUrl(BuildConfig.useLocalDebugHtml ? "file:///android_asset/debug_api_doc.html"
                                : "https://debug-assets.example/test/weg-debug/assets/debug_api_doc.html").build();
        BaseWEGWebView webView = WebServiceManager.get(WebViewPoolService.class).offerWebView(getContext(), startupParams, true);

        webView.toggleDebugEntryVisible(false);
        ViewGroup oldParent = (ViewGroup) findViewById(R.id.page_detail);
        oldParent.addView(webView);

        WebEventManager.registerEvent(webView, WebViewEvent.class, new DefaultWebViewEvent() {
            @Override
            public void onProgressChanged(IWebView webView, int newProgress) {
                // Progress below 80 is ignored. For example, updates of 10, 45 and 79 return
                // early, and the first update of 80 or more from this page's params triggers the
                // push.
                if (newProgress < 80 || webView.getStartParams().getId() != startupParams.getId()) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {

                    // If either put fails, the partly filled object is still sent.
                    jsonObject.put("apiData", WebBridgeManager.getAllBridge());
                    jsonObject.put("startupParamData", StartupParamDocUtil.getStartupParamsDoc());

                } catch (JSONException ignore) {
                }

                // The object's JSON text is inlined as an object literal argument, unlike the base
                // info page, which passes a quoted string.
                webView.evaluateJavascript("setData(" + jsonObject + ")", null);
                WebEventManager.unregisterEvent(WebViewEvent.class, this);
            }
        });

        webView.loadUrl(startupParams.getUrl());
    }

    /**
     * Central dispatcher for menu clicks; clicking the current id again does nothing. Export log
     * runs its action and returns before touching the selection, the page area or mCurrentMenuId.
     * The current page therefore stays visible, and clicking export again repeats the export.
     */
    private void onMenuClick(int id) {
        if (id == mCurrentMenuId) {
            return;
        }
        if (id == R.id.btn_export_log) {
            Activity activity = UIUtil.getActivityFromView(this);
            if (activity != null) {
                InnerLog.exportLog(activity);
            }
            return;
        }

        // Old pages are removed before the new one is added, so page_detail holds only the chosen
        // page. The id is recorded before the page builder runs.
        selectMenu(id);
        ViewGroup oldParent = (ViewGroup) findViewById(R.id.page_detail);
        oldParent.removeAllViews();
        mCurrentMenuId = id;
        if (id == R.id.btn_base_info) {
            onBaseInfoClick();
        } else if (id == R.id.btn_performance) {
            onPerformanceClick();
        } else if (id == R.id.btn_network_capture) {
            onNetCaptureClick();
        } else if (id == R.id.btn_toggle) {
            onToggleClick();
        } else if (id == R.id.btn_jsapi) {
            onJSAPIClick();
        } else if (id == R.id.btn_offline_package) {
            onOfflinePackageClick();
        } else if (id == R.id.btn_web_console_log) {
            onWebConsoleLogClick();
        }
    }

    private void onNetCaptureClick() {

    }

    /**
     * The offline package page is a native view built for the inspected container.
     */
    private void onOfflinePackageClick() {
        WebOfflinePackageDetailPage webOfflinePackageDetailPage = new WebOfflinePackageDetailPage(getContext(), mWebView);
        ViewGroup oldParent = (ViewGroup) findViewById(R.id.page_detail);
        oldParent.addView(webOfflinePackageDetailPage);

    }

    /**
     * Shows the performance HTML page and sends it the inspected view's computed timings. This
     * happens either at once or when the inspected view reports that its performance data is
     * ready.
     */
    private void onPerformanceClick() {
        AbsStartupParams startupParams =
                (ViewStartupParams) new ViewStartupParams.Builder()
                        .setUrl(BuildConfig.useLocalDebugHtml ? "file:///android_asset/debug_performance.html"
                                : "https://debug-assets.example/test/weg-debug/assets/debug_performance.html").build();
        BaseWEGWebView webView = WebServiceManager.get(WebViewPoolService.class).offerWebView(getContext(), startupParams, true);

        webView.toggleDebugEntryVisible(false);
        ViewGroup oldParent = (ViewGroup) findViewById(R.id.page_detail);
        oldParent.addView(webView);

        webView.loadUrl(startupParams.getUrl());

        // The calculation reads from the inspected mWebView, while the results go to the new
        // page's webView. Both paths below run this one block.
        Runnable block = () -> {
            HashMap<String, Object> data = MonitorUtil.calculatePerformance(mWebView);
            setPerformanceData(webView, data);
        };

        // Boolean.TRUE.equals treats a missing (null) flag as not ready.
        if (Boolean.TRUE.equals(mWebView.getValueStore().get("performance_ready", Boolean.class))) {
            block.run();
        } else {
            // Registered on the inspected view. The event's own performance map is ignored and the
            // data is recalculated through the block. Unregistering after the first call makes the
            // listener one-shot.
            WebEventManager.registerEvent(mWebView, WebPerformanceDataReadyEvent.class, new WebPerformanceDataReadyEvent() {
                @Override
                public void onPerformanceReady(IWebView webView, HashMap<String, Object> performance) {
                    block.run();
                    WebEventManager.unregisterEvent(WebPerformanceDataReadyEvent.class, this);
                }
            });
        }
    }


    /**
     * The toggle page is given the inner view from getWebView rather than the wrapper itself.
     */
    private void onToggleClick() {
        WebTogglePage webTogglePage = new WebTogglePage(getContext(), mWebView.getWebView());

        ViewGroup oldParent = (ViewGroup) findViewById(R.id.page_detail);
        oldParent.addView(webTogglePage);
    }

    /**
     * Like the toggle page, the console log page works on the inner view from getWebView.
     */
    private void onWebConsoleLogClick() {
        WebConsoleLogPage webConsoleLogPage = new WebConsoleLogPage(getContext(), mWebView.getWebView());
        ViewGroup oldParent = (ViewGroup) findViewById(R.id.page_detail);
        oldParent.addView(webConsoleLogPage);
    }

    /**
     * Appends one {title, value} row when params has the key. A String value is added as is; the
     * cast to long that follows then throws, and the catch ends the method, so the row is added
     * once. A numeric value must be a boxed Long: for example, 350L becomes "350ms", while -1 or
     * any negative value is skipped. Null or other types end in the caught exception and add
     * nothing.
     */
    private void readPerformanceData(JSONArray data, HashMap<String, Object> params, String key, String desc) {
        try {
            if (params.containsKey(key)) {
                JSONObject dataObj = new JSONObject();
                Object v = params.get(key);
                if (v instanceof String) {
                    dataObj.put("title", desc);
                    dataObj.put("value", v);
                    data.put(dataObj);
                }
                long millis = (long) v;
                if (millis > -1) {
                    dataObj.put("title", desc);
                    dataObj.put("value", millis + "ms");
                    data.put(dataObj);
                }
            }
        } catch (Exception ignore) {
        }
    }

    private void readPerformanceMemoryData(JSONArray data, HashMap<String, Object> params, String key, String desc) {
        try {
            if (params.containsKey(key)) {
                JSONObject dataObj = new JSONObject();

                long bytes = (long) params.get(key);

                dataObj.put("title", desc);
                dataObj.put("value", String.format(Locale.getDefault(), "%.2fMB", bytes / 1024F / 1024F));
                data.put(dataObj);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Marks only the chosen id as selected and clears the rest. An id not in mMenuList clears them
     * all.
     */
    private void selectMenu(int selectId) {
        for (int id : mMenuList) {
            View menu = findViewById(id);
            if (menu != null) {
                menu.setSelected(id == selectId);
            }
        }
    }

    /**
     * Builds the rows in a fixed display order. Keys missing from params, or failing
     * readPerformanceData's checks, are left out, so the array can be shorter than the list of
     * keys.
     */
    private void setPerformanceData(IWebView webview, HashMap<String, Object> params) {
        JSONArray data = new JSONArray();
        try {

            //内存增量
            readPerformanceData(data, params, "memory_cost", "内存增量");
            //容器从点击到开始加载耗时
            readPerformanceData(data, params, "click_to_load_start_cost", "WebView从点击到开始加载耗时");
            //页面加载耗时
            readPerformanceData(data, params, "full_load_cost", "页面加载耗时");

            //原生加载耗时
            readPerformanceData(data, params, "native_load_cost", "原生加载耗时");
            //H5加载耗时
            readPerformanceData(data, params, "h5_load_cost", "H5加载耗时");
            //原生打开页面耗时
            readPerformanceData(data, params, "open_page_cost", "原生打开页面耗时");
            //原生页面初始化耗时
            readPerformanceData(data, params, "init_page_cost", "原生页面初始化耗时");
            //原生创建WebView耗时
            readPerformanceData(data, params, "web_view_create_load_cost", "原生创建WebView耗时");
            //H5 DOM处理耗时
            readPerformanceData(data, params, "h5_page_render_cost", "H5DOM处理耗时");
            //H5 资源加载耗时
            readPerformanceData(data, params, "h5_resource_load_cost", "H5资源加载耗时");

            //H5 DNS查询的耗时
            readPerformanceData(data, params, "h5_dns_cost", "H5 DNS查询的耗时");
            //H5 TCP连接的耗时
            readPerformanceData(data, params, "h5_tcp_cost", "H5 TCP连接的耗时");
            //H5 SSL握手的耗时
            readPerformanceData(data, params, "h5_ssl_cost", "H5 SSL握手的耗时");
            //H5 请求响应耗时
            readPerformanceData(data, params, "h5_request_cost", "H5请求响应耗时");
            //H5 内容加载耗时
            readPerformanceData(data, params, "h5_receive_cost", "H5内容加载耗时");
            //H5 DOM解析耗时
            readPerformanceData(data, params, "h5_dom_parse_cost", "H5 DOM解析耗时");
            //H5 DOMContentLoaded 耗时
            readPerformanceData(data, params, "h5_dom_load_cost", "H5 DOMContentLoaded耗时");
            // org.json accepts the single-quoted key, so the payload is an object whose data field
            // holds the row array. It is sent to the page under the onPerformanceDataReady event
            // name.
            webview.sendEventToH5("onPerformanceDataReady", new JSONObject("{'data':" + data + "}"));
        } catch (JSONException ignored) {
        }
    }
}
