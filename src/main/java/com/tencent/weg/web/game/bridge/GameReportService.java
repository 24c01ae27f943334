/*
 * Reports monitor data to the game. event, error and performance tag reports with type codes 0, 1
 * and 2 and turn the args map into a JSON string. onReport then picks a route: in the main process
 * it runs on the game thread through WEGWebBridge, and elsewhere it goes through the main-process
 * AIDL service. If that service is null the report is dropped without a log entry.
 */
package com.tencent.weg.web.game.bridge;

import android.os.RemoteException;

import com.tencent.weg.web.api.IMainProcessAidlInterface;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.util.AppUtil;
import com.tencent.weg.web.api.util.JSONUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.base.process.WebProcessService;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报日志
 */
public class GameReportService implements WebMonitorService {
    private static final String TAG = "GameReportService";

    @Override
    public void event(IWebView webView, String eventName, Map<String, Object> args) {
        // The args map is cast to HashMap before conversion, so callers must pass a HashMap.
        onReport(0, eventName, JSONUtil.hashMapToJson((HashMap<String, Object>) args).toString());
    }

    @Override
    public void error(IWebView webView, String eventName, Map<String, Object> args) {
        onReport(1, eventName, JSONUtil.hashMapToJson((HashMap<String, Object>) args).toString());
    }

    @Override
    public void performance(IWebView webView, String eventName, Map<String, Object> args) {
        onReport(2, eventName, JSONUtil.hashMapToJson((HashMap<String, Object>) args).toString());
    }

    @Override
    public void onReport(int type, String tag, String args) {
        if (AppUtil.isInMainProcess()) {
            WEGWebBridge.runOnGameThread(() -> WEGWebBridge.onReport(type, tag, args));
        } else {
            IMainProcessAidlInterface gameUnityAidlInterface =
                    WebProcessService.getMainService();
            // Without a bound main-process service there is nowhere to send the report, so it is
            // skipped.
            if (gameUnityAidlInterface != null) {
                try {
                    gameUnityAidlInterface.onReport(type, tag, args);
                } catch (RemoteException e) {
                    // A failed cross-process call is logged and not retried.
                    WebLog.e(TAG, "onReport failed", e);
                }
            }
        }
    }
}
