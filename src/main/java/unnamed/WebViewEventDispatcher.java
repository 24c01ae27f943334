/*
 * Static hooks for web view events, one per kind of event. Each hook takes the event object and
 * the IWebView, plus event data such as a URL, title, favicon, scroll offsets, progress, size or
 * error. Every body is empty, so calling any of them changes nothing and returns immediately.
 */
package unnamed;

import android.graphics.Bitmap;

import com.tencent.weg.web.api.event.impl.DefaultWebViewEvent;
import com.tencent.weg.web.api.webview.IWebView;

public final class WebViewEventDispatcher {
    public static void onAttach(DefaultWebViewEvent receiver, IWebView view) {
    }

    public static void onDetach(DefaultWebViewEvent receiver, IWebView view) {
    }

    public static void onShow(DefaultWebViewEvent receiver, IWebView view) {
    }

    /**
     * The page-loading hooks from here through onPageFinished each take the URL string, and none
     * of them uses it.
     */
    public static void onLoadUrl(DefaultWebViewEvent receiver, IWebView view, String url) {
    }

    public static void onPageStarted(DefaultWebViewEvent receiver, IWebView view, String url) {
    }

    public static void onPageFinished(DefaultWebViewEvent receiver, IWebView view, String url) {
    }

    /**
     * onReceivedTitle and onReceiveTitle take the same parameters and both do nothing; the same
     * holds for onFaviconReceived and onReceiveFavicon.
     */
    public static void onReceivedTitle(DefaultWebViewEvent receiver, IWebView view, String title) {
    }

    /**
     * Takes x, y and two scroll flags, unlike onScroll, which takes only the coordinates.
     */
    public static void onScrollChanged(DefaultWebViewEvent receiver, IWebView view, int x, int y, boolean isScrolled, boolean isScrolledInternal) {
    }

    public static void onProgressChanged(DefaultWebViewEvent receiver, IWebView view, int progress) {
    }

    public static void onFaviconReceived(DefaultWebViewEvent receiver, IWebView view, Bitmap favicon) {
    }

    public static void onPageUrlChanged(DefaultWebViewEvent receiver, IWebView view, String url) {
    }

    /**
     * Receives an error code and a description, and both are discarded.
     */
    public static void onReceivedError(DefaultWebViewEvent receiver, IWebView view, int errorCode, String description) {
    }

    public static void onSizeChanged(DefaultWebViewEvent receiver, IWebView view, int width, int height) {
    }

    public static void onBack(DefaultWebViewEvent receiver, IWebView view) {
    }

    public static void onBridgeReady(DefaultWebViewEvent receiver, IWebView view) {
    }

    public static void onForward(DefaultWebViewEvent receiver, IWebView view) {
    }

    public static void onImageLongClick(DefaultWebViewEvent receiver, IWebView view, String url) {
    }

    public static void onLoadFinish(DefaultWebViewEvent receiver, IWebView view, String url) {
    }

    /**
     * Takes the overscroll position and whether each axis was clamped, none of which is read.
     */
    public static void onOverScrolled(DefaultWebViewEvent receiver, IWebView view, int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    }

    public static void onReceiveFavicon(DefaultWebViewEvent receiver, IWebView view, Bitmap icon) {
    }

    public static void onReceiveTitle(DefaultWebViewEvent receiver, IWebView view, String title) {
    }

    public static void onScroll(DefaultWebViewEvent receiver, IWebView view, int x, int y) {
    }
}
