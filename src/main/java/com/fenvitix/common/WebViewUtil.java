package com.fenvitix.common;

import com.fenvitix.foundation.INTLLog;

/** Web-view helpers of the plugins. */
public class WebViewUtil {
    /**
     * The web view runs in the game's process here and starts no keep-alive service, so there is
     * nothing to stop: the call only logs.
     */
    public static void stopKeepAliveService() {
        INTLLog.d("stopKeepAliveService: no keep-alive service runs");
    }
}
