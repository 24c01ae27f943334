/*
 * Builds the key-value maps reported for a web view's load metrics. buildCommonParams gathers
 * page, launch, device and memory fields. calculatePerformance starts from that map and adds
 * durations derived from three timing maps kept in the web view's value store. formatBytes turns
 * the byte counts from getTotalMemory, getAvailableMemory and the memory delta into readable
 * strings. The memory readers return 0 until UIUtil has a global context.
 */
package com.tencent.weg.web.api.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.startup.StartupParamDocUtil;
import com.tencent.weg.web.api.webview.IWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class MonitorUtil {
    /**
     * Only a view attached to a window gets the page, launch, flag, memory and device fields; a
     * detached view yields a map holding just sdkVersion, which is added in both cases.
     */
    public static HashMap<String, Object> buildCommonParams(IWebView webView) {
        HashMap<String, Object> params = new HashMap<>();
        if (webView.getView().isAttachedToWindow()) {
            AbsStartupParams startupParams = webView.getStartParams();
            params.put("url", webView.getUrl());
            // pure_url and original_url both come from the stored original URL with an empty
            // default, so pure_url strips the query and fragment of that address rather than of
            // the current url.
            params.put("pure_url", UrlUtil.getPureUrl(webView.getValueStore().get("original_url", String.class, "")));
            params.put("original_url", webView.getValueStore().get("original_url", String.class, ""));
            params.put("is_page", startupParams instanceof PageStartupParams);
            params.put("launch_params", StartupParamDocUtil.startupParamsToJson(startupParams.getStartupParamsInfo()).toString());
            // The three flags default to false when the store has no entry for them.
            params.put("use_offline_res", webView.getValueStore().get("is_use_offline_res", Boolean.class, false));
            params.put("use_web_pool", webView.getValueStore().get("is_preload_web_view", Boolean.class, false));
            params.put("use_pre_create", webView.getValueStore().get("is_pre_create_web_view", Boolean.class, false));
            // With no global context both memory readers return 0, which formatBytes renders as "0
            // B".
            params.put("total_memory", formatBytes(getTotalMemory()));
            params.put("available_memory", formatBytes(getAvailableMemory()));

            params.put("device_api_level", Build.VERSION.SDK_INT);
            params.put("device_brand", Build.BRAND);

            params.put("is_in_sub_process", !AppUtil.isInMainProcess());
        }
        WebConfigService configService = WebServiceManager.get(WebConfigService.class);
        params.put("sdkVersion", configService.getSdkVersionName());
        return params;
    }

    /**
     * Durations are added only when all three stored sources exist: native timestamps, memory
     * readings and the page timing JSON. If any one is missing, the result holds only the common
     * fields.
     */
    public static HashMap<String, Object> calculatePerformance(IWebView webView) {
        HashMap<Object, Long> performanceData = webView.getValueStore().get("native_performance_data", HashMap.class);
        HashMap<String, Long> memoryValues = webView.getValueStore().get("memory_performance_data", HashMap.class);
        JSONObject jsPerformanceData = webView.getValueStore().get("web_performance_data", JSONObject.class);
        HashMap<String, Object> params = buildCommonParams(webView);
        if (null != performanceData && null != jsPerformanceData && null != memoryValues) {
            // optLong gives -1 for a field that is missing or not numeric, so every page timestamp
            // below is either a value or -1.
            long loadEventStart = jsPerformanceData.optLong("loadEventStart", -1L);
            long loadEventEnd = jsPerformanceData.optLong("loadEventEnd", -1L);
            long domComplete = jsPerformanceData.optLong("domComplete", -1L);
            long domInteractive = jsPerformanceData.optLong("domInteractive", -1L);
            long domainLookupStart = jsPerformanceData.optLong("domainLookupStart", -1L);
            long domainLookupEnd = jsPerformanceData.optLong("domainLookupEnd", -1L);
            long connectStart = jsPerformanceData.optLong("connectStart", -1L);
            long connectEnd = jsPerformanceData.optLong("connectEnd", -1L);
            long secureConnectionStart = jsPerformanceData.optLong("secureConnectionStart", -1L);
            long requestStart = jsPerformanceData.optLong("requestStart", -1L);
            long responseStart = jsPerformanceData.optLong("responseStart", -1L);
            long responseEnd = jsPerformanceData.optLong("responseEnd", -1L);
            long domLoading = jsPerformanceData.optLong("domLoading", -1L);
            long domContentLoadedEventEnd = jsPerformanceData.optLong("domContentLoadedEventEnd", -1L);

            // containsKey guards the unboxing, so a native timestamp that was never recorded
            // becomes -1 instead of a null lookup result.
            long netNativeStart = performanceData.containsKey("time_launch_activity_start") ? performanceData.get("time_launch_activity_start") : -1L;
            long netNativeEnd = performanceData.containsKey("time_launch_activity_finish") ? performanceData.get("time_launch_activity_finish") : -1L;
            long createWebViewStartTime = performanceData.containsKey("time_create_web_view_start") ? performanceData.get("time_create_web_view_start") : -1L;
            long createWebViewFinishTime = performanceData.containsKey("time_create_web_view_finish") ? performanceData.get("time_create_web_view_finish") : -1L;
            long netLoadStart = performanceData.containsKey("time_load_url_start") ? performanceData.get("time_load_url_start") : -1L;

            long memoryStart = memoryValues.containsKey("memory_launch_activity_start") ? memoryValues.get("memory_launch_activity_start") : -1L;
            long memoryEnd = memoryValues.containsKey("memory_launch_activity_finish") ? memoryValues.get("memory_launch_activity_finish") : -1L;
            // Native and page timestamps are subtracted from each other directly, so both must
            // come from the same clock. The > 0 checks leave a cost out when either end is
            // missing. Example: a launch start of 1000 and a loadEventEnd of 3500 give a
            // full_load_cost of 2500.
            if (netNativeStart > 0L && loadEventEnd > 0L) {
                params.put("full_load_cost", loadEventEnd - netNativeStart);
            }

            if (netNativeStart > 0L && netLoadStart > 0L) {
                params.put("click_to_load_start_cost", netLoadStart - netNativeStart);
            }

            // Needs two positive, different readings. Math.abs makes it a size whichever way
            // memory moved: readings of 300000000 and 310485760 differ by 10485760 bytes, reported
            // as "10.0 MB".
            if (memoryStart > 0L && memoryEnd > 0L && memoryStart != memoryEnd) {
                params.put("memory_cost", formatBytes(Math.abs(memoryEnd - memoryStart)));
            }

            long navigationStart = jsPerformanceData.optLong("navigationStart", -1L);
            if (netNativeStart > 0L && navigationStart > 0L) {
                params.put("native_load_cost", navigationStart - netNativeStart);
            }

            if (loadEventEnd > 0L && navigationStart > 0L) {
                params.put("h5_load_cost", loadEventEnd - navigationStart);
            }

            if (createWebViewStartTime > 0L && createWebViewFinishTime > 0L) {
                params.put("web_view_create_load_cost", createWebViewFinishTime - createWebViewStartTime);
            }

            // Equal start and finish timestamps produce no open_page_cost entry rather than a
            // zero.
            if (netNativeStart > 0L && netNativeEnd > 0L && netNativeStart != netNativeEnd) {
                params.put("open_page_cost", netNativeEnd - netNativeStart);
            }

            if (navigationStart > 0L && netNativeEnd > 0L) {
                params.put("init_page_cost", navigationStart - netNativeEnd);
            }

            // From here the page-side costs are written whenever the three sources exist, without
            // the positive checks used above. Each one is a later page timestamp minus an earlier
            // one.
            params.put("h5_page_render_cost", domComplete - domInteractive);
            params.put("h5_resource_load_cost", loadEventStart - domComplete);
            params.put("h5_dns_cost", domainLookupEnd - domainLookupStart);
            params.put("h5_tcp_cost", connectEnd - connectStart);
            // h5_ssl_cost runs from the start of the secure handshake to connectEnd. It is written
            // only when secureConnectionStart is positive.
            if (secureConnectionStart > 0L) {
                params.put("h5_ssl_cost", connectEnd - secureConnectionStart);
            }

            params.put("h5_request_cost", responseStart - requestStart);
            params.put("h5_receive_cost", responseEnd - responseStart);
            params.put("h5_dom_parse_cost", domInteractive - domLoading);
            params.put("h5_dom_load_cost", domContentLoadedEventEnd - navigationStart);
        }

        return params;
    }

    /**
     * Thresholds are powers of 1024: below 1024 prints whole bytes, below 1024² prints KB, below
     * 1024³ prints MB, and anything larger prints GB, each with one decimal. Example: 1536 gives
     * "1.5 KB" and 5000000 gives "4.8 MB". String.format uses the default locale, so the decimal
     * separator can differ by device. A negative input falls into the first branch, giving for
     * example "-5 B".
     */
    @SuppressLint({"DefaultLocale"})
    public static String formatBytes(long bytes) {
        if (bytes < 1024L) {
            return bytes + " B";
        } else if (bytes < 1048576L) {
            return String.format("%.1f KB", (double) bytes / 1024.0);
        } else {
            return bytes < 1073741824L ? String.format("%.1f MB", (double) bytes / 1048576.0) : String.format("%.1f GB", (double) bytes / 1.073741824E9);
        }
    }

    /**
     * Reads free system memory in bytes through ActivityManager.MemoryInfo and returns 0 while no
     * global context is set. getTotalMemory takes the same path for total memory.
     */
    public static long getAvailableMemory() {
        Context context = UIUtil.getGlobalContext();
        if (null == context) {
            return 0L;
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService("activity");
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);
            return outInfo.availMem;
        }
    }

    public static long getTotalMemory() {
        Context context = UIUtil.getGlobalContext();
        if (null == context) {
            return 0L;
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService("activity");
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);
            return outInfo.totalMem;
        }
    }
}
