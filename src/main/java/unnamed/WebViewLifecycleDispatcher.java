/*
 * Static hooks for each stage of a web view's life, from creation and startup through destroy,
 * plus attach and detach. Each hook takes the lifecycle event object and the IWebView. All bodies
 * are empty, so no stage triggers any work.
 */
package unnamed;

import com.tencent.weg.web.api.event.impl.DefaultWebViewLifecycleEvent;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.webview.IWebView;

public final class WebViewLifecycleDispatcher {
    public static void onCreate(DefaultWebViewLifecycleEvent receiver, IWebView webView) {
    }

    /**
     * onStartup alone also takes startup params and a forceReload flag, and neither is used.
     */
    public static void onStartup(DefaultWebViewLifecycleEvent receiver, IWebView webView, AbsStartupParams params, boolean forceReload) {
    }

    public static void onResume(DefaultWebViewLifecycleEvent receiver, IWebView webView) {
    }

    public static void onPause(DefaultWebViewLifecycleEvent receiver, IWebView webView) {
    }

    public static void onStop(DefaultWebViewLifecycleEvent receiver, IWebView webView) {
    }

    public static void onStart(DefaultWebViewLifecycleEvent receiver, IWebView webView) {
    }

    public static void onDestroy(DefaultWebViewLifecycleEvent receiver, IWebView webView) {
    }

    public static void onAttach(DefaultWebViewLifecycleEvent receiver, IWebView webView) {
    }

    public static void onDetach(DefaultWebViewLifecycleEvent receiver, IWebView webView) {
    }
}
