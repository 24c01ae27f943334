/*
 * Rewrites the custom-scheme debug address to either the bundled asset page or the remote page,
 * chosen by a build-time flag, and returns any other URL unchanged.
 */
package com.tencent.weg.web.debug.interceptor;

import com.tencent.weg.web.api.interceptor.WebUrlPreHandleWebInterceptor;
import com.tencent.weg.web.debug.BuildConfig;

public class DebugWebUrlPreHandleInterceptor implements WebUrlPreHandleWebInterceptor {
    @Override
    public String preHandle(String url) {
        if (url.equals("wegdebug://index.html")) {
            if (BuildConfig.useLocalDebugHtml) {
                url = "file:///android_asset/debug.html";
            } else {
                url = "https://debug-pre.example/test/weg-debug/assets/debug.html";
            }
        }
        return url;
    }
}
