/*
 * Defers removal of a web page while its view is still attaching. startAttach marks an id as
 * attaching; postRemoveWeb then stores the removal instead of letting it run; finishAttach clears
 * the mark and runs any stored removal once. All three methods lock on the class.
 */
package com.tencent.weg.web.base.service;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebActionService;
import com.tencent.weg.web.api.util.WebLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * webview异步管理
 */
public class WebAttachTracker {
    private static final String TAG = "WebAttachTracker";

    /**
     * Ids are kept as strings. A duplicate startAttach adds a second entry, which needs a second
     * finishAttach to clear.
     */
    public static ArrayList<String> attachingWebIdList = new ArrayList<>();

    private static final Map<Integer, Runnable> removeWebRunnable = new HashMap<>();

    //只触发一次
    public static synchronized void finishAttach(int webId) {
        attachingWebIdList.remove(String.valueOf(webId));
        Runnable runnable = removeWebRunnable.remove(webId);
        if (runnable != null) {
            WebLog.i(TAG, "finishAttach and exe runnable webId=" + webId);
            runnable.run();
        }
    }

    /**
     * Returns true when the caller should not remove the page now. A second call for the same id
     * replaces the stored removal.
     */
    public static synchronized boolean postRemoveWeb(final int webId) {
        if (attachingWebIdList.contains(String.valueOf(webId))) {
            WebLog.i(TAG, "skip remove web cause webview is attaching webId=" + webId);
            removeWebRunnable.put(webId, () -> WebServiceManager.get(WebActionService.class).remove(webId));
            return true;
        }
        return false;
    }

    public static synchronized void startAttach(int webId) {
        attachingWebIdList.add(String.valueOf(webId));
    }
}
