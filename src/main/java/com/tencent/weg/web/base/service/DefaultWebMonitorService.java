/*
 * Turns monitoring calls into debug log lines instead of sending them anywhere. error, event and
 * performance share one formatter that prints the event name followed by its parameters, while
 * onReport logs raw data labelled by its type code.
 */
package com.tencent.weg.web.base.service;

import android.text.TextUtils;

import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IWebView;

import java.util.Map;

/**
 * 默认的监控服务提供类，不会产生实际的上报
 */
public class DefaultWebMonitorService implements WebMonitorService {
    private static final String TAG = "DefaultWebMonitorService";

    private void printEvent(String eventName, Map<String, ?> params, String prefix) {
        // Entries whose key or stringified value is empty are left out. A null value becomes
        // "null" through String.valueOf and is kept, so {a=1, b=} prints only "a:1".
        StringBuilder stringBuilder = new StringBuilder("Monitor " + prefix + ": " + eventName + ", with params:\n");
        for (String key : params.keySet()) {
            String value = String.valueOf(params.get(key));
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                stringBuilder.append(key).append(":").append(value).append("\n");
            }
        }
        // Output goes through WebLog.d, so whether it appears depends on the installed log
        // service.
        WebLog.d(TAG, stringBuilder.toString());
    }

    @Override
    public void error(IWebView webView, String error, Map<String, Object> params) {
        printEvent(error, params, "error");
    }

    @Override
    public void event(IWebView webView, String eventName, Map<String, Object> params) {
        printEvent(eventName, params, "event");
    }

    @Override
    public void onReport(int type, String tag, String data) {
        // Type 0 is a general report, 2 a performance report and 1 an error report; any other code
        // logs nothing.
        if (type == 0) {
            WebLog.d(TAG, "收到上报事件：" + tag + " 参数：\n" + data);
        } else if (type == 2) {
            WebLog.d(TAG, "收到性能上报事件：" + tag + " 参数：\n" + data);
        } else if (type == 1) {
            WebLog.d(TAG, "收到错误上报事件：" + tag + " 参数：\n" + data);
        }
    }

    @Override
    public void performance(IWebView webView, String eventName, Map<String, Object> params) {
        printEvent(eventName, params, "performance");
    }
}
