/*
 * Handles page-level callbacks for a web view. Alerts, runtime permission requests and file
 * choosing go to WebAbilityService, while progress, favicon, title, bridge-ready and detected load
 * errors go to WebViewEvent listeners. Full-screen custom views are placed over the activity's
 * content frame. customView and the saved orientation are shared state between onShowCustomView
 * and onHideCustomView, so each show needs a matching hide to restore the page, orientation and
 * window flags. Several callbacks only return false or do nothing.
 */
package com.tencent.weg.web.base.webview.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.event.WebViewEvent;
import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.service.WebAbilityService;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.service.WebConsoleLogService;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.ui.ITitleBar;
import com.tencent.weg.web.api.util.MonitorUtil;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.webview.IFileChooserParam;
import com.tencent.weg.web.api.webview.IJsPromptResult;
import com.tencent.weg.web.api.webview.IJsResult;
import com.tencent.weg.web.api.webview.IPermissionCallback;
import com.tencent.weg.web.api.webview.IValueCallback;
import com.tencent.weg.web.api.webview.IWebChromeClient;
import com.tencent.weg.web.api.webview.IWebView;

import java.util.Map;

public class WebChromeClientImpl implements IWebChromeClient {

    private static final String TAG = "WebChromeClientImpl";

    /**
     * The view currently laid over the page; non-null only between onShowCustomView and
     * onHideCustomView, and it doubles as the guard that makes a second hide a no-op.
     */
    private View customView;

    /**
     * Orientation the activity requested before the custom view forced landscape, written in
     * onShowCustomView and handed back in onHideCustomView.
     */
    private int mRequestScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Returns false without showing anything when there is no result to answer, no context, or the
     * hosting activity is missing, finishing or destroyed, because a dialog cannot be attached to
     * such an activity; otherwise the ability service's return value decides whether the alert
     * counts as handled.
     */
    @Override
    public boolean onJsAlert(final IWebView view, @Nullable final String url, @Nullable final String message, @Nullable final IJsResult result) {
        Context context = view.getContext();
        if (result == null || context == null) {
            return false;
        }
        final Activity activity = UIUtil.getActivityFromContext(context);
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        WebAbilityService webAbilityService = WebServiceManager.get(WebAbilityService.class);
        return webAbilityService.showDialog(view, url, message, result);
    }

    /**
     * Confirm, before-unload and prompt dialogs are not handled here; each returns false.
     */
    @Override
    public boolean onJsConfirm(IWebView view, @Nullable String url, @Nullable String message, @Nullable IJsResult result) {
        return false;
    }

    @Override
    public boolean onJsBeforeUnload(IWebView view, @Nullable String url, @Nullable String message, @Nullable IJsResult result) {
        return false;
    }

    @Override
    public boolean onJsPrompt(IWebView view, @Nullable String url, @Nullable String message, @Nullable String defaultValue, @Nullable IJsPromptResult result) {
        return false;
    }

    /**
     * Each update is forwarded to listeners first; from 85 upward the page body is also probed for
     * an error paragraph whose text starts with "net::".
     */
    @Override
    public void onProgressChanged(final IWebView view, int newProgress) {
        WebEventManager.get(WebViewEvent.class).onProgressChanged(view, newProgress);
        if (newProgress >= 85) {
            // The script yields the first match with its p tags stripped, or null through the &&
            // short-circuit when nothing matches; empty, "null" and "undefined" results are
            // ignored.
            view.evaluateJavascript("document.body.innerHTML.match(/<p>net::.*/)&&document.body.innerHTML.match(/<p>net::.*/)[0].replace('<p>','').replace('</p>','')", s -> {
                if (s.isEmpty() || s.equals("null") || s.equals("undefined")) {
                    return;
                }
                // A found error is treated as a main-frame failure: listeners get code -1 and the
                // text, loading stops, the body is blanked and a load_error with is_main_frame
                // true is reported.
                WebEventManager.get(WebViewEvent.class).onReceivedError(view, -1, s);
                Map<String, Object> param = MonitorUtil.buildCommonParams(view);
                param.put("url", view.getUrl());
                param.put("message", s);
                param.put("is_main_frame", true);
                view.stopLoading();
                view.evaluateJavascript("document.body.innerHTML = '';", null);
                WebServiceManager.get(WebMonitorService.class).error(view, "load_error", param);
            });
        }
    }

    @Override
    public void onRequestFocus(final IWebView view) {

    }

    @Override
    public void onReceivedIcon(final IWebView view, @Nullable Bitmap icon) {
        WebEventManager.get(WebViewEvent.class).onReceiveFavicon(view, icon);
    }

    @Override
    public void onReceivedTitle(final IWebView view, @Nullable String title) {
        IWebUIPresenter uiPresenter = view.getUIPresenter();
        if (uiPresenter != null) {
            ITitleBar titleBar = uiPresenter.getTitleBar();
            if (titleBar != null) {
                titleBar.setTitle(title);
            }
        }
        if (title != null && !title.startsWith("https://")) {
            WebEventManager.get(WebViewEvent.class).onReceiveTitle(view, title);
        }
    }

    @Override
    public void onCloseWindow(final IWebView view) {

    }

    /**
     * Permission requests are answered entirely by the ability service, which owns the callback.
     */
    @Override
    public void onRequestPermissionsRequest(IWebView view, String[] permissions, IPermissionCallback permissionCallback) {
        WebAbilityService webAbilityService = WebServiceManager.get(WebAbilityService.class);
        webAbilityService.onPermissionRequest(view, permissions, permissionCallback);
    }

    /**
     * A null custom view is ignored; otherwise the new view covers the activity content, the page
     * itself is made invisible, and the window goes landscape and full screen.
     */
    @Override
    public void onShowCustomView(final IWebView view, @Nullable View customView, @Nullable CustomViewCallback customViewCallback) {
        if (customView == null) {
            return;
        }
        // A custom view that is still shown is hidden first, so its overlay is removed and the
        // saved orientation is restored before a new one is read.
        if (this.customView != null) {
            onHideCustomView(view);
        }
        this.customView = customView;
        // customView is stored before the activity lookup, so if no activity is found the view is
        // remembered but never added.
        Activity activity = UIUtil.getActivityFromContext(view.getContext());
        if (activity == null) {
            return;
        }
        // android.R.id.content is cast to FrameLayout so the custom view can be stacked over the
        // page.
        FrameLayout decorView = (FrameLayout) activity.findViewById(android.R.id.content);
        decorView.addView(customView);
        // INVISIBLE rather than GONE keeps the page's layout size while the overlay is shown.
        view.getView().setVisibility(View.INVISIBLE);
        // Read before switching to landscape so onHideCustomView can restore it.
        mRequestScreenOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Reverses onShowCustomView: the page becomes visible, the overlay is removed, and the stored
     * orientation and non-full-screen window are restored; with no activity it returns early and
     * keeps customView set.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onHideCustomView(final IWebView view) {
        if (customView == null) {
            return;
        }
        Activity activity = UIUtil.getActivityFromContext(view.getView().getContext());
        if (activity == null) {
            return;
        }
        FrameLayout decorView = (FrameLayout) activity.findViewById(android.R.id.content);
        view.getView().setVisibility(View.VISIBLE);
        decorView.removeView(customView);
        // Clearing the field lets the next onShowCustomView skip its own hide step.
        customView = null;
        activity.setRequestedOrientation(mRequestScreenOrientation);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The ability service both opens the chooser and decides the returned handled flag.
     */
    @Override
    public boolean onShowFileChooser(final IWebView view, @Nullable IValueCallback<Uri[]> filePathCallback, IFileChooserParam fileChooserParams) {
        WebAbilityService webAbilityService = WebServiceManager.get(WebAbilityService.class);
        return webAbilityService.onShowFileChooser(view, filePathCallback, fileChooserParams);
    }

    @Override
    public boolean onCreateWindow(final IWebView view, boolean isDialog, boolean isUserGesture, @Nullable Message resultMsg) {
        return false;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {

    }

    @Override
    public View getVideoLoadingProgressView() {
        return null;
    }

    /**
     * A new 1x1 ARGB_8888 bitmap on every call serves as the video poster.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * One exact console text marks the JS bridge as ready: bridge_ready is set in the value store,
     * where onPageStarted resets it to false, and listeners are told. Any non-null message is also
     * forwarded to the console log service only in debug mode. Always returns false.
     */
    @Override
    public boolean onConsoleMessage(final IWebView view, ConsoleMessage consoleMessage) {
        if (consoleMessage != null && consoleMessage.message() != null) {
            if ("WEG Web JS Bridge is ready".equals(consoleMessage.message())) {
                view.getValueStore().put("bridge_ready", true);
                WebEventManager.get(WebViewEvent.class).onBridgeReady(view);
            }
            WebConfigService webConfigService = WebServiceManager.get(WebConfigService.class);
            boolean isDebug = webConfigService.isDebug();
            if (isDebug) {
                WebServiceManager.get(WebConsoleLogService.class).onConsoleMessage(view, consoleMessage);
            }
        }
        return false;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {

    }
}
