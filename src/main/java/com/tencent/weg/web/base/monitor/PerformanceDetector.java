/*
 * Injects JavaScript into an attached web view. The script waits for the page load event, then
 * after 3000 ms sends window.performance.timing to native code through wegWeb.callNative with
 * method reportPerformance.
 */
package com.tencent.weg.web.base.monitor;

import com.tencent.weg.web.api.monitor.IDetector;
import com.tencent.weg.web.api.webview.IWebView;

public class PerformanceDetector implements IDetector {
    @Override
    public void detector(IWebView webView, String url) {
        // Views not attached to a window are skipped.
        if (!webView.getView().isAttachedToWindow()) {
            return;
        }
        webView.evaluateJavascript(
                "window.addEventListener('load', () => {\n" +
                        "  setTimeout(()=>{javascript:window.wegWeb&&window.wegWeb.callNative({ method: 'reportPerformance', params: {data:window.performance.timing}});}, 3000)\n" +
                        "});", null);
    }
}
