/*
 * Static helpers for native performance data. getUsedMemory samples system memory, and the record
 * methods add phase-keyed values to maps kept in the web view's value store under
 * memory_performance_data and native_performance_data.
 */
package com.tencent.weg.web.base.monitor;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.webview.IWebView;

import java.util.HashMap;

public class PerformanceMonitor {
    private static final String TAG = "WebMonitor";
    /**
     * Returns device-wide used bytes as totalMem minus availMem, e.g. 4,000,000,000 −
     * 1,500,000,000 = 2,500,000,000. It returns 0 when no global context or ActivityManager is
     * available.
     */
    public static long getUsedMemory() {
        Context context = UIUtil.getGlobalContext();
        if (context == null) {
            return 0;
        }
        long totalMem = 0;
        // 系统已用内存 = 总内存 - 可用内存
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            totalMem = memoryInfo.totalMem;
            long availableMem = memoryInfo.availMem;
            return totalMem - availableMem;
        }
        return 0;
    }

    public static void recordMemory(IWebView webView, String phase, long used) {
        HashMap<String, Long> performance = webView.getValueStore().get("memory_performance_data", HashMap.class);
        if (performance == null) {
            performance = new HashMap<>();
        }
        // Recording a phase again overwrites its earlier value. The map is put back so that a map
        // created here on first use gets stored.
        performance.put(phase, used);
        webView.getValueStore().put("memory_performance_data", performance);
    }


    public static void recordTime(IWebView webView, String phase) {
        // Stamps the phase with the current wall-clock time in milliseconds.
        recordTime(webView, phase, System.currentTimeMillis());
    }

    public static void recordTime(IWebView webView, String phase, long currentTimeMillis) {
        HashMap<String, Long> performance = webView.getValueStore().get("native_performance_data", HashMap.class);
        if (performance == null) {
            performance = new HashMap<>();
        }
        performance.put(phase, currentTimeMillis);
        webView.getValueStore().put("native_performance_data", performance);
    }
}
