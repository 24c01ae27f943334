/*
 * Adapts the offline-package ILogger to the web layer. d, i, w and e go to WebLog with a tag made
 * of TAG, a space and the key. onEvent reports key and value through WebMonitorService, with 0 as
 * the first argument.
 */
package com.tencent.weg.web.game.bridge;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.offlinepackage.api.ILogger;

public class OfflineResourceLogger implements ILogger {
    private static final String TAG = "OfflinePackage ";
    @Override
    public void d(String key, String value) {
        // TAG already ends in a space, so the key "unzip" gives the tag "OfflinePackage  unzip"
        // with two spaces.
        WebLog.d(TAG + " " + key, value);

    }

    @Override
    public void e(String key, String value) {
        WebLog.e(TAG + " " + key, value);
    }

    @Override
    public void i(String key, String value) {
        WebLog.i(TAG + " " + key, value);
    }

    @Override
    public void onEvent(String key, String value) {
        WebServiceManager.get(WebMonitorService.class).onReport(0, key, value);
    }

    @Override
    public void w(String key, String value) {
        WebLog.w(TAG + " " + key, value);
    }
}
