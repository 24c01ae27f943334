/*
 * Implements the web control interface by dispatching each call to one or both of two delegates. A
 * WebViewActionDelegate for this process always exists; a WebProcessActionDelegate is created by
 * init only in the main process and only when multi-process mode is requested. Loading, reloading,
 * scripts, events, logging, language and debug settings go to both delegates. Calls on views,
 * fragments and layout go only to the local one, while closing and precreating a page pick one.
 * open posts the actual launch to the UI thread and returns the page id at once, or -1 when a web
 * process exists but is inactive.
 */
package com.tencent.weg.web.base.service;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.tencent.weg.web.api.IJSCallback;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebActionService;
import com.tencent.weg.web.api.service.WebViewPoolService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.FloatStartupParams;
import com.tencent.weg.web.api.startup.InitParams;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.startup.ViewStartupParams;
import com.tencent.weg.web.api.util.AppUtil;
import com.tencent.weg.web.api.util.FloatViewManager;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.api.webview.WebViewFragmentContainer;
import com.tencent.weg.web.base.monitor.PerformanceMonitor;
import com.tencent.weg.web.base.process.WebProcessActionDelegate;
import com.tencent.weg.web.base.process.WebViewActionDelegate;
import com.tencent.weg.web.base.ui.WebFragment;
import com.tencent.weg.web.base.ui.WebPageActivity;
import com.tencent.weg.web.base.ui.WebPageMultiProcessActivity;

import java.util.Map;

import unnamed.WebActionServiceBinders;

/**
 * web 控制接口
 */
public class DefaultWebActionService implements WebActionService {

    private static final String TAG = "WebLauncherService";
    /**
     * Handles web views hosted in this process and is used in every mode.
     */
    private final WebViewActionDelegate mWebViewActionDelegate = new WebViewActionDelegate();
    /**
     * Stays null unless init ran in the main process with multi-process enabled; the branches
     * below test this field to decide whether the web process takes part.
     */
    private WebProcessActionDelegate mWebProcessActionDelegate;

    @Override
    public IBinder asBinder() {
        // Wraps this instance in the binder supplied by WebActionServiceBinders.
        return WebActionServiceBinders.getBinder(this);
    }

    @Override
    public void clearPreparedWebView() {
        // The local pool is reset first, and then the web process is told to drop its own prepared
        // views.
        WebServiceManager.get(WebViewPoolService.class).reset();
        if (mWebProcessActionDelegate != null) {
            mWebProcessActionDelegate.clearPreparedWebView();
        }
    }

    @Override
    public void closePage(int id) {
        // Exactly one delegate closes the page: the web-process one when it exists, otherwise the
        // local one.
        if (mWebProcessActionDelegate != null) {
            mWebProcessActionDelegate.closePage(id);
        } else {
            mWebViewActionDelegate.closePage(id);
        }
    }

    @Override
    public Fragment createFragment(AbsStartupParams params, Bundle bundle) {
        return mWebViewActionDelegate.createFragment(params, bundle);
    }

    @Override
    public BaseWEGWebView createWebView(Context context, ViewStartupParams params) {
        return mWebViewActionDelegate.createWebView(context, params);
    }

    @Override
    public void enableInnerLog(boolean enable) {
        if (mWebProcessActionDelegate != null) {
            mWebProcessActionDelegate.enableInnerLog(enable);
        }
        mWebViewActionDelegate.enableInnerLog(enable);
    }

    @Override
    public void executeJavaScript(int id, String script, IJSCallback callback) {
        if (mWebProcessActionDelegate != null) {
            // Both delegates receive the call with the same id and callback; which side holds the
            // page is left to them.
            mWebProcessActionDelegate.executeJavaScript(id, script, callback);
        }
        mWebViewActionDelegate.executeJavaScript(id, script, callback);
    }

    @Override
    public BaseWEGWebView findWebView(int id) {
        return mWebViewActionDelegate.findWebView(id);
    }


    @Override
    public Bitmap getScreenshot(int id) {
        // The local view is tried first, and only a null result falls through to the web process;
        // null is returned when neither side has a screenshot.
        Bitmap result = mWebViewActionDelegate.getScreenshot(id);
        if (result != null) {
            return result;
        }
        if (mWebProcessActionDelegate != null) {
            return mWebProcessActionDelegate.getScreenshot(id);
        }
        return null;
    }

    @Nullable
    @Override
    public int[] getWebPositionAndSize(int id) {
        return mWebViewActionDelegate.getWebPositionAndSize(id);
    }

    @Override
    public void hide(int id) {
        mWebViewActionDelegate.hide(id);
    }

    @Override
    public void init(InitParams mInitParams) {
        // Both conditions are required: in a secondary process, or with multi-process off, the
        // field stays null and all work stays local.
        if (AppUtil.isInMainProcess() && mInitParams.isUseMultiProcess()) {
            mWebProcessActionDelegate = new WebProcessActionDelegate();
            mWebProcessActionDelegate.init(mInitParams);
        }
    }

    @Override
    public void injectData(String msg) {

        if (mWebProcessActionDelegate != null) {
            mWebProcessActionDelegate.injectData(msg);
        }

        mWebViewActionDelegate.injectData(msg);
    }

    @Override
    public boolean isDebugEntryVisible(int id) {
        // A web view found locally answers directly; otherwise the web process is asked, and
        // without a web process the answer is false.
        BaseWEGWebView webView = findWebView(id);
        if (webView != null) {
            return webView.isDebugEntryVisible();
        } else if (mWebProcessActionDelegate != null) {
            return mWebProcessActionDelegate.isDebugEntryVisible(id);
        } else {
            return false;
        }

    }

    @Override
    public void loadUrl(int id, String url) {
        if (mWebProcessActionDelegate != null) {
            mWebProcessActionDelegate.loadUrl(id, url);
        }
        mWebViewActionDelegate.loadUrl(id, url);
    }


    @Override
    public void move(int id, int x, int y) {
        mWebViewActionDelegate.move(id, x, y);
    }


    @Override
    public int open(Activity activity, AbsStartupParams params) {
        // 如果前置建立了webProcess，但是webProcess没有被激活,那么就不打开web页面
        if (params instanceof PageStartupParams
                && mWebProcessActionDelegate != null
                && !mWebProcessActionDelegate.isWebProcessActive()) {
            // Returning -1 instead of the id tells the caller that no page was opened.
            WebLog.e(TAG, "web process is not active");
            return -1;
        }

        // The launch runs on the UI thread, possibly after open has returned, so a returned id
        // does not mean the page or float view exists yet.
        UIUtil.runOnUiThread(() -> {
            if (params instanceof PageStartupParams) {
                if (mWebProcessActionDelegate != null) {
                    // Page params use the multi-process activity whenever the web-process delegate
                    // exists.
                    openMultiProcessPage(activity, (PageStartupParams) params);
                } else {
                    openPage(activity, (PageStartupParams) params);
                }
            } else if (params instanceof FloatStartupParams) {
                addWeb(activity, (FloatStartupParams) params);
            } else {
                // Unknown param types are only logged; the id is still returned below.
                WebLog.e(TAG, "invalid start params type");
            }
        });

        if (params instanceof FloatStartupParams) {
            // Attachment tracking starts only for float views, on the caller's thread, right after
            // the UI work is posted.
            WebAttachTracker.startAttach(params.getId());
        }

        // The id comes from the params, so the caller gets back the id it supplied.
        return params.getId();
    }

    @Override
    public void preCreate(PageStartupParams params) {
        if (mWebProcessActionDelegate != null) {
            // Only one side precreates: the web process when present, otherwise the local
            // delegate.
            mWebProcessActionDelegate.preCreate(params);
        } else {
            mWebViewActionDelegate.preCreate(params);
        }
    }

    @Override
    public void prepareWebView(int id, String url) {
        if (mWebProcessActionDelegate != null) {
            mWebProcessActionDelegate.prepareWebView(id, url);
        }
        // The local pool also prepares a view for this id, even when the web process has prepared
        // one too.
        WebServiceManager.get(WebViewPoolService.class).prepare(id, url);
    }

    @Override
    public void release() {
        if (mWebProcessActionDelegate != null) {
            mWebProcessActionDelegate.release();
        }
        mWebViewActionDelegate.release();
    }

    @Override
    public void reload(int id) {
        if (mWebProcessActionDelegate != null) {
            mWebProcessActionDelegate.reload(id);
        }
        mWebViewActionDelegate.reload(id);
    }

    @Override
    public void remove(int id) {
        mWebViewActionDelegate.remove(id);
    }

    @Override
    public void resize(int id, int width, int height) {
        mWebViewActionDelegate.resize(id, width, height);
    }

    @Override
    public void sendEventToAllWebView(String event, String msg) {
        if (mWebProcessActionDelegate != null) {
            mWebProcessActionDelegate.sendEventToAllWebView(event, msg);
        }

        mWebViewActionDelegate.sendEventToAllWebView(event, msg);
    }

    @Override
    public void sendEventToTargetWebView(int webID, String event, String msg) {

        if (mWebProcessActionDelegate != null) {
            mWebProcessActionDelegate.sendEventToTargetWebView(webID, event, msg);
        }

        mWebViewActionDelegate.sendEventToTargetWebView(webID, event, msg);

    }

    @Override
    public void setMultiLanguageConfig(Map config) {
        if (mWebProcessActionDelegate != null) {
            mWebProcessActionDelegate.setMultiLanguageConfig(config);
        }
        mWebViewActionDelegate.setMultiLanguageConfig(config);
    }

    @Override
    public void setWebBackgroundAlpha(int id, float alpha) {
        mWebViewActionDelegate.setWebBackgroundAlpha(id, alpha);
    }


    @Override
    public void setWebBackgroundColor(int id, String color) {
        mWebViewActionDelegate.setWebBackgroundColor(id, color);
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean enabled) {

        if (mWebProcessActionDelegate != null) {
            mWebProcessActionDelegate.setWebContentsDebuggingEnabled(enabled);
        }

        mWebViewActionDelegate.setWebContentsDebuggingEnabled(enabled);
    }

    @Override
    public void show(int id) {
        mWebViewActionDelegate.show(id);
    }


    @Override
    public void toggleDebugEntryVisible(int id, boolean isVisible) {

        if (mWebProcessActionDelegate != null) {
            mWebProcessActionDelegate.toggleDebugEntryVisible(id, isVisible);
        }

        mWebViewActionDelegate.toggleDebugEntryVisible(id, isVisible);
    }

    private void addWeb(Activity activity, FloatStartupParams params) {
        Bundle bundle = new Bundle();
        // Launch time and used memory are stored in the bundle handed to the fragment.
        bundle.putLong("time_launch_activity_start", System.currentTimeMillis());
        bundle.putLong("memory_launch_activity_start", PerformanceMonitor.getUsedMemory());
        // The fragment is obtained through the WebActionService registered with WebServiceManager
        // and cast to WebFragment; a null result stops here before any view is added.
        WebFragment fragment = (WebFragment) WebServiceManager.get(WebActionService.class).createFragment(params, bundle);
        if (fragment == null) {
            WebLog.e("WebLauncherService", "WebFragment is null");
            return;
        }
        WebViewFragmentContainer fragmentContainer = new WebViewFragmentContainer(activity);
        // The container's view id is the page id, so the fragment transaction below can target it
        // as the host.
        fragmentContainer.setId(params.getId());
        activity.getFragmentManager()
                .beginTransaction()
                .add(fragmentContainer.getId(), fragment)
                .commitAllowingStateLoss();
        // The container becomes a floating view with the size and position from the params.
        // commitAllowingStateLoss lets the commit go ahead even if the activity state has already
        // been saved.
        FloatViewManager.addView(activity, fragmentContainer, params.getWidth(), params.getHeight(), params.getX(), params.getY());
    }

    private void openMultiProcessPage(Activity activity, PageStartupParams params) {
        Intent intent = new Intent(activity, WebPageMultiProcessActivity.class);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the activity to the front
        // instead of starting a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        intent.putExtra("startup_params", params);
        // The launching activity's requested orientation travels with the intent.
        intent.putExtra("launch_activity_screen_orientation", activity.getRequestedOrientation());
        intent.putExtra("time_launch_activity_start", System.currentTimeMillis());
        intent.putExtra("memory_launch_activity_start", PerformanceMonitor.getUsedMemory());
        if (mWebProcessActionDelegate != null) {
            // The web process precreates the page before the activity is started.
            mWebProcessActionDelegate.preCreate(params);
        }
        activity.startActivity(intent);
    }

    private void openPage(Activity activity, PageStartupParams params) {
        Intent intent = new Intent(activity, WebPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        intent.putExtra("startup_params", params);
        intent.putExtra("launch_activity_screen_orientation", activity.getRequestedOrientation());
        // In single-process mode the local WebViewPoolService precreates the page, before the
        // launch timestamp is taken.
        WebServiceManager.get(WebViewPoolService.class).preCreate(params);
        intent.putExtra("time_launch_activity_start", System.currentTimeMillis());
        intent.putExtra("memory_launch_activity_start", PerformanceMonitor.getUsedMemory());
        activity.startActivity(intent);
    }


}
