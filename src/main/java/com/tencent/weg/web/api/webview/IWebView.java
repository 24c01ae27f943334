/*
 * An engine-neutral contract for a web view: loading and navigation, history and state saving,
 * scrolling and zoom, JavaScript bridging, cookies, registration of clients and listeners, and
 * lifecycle. Beyond the platform view it carries app state: a UI presenter, a value store and
 * startup parameters, bound by attach and released by detach. getType reports which WebViewType
 * engine backs it.
 */
package com.tencent.weg.web.api.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.weg.web.api.page.IValueStore;
import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.startup.AbsStartupParams;

import org.json.JSONObject;

public interface IWebView {

    void loadUrl(String url);

    /**
     * postData is the raw request body sent with the POST navigation to url.
     */
    void postUrl(String url, byte[] postData);

    void loadData(String data, @Nullable String mimeType, @Nullable String encoding);

    void loadDataWithBaseURL(
            @Nullable String baseUrl, String data, @Nullable String mimeType, @Nullable String encoding, @Nullable String historyUrl);

    boolean canGoBack();

    /**
     * A negative steps value goes back and a positive one goes forward, as in goBackOrForward.
     */
    boolean canGoBackOrForward(int steps);

    boolean canGoForward();

    void goBack();

    void goBackOrForward(int steps);

    void goForward();

    void disableCanGoBack();

    void clearHistory();

    void clearCache(boolean includeDiskFiles);

    void clearFormData();

    void sendEventToH5(String event, JSONObject data);

    /**
     * Both methods write or read the view's state in the given Bundle and return the resulting
     * back-forward list, or null.
     */
    @Nullable
    IWebBackForwardList saveState(Bundle outState);

    @Nullable
    IWebBackForwardList restoreState(Bundle inState);

    void clearSslPreferences();

    @Nullable
    IWebBackForwardList copyBackForwardList();

    void clearSessionData();

    void flingScroll(int vx, int vy);

    boolean getWebContentsDebuggingEnabled();

    void setWebContentsDebuggingEnabled(boolean enable);

    boolean pageDown(boolean bottom);

    boolean pageUp(boolean top);

    void setInitialScale(int scaleInPercent);

    void invokeZoomPicker();

    IHitTestResult getHitTestResult();

    boolean zoomIn();

    boolean zoomOut();

    @Nullable
    String getTitle();

    @Nullable
    Bitmap getFavIcon();

    @Nullable
    String getUrl();

    @Nullable
    String getOriginalUrl();

    View getView();

    int getProgress();

    @Nullable
    SslCertificate getCertificate();

    /**
     * resultCallback receives the script's result as a string, and may be null when the result is
     * not needed.
     */
    void evaluateJavascript(String script, @Nullable IValueCallback<String> resultCallback);

    @Nullable
    String getVersion();

    Bitmap getScreenShot();

    void destroy();

    void stopLoading();

    void reload();

    void setDownloadListener(@Nullable IWebViewDownloadListener listener);

    void setWebViewClient(IWebViewClient webViewClient);

    void setWebChromeClient(IWebChromeClient webChromeClient);

    void setWebBackgroundAlpha(float alpha);

    void setWebBackgroundColor(int color, float saturation);

    /**
     * name is the identifier under which handler is exposed to page scripts;
     * removeJavascriptInterface takes the same name.
     */
    void addJavascriptInterface(Object handler, String name);

    void removeJavascriptInterface(String name);

    void setOverScrollListener(IWebView.OverScrollListener listener);

    void setScrollListener(IWebView.ScrollListener listener);

    void setCookie(String url, String value);

    void syncCookie();

    void setNetworkAvailable(boolean networkAvailable);

    /**
     * attach supplies the presenter, but this getter may return null, so callers such as
     * WebViewFragmentContainer.getScreenShot check it before use.
     */
    @Nullable
    IWebUIPresenter getUIPresenter();

    void setScale(float scale);

    IWebSettings getSettings();

    void setVerticalScrollbarOverlay(boolean enabled);

    void setHorizontalScrollbarOverlay(boolean enabled);

    boolean overlayVerticalScrollbar();

    boolean overlayHorizontalScrollbar();

    void setVerticalScrollBarEnabled(boolean enabled);

    void setHorizontalScrollBarEnabled(boolean enabled);

    Context getContext();

    String getUserAgent();

    int getWebScrollX();

    int getWebScrollY();

    WebViewType getType();

    boolean dispatchKeyEvent(@Nullable KeyEvent event);

    /**
     * Declared non-null, unlike getUIPresenter.
     */
    @NonNull
    IValueStore getValueStore();

    @NonNull
    AbsStartupParams getStartParams();

    void updateStartParams(AbsStartupParams params);

    void onPause();

    void onResume();

    void attach(IWebUIPresenter uiPresenter, AbsStartupParams startupParams);

    void detach();

    /**
     * Posts work to the UI thread; the delayed form waits delayMillis milliseconds first.
     */
    void runOnUIThread(Runnable runnable);

    void runOnUIThreadDelayed(Runnable runnable, long delayMillis);

    /**
     * Receives the new left and top scroll offsets.
     */
    interface ScrollListener {
        void onScroll(int left, int top);
    }

    /**
     * getType returns one of these constants, from 0 for unknown to 9 for edit text; getExtra may
     * be null.
     */
    interface IHitTestResult {
        int UNKNOWN_TYPE = 0;
        int ANCHOR_TYPE = 1;
        int PHONE_TYPE = 2;
        int GEO_TYPE = 3;
        int EMAIL_TYPE = 4;
        int IMAGE_TYPE = 5;
        int IMAGE_ANCHOR_TYPE = 6;
        int SRC_ANCHOR_TYPE = 7;
        int SRC_IMAGE_ANCHOR_TYPE = 8;
        int EDIT_TEXT_TYPE = 9;

        int getType();

        @Nullable
        String getExtra();
    }

    /**
     * Reports the scroll position and whether each axis was clamped at its edge.
     */
    interface OverScrollListener {
        void overScrolled(int left, int top, boolean clampedLeft, boolean clampedTop);
    }
}
